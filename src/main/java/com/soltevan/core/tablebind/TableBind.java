/*
 * Runtime annotation on a model class naming its table and primary key column. MyConfig reads it
 * when building the ActiveRecord mappings.
 */
package com.soltevan.core.tablebind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模型与表的绑定，MyConfig.configPlugin 扫描后映射
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableBind {
	String tableName();

	String pkName();
}
