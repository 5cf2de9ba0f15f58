/*
 * Queries t_template by site or by group and turns the results into option text through
 * MyUtil.getOption. Site lookups join t_site to t_template on TemplateGroupKeyID, so a site sees
 * the templates of its assigned group.
 */
package com.soltevan.cms.template;

import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.jfinal.kit.StrKit;

import java.util.List;

/**
 * 模板管理
 *
 */
public class TemplateService {

	public List<Template> getTemplateListBySiteID(String siteID, String templateType) {
		return Template.dao.find("SELECT t_template.* FROM t_site INNER JOIN t_template ON t_site.TemplateGroupKeyID = t_template.TemplateGroupKeyID WHERE siteID = ? AND templateType = ?", siteID, templateType);
	}
	
	public List<Template> getTemplateListBySiteID(String siteID) {
		return Template.dao.find("SELECT t_template.* FROM t_site INNER JOIN t_template ON t_site.TemplateGroupKeyID = t_template.TemplateGroupKeyID WHERE siteID = ?", siteID);
	}
	
	/**
	 * Both option builders pass filename and templatename to getOption, whereas TemplateController
	 * passes KeyID and templateName.
	 */
	public String getTemplateOptionBySiteID(String siteID, String type){
		return MyUtil.getOption(getTemplateListBySiteID(siteID, type), "filename", "templatename");
	}
	
	public String getTemplateOptionByGroupID(String templateGroupKeyID, String type) {
		List<Template> templates = Template.dao.find("select * from t_template where templategroupkeyid=? and templatetype=?", templateGroupKeyID, type);
		return MyUtil.getOption(templates, "filename", "templatename");
	}
	
	/**
	 * Finds the template named by the column's PCArticleTemplet within its site's group. The
	 * result is 0 when that name is blank, when no row matches, or when contentWidth is null.
	 */
	public int getContentWidth(Column column){
		int contentWidth = 0;
		if(StrKit.notBlank(column.getStr("PCArticleTemplet"))) {
			Template template = Template.dao.findFirst("select * from t_template inner join t_site on t_template.templategroupkeyid=t_site.templategroupkeyid where siteid=? and FileName=?", column.getStr("siteid"), column.getStr("PCArticleTemplet"));
			if(template != null && template.getInt("contentWidth") != null){
				contentWidth = template.getInt("contentWidth");
			}
		}
		return contentWidth;
	}
}
