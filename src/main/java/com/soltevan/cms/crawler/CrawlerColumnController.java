/*
 * Answers jqGrid paging requests for the crawler-column rows of one crawler, behind
 * AuthInterceptor. getByPage builds an optional WHERE fragment from the grid's filters and a
 * checked ORDER BY. It pages the table by crawlerID and renders the rows, page count, page number
 * and record total in the shape the grid reads.
 */
package com.soltevan.cms.crawler;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.interceptor.AuthInterceptor;
import com.soltevan.platform.util.JQGridUtil;
import com.jfinal.aop.Before;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Before(AuthInterceptor.class)
@ControllerBind(controllerKey = "/myconsole/crawlercolumn", viewPath = "/WEB-INF/view")
public class CrawlerColumnController extends BaseController<CrawlerColumn> {
	Logger logger = LoggerFactory.getLogger(CrawlerColumnController.class);

	/**
	 * 分页取得对象值
	 */
	public void getByPage() {
		String crawlerID = getPara("crawlerID");
		

		String _search = getPara("_search");
		String strWhere = "", strOrderby = "";
		// Filters apply only when the grid sends _search=true; "where 1=1" keeps the SQL valid
		// when the fragment is empty.
		if (StrKit.notBlank(_search) && _search.equals("true"))
			strWhere = JQGridUtil.json2sql(getPara("filters"));
		// 排序字段只允许标识符，排序方向只允许asc/desc
		if (StrKit.notBlank(getPara("sidx")) && getPara("sidx").matches("[A-Za-z0-9_.]+"))
			strOrderby = " order by " + getPara("sidx") + " "
				+ ("desc".equalsIgnoreCase(getPara("sord")) ? "desc" : "asc");
		
		Page<Record> list = Db
			.paginate(getParaToInt("page"), getParaToInt("rows"),"select *",
				"from " + getTableName() + " where 1=1 "+strWhere+" and crawlerID=? "+strOrderby,crawlerID);
		
		
		Map map = new HashMap();
		// Page count is ceiling division, e.g. 45 records at 20 rows per page gives 2 + 1 = 3.
		int total = list.getTotalRow() / getParaToInt("rows")
			+ (list.getTotalRow() % getParaToInt("rows") == 0 ? 0 : 1);
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", getParaToInt("page"));
		map.put("records", list.getTotalRow());
		renderJson(map);
	}
}
