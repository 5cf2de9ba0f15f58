/*
 * Runtime annotation on a controller class. It gives the route key under which
 * MyConfig.configRoute registers the class, plus an optional view path.
 */
package com.soltevan.core.routebind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控制器路由绑定，MyConfig.configRoute 扫描后注册
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ControllerBind {
	String controllerKey();

	/** 为空时视图路径即 controllerKey */
	String viewPath() default "";
}
