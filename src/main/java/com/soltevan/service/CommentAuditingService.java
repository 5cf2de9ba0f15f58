/*
 * Reads and writes the single settings row keyed '1' in t_commentauditing: getOnFlag turns its
 * AuditingFlag into a checkbox value, and saveOrUpdate writes one named column of that row.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.model.CommentAuditing;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

/** 
* 类名：CommentAuditingService
* 功能：评论审核Server
*/
public class CommentAuditingService {
	/** 
	 * 获取开启状态
	 */
	public JSONObject getOnFlag() {
		String strSQL = "select * from t_commentauditing where keyid='1' ";

		List<Record> list = Db.find(strSQL);

		JSONObject objReturnValue = new JSONObject();
		// Preset empty so the caller gets the unchecked value when the row is missing or its flag
		// is anything but exactly 'true'.
		objReturnValue.put("AuditingFlag", "");

		for (Record re : list) {
			String strAuditingFlag = re.getStr("AuditingFlag");
			if (strAuditingFlag.compareTo("true") == 0) {
				objReturnValue.put("AuditingFlag", "checked");
			}
		}

		return objReturnValue;
	}

	/** 
	 * 直接更新KeyID为1的记录的指定字段
	 */
	public String saveOrUpdate(CommentAuditing doModel,String strFieldName, String strFieldValue) throws Exception {
		String strReturnValue = "";

		// Forcing KeyID to '1' makes update target the settings row whatever the caller set.
		doModel.set("KeyID", "1");
		doModel.set(strFieldName, strFieldValue);
		
		if (doModel.update()) {
			strReturnValue = "设置成功！";
		} else {
			strReturnValue = "设置失败！";
		}

		return strReturnValue;
	}
	
}
