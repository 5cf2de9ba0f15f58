/*
 * Serves one JSON grid page of the parameter definitions of a single fragment, chosen by the
 * fragmentKeyID request parameter, under the web.fragment.list permission.
 */
package com.soltevan.cms.fragment;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.util.JQGridUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresPermissions(value = { "web.fragment.list" })
@ControllerBind(controllerKey = "/myconsole/fragmentParam", viewPath = "/WEB-INF/view")
public class FragmentParamController extends BaseController<FragmentParam> {
	private static Logger logger = LoggerFactory.getLogger(FragmentParamController.class);

	/**
	 * 根据分页加载数据
	 */
	public void getByPage() {
		String fragmentKeyID = getPara("fragmentKeyID");
		String isSearch = getPara("_search");
		String search = "";
		String order = "";
		if (StrKit.notBlank(isSearch) && isSearch.equals("true")) {
			search = JQGridUtil.json2sql(getPara("filters"));
		}
		// 排序字段只允许标识符，排序方向只允许 asc/desc
		String sidx = this.getPara("sidx");
		// sidx must be letters, digits, underscore or dot. A qualified name like t.name is
		// accepted, while anything with spaces is dropped.
		if (StrKit.notBlank(sidx) && sidx.matches("[A-Za-z0-9_.]+")) {
			order = " order by " + sidx + ("desc".equalsIgnoreCase(this.getPara("sord")) ? " desc" : " asc");
		}
		// The fragment key is bound as a parameter, and optional filter and sort text follow it. A
		// null fragmentKeyID yields an empty page.
		Page<Record> list = Db.paginate(this.getParaToInt("page"), this.getParaToInt("rows"), "select *",
				"from " + this.getTableName() + " where 1=1 and fragmentKeyID=?" + search + order, fragmentKeyID);
		Map<String, Object> map = new HashMap<String, Object>();
		// Ceiling division of the row total by page size. For example, 0 rows gives 0 pages, and
		// any count from 1 up to rows gives 1 page.
		int total = list.getTotalRow() / this.getParaToInt("rows")
				+ ((list.getTotalRow() % this.getParaToInt("rows") == 0) ? 0 : 1);
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", this.getParaToInt("page"));
		map.put("records", list.getTotalRow());
		renderJson(map);
	}
}
