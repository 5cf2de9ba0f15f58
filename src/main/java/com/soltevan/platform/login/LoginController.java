/*
 * Handles sign-in against t_user by matching the userid and the MD5 hex of the submitted password,
 * storing the found row in the session under "User", running each class named in the
 * loginInterfaces property, then redirecting to the main page; logout drops the whole session.
 */
package com.soltevan.platform.login;

import com.jfinal.core.Controller;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.model.User;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 登录：核对 t_user 的账号与密码(MD5)，用户放入会话 "User"，再执行 loginInterfaces 中列出的各 LoginInterface
 */
@ControllerBind(controllerKey = "/login", viewPath = "/WEB-INF/view/platform")
public class LoginController extends Controller {

	public void index() {
		render("login.html");
	}

	public void login() throws Exception {
		User user = User.dao.findFirst("select * from t_user where userid=? and password=?", getPara("userid"),
				DigestUtils.md5Hex(getPara("password", "")));
		if (user == null) {
			setAttr("msg", "用户名或密码错误");
			render("login.html");
			return;
		}
		// Ip is the attribute Log.write later copies into UserIP for operation and release
		// entries.
		user.put("Ip", getRequest().getRemoteAddr()).put("UserIP", getRequest().getRemoteAddr());
		setSessionAttr("User", user);
		for (String name : PropKit.get("loginInterfaces", "").split(",")) {
			if (StrKit.notBlank(name)) {
				((LoginInterface) Class.forName(name.trim()).newInstance()).init(getRequest());
			}
		}
		redirect("/login/main");
	}

	public void main() {
		render("main.html");
	}

	public void logout() {
		getSession().invalidate();
		redirect("/login");
	}
}
