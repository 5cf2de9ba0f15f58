/*
 * Serves the console's column (site section) screens under /myconsole/column, behind
 * AuthInterceptor. index fills the column page with option lists for workflows, dictionaries,
 * templates, extend models, target columns, template groups and URL rule groups. The other actions
 * answer the page with JSON or text for tree widgets, single-column lookups, saves, deletes,
 * merges, uniqueness checks and new IDs. Most actions read the current Site, and often the User,
 * from the session keys "currentSite" and "User", so both must be set before these calls. Merging
 * takes two requests: merge renders the form for a source column, and mergeColumn performs the
 * move.
 */
package com.soltevan.cms.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.core.Constants;
import com.soltevan.cms.template.Template;
import com.soltevan.cms.template.TemplateGroup;
import com.soltevan.cms.template.TemplateService;
import com.soltevan.cms.urlrule.UrlRuleGroup;
import com.soltevan.cms.workflow.CMSFlowService;
import com.soltevan.core.MyUtil;
import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.interceptor.AuthInterceptor;
import com.soltevan.model.Column;
import com.soltevan.model.ExtendModel;
import com.soltevan.model.Site;
import com.soltevan.platform.model.Increment;
import com.soltevan.platform.model.User;
import com.soltevan.platform.splitdic.DicService;
import com.soltevan.service.ColumnService;
import com.jfinal.aop.Before;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Before(AuthInterceptor.class)
@ControllerBind(controllerKey = "/myconsole/column", viewPath = "/WEB-INF/view/cms")
public class ColumnController extends TreeController<Column> {
    Logger logger = LoggerFactory.getLogger(ColumnController.class);
    /**
     * Most actions hand column queries and writes to this one service instance.
     */
    private ColumnService columnService = new ColumnService();

    /**
     * 首页页面加载
     */
    @RequiresPermissions("web.column.columnlist")
    public void index() {
        // Created per request and used only for the list and content template option lists below.
        TemplateService templateService = new TemplateService();
        CMSFlowService flowService = new CMSFlowService();
        String flows = flowService.getWorkflowOption();

        setAttr("flows", flows);
        // The site in the session scopes the template and target-column options, so index needs
        // "currentSite" to be set.
        Site site = getSessionAttr("currentSite");
        setAttr("site", site);

        DicService dicService = new DicService();
        String strDIC_columntype = dicService.getValues("dic_columntype");
        setAttr("dic_columntype", strDIC_columntype);

        String strDIC_infonumpictype = dicService.getValues("dic_infonumpictype");
        setAttr("dic_infonumpictype", strDIC_infonumpictype);

        // "列表" and "内容" select template categories, so the page gets separate option lists for
        // list templates and content templates of the same site.
        String strDIC_listtemplet = templateService.getTemplateOptionBySiteID(site.getStr("SiteID"), "列表");
        setAttr("dic_listtemplet", strDIC_listtemplet);

        String strDIC_articletemplet = templateService.getTemplateOptionBySiteID(site.getStr("SiteID"), "内容");
        setAttr("dic_articletemplet", strDIC_articletemplet);
        User user = getSessionAttr("User");
        // The service turns the session user into the flag the page uses to decide which buttons
        // to show.
        setAttr("buttonflag", columnService.getButtonFlag(user));

        // 获取扩展模型
        String dic_listextendmodel = MyUtil.getOption(ExtendModel.dao.findAll(), "keyid", "extendmodelname");
        setAttr("dic_listextendmodel", dic_listextendmodel);

        // 获取目标栏目
        String columnOption = columnService.getColumnOption(site.getStr("siteid"));
        setAttr("columnOption", columnOption);

        // 获取模板组
        String templateGroupID = MyUtil.getOption(TemplateGroup.dao.findAll(), "keyid", "templategroupname");
        setAttr("templateGroupIDOption", templateGroupID);

        //获取URL规则组
        String urlRuleGroupKeyIDs = MyUtil.getOption(UrlRuleGroup.dao.findAll(), "keyid", "UrlRuleGroupname");
        setAttr("urlRuleGroupKeyIDs", urlRuleGroupKeyIDs);

        //获取开启只读状态
        Boolean readPerm = PropKit.use("myconfig.properties").getBoolean("readPerm", false);
        setAttr("readPerm", readPerm);

        render("column.html");
    }

    /**
     * 栏目合并
     */
    public void merge() {
        // A missing fromcolumnid falls back to "0". The source column is looked up within the
        // current site, and its ID and name go into the merge form. mergeColumn later reads the
        // same fromcolumnid and fromcolumnname parameters.
        String fromColumnID = getPara("fromcolumnid", "0");
        Site site = getSessionAttr("currentSite");
        String siteID = site.getStr("SiteID");
        Column column = this.columnService.getColumnByID(fromColumnID, siteID);
        String fromColumnName = column.getStr("ColumnName");

        setAttr("FromColumnID", fromColumnID);
        setAttr("FromColumnName", fromColumnName);
        render("columnmerge.html");
    }

    /**
     * 根据父节点ID获取树
     */
    @RequiresPermissions("web.column.columnlist")
    public void getByTree() {
        // A missing nodeid means "0", the root. The service builds the nodes from the site plus
        // the user's KeyID and UserID, so the tree can differ per user.
        String strNodeID = getPara("nodeid", "0");
        Site site = getSessionAttr("currentSite");
        User user = getSessionAttr("User");
        Map map = this.columnService.getByTree(strNodeID, site, user.getStr("KeyID"), user.getStr("UserID"));
        renderJson(map);
    }

    /**
     * 获取栏目树
     */
    @RequiresPermissions("web.column.columnlist")
    public void getColumnTree() {
        // Works in two modes: with parentid it returns only that node's name as text; without it,
        // it returns the site's whole column list as JSON.
        Site site = getSessionAttr("currentSite");
        final String parentID = getPara("parentid");

        // 传入父节点ID时只返回该节点的名称
        if (StrKit.notBlank(parentID)) {
            // "0" is the virtual root and has no row in t_column, so its label is returned
            // directly without a query.
            if (parentID.compareTo("0") == 0) {
                renderText("根节点");
            } else {
                String columnName = Column.dao
                        .findFirst("select * from t_column where columnid=? and siteid=?", parentID, site.getStr("siteid"))
                        .getStr("columnname");
                renderText(columnName);
            }
        } else {
            // Loads every column of the site as one flat list and aliases the fields to id,
            // parentid and NAME. The client can then link nodes by parent ID.
            List<Column> treeorgs = Column.dao.find(
                    "SELECT columnid as id,parentid, COLUMNNAME AS NAME FROM T_COLUMN where siteid=?",
                    site.getStr("siteid")
            );
            // Adds a synthetic root with id "0" and parentid "-1". Columns whose parentid is "0"
            // hang under it, and it has no parent in the list.
            Column columnRoot = getModel(Column.class);
            columnRoot.put("id", "0").put("parentid", "-1").put("NAME", "根节点");
            treeorgs.add(columnRoot);
            renderJson(treeorgs);
        }
    }

    /**
     * 新增或修改栏目
     */
    @RequiresPermissions("web.column.columnlist")
    public String saveOrUpdate() throws Exception {
        // oper tells the service which operation to run; columnid is passed separately as the ID
        // used for deletion.
        String strOper = getPara("oper");
        String strDelColumnID = getPara("columnid");
        User user = getSessionAttr("User");
        Site site = getSessionAttr("currentSite");
        JSONObject objReturnValue = new JSONObject();
        // The true argument lets request fields that fail type conversion be skipped instead of
        // raising an exception.
        Column column = getModel(Column.class, true);
        String strReturnValue = "";

        // A blank oper never reaches the service and yields {"flag":false,...}. The same JSON
        // string is both rendered and returned.
        if (StrKit.notBlank(strOper)) {
            strReturnValue = columnService.saveOrUpdate(strOper, site, column, user, strDelColumnID);
        } else {
            objReturnValue.put("flag", false);
            objReturnValue.put("message", "操作类型为空！");
            strReturnValue = objReturnValue.toJSONString();
        }

        renderText(strReturnValue);
        return strReturnValue;
    }

    /**
     * Renders option markup with ColumnID as the value and ColumnName as the label, covering every
     * column of the session site.
     */
    public void getColumnListBySiteID() {
        Site site = getSessionAttr("currentSite");
        String strSiteID = site.getStr("SiteID");
        List<Column> columnList = columnService.getColumnListBySiteID(strSiteID);
        String strResult = MyUtil.getOption(columnList, "ColumnID", "ColumnName");
        renderText(strResult);
    }

    /**
     * 获取树状栏目分类信息
     */
    public void getColumnTreeBySiteID() {
        // An explicit siteid parameter wins; only when it is blank does the session site supply
        // the ID.
        String siteID = this.getPara("siteid");

        if (StrKit.isBlank(siteID)) {
            Site site = this.getSessionAttr("currentSite");
            siteID = site.getStr("SiteID");
        }

        // Only columns of type COLUMN_TYPE_INFO are put into the tree JSON.
        String strJson = columnService.getColumnByTypeToTreeJSON(siteID, Constants.COLUMN_TYPE_INFO);
        renderJson(strJson);
    }

    /**
     * Gives the same info-type column tree as getColumnTreeBySiteID, with the same siteid
     * fallback.
     */
    public void getColumnBySiteAndType() {
        String siteID = this.getPara("siteid");

        if (StrKit.isBlank(siteID)) {
            Site site = this.getSessionAttr("currentSite");
            siteID = site.getStr("SiteID");
        }

        String strJson = columnService.getColumnByTypeToTreeJSON(siteID, Constants.COLUMN_TYPE_INFO);
        renderJson(strJson);
    }

    /**
     * 查一个栏目
     */
    public void getColumn() {
        String columnID = this.getPara("columnid");
        Site currentSite = this.getSessionAttr("currentSite");
        // The lookup is limited to the current site, so a column ID from another site is not
        // returned.
        Column column = this.columnService.getColumnByID(columnID, currentSite.getStr("siteid"));
        renderJson(column);
    }

    /**
     * 新增栏目
     */
    public void add() {
        // The column is built from request parameters, and the redirect uses the siteid carried by
        // that model.
        Column column = getModel(Column.class);
        this.columnService.add(column);
        redirect("/myconsole/column/" + column.get("siteid"));
    }

    /**
     * 修改栏目
     */
    public void update() {
        Column column = getModel(Column.class);
        this.columnService.update(column);
        redirect("/myconsole/column/" + column.get("siteid"));
    }

    /**
     * 删除栏目
     */
    public void del() {
        // Stays false when keyid is blank, so an empty request gets the failure message without
        // calling the service. The reply holds only a msg key.
        boolean isSuccess = false;
        String keyID = this.getPara("keyid");

        if (StrKit.notBlank(keyID)) {
            isSuccess = columnService.del(keyID);
        }

        JSONObject json = new JSONObject();

        if (isSuccess) {
            json.put("msg", "删除成功!");
        } else {
            json.put("msg", "删除失败，请稍后再次尝试!");
        }

        this.renderText(json.toJSONString());
    }

    /**
     * 检查唯一性
     */
    public void checkName() {
        String strSiteID = getPara("SiteID");
        String strColumnID = getPara("ID");
        String strName = getPara("Name");
        String strValue = getPara("Value");

        // The four request values go to the service unchanged, and the boolean is rendered as the
        // text "true" or "false".
        boolean result = columnService.checkRepeat(strSiteID, strColumnID, strName, strValue);
        renderText(String.valueOf(result));
    }

    /**
     * 栏目合并
     */
    public String mergeColumn() throws Exception {
        String fromColumnID = getPara("fromcolumnid");
        String fromColumnName = getPara("fromcolumnname");
        // parentid carries the destination column.
        String toColumnID = getPara("parentid");
        String toColumnName = "";
        User user = getSessionAttr("User");
        Site site = getSessionAttr("currentSite");
        String siteID = site.getStr("SiteID");
        // The destination name is resolved within the current site and handed to the service along
        // with the source name from the request.
        toColumnName = columnService.getColumnName(toColumnID, siteID);

        JSONObject objReturnValue = new JSONObject();
        String strReturnValue = "";

        // Without a destination the service is not called, and the reply is {"flag":false,...}.
        // Either way the JSON string is rendered and also returned.
        if (StrKit.notBlank(toColumnID)) {
            strReturnValue = columnService.mergeColumn(fromColumnID, fromColumnName, toColumnID, toColumnName, siteID,
                    user);
        } else {
            objReturnValue.put("flag", false);
            objReturnValue.put("message", "请选择目的栏目！");
            strReturnValue = objReturnValue.toJSONString();
        }

        renderText(strReturnValue);
        return strReturnValue;
    }

    /**
     * 通过模板组得到模板
     */
    public void getTemplate() {
        String templateGroupID = getPara("templateGroupID");
        // Returns the templates of one template group as JSON, so a template choice can follow the
        // selected group.
        List<Template> templates = Template.dao.findByGroup(templateGroupID);
        renderJson(templates);
    }

    /**
     * 获取id
     */
    public void generateColumnID() {
        // Takes the next value of the "ColumnID" counter; appending "" renders it as text.
        this.renderText(Increment.dao.getID("ColumnID") + "");
    }

}
