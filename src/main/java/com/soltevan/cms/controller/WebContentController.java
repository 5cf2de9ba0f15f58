/*
 * Opens a column's article in the article editor: it requests the first page of one article in the
 * column for the current site, then redirects to initWebInfo in edit mode with that article's key,
 * or in add mode with an empty key when the column has none.
 */
package com.soltevan.cms.controller;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.jfinal.plugin.activerecord.Page;

/**
 * 栏目文章
 *
 */
@ControllerBind(controllerKey = "/myconsole/content", viewPath = "/WEB-INF/view")
public class WebContentController extends BaseController<Web> {
	public void index() {
		String strColumnID = getPara("columnid");
		Site currentSite = getSessionAttr("currentSite");

		//只取一篇文章
		WebInfoService webInfoService = new WebInfoService();

		Page<Web> page = webInfoService.getArticleListByColumn(strColumnID, 1, 1, currentSite.getStr("siteid"));

		// A null page and an empty list both count as a column without articles.
		if (page != null && page.getList().size() > 0) {
			Web web = page.getList().get(0);

			redirect("/myconsole/webinfo/initWebInfo?columnID=" + strColumnID + "&keyid=" + web.getStr("keyid")+"&Oper=edit");
		} else {

			redirect("/myconsole/webinfo/initWebInfo?columnID=" + strColumnID + "&keyid="+"&Oper=add");

		}
	}
}
