/*
 * Serves a grid of auditing types from dic_auditingtype. getByPage builds a paged query from the
 * grid's request parameters and packs the grid's reply fields. saveOrUpdate handles the add, edit
 * and del operations, rejecting duplicate names before writing and logging only after a change
 * succeeds. Both methods return data for the caller to send back and share no state.
 */
package com.soltevan.service;

import com.soltevan.model.DIC_auditingtype;
import com.soltevan.platform.model.Log;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.soltevan.platform.util.KeyGeneratorUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/** 
* 类名：DIC_auditingtypeService
* 功能：审核类型Service
*/	
public class DIC_auditingtypeService{

	/** 
	 * 分页
	 */
	public Map<String, Object> getByPage(HttpServletRequest request,HttpSession session) throws Exception {
		User user = (User) session.getAttribute("User");
		String _search = request.getParameter("_search");// 是否开启搜索
		String strFilters = request.getParameter("filters");// 搜索条件2
		String strSidx = request.getParameter("sidx");// 排序字段,如果不是修改表的"keyid",即#alias.keyid
		String strSord = request.getParameter("sord");// 排序顺序
		// Integer.parseInt throws NumberFormatException if rows or page is missing or not numeric,
		// before the query runs.
		int iRows = Integer.parseInt(request.getParameter("rows"));// 每页记录数
		int iPage = Integer.parseInt(request.getParameter("page"));// 当前页码
		
		Map<String, Object> map = new HashMap<String, Object>();
        String strWhere = "";
        String strOrderby = "";
        
        //_search搜索他是true时，前台的搜索框里面应该有字段具体值,但是假如你点了清空条件，他搜索的时候会变成false，这时里面就没值了
        if (StrKit.notBlank(_search) && _search.equals("true")) {
        	// The search fragment is appended after 'where 1=1 ', so an inactive search leaves
        	// just that always-true condition.
        	strWhere=JQGridUtil.json2sql(strFilters);//搜索条件2
        }
        
        // 排序字段和顺序只接受合法值，防止SQL注入
        if(StrKit.notBlank(strSidx) && strSidx.matches("[A-Za-z0-9_.]+")){
        	strOrderby=" order by " + strSidx + ("desc".equalsIgnoreCase(strSord) ? " desc" : " asc");
        }else{
        	strOrderby=" order by SortID asc ";
        }
        
        // The always-true 'where 1=1' gives the optional filter something to attach to.
        Page<Record> list = Db.paginate(iPage, iRows, "select *", " from dic_auditingtype " + " where 1=1 " + strWhere + strOrderby);

		// Rounds the page count up: 31 records at 15 rows is 2 + 1 = 3 pages; 30 records is
		// exactly 2.
		int total = (list.getTotalRow() / iRows + ((list.getTotalRow() % iRows == 0) ? 0 : 1));

		// These four keys match the default field names a jqGrid JSON reader expects.
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", iPage);
		map.put("records", list.getTotalRow());
		
		return map;
	}
	
		
		//添加//修改//删除
		public String saveOrUpdate(String oper,DIC_auditingtype doModel,String strDelKeyID,User user) {
			JSONObject json = new JSONObject();
			// Starting with flag false and a failure message in each branch means only a
			// successful write turns the reply into success.
			json.put("flag",false);
			switch (oper) {
			case "add":
				// The new UUID key is assigned before the duplicate check and is stored only if
				// save succeeds.
				doModel.set("keyid", KeyGeneratorUtil.getUUID());
				json.put("message", "添加失败，请联系管理员");

				boolean isTNameRepeat = DIC_auditingtype.dao.checkTName(doModel.getStr("tname"));
				if (isTNameRepeat) {
					json.put("flag",false);
					json.put("message", "名称重复，请重新输入！");
				} else {
					if (doModel.save()) {
						json.put("flag",true);
						json.put("message", "添加成功");

						//日志需要//	
						String strTID=doModel.getStr("tname");
						String strOPTMode="评论管理";
						String strOPTType="增加";
						String strOPTInfo="增加举报类型，类型名称为："+doModel.getStr("tname");
						Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo,user);
					}
				}
				break;
			case "edit":
				json.put("message", "保存失败，请联系管理员");

				// The edit check passes the record's own KeyID next to the name, unlike the add
				// check.
				boolean isTNameRepeat2 = DIC_auditingtype.dao.checkTNameForEdit(doModel.getStr("TName"), doModel.getStr("KeyID"));
				if (isTNameRepeat2) {
					json.put("flag",false);
					json.put("message", "名称重复，请重新输入！");
				} else {
					if(doModel.update()){
						json.put("flag",true);
						json.put("message", "保存成功");

						//日志需要//	
						String strTID=doModel.getStr("tname");
						String strOPTMode="评论管理";
						String strOPTType="修改";
						String strOPTInfo="修改举报类型，类型名称为："+doModel.getStr("tname");
						Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo,user);
					}
				}
				break;
			case "del":
				json.put("message", "删除失败，请联系管理员");
				String strKeyID = strDelKeyID;
				// With a blank key nothing is deleted and the failure message stands.
				if(StrKit.isBlank(strKeyID)){
					break;
				} else {
					// The delete returns the number of rows removed; 0 means the key matched
					// nothing.
					int flagN = DIC_auditingtype.dao.delete(strKeyID);
					if(flagN > 0){
						json.put("flag",true);
						json.put("message", "删除成功");

						//日志需要//	
						String strTID=strKeyID;
						String strOPTMode="评论管理";
						String strOPTType="删除";
						String strOPTInfo="删除举报类型，类型编号为："+strKeyID;
						Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo,user);
					}
				}

			// The del case has no break of its own and runs into default, which only breaks.
			default:
				break;
			}		
			return json.toString();
		}
}
