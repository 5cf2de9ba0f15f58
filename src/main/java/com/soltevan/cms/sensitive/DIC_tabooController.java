/*
 * Serves the admin pages for the taboo-word dictionary tree. index renders the page with all rows
 * serialized to JSON, getByTree returns the children of one node, and saveOrUpdate passes add,
 * edit and delete requests to DIC_tabooService along with the user stored in the session. Every
 * save reply is JSON text with a flag and a message.
 */
package com.soltevan.cms.sensitive;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.model.User;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;

import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

/**
 * 敏感词管理. <br/>
 */

@RequiresPermissions(value = {"web.lexical.list" })
@ControllerBind(controllerKey = "/myconsole/dic_taboo", viewPath = "/WEB-INF/view")
public class DIC_tabooController extends TreeController<DIC_taboo>{
	
	// The service has no fields, so one instance per controller object holds no state between
	// requests.
	DIC_tabooService dic_tabooService = new DIC_tabooService();
	
	// 首页
	@RequiresPermissions(value = {"web.lexical.list" })
	public void index(){
		
		setAttr("dic_taboos",JsonKit.toJson(dic_tabooService.getAllData()));
		render("dic/dic_taboo.html");
	}
	
	/**
     * 获取子节点
     */
    public void getByTree() {
    	
        // Without a nodeid parameter the top level is loaded, because top-level nodes are stored
        // with parentid "0".
        String strParentID = getPara("nodeid","0");
        
        Map map = dic_tabooService.getByTree(strParentID);
        
        renderJson(map);
    }

    @SuppressWarnings("unchecked")
	@Override
    public String saveOrUpdate() throws Exception {
    	
        String strOper = getPara("oper");
        
        String strDelKeyID = getPara("keyid");
        
        User user = getSessionAttr("User");
        
        JSONObject objReturnValue = new JSONObject();
        
        DIC_taboo dic_taboo = getModel(DIC_taboo.class, true);
        
        String strReturnValue = "";
        
        // A blank oper is rejected here, so the service never runs without an operation type.
        if (StrKit.notBlank(strOper)) {
        	
            strReturnValue = dic_tabooService.saveOrUpdate(strOper, dic_taboo, strDelKeyID ,user);
            
        } else {
        	
            objReturnValue.put("flag", false);
            objReturnValue.put("message", "操作类型为空！");
            strReturnValue = objReturnValue.toJSONString();
            
        }
        
        // The same JSON text is both sent to the client and returned to the caller.
        renderText(strReturnValue);
        
        return strReturnValue;
    }

}
