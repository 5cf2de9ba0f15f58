/*
 * Makes Thymeleaf links that start with / resolve under the application context plus the urlPrefix
 * template variable. For example, context /cms with urlPrefix /gszz turns /a.html into
 * /cms/gszz/a.html.
 */
package com.soltevan.cms.template;

import com.soltevan.core.MyUtil;

import java.util.Map;

import org.thymeleaf.context.IExpressionContext;
import org.thymeleaf.linkbuilder.StandardLinkBuilder;

/**
 * 静态化时，以 / 开头的链接放在应用上下文与站点前缀(urlPrefix 变量)之下
 */
public class SitePathLinkBuilder extends StandardLinkBuilder {

	@Override
	protected String computeContextPath(IExpressionContext context, String base, Map<String, Object> parameters) {
		Object urlPrefix = context.getVariable("urlPrefix");
		return MyUtil.getCTX() + (urlPrefix == null ? "" : urlPrefix);
	}
}
