/*
 * Prepares the extension-model editor page. index sets option lists for field types, form control
 * types and validation as value:label strings joined by semicolons. It adds select options built
 * from the top-level data-dictionary entries, then renders extendmodel.html.
 */
package com.soltevan.controller;

import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.ExtendModel;
import com.soltevan.platform.unitedic.DataDic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ControllerBind(controllerKey = "/myconsole/extendmodel", viewPath = "/WEB-INF/view")
public class ExtendModelController extends BaseController<ExtendModel> {
	Logger logger= LoggerFactory.getLogger(ExtendModelController.class);
	//初始化
	public void index(){
		// Each list is value:label pairs separated by ';', e.g. "string:文本" gives value string
		// with label 文本.
		String extendFieldType="string:文本;number:数字";
		String extendFormType="text:文本框;textarea:多行文本框;select:下拉框;selectgroup:二级下拉框";
		// The validation list starts with an empty value, so ":无" means no check is applied.
		String extendFormVerification=":无;required:必填";
		setAttr("extendFieldType", extendFieldType);
		setAttr("extendFormType", extendFormType);
		setAttr("extendFormVerification", extendFormVerification);
		// Only dictionary rows whose parentid is '0' become options, with keyid as value and
		// dicvalue as label.
		setAttr("extendFormOption", MyUtil.getOption(DataDic.dao.find("select * from t_datadic where parentid='0'"),"keyid","dicvalue"));
		render("extendmodel.html");
	}
	
}
