/*
 * Creates the default URL rules for a new rule group, and expands a rule's expression into a
 * concrete URL for a site, column, content item or stored file. Creation copies each field of the
 * UrlRuleDefault bean into its own t_urlrule row under the group's key. Each parse method finds
 * the rule by its name through the group linked to the site or column. It then replaces $R{...}
 * placeholders with that record's values and the group's UrlRuleGroupID. Every parse method
 * returns an empty string when no matching rule exists.
 */
package com.soltevan.cms.urlrule;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.store.WebFile;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.util.SpringContextUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UrlRuleService {
    public void generateUrlRule(UrlRuleGroup urlRuleGroup) {
        // One model instance is reused; each pass sets a fresh keyid before save so every field
        // becomes its own row.
        UrlRule urlRule = new UrlRule();
        UrlRuleDefault urlRuleDefault = (UrlRuleDefault) SpringContextUtil.getApplicationContext().getBean("urlRuleDefault");               
        Map<String,String> urlRuleMap = new HashMap<>(); 
        urlRuleMap.put("columnRule", "栏目页规则");
        urlRuleMap.put("templateRule", "模板规则");
        urlRuleMap.put("webRule", "内容页规则");
        urlRuleMap.put("imageRule", "内容图片规则");
        urlRuleMap.put("fileRule", "内容附件规则");
        urlRuleMap.put("videoRule", "内容视频规则");
        try {  
            Field[] fields = urlRuleDefault.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {  
                Field field = fields[i];  
                // 打开私有访问  
                field.setAccessible(true);  
                urlRule.set("keyid",MyUtil.getUUID())   
                    .set("urlrulegroupkeyid",urlRuleGroup.get("keyid"))
                    .set("urlrulename",field.getName())
                    .set("urlruledesc",urlRuleMap.get(field.getName()))
                    .set("UrlRuleExp",field.get(urlRuleDefault))
                    .set("insertuserid",urlRuleGroup.get("insertuserid"))
                    .set("updateuserid",urlRuleGroup.get("insertuserid"))
                    .set("inserttime",MyUtil.getDateTime())
                    .set("updatetime",MyUtil.getDateTime());
                urlRule.save();
            }  
        } catch (Exception e) {  
            // Failures are only printed, so rules saved before the error remain and the caller
            // goes on to save the group.
            e.printStackTrace();  
        }  
    }
	/**
	 * Uses the rule group assigned to the site, for example turning "/$R{SiteID}/index.html" with
	 * SiteID 3 into "/3/index.html". Values pass through replaceAll, so a $ or backslash in them
	 * is read as a group reference or an escape.
	 */
	public String parseSite(Site site,String urlRuleType)
	{
		UrlRule urlRule = UrlRule.dao.findFirst("SELECT t_urlrule.*,t_urlrulegroup.UrlRuleGroupID FROM t_urlrule INNER JOIN t_site ON t_site.UrlRuleGroupKeyID=t_urlrule.UrlRuleGroupKeyID INNER JOIN t_urlrulegroup ON t_urlrulegroup.KeyID=t_urlrule.UrlRuleGroupKeyID WHERE siteID=? AND UrlRuleName=?",site.getStr("siteid"),urlRuleType);
		if (urlRule == null)
			return "";
		String urlRuleExp = urlRule.getStr("urlRuleExp");
		String url =urlRuleExp.replaceAll("\\$R\\{SiteID\\}", site.getStr("SiteID"))
				.replaceAll("\\$R\\{TemplateGroupID\\}", site.getStr("templateGroupKeyID"))
				.replaceAll("\\$R\\{RuleID\\}", urlRule.getStr("UrlRuleGroupID"));
		return url; 
	}
	public String parseColumn(Column column,String urlRuleType)
	{
		String url = "";  
		// The rule comes from the column's own group, found by site id and column id together, and
		// may differ from the site's group.
		UrlRule urlRule = UrlRule.dao.findFirst("SELECT t_urlrule.*,t_urlrulegroup.UrlRuleGroupID FROM t_urlrule INNER JOIN t_column ON t_column.UrlRuleGroupKeyID=t_urlrule.UrlRuleGroupKeyID INNER JOIN t_urlrulegroup ON t_urlrulegroup.KeyID=t_urlrule.UrlRuleGroupKeyID WHERE t_column.SiteID=? AND ColumnID=? AND UrlRuleName=?",column.getStr("siteid"),column.getStr("columnid"),urlRuleType);
		if(urlRule != null)
		{
			String urlRuleExp = urlRule.getStr("urlRuleExp");
			url =urlRuleExp.replaceAll("\\$R\\{SiteID\\}", column.getStr("SiteID"))
					.replaceAll("\\$R\\{ColumnID\\}", column.getStr("columnid")) 
					.replaceAll("\\$R\\{TemplateGroupID\\}", column.getStr("templateGroupKeyID"))
					.replaceAll("\\$R\\{RuleID\\}", urlRule.getStr("UrlRuleGroupID"));
		}
		
		return url; 
	}
	
	public String parseWeb(Web web,String urlRuleType)
	{ 
		// Content pages use the rule group of their column, and $R{InfoSerial} is filled from the
		// item's serial number.
		UrlRule urlRule = UrlRule.dao.findFirst("SELECT t_urlrule.*,t_urlrulegroup.UrlRuleGroupID FROM t_urlrule INNER JOIN t_column ON t_column.UrlRuleGroupKeyID=t_urlrule.UrlRuleGroupKeyID INNER JOIN t_urlrulegroup ON t_urlrulegroup.KeyID=t_urlrule.UrlRuleGroupKeyID WHERE t_column.SiteID=? AND ColumnID=? AND UrlRuleName=?",web.getStr("siteid"),web.getStr("columnid"),urlRuleType);
		if (urlRule == null)
			return "";
		String urlRuleExp = urlRule.getStr("urlRuleExp");
		String url =urlRuleExp.replaceAll("\\$R\\{SiteID\\}", web.getStr("SiteID"))
		.replaceAll("\\$R\\{ColumnID\\}", web.getStr("columnid"))
		.replaceAll("\\$R\\{InfoSerial\\}", web.getInt("InfoSerial")+"")
		.replaceAll("\\$R\\{Year\\}", web.getStr("releasetime").substring(0,4))
		.replaceAll("\\$R\\{Month\\}", web.getStr("releasetime").substring(5,7))
		.replaceAll("\\$R\\{Date\\}", web.getStr("releasetime").substring(8,10))
		.replaceAll("\\$R\\{RuleID\\}", urlRule.getStr("UrlRuleGroupID"));
		return url; 
	}
	/**
	 * Overload for stored files: the rule is found by joining the file's keyid to its column, and
	 * $R{WebFileKeyID} becomes that key.
	 */
	public String parseWeb(WebFile webFile,String urlRuleType)
	{ 
		UrlRule urlRule = UrlRule.dao.findFirst("SELECT t_urlrule.*,t_urlrulegroup.UrlRuleGroupID FROM t_urlrule INNER JOIN t_column ON t_column.UrlRuleGroupKeyID = t_urlrule.UrlRuleGroupKeyID INNER JOIN t_webfile ON t_webfile.ColumnID = t_column.ColumnID AND t_webfile.SiteID = t_column.SiteID INNER JOIN t_urlrulegroup ON t_urlrulegroup.KeyID=t_urlrule.UrlRuleGroupKeyID WHERE t_webfile.KeyID =? AND UrlRuleName =?",webFile.getStr("keyid"),urlRuleType);
		if (urlRule == null)
			return "";
		String urlRuleExp = urlRule.getStr("urlRuleExp");
		String url =urlRuleExp.replaceAll("\\$R\\{SiteID\\}", webFile.getStr("SiteID"))
		.replaceAll("\\$R\\{ColumnID\\}", webFile.getStr("columnid"))
		.replaceAll("\\$R\\{WebFileKeyID\\}", webFile.getStr("keyid"))
		.replaceAll("\\$R\\{Year\\}", webFile.getStr("recordtime").substring(0,4))
		.replaceAll("\\$R\\{Month\\}", webFile.getStr("recordtime").substring(5,7))
		.replaceAll("\\$R\\{Date\\}", webFile.getStr("recordtime").substring(8,10))
		.replaceAll("\\$R\\{RuleID\\}", urlRule.getStr("UrlRuleGroupID"));
		return url; 
	}
}
