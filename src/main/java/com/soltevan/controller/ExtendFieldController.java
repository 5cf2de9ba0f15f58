/*
 * Feeds a jqGrid with the fields of one extension model. getByPage builds an optional filter from
 * the grid's search JSON and an optional ordering from sidx and sord. It then pages rows of the
 * controller's table restricted to extendModelID and returns rows, total pages, current page and
 * record count as JSON.
 */
package com.soltevan.controller;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.ExtendField;
import com.soltevan.platform.util.JQGridUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ControllerBind(controllerKey = "/myconsole/extendfield", viewPath = "/WEB-INF/view")
@SuppressWarnings("rawtypes")
public class ExtendFieldController extends BaseController<ExtendField> {
	Logger logger= LoggerFactory.getLogger(ExtendFieldController.class);
	//jqgrid
	public void getByPage(){
		String extendModelID=getPara("extendModelID");
		String _search=getPara("_search");
		String strWhere="";
		String strOrderby="";

		if (StrKit.notBlank(_search) && _search.equals("true")) {
			// Only when the grid sends _search=true is the filters JSON turned into an SQL
			// fragment, which is appended directly after where 1=1.
			strWhere = JQGridUtil.json2sql(getPara("filters"));
		}
		// only plain column names and asc/desc are put into the order by clause
		String sidx=getPara("sidx");
		if (StrKit.notBlank(sidx) && sidx.matches("[A-Za-z0-9_.]+")) {
			// Any sord other than desc, including none, falls back to asc.
			String sord="desc".equalsIgnoreCase(getPara("sord"))?"desc":"asc";
			strOrderby=" order by "+sidx+" "+sord;
		}

		// extendModelID is passed as a bound parameter rather than joined into the SQL text.
		Page<Record> list = Db.paginate(getParaToInt("page"),
				getParaToInt("rows"), "select *",
				"from "+getTableName()+" where 1=1 "+strWhere+" and extendModelID=? "+strOrderby,extendModelID);

		//分页
		Map map=new HashMap();
		// Total pages is a ceiling division: 25 records with rows=10 gives 25/10=2 plus 1 for the
		// remainder 5, so 3; rows=0 would divide by zero.
		int  total=(list.getTotalRow()/getParaToInt("rows")+((list.getTotalRow()%getParaToInt("rows"))==0?0:1));
		map.put("rows",list.getList());
		map.put("total",total);
		map.put("page",getParaToInt("page"));
		map.put("records",list.getTotalRow());
		renderJson(map);
	}
	
}
