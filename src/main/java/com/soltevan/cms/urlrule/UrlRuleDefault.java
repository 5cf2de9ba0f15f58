/*
 * Holds the six default URL rule expressions, for column, template, content page, content image,
 * attachment and video pages, and is fetched as the Spring bean "urlRuleDefault". UrlRuleService
 * reads this class's declared fields by reflection and saves one t_urlrule row per field. Each
 * field name becomes the rule name and its value becomes the expression, so adding, renaming or
 * removing a field changes the rules every new group receives.
 */
package com.soltevan.cms.urlrule;

public class UrlRuleDefault {

	/**
	 * 栏目页规则
	 */
	private String columnRule;

	/**
	 * 模板规则
	 */
	private String templateRule;
	/**
	 * 内容页规则
	 */
	private String webRule;

	/**
	 * 内容页图片集
	 */
	private String imageRule;

	/**
	 * 内容页附件集
	 */
	private String fileRule;

	/**
	 * 内容页视频集
	 */
	private String videoRule;

	public String getColumnRule() {
		return columnRule;
	}

	public void setColumnRule(String columnRule) {
		this.columnRule = columnRule;
	}

	public String getTemplateRule() {
		return templateRule;
	}

	public void setTemplateRule(String templateRule) {
		this.templateRule = templateRule;
	}

	public String getWebRule() {
		return webRule;
	}

	public void setWebRule(String webRule) {
		this.webRule = webRule;
	}

	public String getImageRule() {
		return imageRule;
	}

	public void setImageRule(String imageRule) {
		this.imageRule = imageRule;
	}

	public String getFileRule() {
		return fileRule;
	}

	public void setFileRule(String fileRule) {
		this.fileRule = fileRule;
	}

	public String getVideoRule() {
		return videoRule;
	}

	public void setVideoRule(String videoRule) {
		this.videoRule = videoRule;
	}

}
