/*
 * Edits the lexical on/off flags. index loads the current flag data into the page. saveOrUpdate
 * passes a bound DIC_lexicalonflag plus one FieldName/FieldValue pair to the service and sends
 * back its text reply.
 */
package com.soltevan.controller;

import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.DIC_lexicalonflag;
import com.soltevan.service.DIC_lexicalonflagService;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@ControllerBind(controllerKey = "/myconsole/dic_lexicalonflag", viewPath = "/WEB-INF/view")
@SuppressWarnings({"unchecked","rawtypes"})
public class DIC_lexicalonflagController extends TreeController<DIC_lexicalonflag> {

	DIC_lexicalonflagService dic_lexicalonflagService = new DIC_lexicalonflagService();

	// Only index carries a permission check; the class itself has none.
	@RequiresPermissions("system.parameter.list")
	public void index() {
		setAttr("onflag", dic_lexicalonflagService.getOnFlag());
		render("dic/lexicalonoff.html");
	}

	// Unlike the sibling dictionary controllers there is no oper check: FieldName and FieldValue
	// go to the service as given, null when absent.
	public String saveOrUpdate() throws Exception {
		String strReturnValue="";
		String strFieldName=getPara("FieldName");
		String strFieldValue=getPara("FieldValue");
		DIC_lexicalonflag dic_lexicalonflag = getModel(DIC_lexicalonflag.class, true);
		strReturnValue=dic_lexicalonflagService.saveOrUpdate(dic_lexicalonflag,strFieldName,strFieldValue);
		renderText(strReturnValue);
		return strReturnValue;
	}
}
