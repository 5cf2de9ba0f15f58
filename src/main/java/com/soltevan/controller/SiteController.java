/*
 * Runs the site-management console. AuthInterceptor runs before every action here, and permission
 * checks are added where they are annotated. The index action needs a User and a currentSite in
 * the session; it fills the page with the site list, button flags, template and URL-rule options,
 * and the storage-space and watermark dictionaries. Other actions load the site tree, save, copy
 * or set the default site through SiteService, and read site URLs through URLService.
 * changeCurrentSite replaces currentSite in the session and writes the same choice to the user's
 * default-site row, so later pages follow the new site.
 */
package com.soltevan.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.template.TemplateGroup;
import com.soltevan.cms.template.TemplateService;
import com.soltevan.cms.urlrule.UrlRuleGroup;
import com.soltevan.core.MyUtil;
import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.interceptor.AuthInterceptor;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.soltevan.service.SiteService;
import com.soltevan.service.URLService;
import com.jfinal.aop.Before;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@Before(AuthInterceptor.class)
@ControllerBind(controllerKey = "/myconsole/site", viewPath = "/WEB-INF/view")
public class SiteController extends TreeController<Site>
{
    SiteService siteService = new SiteService();

    TemplateService templateService = new TemplateService();

    @RequiresPermissions("web.site.sitelist")
    public void index()
    {
        setAttr("siteType", "");
        // The full site list goes into the page as a JSON string so the page script can read it.
        setAttr("sites", JsonKit.toJson(siteService.getAllSite()));
        User user = getSessionAttr("User");
        Site currentSite = getSessionAttr("currentSite");
        setAttr("buttonflag", siteService.getButtonFlag(user));
        setAttr("selfbuttonflag", siteService.getSelfButtonFlag(user));
        String templateGroupKeyID = MyUtil.getOption(TemplateGroup.dao
                .findAll(), "keyid", "templategroupname");
        setAttr("templateGroupKeyIDOption", templateGroupKeyID);
        // The home-page template options are limited to the current session site. index cannot
        // work unless currentSite is in the session.
        String indextemplet = templateService.getTemplateOptionBySiteID(
                currentSite.getStr("siteid"), "首页");
        setAttr("indextemplet", indextemplet);
        String strDIC_savespace = siteService.getSaveSpace();
        setAttr("dic_savespace", strDIC_savespace);
        String strDIC_watermark = siteService.getWaterMark();
        setAttr("dic_watermark", strDIC_watermark);
        String urlRuleGroupKeyIDs = MyUtil.getOption(UrlRuleGroup.dao
                .findAll(), "keyid", "UrlRuleGroupname");
        setAttr("urlRuleGroupKeyIDs", urlRuleGroupKeyIDs);
        render("site.html");
    }

    /**
     * 获得模板标志
     */
    public void getTemplate()
    {
        getPara("templateGroupKeyID");
    }

    /**
     * 加载站点树
     */
    public void getSiteTree()
    {
        // The action returns one of two things. With a parentid it returns a single name as text:
        // "root node" for 0, otherwise the matching site's name. Without one it returns every
        // site, renamed to id, parentid and NAME and sorted by sortid, as JSON for the tree.
        String parentID = getPara("parentid");
        if (StrKit.notBlank(parentID))
        {
            if (parentID.compareTo("0") == 0)
            {
                renderText("根节点");
            }
            else
            {
                Site parentSite = Site.dao.findFirst("select * from t_site where siteid=? ", parentID);
                String strSiteName = parentSite.getStr("sitename");
                renderText(strSiteName);
            }
        }
        else
        {
            List<Site> treeorgs = Site.dao.find("SELECT siteid as id,parentid, siteNAME AS NAME FROM T_site order by sortid asc");
            renderJson(treeorgs);
        }
    }

    /** 设置默认站点 */
    public void setDefaultSite()
    {
        siteService.setDefaultSite(getPara("defaultSite"));
        renderNull();
    }

    public void getByTree()
    {
        // Tree loading starts at node "0" when no nodeid is given. The session user's KeyID and
        // UserID go to the service along with the parent node.
        String strParentID = getPara("nodeid", "0");
        Map map = new HashMap();
        User user = getSessionAttr("User");
        map = siteService.getByTree(strParentID, user.getStr("KeyID"), user.getStr("UserID"));
        this.renderJson(map);
    }

    public String saveOrUpdate() throws Exception
    {
        String strOper = getPara("oper");
        String strDelSiteID = getPara("siteid");
        User user = getSessionAttr("User");
        JSONObject objReturnValue = new JSONObject();
        Site site = getModel(Site.class, true);
        String strReturnValue = "";
        // A blank oper gets back a flag of false and an "operation type is empty" message.
        // Otherwise the bound Site model, the siteid for deletes and the session user go to the
        // service.
        if (StrKit.notBlank(strOper))
        {
            strReturnValue = siteService.saveOrUpdate(strOper, site, strDelSiteID, user);
        }
        else
        {
            objReturnValue.put("flag", false);
            objReturnValue.put("message", "操作类型为空！");
            strReturnValue = objReturnValue.toJSONString();
        }
        renderText(strReturnValue);
        return strReturnValue;
    }

    public void getSimpleTree()
    {
        String strJson = siteService.getAllSiteToJSON();
        this.renderJson(strJson);
    }
    
    
	/**
	 * 站点复制
	 */
    public void copy()
	{
		String strOldSiteID = getPara("OldSiteID");
		String strNewSiteID = getPara("NewSiteID");
        String strNewSiteName = getPara("NewSiteName");
        // The service does the copy and builds the JSON result, and the controller only passes the
        // three parameters to it.
        JSONObject json = siteService.copy(strOldSiteID, strNewSiteID, strNewSiteName);
		this.renderJson(json);
	}

    /**
     * 更改当前站点，并保存为用户默认站点
     */
    public void changeCurrentSite()
    {
        String strSiteID = getPara("ID");
        // A blank ID changes nothing, but the response is still the text success.
        if (StrKit.notBlank(strSiteID))
        {
            User user = getSessionAttr("User");
            Site site = new SiteService().getSiteBySiteID(strSiteID);
            setSessionAttr("currentSite", site);
            // This is an UPDATE only. If the user has no t_userdefaultsite row, nothing is stored,
            // although the session is still switched.
            Db.update("update t_userdefaultsite set siteid=?,sitename=? where userid=?",site.getStr("siteid"), site.getStr("sitename"),
                       user.getStr("userid") );
        }
        renderText("success");
    }
    
    /**
     * 获取站点访问路径
     */
    public void getSiteURL()
    {
        String strSiteID = getPara("SiteID");
        String siteURL = "";
        // Without a SiteID the response is an empty string.
        if (StrKit.notBlank(strSiteID))
        {
        	siteURL = new URLService().getSiteURL(strSiteID);
        }
        
        renderText(siteURL);
    }
    
    /**
     * 获取站点静态页面全路径
     */
    public void getSiteStaticURL()
    {
        String siteID = getPara("SiteID");
        Site site = Site.dao.findBySiteID(siteID);
        String webURL = new URLService().getSiteStaticURLFull(site);
        renderText(webURL);
    }
    
}
