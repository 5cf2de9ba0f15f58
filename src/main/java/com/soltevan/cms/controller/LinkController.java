/*
 * Serves the link list of one column: index loads the column named by the columnid parameter into
 * the link view, getByPage asks LinkService for a JSON page of the current site's links in that
 * column, and saveOrUpdate hands grid operations to the same service and renders the string it
 * returns. Both data methods need "currentSite" in the session.
 */
package com.soltevan.cms.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.model.Link;
import com.soltevan.cms.service.LinkService;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.soltevan.service.ColumnService;
import com.jfinal.kit.StrKit;

/**
 * 站点链接
 */
@ControllerBind(controllerKey = "/myconsole/link", viewPath = "/WEB-INF/view")
public class LinkController extends BaseController<Link> {
	LinkService linkService = new LinkService();
	
	private ColumnService columnService = new ColumnService();

	/**
	 * 首页
	 */
	public void index() {
		String strColumnID = getPara("columnid");
		Column columnModel = columnService.getColumnEditView(strColumnID);
		setAttr("column", columnModel);
		render("cms/link.html");
	}

	/**
	 * 分页数据
	 */
	public void getByPage() {
		
		Site currentSite = getSessionAttr("currentSite");
		String strSiteID = currentSite.getStr("SiteID");
		
		String strWhere = "";
		String strOrderby = "";
		int iPage = 0;
		int iRows = 0; 
		
		// The two placeholders are filled in order, site first and column second, from the last
		// two arguments of the service call.
		strWhere +=" AND SiteID =? ";
		
		String strColumnID = getPara("columnid");
		// the site and the column id are passed as query parameters
		strWhere +=" AND ColumnID =? ";

		strOrderby = " order by   SortID asc ";
		
		// Missing paging parameters fall back to page 1 with 10 rows.
		iPage = getParaToInt("page",1);
		iRows = getParaToInt("rows", 10);

		String strResult = linkService.getByPage(strWhere, strOrderby, iPage, iRows, strSiteID, strColumnID);

		renderJson(strResult);
	}

	/**
	 * 表单编辑提交
	 */
	@Override
	public String saveOrUpdate() {
		
		String strOper = getPara("oper");
		Link linkModel = getModel(Link.class, true);
		User user = getSessionAttr("User");

		String strDelKeyID = getPara("keyid");
		
		Site currentSite = getSessionAttr("currentSite");
		String strSiteID = currentSite.getStr("SiteID");

		JSONObject jsonReturnValue = new JSONObject();
		String strReturnValue = "";

		// A blank oper never reaches the service and gets a JSON reply with flag false instead;
		// either reply is rendered as text and also returned.
		if (StrKit.notBlank(strOper)) {
			strReturnValue = linkService.saveOrUpdate(strOper, linkModel, strSiteID, user, strDelKeyID);
		} else {
			jsonReturnValue.put("flag", false);
			jsonReturnValue.put("message", "操作类型为空！");

			strReturnValue = jsonReturnValue.toJSONString();
		}

		renderText(strReturnValue);

		return strReturnValue;
	}
}
