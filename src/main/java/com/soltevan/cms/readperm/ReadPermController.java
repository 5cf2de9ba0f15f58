/*
 * Serves the read-permission screen for one resource, named by the resourceID and resourceType
 * request parameters. index renders the page with org and role nodes already marked as granted or
 * not. getPermOrg supplies an org option list, and getPermUser supplies the users of one chosen
 * org. saveReadPerm adds or removes one grant row in t_readperm per request. Each grant row is
 * matched by PermID plus PermType ('org', 'role' or 'user'), so the same left-join query shape is
 * reused for each kind of holder.
 */
package com.soltevan.cms.readperm;

import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.model.Org;
import com.soltevan.platform.model.Role;
import com.soltevan.platform.model.User;
import com.jfinal.core.Controller;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;

import java.util.List;

@ControllerBind(controllerKey = "/myconsole/readperm", viewPath = "/WEB-INF/view/cms")
public class ReadPermController extends Controller {

	/**
	 * The resource parameters are echoed back as attributes so the page can send them again to
	 * getPermUser and saveReadPerm.
	 */
	public void index() {
		String resourceID = getPara("resourceID");
		setAttr("resourceID",resourceID);
		String resourceType = getPara("resourceType");
		setAttr("resourceType",resourceType);
		
		// 获取Org
		List<Org> orgs= Org.dao.find("SELECT t_org.orgid id, parentid AS pId, orgname NAME, readperm.KeyID AS checked "
				+ "FROM t_org LEFT JOIN ( SELECT * FROM t_readperm WHERE ResourceID =? AND ResourceType =?) readperm "
				+ "ON readperm.PermID = t_org.orgid AND readperm.PermType = 'org' ORDER BY t_org.SortID",
				resourceID,resourceType);
		// The left join leaves checked null for holders without a grant and fills it with the
		// grant's KeyID otherwise. It is then replaced by a boolean so the JSON carries true or
		// false; a KeyID string, for example, becomes true.
		for(int i=0;i<orgs.size();i++){
			if(StrKit.notBlank(orgs.get(i).getStr("checked"))){
				orgs.get(i).put("checked", true);
			}else{
				orgs.get(i).put("checked", false);
			}
		}
		setAttr("Org", JsonKit.toJson(orgs));
		
		// 获取Role
		List<Role> roles = Role.dao.find("SELECT t_role.keyid id, '0' AS pId, rolename NAME, readperm.KeyID AS checked "
				+ "FROM t_role LEFT JOIN ( SELECT * FROM t_readperm WHERE ResourceID =? AND ResourceType =?) readperm "
				+ "ON readperm.PermID = t_role.KeyID AND readperm.PermType = 'role' ORDER BY t_role.SortID",
				resourceID,resourceType);
		// Roles all get pId '0', so they form one flat level in the tree JSON, while orgs nest by
		// parentid.
		for(int i=0;i<roles.size();i++){
			if(StrKit.notBlank(roles.get(i).getStr("checked"))){
				roles.get(i).put("checked", true);
			}else{
				roles.get(i).put("checked", false);
			}
		}
		setAttr("Role", JsonKit.toJson(roles));
		
		
		render("readperm.html");
	}
	
	public void getPermOrg(){
		// 组织Combobox
		List<Org> orgs = Org.dao.find("select orgid,orgname,treepath from t_org ORDER BY Treepath");
		String orgHtmlOption = MyUtil.getHtmlTreeOption(orgs, "orgid", "orgname");
		renderText(orgHtmlOption);
	}
	
	/**
	 * Limits users to one org and to rows whose isornot is '0', and marks each one as granted the
	 * same way index does.
	 */
	public void getPermUser() {
		String orgID = getPara("orgID");
		String resourceID = getPara("resourceID");
		String resourceType = getPara("resourceType");
		List<User> users = User.dao.find("SELECT t_user.keyid id, '0' AS pId, username NAME, readperm.KeyID AS checked "
						+ "FROM t_user LEFT JOIN ( SELECT * FROM t_readperm WHERE ResourceID =? AND ResourceType =?) readperm "
						+ "ON readperm.PermID = t_user.KeyID AND readperm.PermType = 'user' where orgid=? and isornot='0' ORDER BY t_user.SortID",
						resourceID,resourceType,orgID);
		for(int i=0;i<users.size();i++){
			if(StrKit.notBlank(users.get(i).getStr("checked"))){
				users.get(i).put("checked", true);
			}else{
				users.get(i).put("checked", false);
			}
		}
		renderJson(users);
	}

	public void saveReadPerm() {
		User user = getSessionAttr("User");
		boolean checked = getParaToBoolean("checked");
		String resourceID = getPara("resourceID");
		// An absent rssGroupKeyID becomes an empty string, which matches only rows whose group key
		// equals it.
		String resourceType = getPara("resourceType");
		String permID = getPara("permID");
		String permType = getPara("permType");
		int ok = 0;
		String msg="设置权限成功";
		if(checked){
			// The existing-row check matches only permid and ResourceID and ignores both type
			// columns. When a row is found nothing is inserted and ok stays 0.
			Integer cnt = Db.queryNumber("select count(keyid) cnt from t_readperm where permid=? and ResourceID=?", permID,resourceID).intValue();
			if(cnt==0){
				String sql = "insert into t_readperm(KeyID,permid,permtype,resourceID,resourceType,updateuserid,updatetime) values(?,?,?,?,?,?,?)";
				ok = Db.update(sql, MyUtil.getUUID(), permID, permType, resourceID, resourceType, user.getStr("userid"), MyUtil.getDateTime());
			}
		}else{
			// Unchecking deletes every row for that permid and resourceID; ok then holds the
			// number of deleted rows.
			ok = Db.update("delete from t_readperm where permid=? and resourceID=?",permID,resourceID);
		}
		if (ok == 0) {
			msg ="设置权限失败";
		} 
		renderText(msg);
	}
	
	
}
