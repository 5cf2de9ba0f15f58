/*
 * Shows the pages flagged with dictionary words and lets an admin start a new scan. getByPage
 * answers jqGrid paging requests, joining each hit with its site name. make runs
 * QuerySensitive.query within the request and replies with a success or failure text.
 */
package com.soltevan.cms.sensitive;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.util.JQGridUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

/**
 * 敏感词. <br/>
 */
@RequiresPermissions(value = {"web.sensitive.sensitivelist" })
@ControllerBind(controllerKey = "/myconsole/sensitive", viewPath = "/WEB-INF/view/cms")
public class SensitiveController extends  BaseController<Sensitive> {
    @Override
    @RequiresPermissions(value = {"web.sensitive.sensitivelist" })
    public void index(){
        render("sensitive.html");
    } 
    
    public void getByPage() {
        String _search = getPara("_search");
        String strWhere = "";
        String strOrderby = "";
        // 拼装查询条件
        if (StrKit.notBlank(_search) && _search.equals("true")) {
            // JQGridUtil turns the filters into a SQL fragment, which is appended after the join
            // condition.
            strWhere = JQGridUtil.json2sql(getPara("filters"));
        }
        // 排序字段只接受列名，排序方向只接受 asc/desc
        String strSidx = getPara("sidx");
        if (StrKit.notBlank(strSidx) && strSidx.matches("[A-Za-z0-9_.]+")) {
            strOrderby = " order by " + strSidx + " " + ("desc".equalsIgnoreCase(getPara("sord")) ? "desc" : "asc");
        } else {
            strOrderby = " order by keyid desc ";
        }
        Page list = Db.paginate(getParaToInt("page"),
                getParaToInt("rows"),
                "select a.*,b.SITENAME",
                "from "+getTableName()+" a,T_SITE b  "
                        + " where 1=1 "
                        + "and a.SITEID=b.SITEID "
                        + strWhere
                        +strOrderby);
        Map map = new HashMap();
        // Page count rounds up: 45 rows at 20 per page gives 2 + 1 = 3.
        int total = list.getTotalRow() / getParaToInt("rows") + (list.getTotalRow() % getParaToInt("rows") == 0 ? 0 : 1);
        map.put("rows", list.getList());
        map.put("total", total);
        map.put("page", getParaToInt("page"));
        map.put("records", list.getTotalRow());
        renderJson(map);
    }
    
    
    // Any exception from the scan is caught and reported as failure text instead of an error
    // response. Rows saved before the exception remain.
    public void make() {
    	String msg="操作成功";
    	try {
			QuerySensitive.query();
		} catch (Exception e) {
			msg = "操作失败";
			e.printStackTrace();
		}
    	renderText(msg);
    }
}
