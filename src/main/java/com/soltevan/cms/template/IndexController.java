/*
 * Serves the public site pages. It first resolves a site from the siteID parameter, or the default
 * site when that is blank, then optionally an article by infoSerial and a column by columnID,
 * using Ehcache-backed lookups keyed by site. What was found decides the page kind: an article
 * uses its column's article template, a column alone uses its list template, and neither uses the
 * site's home template. Shared attributes such as the site, menu columns and URLs are set before
 * rendering through ThymeleafRender. A blank template field ends the request with a plain-text
 * message instead.
 */
package com.soltevan.cms.template;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.cms.readperm.ReadpermService;
import com.soltevan.cms.service.WebContentService;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.service.ColumnService;
import com.soltevan.service.SiteService;
import com.jfinal.core.Controller;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.cache.EhCache;

import java.util.List;

@ControllerBind(controllerKey = "/index")
public class IndexController extends Controller {

	/**
	 * 当前站点首页 首页地址：ctx/siteID/index.html
	 * 1.siteID空，那么请查询默认站点。不空，继续查找站点信息 siteID空，找default模板。
	 * 2.infoSerial空，那么看siteid是否空。是，默认站点。否，找当前站点的。 infoSerial不空，找到文章，以及所属栏目，然后渲染成静态页面，并返回
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void index() {
		String siteID = null;
		Site site = null;
		Column column = null;
		String infoID = null;
		Web info = null;
		String view = "";
		WebContentService webContentService = new WebContentService();

		siteID = getPara("siteID", "");
		String columnID = getPara("columnID", "");
		String columnPage = getPara("columnPage", "");
		String infoSerial = getPara("infoSerial", "");

		if (StrKit.notBlank(siteID)) {
			site = Site.dao.findFirstByCache("siteCache", siteID,
					"select * from t_site where siteid=?", siteID);

		} else {
			// 默认站点
			site = new SiteService().getDefaultSite();
		}
		// siteID is replaced with the stored value, including when the default site was chosen, so
		// that later cache keys and queries use the record's own id.
		siteID = site.getStr("siteid");

		if (StrKit.notBlank(infoSerial)) {
			// 按信息序号查找信息及所属栏目
			info = Web.dao.findFirstByCache("infoCache", siteID + "_" + infoSerial, "select * from t_web where siteid=? and infoSerial=?", siteID, infoSerial);

			if (info != null) {
				infoID = info.getStr("KeyID");
				// An article found by serial overrides any columnID parameter, so the column
				// lookup below fetches the article's own column.
				columnID = info.getStr("columnid");
			}
		}

		if (StrKit.notBlank(columnID)) {
			// Cache keys combine site and column, e.g. site "s1" and column "7" give "s1_7", so
			// equal column ids on different sites do not collide.
			column = Column.dao.findFirstByCache("columnCache", siteID + "_" + columnID, "select * from t_column where siteid=? and columnID=?", siteID, columnID);
			if (column != null) {
				columnID = column.getStr("columnID");
				setAttr("thisColumn", column);
			}
		}
		if (StrKit.notBlank(columnPage)) {
			// A non-numeric columnPage makes Integer.valueOf throw NumberFormatException, and a
			// blank one defaults to page 1.
			setAttr("columnPage", Integer.valueOf(columnPage));
		} else {
			setAttr("columnPage", 1);
		}

		if (info != null) {
			if (StrKit.isBlank(column.getStr("PCArticleTemplet"))) {
				renderText("当前栏目未设置信息页模板");
				return;
			} else {
				view = "/" + column.getStr("PCArticleTemplet");
			}
			// 得到info
			WebContent webinfo = webContentService.getContent(info.getStr("KeyID"));
			setAttr("thisInfo", webinfo);

			// 判读是否启用阅读权限
			Boolean readPerm = PropKit.use("myconfig.properties").getBoolean(
					"readPerm", false);
			if (readPerm) {
				ReadpermService readpermService = new ReadpermService(getSession());
				// 读取栏目和内容的阅读权限
				if (!readpermService.readColumn(column.getStr("keyid"))
						&& !readpermService.readInfo(infoID)) {
					renderText("没有阅读权限");
					return;
				}
			}
		} else if (column != null && info == null) {
			// info为空，而column不空，那么是查询栏目页面
			if (StrKit.isBlank(column.getStr("PCListTemplet"))) {
				renderText("当前栏目未设置栏目页模板");
				return;
			} else {
				view = "/" + column.getStr("PCListTemplet");
			}
			setAttr("thisColumn", column);
		}

		if (column == null && info == null) {
			// info为空，column也空
			if (StrKit.isBlank(site.getStr("PCTemplet"))) {
				renderText("当前站点未设置首页模板");
				return;
			} else {
				view = "/" + site.getStr("PCTemplet");
			}
		}

		setAttr("thisSite", site);
		setAttr("sitePath", "/" + site.getStr("siteid"));
		setAttr("urlPrefix", MyUtil.getCTX() + "/" + site.getStr("siteid"));

		// 网站栏目菜单
		EhCache cache = new EhCache();
		// The menu list is cached per site id in the "menus" cache and is loaded from
		// ColumnService only on a miss.
		List<Column> columns = cache.get("menus", siteID);
		if (columns == null) {
			columns = new ColumnService().getColumnListBySiteID(siteID);
			cache.put("menus", siteID, columns);
		}

		setAttr("columns", columns);
		setAttr("ctx", MyUtil.getCTX());
		String cmsApp = PropKit.use("myconfig.properties").get("cmsApp");
		setAttr("cmsAppURL", cmsApp);
		String staticServerUrl = PropKit.use("myconfig.properties").get("staticServerUrl");
		setAttr("staticServerUrl", staticServerUrl);
		// The columnID here may be the one taken from the article, not the request parameter.
		String tongjiURL = cmsApp + "/tongji?siteID=" +siteID + "&columnID=" + columnID + "&infoSerial=" + infoSerial;
		setAttr("tongjiURL", tongjiURL);
		

		// 跳转页面，首页，栏目或者信息对应的对应的视图
		if(StrKit.isBlank(view)){
			renderText("地址有误");
		}else if(column == null && info == null){
			render(new ThymeleafRender(view, site.getStr("templateGroupKeyID")));
		}else if(column != null && info == null){
			render(new ThymeleafRender(view, column.getStr("listtemplateGroupID")));
		}else {
			render(new ThymeleafRender(view, column.getStr("ArticletemplateGroupID")));
		}
		

	}

}
