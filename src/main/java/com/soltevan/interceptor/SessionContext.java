/*
 * Tracks live HTTP sessions by ID as a servlet session listener, so the online count can be read
 * anywhere through getInstance().
 */
package com.soltevan.interceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 在线会话，由 web.xml 中注册的本监听器维护
 */
public class SessionContext implements HttpSessionListener {

	private static final SessionContext instance = new SessionContext();

	/**
	 * The map is static, so the listener instance the container creates and the one returned by
	 * getInstance() share it. ConcurrentHashMap allows sessions to be added and removed from
	 * different container threads.
	 */
	private static final Map<String, HttpSession> sessions = new ConcurrentHashMap<>();

	public static SessionContext getInstance() {
		return instance;
	}

	/** 在线会话数 */
	public int getCount() {
		return sessions.size();
	}

	@Override
	public void sessionCreated(HttpSessionEvent se) {
		sessions.put(se.getSession().getId(), se.getSession());
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		sessions.remove(se.getSession().getId());
	}
}
