/*
 * Serves the admin screens that turn sites into static HTML. index loads the stored "static"
 * config and a site dropdown, getColumn returns the column dropdown for one site, and save stores
 * the submitted form as config. run reads the site choice and the on/off flags, then calls
 * staticSingleSite once per chosen site. staticSingleSite builds one StaticService for that site,
 * which copies template resources and renders the home, column and article pages. getProgress is
 * polled for a single static percentage that each site resets to 0 and raises after each column.
 */
package com.soltevan.cms.statics;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.config.Config;
import com.soltevan.service.ColumnService;
import com.jfinal.core.Controller;
import com.jfinal.kit.StrKit;

import java.util.List;
import java.util.Map;

//-----------------------------
//Web静态化
//-----------------------------
@ControllerBind(controllerKey = "/myconsole/static", viewPath = "/WEB-INF/view" )
public class StaticController extends Controller {
	/**
	 * Percentage of columns finished, from 0 to 100. Being static, it is shared by every request
	 * and controller instance, and with siteID "all" it drops back to 0 at the start of each site.
	 */
	private static int progress=0;
	public void index() {
		Map<String, String> config=Config.dao.getConfig("static");
		this.setAttr("config", config);
		
		List<Site> list=Site.dao.find("select * from t_site");
		String siteHtmlOption = MyUtil.getHtmlTreeOption(list, "siteid", "sitename");
		this.setAttr("siteHtmlOption", siteHtmlOption);

		this.render("static.html");
	}
	
	public void getColumn() {
		String siteID = this.getPara("siteID");
		ColumnService  columnService=new ColumnService();
		List<Column> list = columnService.getColumnListBySiteID(siteID);

		String columnHtmlOption = MyUtil.getHtmlTreeOption(list, "columnid", "columnname");
		this.renderText(columnHtmlOption);
	}
	

	public void save() {
		
		// Hands every request parameter to the config store in one call; Config.setConfig decides
		// which keys are kept.
		Config.dao.setConfig(this.getParaMap());
		
		this.renderText("保存成功");
	}
	
	// 轮询进度条
	public void getProgress() {
		this.renderText(progress+"");
	}
	
	
	/**
	 * The index, column and web flags act only when they equal "on". A blank columnID skips step
	 * 3, "all" takes every column of the site, and any other value takes just that column. equals
	 * is called on the flag arguments, so they must not be null; run passes "" for missing ones.
	 */
	public void staticSingleSite(String siteID, String index,
			String columnID, String column, String web) {
		// 步骤0: 设置静态化进度
		progress=0;
		
		// The constructor loads the site and prepares the mock request that the make* calls render
		// against, so this one instance is reused for every page of the site.
		StaticService staticService = new StaticService(siteID);
		
		//步骤1:生成相关资源(css、files、scripts)
		Site site = Site.dao.findBySiteID(siteID);
		staticService.copyTemplate(site);
		

		// 步骤2:生成首页
		if (index.equals("on")) {
			staticService.makeIndex(siteID);

		}

		// 步骤3:生成栏目，及栏目的信息
		if (StrKit.notBlank(columnID)) {
			List<Column> columns = null;
			if (columnID.equals("all")) {
				columns = Column.dao.find("select * from t_column where siteid=?", siteID);
			} else {
				columns = Column.dao.find("select * from t_column where siteid=? and columnid=?", siteID, columnID);
			}
			WebInfoService webinfoService = new WebInfoService();
			for (int i = 0; i < columns.size(); i++) {
				if (column.equals("on")) {
					Column col = columns.get(i);
					// 静态化栏目页
					staticService.makeColumn(siteID, col);
				}
				if (web.equals("on")) {
					// 生成当前栏目的文章
					List<Web> webs = webinfoService.getInfos(siteID, columns.get(i).getStr("columnid"));
					for (int j = 0; j < webs.size(); j++) {
						staticService.makeInfo(webs.get(j).getStr("keyid"));
					}
				}

				// 设置进度条
				progress = (i+1)*100/columns.size();
			}
		}
	}
	
	// 手动生成静态站点
	public void run() {
		String msg = "操作成功";
		try {
			// Missing parameters default to "" rather than null, which the equals checks in
			// staticSingleSite rely on.
			String siteID = this.getPara("siteID", "");
			
			String index = this.getPara("index", "");
			String columnID = this.getPara("columnID", "");
			String column = this.getPara("column", "");
			String web = this.getPara("web", "");
			
		// step1:判断要处理的站点
			if (StrKit.notBlank(siteID)) {
				// 处理所有站点
				if (siteID.equals("all")) {
					List<Site> sites = Site.dao.findAll();
					for (int i = 0; i < sites.size(); i++) {
						// Sites are processed one after another. An exception in any of them ends
						// the loop and is reported through msg, so later sites are not generated.
						staticSingleSite(sites.get(i).getStr("siteID"), index, columnID, column, web);
					}
				} else {
					// step2:只处理一个站点
					staticSingleSite(siteID, index, columnID, column, web);
				}
			} else {
				msg = "所选站点不能为空";
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = "生成错误：" + e.getMessage();
		}
		this.renderText(msg);
	}
}
