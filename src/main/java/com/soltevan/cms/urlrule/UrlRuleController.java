/*
 * Serves one page of URL rules for a single rule group as JSON in the shape a jqGrid expects. It
 * takes the group key, the optional search filters and sort column, and the page and rows
 * parameters. It returns the rows, the page count, the current page and the total record count.
 */
package com.soltevan.cms.urlrule;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.util.JQGridUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.Map;

@ControllerBind(controllerKey = "/myconsole/urlrule", viewPath = "/WEB-INF/view")
public class UrlRuleController extends  BaseController<UrlRule>{

    @Override
    public void getByPage() {
        String urlruleGroupKeyID = this.getPara("urlruleGroupKeyID");
        String _search = this.getPara("_search");
        String strWhere = "";
        String strOrderby = "";
        // Filters are applied only when jqGrid sends _search=true; they are converted to SQL text
        // by JQGridUtil.
        if (StrKit.notBlank(_search) && _search.equals("true")) {
            strWhere = JQGridUtil.json2sql(this.getPara("filters"));
        }
        // only plain column names and asc/desc may reach the order by clause
        String sidx = this.getPara("sidx");
        if (StrKit.notBlank(sidx) && sidx.matches("\\w+")) {
            String sord = "desc".equalsIgnoreCase(this.getPara("sord")) ? "desc" : "asc";
            strOrderby = " order by " + sidx + " " + sord;
        }

        // The group key is bound as a parameter, and the filter and order clauses are appended
        // after it as text.
        Page<Record> list = Db.paginate(this.getParaToInt("page"), this.getParaToInt("rows"),
                "select *",
                "from " + this.getTableName() + " where 1=1 and urlruleGroupKeyID=?" + strWhere + strOrderby, urlruleGroupKeyID);
        Map map = new HashMap();
        // Ceiling division for the page count: 45 records at 10 rows per page gives 4 + 1 = 5
        // pages.
        int total = list.getTotalRow() / this.getParaToInt("rows") + ((list.getTotalRow() % this.getParaToInt("rows") == 0) ? 0 : 1);
        map.put("rows", list.getList());
        map.put("total", total);
        map.put("page", this.getParaToInt("page"));
        map.put("records", list.getTotalRow());

        renderJson(map);
    }
}
