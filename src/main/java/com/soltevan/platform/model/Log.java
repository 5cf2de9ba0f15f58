/*
 * Writes rows to t_log, each with a fresh UUID keyid and the current time from MyUtil.getDateTime.
 * Operation and release entries both go through write and differ only in LogType; user entries are
 * built separately and take the address straight from the request.
 */
package com.soltevan.platform.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.MyUtil;
import com.soltevan.core.tablebind.TableBind;

import javax.servlet.http.HttpServletRequest;

/**
 * 系统日志：操作日志(operation)、发布日志(release)、用户日志(user)
 */
@TableBind(tableName = "t_log", pkName = "keyid")
public class Log extends BaseModel<Log> {

	private static final long serialVersionUID = 1L;

	public static final Log dao = new Log();

	/**
	 * @param tid 操作对象的标识
	 * @param optMode 操作模块
	 * @param optType 操作类型
	 * @param optInfo 操作信息
	 */
	public void recordLog(String tid, String optMode, String optType, String optInfo, User user) {
		write("operation", tid, optMode, optType, optInfo, user);
	}

	public void releaseLog(String tid, String optMode, String optType, String optInfo, User user) {
		write("release", tid, optMode, optType, optInfo, user);
	}

	/**
	 * optObj is stored in TID; OPTMode and OPTInfo stay unset for user entries.
	 */
	public void saveUserLog(String optType, String optObj, String optUserID, HttpServletRequest req) {
		new Log().set("keyid", MyUtil.getUUID()).set("LogType", "user").set("OPTType", optType).set("TID", optObj)
				.set("UserID", optUserID).set("UserIP", req.getRemoteAddr()).set("OPTTime", MyUtil.getDateTime()).save();
	}

	/**
	 * A null user leaves UserID, UserName and UserIP unset. UserIP comes from the Ip attribute
	 * that LoginController adds to the session user, not from a t_user column.
	 */
	private void write(String logType, String tid, String optMode, String optType, String optInfo, User user) {
		Log log = new Log().set("keyid", MyUtil.getUUID()).set("LogType", logType).set("TID", tid)
				.set("OPTMode", optMode).set("OPTType", optType).set("OPTInfo", optInfo).set("OPTTime", MyUtil.getDateTime());
		if (user != null) {
			log.set("UserID", user.getStr("userid")).set("UserName", user.getStr("username")).set("UserIP", user.get("Ip"));
		}
		log.save();
	}
}
