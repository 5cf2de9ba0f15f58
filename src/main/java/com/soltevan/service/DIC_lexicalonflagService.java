/*
 * Reads and writes the single row keyed '1' in dic_lexicalonflag, which holds on/off flags for
 * four dictionaries: tag, taboo, hot and easy-error. getOnFlag maps each flag stored as exactly
 * 'true' to 'checked' and leaves the rest empty. saveOrUpdate writes one named column of that same
 * row.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.model.DIC_lexicalonflag;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

/** 
* 类名：DIC_lexicalonflagService
* 功能：词库开启设置Server
*/
public class DIC_lexicalonflagService {
	/** 
	 * 获取开启状态
	 */
	public JSONObject getOnFlag() {
		String strSQL = "select * from dic_lexicalonflag where keyid='1' ";

		List<Record> list = Db.find(strSQL);

		JSONObject objReturnValue = new JSONObject();
		// All four keys are preset empty, so the result has them even when no row with key '1'
		// exists.
		objReturnValue.put("DIC_tag_onflag", "");
		objReturnValue.put("DIC_taboo_onflag", "");
		objReturnValue.put("DIC_hot_onflag", "");
		objReturnValue.put("DIC_easyerror_onflag", "");
		
		for (Record re : list) {
			String strDIC_tag_onflag = re.getStr("DIC_tag_onflag");
			String strDIC_taboo_onflag = re.getStr("DIC_taboo_onflag");
			String strDIC_hot_onflag = re.getStr("DIC_hot_onflag");
			String strDIC_easyerror_onflag = re.getStr("DIC_easyerror_onflag");

			if (strDIC_tag_onflag.compareTo("true") == 0) {
				objReturnValue.put("DIC_tag_onflag", "checked");
			}
			
			if (strDIC_taboo_onflag.compareTo("true") == 0) {
				objReturnValue.put("DIC_taboo_onflag", "checked");
			}
			
			if (strDIC_hot_onflag.compareTo("true") == 0) {
				objReturnValue.put("DIC_hot_onflag", "checked");
			}
			
			if (strDIC_easyerror_onflag.compareTo("true") == 0) {
				objReturnValue.put("DIC_easyerror_onflag", "checked");
			}
		}

		return objReturnValue;
	}

	/** 
	 * 直接更新KeyID为1的记录的指定字段
	 */
	public String saveOrUpdate(DIC_lexicalonflag doModel,String strFieldName, String strFieldValue) throws Exception {
		String strReturnValue = "";

		// KeyID is forced to '1' so the update targets the settings row regardless of what the
		// caller put in the model.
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
