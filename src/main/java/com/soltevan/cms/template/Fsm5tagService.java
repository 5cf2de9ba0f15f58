/*
 * Gives page templates one object through which to fetch site data: columns, articles, pagers,
 * URLs, links, RSS and bound fragments. Most methods delegate to column, URL, article, link and
 * RSS services or query ActiveRecord models directly. The request constructor binds three of those
 * services to the request and keeps the request. Methods that take no site or column read the
 * request attributes "thisSite", "thisColumn" and "columnPage", so they need that constructor and
 * those attributes set. getArticleList with isWebContent adds an escaped RichTitle and the body
 * content to each row.
 */
package com.soltevan.cms.template;

import com.soltevan.cms.fragment.FragmentInstance;
import com.soltevan.cms.fragment.FragmentInstanceValue;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.cms.rss.Rss;
import com.soltevan.cms.rss.RssGroup;
import com.soltevan.cms.rss.RssService;
import com.soltevan.cms.service.WebContentService;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.soltevan.model.Link;
import com.soltevan.model.Site;
import com.soltevan.service.ColumnService;
import com.soltevan.service.LinkService;
import com.soltevan.service.URLService;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Page;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jsoup.Jsoup;

public class Fsm5tagService {
	/**
	 * These defaults are not tied to a request; webContentService and link keep them even in the
	 * request constructor.
	 */
	WebContentService webContentService = new WebContentService(); 
	ColumnService columns = new ColumnService();
	URLService url = new URLService();
	WebInfoService webInfo = new WebInfoService();
	LinkService link=new LinkService();
	/**
	 * Stays null with the no-arg constructor, so only the methods that receive a site or column
	 * and never read req work then.
	 */
	HttpServletRequest req;
    public Fsm5tagService() {

    }

    /**
     * Only these three services are request-bound; webContentService and link keep their
     * request-independent instances.
     */
    public Fsm5tagService(HttpServletRequest req) {
    	this.req=req;
    	webInfo = new WebInfoService(req);
    	columns = new ColumnService(req);
    	url = new URLService(req);
    }

    //栏目第一页的文章列表，不带翻页
	public List<Web> getFirstPageInfoByColumn(String columnId, int size,
			int iTitleSize) {
		Site site = (Site) req.getAttribute("thisSite");
		// The page number is fixed at 1, so only the first page is returned.
		Page<Web> webInfoList = webInfo.getArticleListByColumn(columnId,size, 1,iTitleSize, site.getStr("siteID"));
		return webInfoList.getList();
	}

	public List<Web> getFirstPageInfoByColumn(Column column, int size, int iTitleSize) {
		// An empty string is passed as the site argument.
		Page<Web> webInfoList = webInfo.getArticleListByColumn(column, size, 1, iTitleSize,"");
		return webInfoList.getList();
	}

	public Column getColumnForFragment(String fragmentName,Site site){

		return FragmentInstance.dao.getColumnForFragment(fragmentName,site);
	}

	public List<FragmentInstance> getBindFragment(String areaID){
		Site site = (Site) req.getAttribute("thisSite");
		// Joins the area's bind rows to their instances in this site, ordered by SortID; each
		// instance also carries the SortID column.
		List<FragmentInstance> instances = FragmentInstance.dao.find("select t_fragmentinstance.*" +
				",t_Fragmentbind.SortID from t_Fragmentbind"+
				" inner join " +
				"t_fragmentinstance on t_fragmentinstance.keyid=t_Fragmentbind.bindfragment " +
				"where areaid=? and t_fragmentinstance.siteid=? ORDER BY SortID",areaID,site.getStr("siteid"));
	 	// An area with nothing bound yields one placeholder whose fragmentid is "_empty", so the
	 	// list returned is never empty.
	 	if(instances.size()==0){
	 		FragmentInstance _empty = new FragmentInstance();
	 		_empty.set("fragmentid","_empty");
	 		instances.add(_empty);
		}else{
			for (int i = 0; i < instances.size(); i++) {
				FragmentInstance instance = instances.get(i);
				// One query runs per instance. Each parameter becomes an attribute on the
				// instance, and a repeated paramname overwrites the earlier value.
				List<FragmentInstanceValue> values  =FragmentInstanceValue.dao.find("select * from t_FragmentInstanceValue where instancekeyid=?",instance.getStr("keyid"));
				for (int j = 0; j < values.size(); j++) {
					instance.put(values.get(j).getStr("paramname"),values.get(j).getStr("paramvalue"));
				}
			}
		}
		return instances;
	 }

	public String getColumnName(Site site,String columnId){
		return columns.getColumnName(columnId, site.getStr("siteID"));
	}
	public String getColumnURL(Site site,String columnId) {
		// findByColumnID takes the site ID first, while getColumnByColumnID below takes the column
		// ID first.
		Column column = Column.dao.findByColumnID(site.getStr("siteID"), columnId);
		return url.getColumnURL(column);
	}
    
    public  List<Column> getFirstLevelColumnWithHome(Site site,int ishowSize){
    	return columns.getColumnSy(ishowSize, site.getStr("siteID"));
    }
 
    
    //column有子栏目时返回all-but-first,无子栏目时返回all
    public  String getRemoveType(Column column){
    	String type = "all-but-first";
    
    	List<Column> columnList =columns.getChildColumn(column.getStr("columnid"), column.getStr("siteID"));
    	// Example: a column with three children gives "all-but-first"; one with none gives "all".
    	if(columnList.size()<=0){
    		type = "all";
    	}
    	return type;
    }

    public List<Column> getChildColumn(Column column) {
		return columns.getChildColumn(column.getStr("columnid"), column.getStr("siteID"));
	}
    public List<Column> getChildColumnIsNavigation(Column column) {
    	return columns.getChildColumnIsNavigation(column.getStr("columnid"), column.getStr("siteID"));
    }

	public Column getColumnByID(Site site,String columnId) {
		return Column.dao.getColumnByColumnID(columnId, site.getStr("siteID"));
	}
	public Column getColumnByID(String columnId) {
		Site site=(Site) req.getAttribute("thisSite");
		return Column.dao.getColumnByColumnID(columnId, site.getStr("siteID"));
	}



	public Page<Web> getChildArticleList(Column column, int iSize, int iPageNumber,
			int iTitleSize){
		// Only the first child is listed, and get(0) requires the column to have at least one
		// child.
		List<Column> childColumns=getChildColumn(column);
		return getArticleList(childColumns.get(0), iSize, iPageNumber,
				iTitleSize,false);
	}
	
    //文章列表
	public Page<Web> getArticleList(Column column, int iSize, int iPageNumber,int iTitleSize){
		return getArticleList(column,iSize, iPageNumber,iTitleSize,false);
	}
	
	public Page<Web> getArticleList(Column column, int iSize, int iPageNumber,int iTitleSize,boolean isWebContent) {
		// The column's own siteid is used, not the request's site.
		Page<Web> page = webInfo.getArticleListByColumn(column.getStr("columnid"), iSize, iPageNumber,iTitleSize, column.getStr("siteid"));
		if(isWebContent){
			List<Web> listColumn = page.getList();
			for (Web row : listColumn) {
				String strTid = row.getStr("keyid");
				// One content lookup runs per row, keyed by the row's keyid.
				WebContent web = webContentService.getContent(strTid);
				// Escaped plain title by default; it is replaced by a coloured span only when
				// titlecolor is non-blank.
				String richTitle = escapeHtml(web.getStr("title"));
				if(StrKit.notBlank(web.getStr("titlecolor")))
				{
					// The colour is escaped as well, so its value cannot break out of the style
					// attribute. For example, title A<B in red gives <span
					// style="color:red">A&lt;B</span>.
					richTitle = "<span style=\"color:"+escapeHtml(web.getStr("titlecolor"))+"\">"+escapeHtml(web.getStr("title"))+"</span>";
				}
				row.put("RichTitle", richTitle);
				row.put("webContent", web.get("webContent"));
			}
			// The new Page wraps the same list whose rows were just given RichTitle and
			// webContent, with the original paging numbers.
			Page<Web> result = new Page<Web>(listColumn, page.getPageNumber(), page.getPageSize(), page.getTotalPage(), page.getTotalRow());
			return result;
		}
		return page;
	}
	/**
	 * Replaces the five characters that are special in HTML text and attributes and returns null
	 * for null. Example: Tom's <b> becomes Tom&#39;s &lt;b&gt;.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public Page<Web> getArticleList(int iTitleSize)
	{	
		Column column = (Column) req.getAttribute("thisColumn");
		int iSize = column.getInt("pagesize");
		// columnPage must be set as an Integer, as the cast unboxes it; the page size comes from
		// the column's pagesize.
		int columnPage = (int) req.getAttribute("columnPage");
		return getArticleList(column,iSize,columnPage,iTitleSize);
	}
	
	public Page<Web> getArticleList(Column column,int iPageNumber,int iTitleSize)
	{	
		return getArticleList(column,column.getInt("pagesize"),iPageNumber,iTitleSize);
	}
	
	
	

	public List<Column> getBrotherColumn(Column column) {
		return columns.getTJChildColumn(column.getStr("columnid"), column.getStr("siteID"));
	}


	public String getColumnPath() {
		Column column = (Column) req.getAttribute("thisColumn");
		// The current column comes from the request, and an empty string is passed as the third
		// argument.
		return columns.getCurrentByID(column.getStr("columnid"), column.getStr("siteID"), "");
	}

	
	public String getFocusImg(String columnId,int size,int titleLength,String focusStyle) {
		Site site=(Site) req.getAttribute("thisSite");
		return  webInfo.getTplx(columnId, size, titleLength, site.getStr("siteID"),focusStyle);
	}

	

	
	/**
	 * Static, so it uses Db directly and needs no request.
	 */
	public static String getFirstLevelColumnTitle(Column column) {
		String columnDisplayName = "";
		String id = "";
		//沿父栏目向上查找一级栏目，最多20层
		String parentId = column.getStr("columnid");
		// Each step records the current ID and then fetches its parent, stopping when the parent
		// is "0" or after 20 steps. Example: column 15 with parent 3, whose parent is 0, gives id
		// 3. A column whose ID is "0" skips the loop and leaves id empty.
		int i = 0;
		while (i < 20 && !parentId.equals("0")) {
			id = parentId;
			parentId = Db.queryStr("select PARENTID  from t_column where columnid=? and siteID=?",parentId, column.getStr("siteID"));
			i++;
		}
		columnDisplayName = Db.queryStr("select columndisplayname  from t_column where columnid=? and siteID=?",id, column.getStr("siteID"));
		return columnDisplayName;
	}

	public String getPager(Column column,Page<Web> page)
	{
		return webInfo.getPager(page,column);
	}
	public String getPager(Page<Web> page)
	{
		// The overloads without a column use the request's "thisColumn".
		Column column = (Column) req.getAttribute("thisColumn");
		return webInfo.getPager(page,column);
	}
	public String getPager(Column column,Page<Web> page,String locale)
	{
		return webInfo.getPager(page,column,locale);
	}
	public String getPager(Page<Web> page,String locale)
	{
		Column column = (Column) req.getAttribute("thisColumn");
		return webInfo.getPager(page,column,locale);
	}
	
	public String getCommonPager(Page<Model> page,String urlPrefix){
		return MyUtil.getCommonPager(page,urlPrefix);
	}


	public List<Web> getRelateInfo(Web web) {
		return webInfo.getWebInfo(web.getStr("KeyID"));
	}
	

	public  WebContent getWebContent(Web web){
		return webContentService.getContent(web.getStr("KeyID"));
	}
	/**
	   * 获取栏目绑定的内容
	   */
	public  WebContent getWebContent(Column column){
		// queryStr returns the first value of the first row, so if several articles sit in the
		// column one of them is used.
		String webKeyID = Db.queryStr("SELECT keyid from T_WEB WHERE ColumnID = ? and SiteID=? ", column.getStr("columnid"), column.getStr("siteID"));
		return webContentService.getContent(webKeyID);
	}
	
	public List<Column> getFirstLevelColumn(Column column) {
		String treePath = column.getStr("treePath");
		// Element 2 of the split path is taken as the first-level column. Example: "/a/b/c" splits
		// into "", "a", "b", "c", giving "b". The path needs at least three parts.
		String firstLevelColumnID = treePath.split("/")[2];
		 List<Column> columnList =columns.getChildColumn(firstLevelColumnID, column.getStr("siteID"));
		 
		 return columnList;
	}

	public List<Column> getFirstLevelColumn(int ishowSize) {
		Site site=(Site) req.getAttribute("thisSite");
		// The site comes from the request, and ishowSize is passed on unchanged.
		return columns.getColumn(ishowSize, site.getStr("siteid"));
	}

	public  List<Web> getArticleListByColumn(String siteId, String columnId) {
		// Unpaged overload; only the list is returned.
		List<Web> articleList =  webInfo.getArticleListByColumn(columnId, siteId).getList();
		return articleList;
	}

	
	
	
	
	public List<Link> getLinkByColumnId(String columnId,int size,int titleSize)
	{
		List<Link> linkList=link.getLinkByColumnId(columnId, size, titleSize).getList();
		return linkList;
	}

	
	public String getSiteURL(String siteID) {
		return url.getSiteURL(siteID);
	}
	public String getInfoURL(String siteID,int infoID){
		return url.getInfoURL(siteID, infoID);
	}
	 public String getSiteURL(Site site) {
		 return url.getSiteURL(site); 
	}

	public String getColumnURL(Column column) {
		 return url.getColumnURL(column);
	}

	public String getInfoURL(Web info) {
		return url.getInfoURL(info);
	}
	
	
	/**
	 * The List overloads return just the page's rows; the Page overloads keep the paging data that
	 * getPager needs.
	 */
	public List<Web> getArticleListByColumn(String columnId,int size ,int pageNo,String siteId) {
		Page<Web> webInfoList =  webInfo.getArticleListByColumn(columnId,size, pageNo,siteId);
		return webInfoList.getList();
	}
	
	public Page<Web> getArticlePageByColumn(String strColumnID,int iSize,int iPageNumber,String siteID) {
		return webInfo.getArticleListByColumn(strColumnID, iSize, iPageNumber, siteID);
	}
	public List<Web> getArticleListByColumn(String strColumnID,int iSize,int iPageNumber,int iTitleSize, String siteID) {
		Page<Web> webInfoList = webInfo.getArticleListByColumn(strColumnID,iSize, iPageNumber,iTitleSize, siteID);
		return webInfoList.getList();
	}
	
	public Page<Web> getArticlePageByColumn(String strColumnID,int iSize,int iPageNumber,int iTitleSize, String siteID){
		return webInfo.getArticleListByColumn(strColumnID, iSize, iPageNumber,iTitleSize, siteID);
	}
	
	public Page<Web> getTopArticleListByColumn(String strColumnID,int iSize,int iPageNumber,int iTitleSize, String siteID) {
		return webInfo.getTopArticleListByColumn(strColumnID, iSize, iPageNumber, iTitleSize, siteID);
	}

	
	public Web getWebInfoByInfoID(String webKeyID) {
		return webInfo.getWebInfoByInfoID(webKeyID);
	}

	
	//获取栏目的图片新闻
		public  List<Web> getTitlePic(String columnID,int size) {
				// The site comes from the request and is passed before the column ID.
				Site site=(Site) req.getAttribute("thisSite");
				return webInfo.getTitlePic(site.getStr("siteid"),columnID,size);
			}
			
		public List<Web> getTitlePic(String columnID, int size,int iTitleSize)
		{
			return webInfo.getTitlePic(columnID, size,iTitleSize);
		}
		/**
		 * 根据栏目id取得栏目对应的url
		 * @param columnId
		 */
		public String getColumnURL(String columnId) {
			// Same as getColumnURL(Site, String), but the site comes from the request.
			Site site=(Site) req.getAttribute("thisSite");
			Column column = Column.dao.findByColumnID(site.getStr("siteid"), columnId);
			return url.getColumnURL(column);
		}


	public List<RssGroup> getRssGroup(Site site) {
		 return new RssService().getRssGroup(site);
	}
	public List<Rss> getRss(RssGroup rssGroup){
		return new RssService().getRss(rssGroup);
	}

	/**
	 * 包含外站内容 仅获取body部分
	 */
	public String includeAppUrl(String url){
		// The base address is the cmsApp property, and url is appended to it as given, with no
		// separator added.
		String cmsApp = PropKit.use("myconfig.properties").get("cmsApp");

		Map<String, String> map = new HashMap<String, String>();
		// Every parameter of the current request is forwarded with the call.
		Enumeration<String> paramNames = req.getParameterNames();
		while(paramNames.hasMoreElements()){
			String paramName = paramNames.nextElement();
			String[] values = req.getParameterValues(paramName);
			// Only the first value of each parameter is forwarded, as the request decoded it;
			// Jsoup encodes it once when it sends the request.
			String value = values[0];
			map.put(paramName,value);
		}
		String res = "";
		try {
			// Issues a GET and returns the inner HTML of the body elements; on an IOException the
			// result stays an empty string.
			res = Jsoup.connect(cmsApp + url).data(map).get().select("body").html();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

}
