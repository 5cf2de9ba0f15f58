package com.soltevan.platform.login;

import javax.servlet.http.HttpServletRequest;

/**
 * 登录后由各子系统执行的初始化，实现类在 myconfig.properties 的 loginInterfaces 中列出
 */
public interface LoginInterface {

	void init(HttpServletRequest req);
}
