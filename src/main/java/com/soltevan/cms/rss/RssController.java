/*
 * Admin endpoints for RSS entries. index renders the page with column options for the session's
 * current site, and getByPage returns one rss group's entries as jqGrid-style paged JSON.
 */
package com.soltevan.cms.rss;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.platform.util.JQGridUtil;
import com.soltevan.service.ColumnService;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.Map;

@ControllerBind(controllerKey="/myconsole/rss", viewPath="/WEB-INF/view/cms")
public class RssController extends BaseController<Rss>{

	public void index() {
		Site site = getSessionAttr("currentSite");
		ColumnService columnService = new ColumnService();
		String columnOptions = columnService.getColumnOption(site.getStr("siteid"));
		setAttr("columnOptions", columnOptions);
		
		render("rss.html");
	}

	//根据分页和查询返回列表
	public void getByPage() {
		String rssGroupKeyID = getPara("rssGroupKeyID", "");
		String _search = getPara("_search");
		String strWhere = "";
		String strOrderby="";
		// Extra filter SQL is built from the grid's filters only when _search is "true".
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere = JQGridUtil.json2sql(getPara("filters"));
		}
		String sidx = getPara("sidx");
		// sidx is used only if it looks like a plain identifier, and any sord other than desc
		// becomes asc.
		if(StrKit.notBlank(sidx) && sidx.matches("[A-Za-z_][A-Za-z0-9_]*")){
			String sord = "desc".equalsIgnoreCase(getPara("sord")) ? "desc" : "asc";
			strOrderby =" order by " +  sidx +" "+sord;
		}
		Page<Record> list = Db.paginate(getParaToInt("page"), getParaToInt("rows"), 
				"select *", "from "+getTableName() + " where 1=1 and rssGroupKeyID=? " + strWhere+strOrderby, rssGroupKeyID);

		Map map = new HashMap();
		// The page count rounds up; for example, 45 rows at 20 per page gives 2 + 1 = 3.
		int total = (list.getTotalRow() / getParaToInt("rows") + (list.getTotalRow() % getParaToInt("rows") == 0 ? 0 : 1));
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", getParaToInt("page"));
		map.put("records", list.getTotalRow());
		renderJson(map);
	}

}
