/*
 * Manages likes stored in t_praiselog as one row per web item and user pair. setPraise toggles a
 * like: it inserts a row when none exists and otherwise deletes every matching row. getPraise
 * reports the item's total like count and whether the given user has liked it.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.MyUtil;
import com.jfinal.plugin.activerecord.Db;

import java.util.HashMap;
import java.util.Map;

public class PraiseLogService {

	public boolean setPraise(String webKeyID, String userKeyID)
	{
		boolean clicked = false;
		String sql = "select * from t_praiselog where webkeyid=? and userkeyid=?";
	 	
	 	int num = PraiseLog.dao.find(sql, webKeyID, userKeyID).size();
	 	// Zero matches means no like yet, so a row with a fresh UUID and the current time is saved
	 	// and true is returned.
	 	if (num == 0) 
	 	{
	 		PraiseLog praiseLog = new PraiseLog();
	 		praiseLog
	 		.set("keyid", MyUtil.getUUID())
			.set("webKeyID", webKeyID)
			.set("userKeyID", userKeyID)
			.set("RecordDateTime", MyUtil.getDateTime())
			.save();
	 		clicked = true;
	 	}
		
		else
		{
			Db.update("delete from t_praiselog where webkeyid=? and userkeyid=?", webKeyID,userKeyID);
		}
		
		return clicked;
	}
	
	public Map getPraise(String webKeyID, String userKeyID)
	{
		boolean praised = true;
		Map<String,Object> map = new HashMap<String,Object>();
		// count(*) always yields one row, so findFirst is non-null; an item with no likes gives 0.
		// The alias is read back by its exact spelling.
		int praiseNum = Db.findFirst("select count(*)parisenum from t_praiselog where webkeyid=?", webKeyID).getNumber("parisenum").intValue();
		
		 String sql = "select * from t_praiselog where webkeyid=? and userkeyid=?";
	 	
	 	int num = PraiseLog.dao.find(sql, webKeyID, userKeyID).size();
	 	if (num == 0) 
	 	{
	 		praised = false;
	 	}
	 	
		map.put("praised", praised);
		// The JSON key is spelled pariseNum, so clients must use that spelling.
		map.put("pariseNum", praiseNum);
		
		return map;
	}
}
