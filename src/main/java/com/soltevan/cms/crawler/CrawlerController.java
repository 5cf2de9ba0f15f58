/*
 * Backs the crawler admin page. index fills the option strings the view shows, and the get*Options
 * methods return option markup as plain text for select lists. run and all start crawls. Each
 * crawl joins a t_crawlercolumn row to its parent t_crawler, so one Crawler record carries the
 * column's siteID, AccessURL, PageNum and ColumnID, then passes it to Phantom.crawlerInfo before
 * the reply is rendered.
 */
package com.soltevan.cms.crawler;

import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Column;
import com.soltevan.model.ExtendField;
import com.soltevan.service.ColumnService;
import com.soltevan.service.SiteService;
import com.jfinal.kit.StrKit;

import java.util.List;

@ControllerBind(controllerKey = "/myconsole/crawler", viewPath = "/WEB-INF/view")
public class CrawlerController extends BaseController<Crawler> {
	public void index() {
		// Option strings use "value:label" pairs separated by semicolons, the same format as the
		// lists below.
		setAttr("fieldSelectType", "css:css;xpath:xpath");
		//模型字段
		List<ExtendField> efs = ExtendField.dao
			.find("SELECT DISTINCT ExtendFieldName,ExtendFieldDesc FROM T_EXTENDFIELD");
		// The model's extend fields come first, followed by the fixed built-in fields such as
		// title and content.
		String extendField = MyUtil.getOption(efs, "extendfieldname", "extendfielddesc")+";title:标题;content:内容;releasetime:发布时间;infosource:来源;subhead:副标题;bgtitle:引题;author:作者";
		setAttr("crawlerFieldName", extendField);
		setAttr("crawlerType", "list:列表页;content:内容页");
		setAttr("crawlerMode",
			"PhantomJS:动态驱动引擎;Chrome:谷歌浏览器;IE:IE浏览器");
		
		render("crawler.html");
	}

	//获取栏目
	public void getColumnOptions() {
		
		String crawlerID = getPara("crawlerID");
		String columnOptions="";
		// crawlerID only decides whether anything is returned; the columns are not filtered by it
		// and come from every site, while a blank id yields empty text.
		if(StrKit.notBlank(crawlerID)){
			List<Column> column = Column.dao
				.find("select DISTINCT columnid,ColumnName,treepath from t_column ");
			columnOptions = MyUtil.getTreeOption(column,"columnID","ColumnName");
		}
		renderText(columnOptions);
	}
	
	//根据站点获取全部栏目
	public void getColumnOptionsBySite() {
		String siteID = getPara("siteid");
		String columnNames = null;
		if (StrKit.notBlank(siteID)) {
			ColumnService columnService = new ColumnService();
			List<Column> list = columnService.getColumnListBySiteID(siteID);
			columnNames = MyUtil.getHtmlTreeOption(list,"columnID","columnName");
		}
		// With a blank siteid, columnNames stays null and renderText receives null.
		renderText(columnNames);
	}
	
	public void getSiteOptions() {
		String crawlerID = getPara("crawlerID");
		String siteOptions="";
		if(StrKit.notBlank(crawlerID)){
			SiteService service=new SiteService();
			// initAllSiteTreePath runs on every request, ahead of getSiteOption.
			service.initAllSiteTreePath();
			siteOptions = service.getSiteOption();
		}
		System.out.println(siteOptions);
		renderText(siteOptions);
	}
	
	
	/**
	 * 采集单个栏目
	 */
	public void run(){
		
		String columnKeyID=getPara("columnKeyID");
		if(StrKit.notBlank(columnKeyID)){
			Crawler crawler = Crawler.dao.findFirst("SELECT t_crawler.*,t_crawlercolumn.siteID,t_crawlercolumn.AccessURL,t_crawlercolumn.PageNum,t_crawlercolumn.ColumnID FROM t_crawler INNER JOIN t_crawlercolumn ON t_crawlercolumn.CrawlerID=t_crawler.KeyID WHERE t_crawlercolumn.KeyID=?",columnKeyID);
			
			Phantom phantom=new Phantom(crawler);
			phantom.crawlerInfo();
		}
		
		// This text is rendered only after crawlerInfo has returned on this request.
		renderText("采集完成");
	}
	
	public void all(){
		
		// The array parameter name carries the "[]" suffix; each id is looked up and crawled in
		// turn, in request order.
		String[] columnKeyIDs=getParaValues("columnKeyIDs[]");
		if(columnKeyIDs!=null){
			for (int i = 0; i < columnKeyIDs.length; i++) {
				String crawlerColumnKeyID=columnKeyIDs[i];
				Crawler crawler = Crawler.dao.findFirst("SELECT t_crawler.*,t_crawlercolumn.siteID,t_crawlercolumn.AccessURL,t_crawlercolumn.PageNum,t_crawlercolumn.ColumnID FROM t_crawler INNER JOIN t_crawlercolumn ON t_crawlercolumn.CrawlerID=t_crawler.KeyID WHERE t_crawlercolumn.KeyID=?",crawlerColumnKeyID);
				Phantom phantom=new Phantom(crawler);
				phantom.crawlerInfo();
			}
		}
		
		renderText("采集完成");
	}
	


}
