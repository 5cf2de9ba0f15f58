/*
 * Gathers site, column, article, fragment, link, RSS and statistics lookups into one object for
 * page templates, mostly by forwarding to WebInfoService, ColumnService, URLService, LinkService,
 * WebContentService and StatisticsService. Most lookups come in two forms: one takes Site or
 * Column models and reads siteID or columnid from them, the other takes plain id strings. The
 * request constructor swaps in request-bound column, URL and article helpers, and methods that
 * read the "thisSite" request attribute or request parameters depend on that constructor. A few
 * methods query tables directly through Db to walk parent chains, find a column's article, or load
 * bound fragments.
 */
package com.soltevan.service;

import com.soltevan.cms.fragment.FragmentInstance;
import com.soltevan.cms.fragment.FragmentInstanceValue;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.cms.rss.Rss;
import com.soltevan.cms.rss.RssGroup;
import com.soltevan.cms.rss.RssService;
import com.soltevan.cms.service.WebContentService;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.cms.statistics.StatisticsService;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.soltevan.model.Link;
import com.soltevan.model.Site;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jsoup.Jsoup;

public class FsmtagService {

	WebContentService webContent = new WebContentService();
	
	ColumnService columns = new ColumnService();
	
	URLService url = new URLService();
	
	WebInfoService webInfo = new WebInfoService();
	
	LinkService link = new LinkService();
	
	/**
	 * Stays null when the no-argument constructor is used, so every method that reads the
	 * "thisSite" attribute or request parameters needs the request constructor.
	 */
	HttpServletRequest req ;
	
	StatisticsService statisticsService=new StatisticsService();
	
	public FsmtagService() {
	}
	
	/**
	 * Replaces only the info, column and URL helpers with request-bound instances; the content,
	 * link and statistics services are the same as with the no-argument constructor.
	 */
	public FsmtagService(HttpServletRequest req) {
		this.req = req ;
		this.webInfo = new WebInfoService(req);
		this.columns = new ColumnService(req);
		this.url = new URLService(req);
	}
	
	public List<Web> getFirstPageInfoByColumn(Site site, String columnId, int size, int iTitleSize){
		return webInfo.getArticleListByColumn(columnId, size, 1, iTitleSize, site.getStr("siteID")).getList() ;
	}
	
	/**
	 * Returns a window of the column's first page that starts at the 1-based position start. With
	 * start=3 and size=5, start becomes 2 and size becomes 7, so seven rows are fetched and
	 * indices 2 to 6 (items 3 to 7) are kept.
	 */
	public List<Web> getFirstPageInfoByColumn(Site site, String columnId, int start, int size, int iTitleSize){
		List<Web> listInfo = null;
		List newList = new ArrayList();
		// Converts start to a 0-based index, then widens size so the fetch covers every row up to
		// the end of the window.
		start--;
		size = start+size;
		listInfo = webInfo.getArticleListByColumn(columnId, size, 1, iTitleSize, site.getStr("siteID")).getList();
		// If the column holds fewer rows than the widened size, the window is shorter, or empty
		// when start is past the last row.
		for(int i=0;i<listInfo.size();i++){
		if(start <= i){
			newList.add(listInfo.get(i));
		}
		}
		return newList ;
	}
	
	public List<Web> getFirstPageInfoByColumn(Column column, int size, int iTitleSize){
		return webInfo.getArticleListByColumn(column, size, 1, iTitleSize, "").getList() ;
	}
	
	/**
	 * Writes columntype onto the caller's Column before querying, so the caller's object keeps the
	 * new value after the call.
	 */
	public List<Web> getFirstPageInfoByColumn(Column column, int size, int iTitleSize, String columntype){
		column.set("columntype", columntype);
		return webInfo.getArticleListByColumn(column, size, 1, iTitleSize, "").getList() ;
	}

	public Column getColumnForFragment(String fragmentName, Site site){
		return FragmentInstance.dao.getColumnForFragment(fragmentName, site);
	}
	
	/**
	 * Loads the fragment instances bound to an area of the current site in SortID order, with each
	 * instance's parameters merged in as attributes.
	 */
	public List<FragmentInstance> getBindFragment(String areaID){
		// Needs the request constructor and a "thisSite" attribute set on the request.
		Site site  = (Site) req.getAttribute("thisSite");
		List<FragmentInstance> instances = FragmentInstance.dao.find("select t_fragmentinstance.*,t_Fragmentbind.SortID from t_Fragmentbind inner join t_fragmentinstance on t_fragmentinstance.keyid=t_Fragmentbind.bindfragment where areaid=? and t_fragmentinstance.siteid=? ORDER BY SortID", areaID,site.getStr("siteid"));
		// With no bindings, the list holds one placeholder whose fragmentid is "_empty", so
		// callers always get at least one element.
		if (instances.size()==0) {
			FragmentInstance _empty = new FragmentInstance();
			_empty.set("fragmentid", "_empty");
			instances.add(_empty);
		}else {
			for (int i = 0; i < instances.size(); i++) {
				FragmentInstance instance = instances.get(i);
				// Runs one query per instance to load its name/value parameter rows.
				List<FragmentInstanceValue> values = FragmentInstanceValue.dao.find("select * from t_FragmentInstanceValue where instancekeyid=?",instance.getStr("keyid"));
				for (int j = 0; j < values.size(); j++) {
					// Each paramname becomes an attribute on the instance; if a name repeats, the
					// later row overwrites the earlier one.
					instance.put(values.get(j).getStr("paramname"), values.get(j).getStr("paramvalue"));
				}
			}
		}
		return instances;
	}
	
	public String getColumnName(Site site,String ColumnID){
		return columns.getColumnName(ColumnID, site.getStr("siteID"));
	}
	
	public String getColumnURL(Site site,String ColumnID){
		Column column  = Column.dao.findByColumnID(site.getStr("siteID"), ColumnID);
		return url.getColumnURL(column);
	}
	
	public List<Column> getFirstLevelColumn(Site site,int ishowSize){
		return columns.getColumn(ishowSize,site.getStr("siteID"));
	}
	
	public List<Column> getFirstLevelColumnWithHome(Site site,int ishowSize){
		return columns.getColumnSy(ishowSize,site.getStr("siteID"));
	}
	
/**
 * Returns "all-but-first" when the column has child columns and "all" when it has none.
 */
public String getRemoveType(Column column){
		String type = "all-but-first";
		List<Column> columnList = columns.getChildColumn(column.getStr("columnid"),column.getStr("siteID"));
		if (columnList.size()>0) {
			
		}else {
			type = "all";
		}
		return type;
	}

public List<Column> getChildColumn(Column column){
	return columns.getChildColumn(column.getStr("columnid"),column.getStr("siteID")) ;
}

public List<Column> getChildColumnIsNavigation(Column column){
	return columns.getChildColumnIsNavigation(column.getStr("columnid"),column.getStr("siteID")) ;
}

public Column getColumnByID(Site site,String columnID){
	
	return Column.dao.getColumnByColumnID(columnID, site.getStr("siteID"));
}

/**
 * Same lookup as the Site overload, but takes the site from the request's "thisSite" attribute.
 */
public Column getColumnByID(String columnID){
	Site site  = (Site) req.getAttribute("thisSite");
	return Column.dao.getColumnByColumnID(columnID, site.getStr("siteID"));
}

/**
 * Lists articles from the column's first child only, so the column must have at least one child
 * column.
 */
public Page<Web> getChildArticleList(Column column, int iSize, int iPageNumber, int iTitleSize){

		List<Column> ChildColumn = getChildColumn(column);
				
		return getArticleList(ChildColumn.get(0), iSize, iPageNumber, iTitleSize, false); 
	}


	/**
	 * With isWebContent set, each row is enriched from its WebContent record and the result is
	 * returned as a new Page that keeps the original paging numbers.
	 */
	public Page<Web> getArticleList(Column column,int iSize, int iPageNumber, int iTitleSize,boolean isWebContent)
	{
		 Page<Web> page =  webInfo.getArticleListByColumn(column.getStr("columnid"), iSize, iPageNumber, iTitleSize, column.getStr("siteid"));
		 //网站内容的单表发布兼容
		 if (isWebContent) {
			 List<Web> listColumn = page.getList();
				for (Web row :listColumn) {
					String strTid = row.getStr("keyid");
					WebContent web = webContent.getContent(strTid);
					String richTitle = web.getStr("title");
					// A non-blank titlecolor wraps the title in a colored span; otherwise
					// RichTitle is the plain title.
					if (StrKit.notBlank(web.getStr("titlecolor"))) {
						richTitle = "<span style=\"color:" + web.getStr("titlecolor") + "\">" + web.getStr("title") + "</span>";
					}
					
					row.put("RichTitle", richTitle);
					// Copies the article body onto the list row so templates can render it without
					// another lookup.
					row.put("webContent", web.get("webContent"));
				}
				Page<Web> result = new Page<Web>(listColumn, page.getPageNumber(), page.getPageSize(), page.getTotalPage(),	page.getTotalRow());
				return result;
		 }
		 return page ;
	}
	
	public Page<Web> getArticleList(Column column,int iSize, int iPageNumber, int iTitleSize){
		return getArticleList(column, iSize, iPageNumber, iTitleSize, false);
	}
	
	/**
	 * Page size comes from the column's own pagesize setting.
	 */
	public Page<Web> getArticleList(Column column,int iPageNumber, int iTitleSize){
		return getArticleList(column, column.getInt("pagesize"), iPageNumber, iTitleSize, false);
		 
	}

	
	/**
	 * Sibling columns are found through ColumnService.getTJChildColumn with this column's id.
	 */
	public List<Column> getBrotherColumn(Column column){
		return columns.getTJChildColumn(column.getStr("columnid"),column.getStr("siteID"));
	}
	
	public String getColumnPath(Column column){
		return columns.getCurrentByID(column.getStr("columnid"),column.getStr("siteID"),"column");
	}
	
	/**
	 * Asks ColumnService for the "parent" form of the path and drops its last character.
	 */
	public String getColumnPathParent(Column column){
		String columnPath =  columns.getCurrentByID(column.getStr("columnid"),column.getStr("siteID"),"parent");
		return columnPath.substring(0, columnPath.length()-1);
	}
	
	public String getFocusImg(Site site,String columnID,int size, int titleLength,String focusStyle){
		return webInfo.getTplx(columnID, size, titleLength, site.getStr("siteID"), focusStyle);
	}
	
	/**
	 * Walks up the parent chain from the given column until parentId is "0", then returns the
	 * display name of the last column reached, which is the top-level ancestor. For column 34 with
	 * parent 12 whose parent is 0, id ends as 12.
	 */
	public static String getFirstLevelColumnTitle(Column column){
		String columnDisplayName = "";
		String id  = "";
		String parentId = column.getStr("columnid");
		// Caps the walk at 20 levels; a deeper chain stops early and the name of the column
		// reached at that point is returned.
		for (int i = 0; i < 20 ; i++) {
			if (!parentId.equals("0")) {
				id = parentId ;
				 parentId = Db.queryStr("select PARENTID  from t_column where tstate='启用' and columnid=? and siteID=?", parentId,column.getStr("siteID"));
			}else {
				break ;
			}
		}
		// Only enabled columns ('启用') are matched, both during the walk and here.
		columnDisplayName = Db.queryStr("select columndisplayname  from t_column where tstate='启用' and columnid=? and siteID=?", id,column.getStr("siteID"));
		return columnDisplayName;
		}
	
	
	public String getPager(Column column,Page<Web> page){
		return webInfo.getPager(page, column);
	}
	
	public String getPager(Column column,Page<Web> page, String locale){
		return webInfo.getPager(page, column, locale);
	}
	
	public String getCommonPager(Page<Model> page, String urlPrefix){
		return MyUtil.getCommonPager(page, urlPrefix);
	}
	
	
	public List<Web> getRelateInfo(Web web){
		return webInfo.getWebInfo(web.getStr("KeyID"));
	}
	
	public WebContent getWebContent(Web web){
		return webContent.getContent(web.getStr("KeyID"));
	}

	/**
	 * For single-article columns: takes the keyid of the first T_WEB row in the column and loads
	 * its content.
	 */
	public WebContent getWebContent(Column column){
		String webKeyID = Db.queryStr("SELECT keyid from T_WEB WHERE ColumnID = ? and SiteID=? ", column.getStr("columnid"),column.getStr("siteID"));
		return webContent.getContent(webKeyID);
	}

	public List<Column> getFirstLevelColumn(Column column){
		String treePath = column.getStr("treePath");
		// Takes the third "/"-separated segment of treePath; for "/0/12/34" the split gives "",
		// "0", "12", "34", so the children of column 12 are returned.
		String firstLevelColumnID = treePath.split("/")[2];
		List<Column> columnList =  columns.getChildColumn(firstLevelColumnID,column.getStr("siteID"));
		 return columnList;
	}
	
	public List<Web> getArticleListByColumn(String siteId,String columnId){
		 return webInfo.getArticleListByColumn(columnId, siteId).getList();
	}

	public List<Link> getLinkByColumnId(String columnId,int size, int titleSize){
		 List<Link> linkList =  link.getLinkByColumnId(columnId, size,titleSize).getList();
		 return linkList;
	}
	
	public String getSiteURL(String siteId ){
		return url.getSiteURL(siteId);
	}
	
	public String getInfoURL(String siteId, int infoID){
		return url.getInfoURL(siteId, infoID);
	}
	
	public String getSiteURL(Site site){
		return url.getSiteURL(site);
	}
	
	public String getColumnURL(Column column ){
		return url.getColumnURL(column);
	}
	
	public String getInfoURL(Web info ){
		return url.getInfoURL(info);
	}
	
	public List<Web> getArticleListByColumn(String columnId,int size , int pageNo,String siteId){
		 return webInfo.getArticleListByColumn(columnId, size, pageNo, siteId).getList();
	}
	
	public Page<Web> getArticlePageByColumn(String strColumnID, int iSize, int iPageNumber, String siteID){
		return webInfo.getArticleListByColumn(strColumnID, iSize, iPageNumber, siteID);
	}
	
	public List<Web> getArticleListByColumn(String strColumnID, int iSize, int iPageNumber,int iTitleSize,String siteID){
		return webInfo.getArticleListByColumn(strColumnID, iSize, iPageNumber, iTitleSize, siteID).getList();
	}
	
	public Page<Web> getArticlePageByColumn(String strColumnID, int iSize, int iPageNumber, int iTitleSize, String siteID){
	
		return webInfo.getArticleListByColumn(strColumnID, iSize, iPageNumber, iTitleSize, siteID);
	}
	
	/**
	 * Delegates to WebInfoService.getTopArticleListByColumn with the same paging arguments.
	 */
	public Page<Web> getTopArticleListByColumn(String strColumnID, int iSize,
			int iPageNumber,int iTitleSize,String siteID)
	{
		return webInfo.getTopArticleListByColumn(strColumnID, iSize, iPageNumber, iTitleSize, siteID);
	}
	
	 public Web getWebInfoByInfoID(String webKeyID )
	{
		return webInfo.getWebInfoByInfoID(webKeyID);
	}

	public WebContent getRelevantInformation(String columnid,String siteID) {
		String webKeyID = Db.queryStr("SELECT keyid from T_WEB WHERE ColumnID = ? and SiteID=? ", columnid,siteID);
		return webContent.getContent(webKeyID);
	}

	public List<Web> getTitlePic(Site site, String columnID, int size){
		return webInfo.getTitlePic(site.getStr("siteid"), columnID, size);
	}
	
	/**
	 * Same 1-based windowing as the matching getFirstPageInfoByColumn overload, applied to
	 * title-picture articles.
	 */
	public List<Web> getTitlePic(Site site, String columnID, int start, int size){
		List<Web> listInfo = null;
				List newList = new ArrayList();
				start--;
				size = start+size;
				listInfo = webInfo.getTitlePic(site.getStr("siteid"), columnID, size);
				for(int i=0;i<listInfo.size();i++){
				if(start <= i){
					newList.add(listInfo.get(i));
				}
				}
				return newList ;
	}
	
	public List<Web> getTitlePic(String columnID, int size,int iTitleSize){
		return webInfo.getTitlePic(columnID, size,iTitleSize);
	}
	

	/** 接口弃用
	 * */
	@Deprecated
	public String getPager(String contextPath,String siteID, String columnID, int iSize, int iPageNumber){
		// Builds a pager HTML string with ColumnService.getPage, and the SQL depends on the column
		// type.
		Column column  = Column.dao.findByColumnID(siteID, columnID);
		String pager  ="";
		// A non-summary column pages its own finished articles ordered by TopID then SortID.
		if (!column.getStr("columntype").equals("summary")) {
			String  sql = "SELECT * FROM t_web web WHERE siteid=? and ColumnID=? AND tState='finished' order by TopID asc, SortID asc ";
			// The arguments after sql fill the placeholders in order: siteID, then columnID.
			pager = columns.getPage(sql, siteID, columnID, contextPath+url.getColumnURL(column),iPageNumber, iSize,50,"",14,"");
		}else {
			String  sql = "SELECT * FROM t_web where t_web.tState='finished' and columnid IN(SELECT COLUMNID FROM T_COLUMN WHERE TREEPATH LIKE ?) and SITEID=? order by TopID asc,releasetime desc";
			// A summary column pages finished articles from every column whose treepath starts
			// with its own, newest release first after TopID; the treepath prefix comes before
			// siteID to match the placeholder order.
			pager = columns.getPage(sql, column.get("treepath")+"%", siteID, contextPath+url.getColumnURL(column), iPageNumber, iSize,50,"",14,"");
		} 
		return pager;
	}
	
	/** 接口弃用
	 * */
	@Deprecated
	public String getPager(String contextPath,Column column, int iSize, int iPageNumber){
		// Reads siteID and columnID from the column and forwards to the string overload above.
		return getPager(contextPath,column.getStr("siteID"), column.getStr("columnID"), iSize, iPageNumber);
	}
	
	//这里开始是标签使用方法的重新命名
	
	public List<Web> getWebInfo(String keyId){
		return getRelateInfo(keyId);
	}

	public String getTplx(String columnID,int infoSize,int titleLength,String siteID,String lxStyle){
		return getFocusImg(siteID, columnID, infoSize, titleLength, lxStyle);
	}
	
	/**
	 * Passes parentid as the column whose children decide the removal type.
	 */
	public String getTyoe(String parentid,String siteID){
		return getRemoveType(siteID,parentid);
	}
	
	public static String getpaID(String tid,String siteID){
		return getFirstLevelColumnTitle(siteID,tid);
	}
	
	public  List<Column> getTJChildColumn(String tid,String siteID){
		return getBrotherColumn(siteID,tid);
	}
	
	public WebContent getContent(String webKeyID){
		return getWebContent(webKeyID);
	}
	
	public List<Web> getFirstPageInfoByColumn(String siteId, String columnId, int size, int iTitleSize){
		return webInfo.getArticleListByColumn(columnId, size, 1, iTitleSize, siteId).getList() ;
	}
	
	public String getColumnName(String siteId,String ColumnID){
		return columns.getColumnName(ColumnID, siteId);
	}
	
	public String getColumnURL(String siteId,String ColumnID){
		Column column  = Column.dao.findByColumnID(siteId, ColumnID);
		return url.getColumnURL(column);
	}
	
	/**
	 * Looks up the column in the site taken from the request's "thisSite" attribute.
	 */
	public String getColumnURL(String ColumnID){
		Site site  = (Site) req.getAttribute("thisSite");
		Column column  = Column.dao.findByColumnID(site.getStr("siteid"), ColumnID);
		return url.getColumnURL(column);
	}
	
	public List<Column> getFirstLevelColumn(String siteId,int ishowSize){
		return columns.getColumn(ishowSize,siteId);
	}
	
	public List<Column> getFirstLevelColumnWithHome(String siteId,int ishowSize){
		return columns.getColumnSy(ishowSize,siteId);
	}
	
	/**
	 * 参数已统一
	 * */
	public String getRemoveType(String siteId,String parentColumnId){
		// Same rule as the Column overload: "all" only when the column has no children.
		String type = "all-but-first";
		List<Column> column = columns.getChildColumn(parentColumnId,siteId);
		if (column.size()>0) {
			
		}else {
			type = "all";
		}
		return type;
	}

	/**
	 * 参数已统一
	 * */
	public List<Column> getChildColumn(String siteId,String columnId){
		return columns.getChildColumn(columnId,siteId) ;
	}

	public Column getColumnByID(String siteId,String columnId){
		return Column.dao.getColumnByColumnID(columnId, siteId);
	}
	
	/**
	 * 参数已统一
	 * */
	public List<Column> getBrotherColumn(String siteId,String columnId){
		return columns.getTJChildColumn(columnId,siteId);
	}
	
	public String getColumnPath(String siteId,String columnId){
		// Passes an empty mode, unlike the "column" and "parent" modes used by the Column-based
		// path methods.
		return columns.getCurrentByID(columnId, siteId, "");
	}
	
	public String getFocusImg(String siteId,String columnId,int size, int titleLength,String focusStyle){
		return webInfo.getTplx(columnId, size, titleLength, siteId, focusStyle);
	}
	
	/**
	 * Same bounded parent walk as the Column overload, for plain ids.
	 */
	public static String getFirstLevelColumnTitle(String siteId,String columnId){
		String columnDisplayName = "";
		String id  = "";
		String parentId = columnId;
		for (int i = 0; i < 20 ; i++) {
			if (!parentId.equals("0")) {
				id = parentId ;
				 parentId = Db.queryStr("select PARENTID  from t_column where tstate='启用' and columnid=? and siteID=?", parentId,siteId);
			}else {
				break ;
			}
		}
		columnDisplayName = Db.queryStr("select columndisplayname  from t_column where tstate='启用' and columnid=? and siteID=?", id,siteId);
		return columnDisplayName;
	}
	
	/**
	 * Loads the content of the first T_WEB row in the column, like getWebContent(Column).
	 */
	public WebContent getWebContent(String siteId,String columnid) {
		String webKeyID = Db.queryStr("SELECT keyid from T_WEB WHERE ColumnID = ? and SiteID=? ", columnid,siteId);
		return webContent.getContent(webKeyID);
	}

	public List<Web> getRelateInfo(String webKeyID){
		return webInfo.getWebInfo(webKeyID);
	}
	
	public WebContent getWebContent(String webKeyID){
		return webContent.getContent(webKeyID);
	}
	
	/**
	 * Each call creates a new RssService.
	 */
	public List<RssGroup> getRssGroup(Site site) {
		return new RssService().getRssGroup(site);
	}

	public List<Rss> getRss(RssGroup rssGroup) {
		return new RssService().getRss(rssGroup);
	}

	@SuppressWarnings("unchecked")
	public String includeAppUrl(String url) {
		// The base address comes from the cmsApp key in myconfig.properties and is prefixed to
		// url.
		String cmsApp = PropKit.use("myconfig.properties").get("cmsApp");
		Map<String, String> map = new HashMap<String, String>();
		Enumeration<String> paramNames = req.getParameterNames();
		while(paramNames.hasMoreElements()){
			String paramName = paramNames.nextElement();
			// Only the first value of each request parameter is forwarded, as the container decoded
			// it; Jsoup encodes it once for the request.
			String[] values = req.getParameterValues(paramName);
			map.put(paramName, values[0]);
		}
		String res = "";
		try {
			// Sends a GET with the collected parameters and returns the inner HTML of the
			// response's body element.
			res = Jsoup.connect(cmsApp + url).data(map).get().select("body").html();
		} catch (IOException e) {
			// On an I/O failure the stack trace is printed and an empty string is returned.
			e.printStackTrace();
		}
		return res;
	}
	
	
	
	/**
	 * Count methods delegate to StatisticsService: by site, by site and column, or with no
	 * argument as a list of records.
	 */
	public int getPublishNum(String siteID) {
		return statisticsService.getPublishNum(siteID);
	}
	
	public int getPublishNum(String siteID,String columnID) {
		return statisticsService.getPublishNum(siteID,columnID);
	}
	
	public List<Record> getPublishNum() {
		return statisticsService.getPublishNum();
	}
	
	public int getDotNum(String siteID) {
		return statisticsService.getDotNum(siteID);
	}
	
	public int getDotNum(String siteID,String columnID) {
		return statisticsService.getDotNum(siteID,columnID);
	}
	
	public int getTodayDotNum(String siteID) {
		return statisticsService.getTodayDotNum(siteID);
	}
	
	public List<Record> getDotNum() {
		return statisticsService.getDotNum();
	}
	
	public int getPraiseNum(String siteID) {
		return statisticsService.getPraiseNum(siteID);
	}
	
	public int getPraiseNum(String siteID,String columnID) {
		return statisticsService.getPraiseNum(siteID,columnID);
	}
	
	public List<Record> getPraiseNum() {
		return statisticsService.getPraiseNum();
	}
	
	/**
	 * Delegates to StatisticsService.getOnlineNum.
	 */
	public int getOnlineNum() {
		return statisticsService.getOnlineNum();
	}
	
}
