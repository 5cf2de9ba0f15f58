/*
 * Exposes the Spring ApplicationContext through a static field so classes outside Spring, such as
 * FileUtil and FlowService, can fetch beans by name; it returns null until Spring has called
 * setApplicationContext.
 */
package com.soltevan.platform.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有 Spring 上下文，作为 applicationContext.xml 中的 bean 由 Spring 注入
 */
public class SpringContextUtil implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}
}
