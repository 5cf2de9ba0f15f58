/*
 * Prepares a logged-in user's CMS session from the User stored under session key "User". It loads
 * the sites and columns granted through the user's roles into perm_site and perm_column. It then
 * settles the current working site: the one already in the session, else the user's saved default,
 * else the first permitted site, which is then saved as the new default.
 */
package com.soltevan.cms.core;

import com.soltevan.model.Site;
import com.soltevan.platform.login.LoginInterface;
import com.soltevan.platform.model.User;
import com.jfinal.kit.JsonKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cms插件处理
 */
public class CmsLogin implements LoginInterface{
	private Logger logger = LoggerFactory.getLogger(CmsLogin.class);
	@Override
	public void init(HttpServletRequest req) {
		logger.info("cms系统初始化...");
		HttpSession session = req.getSession();
		User user = (User) session.getAttribute("User");
		// The site list also takes sites whose InsertUserid equals the user's userid, while role
		// grants are matched on keyid instead.
		String sqlSite = "select * from t_site where siteid in (select permid from t_role_perm rp where rp.roleid in (select roleid from t_user_role ur where ur.userkeyid = ?)) or  InsertUserid=? ";
		List<Record> recSite = Db.find(sqlSite,user.getStr("keyid"),user.getStr("userid"));
		session.setAttribute("perm_site", recSite);
		
		String sqlColumn = "select * from t_column where columnid in (select permid from t_role_perm rp where rp.roleid in (select roleid from t_user_role ur where ur.userkeyid = ?))";
		List<Record> recColumn = Db.find(sqlColumn,user.getStr("keyid"));
		session.setAttribute("perm_column", recColumn);
		
		// The page receives perm_site as a JSON string, while the session keeps the Record list.
		req.setAttribute("perm_site",JsonKit.toJson(session.getAttribute("perm_site")));

		//当前操作站点
		Site currentSite = (Site) session.getAttribute("currentSite");
		// 初始化操作站点
		if (currentSite == null) {
			// T_UserDefaultSite
			currentSite = Site.dao.findFirst("select t_site.* from t_site inner join t_userdefaultsite on t_site.siteid=t_userdefaultsite.siteid  where userid=?",user.getStr("userid"));
			if (currentSite == null) {
				List<Site> sites = Site.dao.find(
						"SELECT * FROM t_site WHERE siteid IN ( SELECT permid FROM t_role_perm rp WHERE rp.roleid IN ( SELECT roleid FROM t_user_role ur WHERE ur.UserKeyID =?) AND permtype = 'site' )",
						user.getStr("keyid"));
				if (sites.size() > 0) {
					currentSite = sites.get(0);
					// Deleting before inserting leaves this user with one default-site row from
					// this path.
					Db.update("delete from t_userdefaultsite where userid=?",user.getStr("userid"));
					Db.update("insert into t_userdefaultsite(userid,siteid,sitename) values(?,?,?)", user.getStr("userid"),currentSite.getStr("siteid"),currentSite.getStr("sitename"));
				}
			}
			// When no site was found, null is stored here, so the lookup runs again on the next
			// call.
			session.setAttribute("currentSite", currentSite);
		}
		req.setAttribute("currentSite", currentSite);
	}

}
