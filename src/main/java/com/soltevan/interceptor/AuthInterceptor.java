/*
 * Global JFinal interceptor that gates console actions and actions with permission annotations. A
 * User must be in the session, otherwise the request is redirected to /login. Then the method's
 * @RequiresPermissions, or the controller class's if the method has none, is checked against the
 * menu IDs granted by the user's roles. A request that fails the check gets 403.
 */
package com.soltevan.interceptor;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.platform.model.User;

import java.util.List;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;

/**
 * 控制台(/myconsole)及控制台外带 @RequiresPermissions 的动作的登录与权限检查：未登录转到登录页；
 * 方法或类上 @RequiresPermissions 所要求的权限须由用户的角色授予(t_user_role, t_role_perm, t_menu)，否则拒绝
 */
public class AuthInterceptor implements Interceptor {

	@Override
	public void intercept(Invocation inv) {
		// Outside /myconsole, only a method-level annotation triggers the check. Actions without
		// one run directly.
		if (!inv.getActionKey().startsWith("/myconsole") && inv.getMethod().getAnnotation(RequiresPermissions.class) == null) {
			inv.invoke();
			return;
		}
		Controller c = inv.getController();
		User user = c.getSessionAttr("User");
		if (user == null) {
			c.redirect("/login");
			return;
		}
		RequiresPermissions rp = inv.getMethod().getAnnotation(RequiresPermissions.class);
		if (rp == null) {
			rp = c.getClass().getAnnotation(RequiresPermissions.class);
		}
		if (rp != null && !permitted(user, rp)) {
			c.renderError(403);
			return;
		}
		inv.invoke();
	}

	private boolean permitted(User user, RequiresPermissions rp) {
		// Permission codes are the MenuID values of menus linked to any of the user's roles. The
		// query runs on every checked request.
		List<String> perms = Db.query("select m.MenuID from t_menu m, t_role_perm rp, t_user_role ur"
				+ " where m.KeyID=rp.PermID and rp.RoleID=ur.RoleID and ur.UserKeyID=?", user.getStr("keyid"));
		for (String p : rp.value()) {
			boolean has = perms.contains(p);
			if (rp.logical() == Logical.OR && has) {
				return true;
			}
			if (rp.logical() == Logical.AND && !has) {
				return false;
			}
		}
		// AND fails on the first missing code, and OR succeeds on the first code held. Reaching
		// this line means every code was held under AND, or none was held under OR. An empty list
		// of codes therefore permits under AND and denies under OR.
		return rp.logical() == Logical.AND;
	}
}
