/*
 * Lists and edits records in t_link through the Link model. getByPage returns a
 * rows/total/page/records map as JSON. saveOrUpdate uses an operation code to add, edit or delete
 * a link and returns the result as a JSON string with a boolean "flag" and a message.
 */
package com.soltevan.cms.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.model.Link;
import com.soltevan.core.MyUtil;
import com.soltevan.platform.model.User;
import com.jfinal.kit.JsonKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkService {
	/**
	 * 分页查询
	 * @param strWhere 查询字符串
	 * @param strOrderby 排序条件
	 * @param iPage 当前页
	 * @param iRows 每页记录数
	 * @return JSON字符串
	 */
	public String getByPage(String strWhere,String strOrderby,int iPage, int iRows, Object... paras) {   
   	
		// strWhere is appended after "where 1 = 1", so a condition must start with AND, and paras
		// bind its placeholders.
		Page<Record> list = Db.paginate(iPage, iRows,"select * ","from  t_link  where  1 = 1 "+strWhere+strOrderby, paras);
		List<Record> webList = list.getList();
	   	Map<String, Object> map = new HashMap<String, Object>();
	   	// Ceiling division: 45 records at 20 per page gives 2 + 1 = 3 pages. iRows must be
	   	// non-zero.
	   	int total = list.getTotalRow()/iRows + (list.getTotalRow()%iRows==0?0:1);
	   	map.put("rows", webList);
	   	map.put("total", total);
	   	map.put("page", iPage);
	   	map.put("records", list.getTotalRow());
	   	String strResult =  JsonKit.toJson(map);
	    return strResult;  
	}
	
	/**
	 * 保存或更新
	 * @param strOper 编辑类型
	 * @param linkModel 对象模型
	 * @param strSiteID 站点编号
	 * @param user 当前用户
	 * @param strDelKeyID 删除信息主键 
	 * @return JSON字符串
	 */
	public String saveOrUpdate(String strOper,Link linkModel,String strSiteID,User user,String strDelKeyID) {
		/*新信息主键*/
		String strNewKeyID = MyUtil.getUUID();
		JSONObject jsonReturnValue=new JSONObject();
		String strReturnValue="";
		// A switch on a String throws NullPointerException when strOper is null.
		switch (strOper) {
		// A new record gets a fresh UUID key, the site, the current time and the user's IP, ID and
		// name. The UUID is generated on every call but used only in this case.
		case "add":
			linkModel.set("keyID", strNewKeyID); /*信息主键*/
			linkModel.set("SiteID", strSiteID);
			linkModel.set("RecordTime", MyUtil.getDateTime()); /* 记录时间*/
			linkModel.set("UserIP", user.getStr("UserIP"));/* 发布人IP地址*/
			linkModel.set("UserID", user.getStr("UserID"));/* 发布人ID*/
			linkModel.set("UserName", user.getStr("UserName"));/* 发布人名称*/
			
			if(linkModel.save()){
				jsonReturnValue.put("flag", true);
				jsonReturnValue.put("message", "增加成功！");
			}else {
				jsonReturnValue.put("flag", false);
				jsonReturnValue.put("message", "增加失败！");
			}
			strReturnValue=jsonReturnValue.toJSONString();
			break;

		case "edit":
			// Edit writes the model as passed in, so it must already hold its key.
			if(linkModel.update()){
				jsonReturnValue.put("flag", true);
				jsonReturnValue.put("message", "修改成功！");
			}else {
				jsonReturnValue.put("flag", false);
				jsonReturnValue.put("message", "修改失败！");
			}
			strReturnValue=jsonReturnValue.toJSONString();
			break;

		case "del":
			// Delete goes by strDelKeyID, not by any key set on the model, and succeeds when at
			// least one row is removed.
			int iDelRecNum = linkModel.deleteData(strDelKeyID);
			if(iDelRecNum>0){
				jsonReturnValue.put("flag", true);
				jsonReturnValue.put("message", "删除成功！");
			}else{
				jsonReturnValue.put("flag", false);
				jsonReturnValue.put("message", "删除失败！");
			}
			strReturnValue=jsonReturnValue.toJSONString();
			break;

		// An unknown operation code returns an empty string rather than a JSON object.
		default:
			break;
		}
		return strReturnValue;
	}
}
