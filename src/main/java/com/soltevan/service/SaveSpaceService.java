/*
 * Pages through t_savespace rows into a jqGrid JSON string. It also runs add, edit or delete on a
 * SaveSpace model and reports each result as JSON with a flag and a message.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.model.SaveSpace;
import com.soltevan.platform.model.User;
import com.jfinal.kit.JsonKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveSpaceService {
	public String getByPage(String strWhere,String strOrderby, int iPage, int iRows){
		Page<Record> list = Db.paginate(iPage, iRows,
				"select * ", "from  t_savespace  where  1 = 1 " + strWhere + strOrderby);
		List<Record> webList = list.getList();

		Map<String, Object> map = new HashMap<String, Object>();
		// Total pages round up: 41 records at 20 per page give 2 + 1 = 3.
		int total = list.getTotalRow() / iRows
				+ (list.getTotalRow() % iRows == 0 ? 0 : 1);

		map.put("rows", webList);
		map.put("total", total);
		map.put("page", iPage);
		map.put("records", list.getTotalRow());

		String strResult = JsonKit.toJson(map);
		return strResult;
	}
	/**
	 *  
	 * @param strOper  操作类别，新增、修改、删除
	 * @param saveSpaceModel 数据模型
	 * @param user 用户
	 * @param strDelKeyID  要删除的主键ID
	 * @return 操作结果的JSON字符串
	 */
	public String saveOrUpdate(String strOper,SaveSpace saveSpaceModel,User user,String strDelKeyID){
		// A new UUID is made on every call, but only add uses it.
		String strNewKeyID = MyUtil.getUUID();		
		JSONObject jsonReturnValue = new JSONObject();
		String strReturnValue = "";
		switch (strOper) {
		case "add":
			// 新增
			saveSpaceModel.set("keyID", strNewKeyID);// 主键ID
			// add stamps the record time and copies the user's UserIP, UserID and UserName onto
			// the new row.
			saveSpaceModel.set("RecordTime", MyUtil.getDateTime());// 记录时间
			saveSpaceModel.set("UserIP", user.getStr("UserIP"));// 用户IP
			saveSpaceModel.set("UserID", user.getStr("UserID"));// 用户ID
			saveSpaceModel.set("UserName", user.getStr("UserName"));// 用户名称
			if(saveSpaceModel.save()){
				jsonReturnValue.put("flag", true);
				jsonReturnValue.put("message", "增加成功！");
			}
			else{
				jsonReturnValue.put("flag", false);
				jsonReturnValue.put("message", "增加失败！");
			}
			strReturnValue = jsonReturnValue.toJSONString();			
			break;
		// edit relies on the model already carrying its primary key along with the changed fields.
		case "edit":
			// 修改
			if(saveSpaceModel.update()){
				jsonReturnValue.put("flag", true);
				jsonReturnValue.put("message", "修改成功！");
			}
			else{
				jsonReturnValue.put("flag", false);
				jsonReturnValue.put("message", "修改失败！");
			}
			strReturnValue = jsonReturnValue.toJSONString();
			break;
		// del ignores the model's fields and deletes by strDelKeyID; any positive count from
		// deleteData counts as success.
		case "del":
			// 删除	
			int iDelRecNum = saveSpaceModel.deleteData(strDelKeyID);
			if(iDelRecNum >0){
				jsonReturnValue.put("flag", true);
				jsonReturnValue.put("message", "删除成功！");
			}
			else{
				jsonReturnValue.put("flag", false);
				jsonReturnValue.put("message", "删除失败！");
			}
			strReturnValue = jsonReturnValue.toJSONString();
			break;
		// An unknown strOper returns an empty string instead of JSON.
		default:
			break;
		}
		return strReturnValue;
	}

}
