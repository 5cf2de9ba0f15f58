/*
 * Manages storage-space dictionary entries at /myconsole/savespace. Listing, paging and saving all
 * require the web.savespace.savespacelist permission. Paging and writes go through one
 * SaveSpaceService, and the results come back as JSON or text.
 */
package com.soltevan.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.SaveSpace;
import com.soltevan.platform.model.User;
import com.soltevan.service.SaveSpaceService;
import com.jfinal.kit.StrKit;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@ControllerBind(controllerKey = "/myconsole/savespace", viewPath = "/WEB-INF/view")
public class SaveSpaceController extends BaseController<SaveSpace>
{
	SaveSpaceService saveSpaceService = new SaveSpaceService();
	@RequiresPermissions("web.savespace.savespacelist")
	public void index()
	{
		render("savespace.html");
	}
	@RequiresPermissions("web.savespace.savespacelist")
	public void getByPage()
	{
		getPara("_search");
		String strWhere = "";
		String strOrderby = "";
		int iPage = 0;
		int iRows = 0;
		// The list has no filter and is always sorted by SortID in ascending order.
		strOrderby = " order by   SortID asc ";

		// Paging defaults to page 1 with 10 rows when the page or rows parameter is missing.
		iPage = getParaToInt("page",Integer.valueOf(1));
		iRows = getParaToInt("rows",Integer.valueOf(10));
		String strResult = saveSpaceService.getByPage(strWhere,strOrderby,iPage,iRows);
		renderJson(strResult);

	}
	
	@RequiresPermissions("web.savespace.savespacelist")
	@Override
	public String saveOrUpdate()
	{
		String strOper = getPara("oper");
		// The SaveSpace model is filled from the request parameters, and the service uses it
		// together with oper and keyid to decide whether to add, edit or delete.
		SaveSpace saveSpaceModel = getModel(SaveSpace.class, true);
		User user = getSessionAttr("User");
		String strDelKeyID = getPara("keyid");
		JSONObject jsonReturnValue = new JSONObject();
		String strReturnValue ="";

		// A blank oper gets back a flag of false and an "operation type is empty" message, and the
		// service is never called.
		if (StrKit.notBlank(strOper))
		{
			strReturnValue = saveSpaceService.saveOrUpdate(strOper, saveSpaceModel,user, strDelKeyID);
		}
		else
		{
			jsonReturnValue.put("flag", false);
			jsonReturnValue.put("message","操作类型为空！");
			strReturnValue = jsonReturnValue.toJSONString();
		}
		renderText(strReturnValue);
		return strReturnValue;
	}
}
