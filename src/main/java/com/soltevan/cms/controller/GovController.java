/*
 * Backs the government information disclosure console under /myconsole/gov. index and initWebInfo
 * render the column listing and editor pages, getByPage builds a filtered, sorted page query for a
 * grid, and the other actions save, publish, withdraw, draft, delete and reorder Gov records
 * through GovService. Session attributes carry context between requests: "currentSite" and "User"
 * are expected to be present, and initWebInfo and refreshSession store "currentWebID" and
 * "currentColumnID" for the record in the editor. The record's state lives in TState: save writes
 * "draft", release writes "finished", and the default listing leaves out "dustbin" and "end".
 */
package com.soltevan.cms.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.model.Gov;
import com.soltevan.cms.service.GovService;
import com.soltevan.cms.template.TemplateService;
import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.soltevan.platform.util.StrUtil;
import com.soltevan.service.ColumnService;
import com.jfinal.kit.StrKit;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 政府公开
 */
@ControllerBind(controllerKey = "/myconsole/gov", viewPath = "/WEB-INF/view")
public class GovController extends BaseController<Gov> {
    Logger logger= LoggerFactory.getLogger(GovController.class);
    /**
     * One service instance handles queries, saves, state changes and sorting for every record
     * action below.
     */
    private GovService govService = new GovService();
    private ColumnService columnService = new ColumnService();

    /**
     * 栏目内容页面加载
     */
    @RequiresPermissions("work.web.weblist")
    public void index() {
        String strColumnID = getPara("columnid");
        Site currentSite = getSessionAttr("currentSite");
        // Loads the column by ID alone, without a site filter, and hands it to the listing page
        // along with the current site.
        Column col = this.columnService.getColumnEditView(strColumnID);
        setAttr("currentSite", currentSite);
        setAttr("column", col);
        render("cms/gov.html");
    }
    /**
     * 获取内容列表
     */
    @RequiresPermissions("work.web.weblist")
    public void getByPage() {
        // Each clause starts with " AND ", and each value is added to paras in the same order as
        // its ? placeholder. The two must always be extended together.
        Site currentSite = getSessionAttr("currentSite");
        String strSiteID = currentSite.getStr("SiteID");
        String _search = getPara("_search");
        String strWhere = "";
        String strOrderby = "";
        int iPage = 0, iRows = 0;
        // 请求中的值作为查询参数
        List<Object> paras = new ArrayList<Object>();

        // Site and column always restrict the query, even when columnID is missing.
        strWhere += " AND SiteID =? ";
        paras.add(strSiteID);

        String strColumnID = getPara("columnID");
        strWhere += " AND ColumnID =? ";
        paras.add(strColumnID);

        String strTState = getPara("TState");

        // With no TState, drafts and other live states are listed but recycled ("dustbin") and
        // ended records are not. A given TState is matched exactly.
        if (StrKit.isBlank(strTState)) {
            strWhere += " AND TState !='dustbin' AND TState !='end' ";
        } else {
            strWhere += " AND TState =? ";
            paras.add(strTState);
        }

        String strKeyWord = getPara("KeyWord");

        if (strKeyWord != null && StrKit.notBlank(strKeyWord)) {
            strWhere += " AND Title like ? ";
            // The keyword becomes a substring pattern, for example "tax" becomes "%tax%".
            paras.add("%" + strKeyWord + "%");
        }

        String strBeginDate = getPara("BeginDate");

        if (strBeginDate != null && StrKit.notBlank(strBeginDate)) {
            // A strict comparison: records released exactly at BeginDate are left out.
            strWhere += " AND ReleaseTime>  ? ";
            paras.add(strBeginDate);
        }

        String strEndDate = getPara("EndDate");

        if (strEndDate != null && StrKit.notBlank(strEndDate)) {
            strWhere += " AND ReleaseTime <? ";
            // The end date gets " 24:00:00" appended, so a day value d is compared as "d
            // 24:00:00", the end of that day.
            paras.add(strEndDate + " 24:00:00");
        }

        // 高级查询的条件加在站点、栏目与状态之后
        if (StrKit.notBlank(_search) && _search.equals("true")) {
            strWhere += JQGridUtil.json2sql(getPara("filters"));
        }

        // A sort field is used only if it is made of letters, digits, underscore and dot.
        // "fulltitle" maps to the title column, and any sord other than asc or desc is dropped.
        // For example, sidx=fulltitle and sord=DESC give " order by title DESC".
        if (StrKit.notBlank(getPara("sidx")) && getPara("sidx").matches("[A-Za-z0-9_.]+")) {
            String strSortFieldName = getPara("sidx");
            if(strSortFieldName.compareTo("fulltitle")==0) strSortFieldName = "title";
            String strSortOrder = getPara("sord");
            if (!"asc".equalsIgnoreCase(strSortOrder) && !"desc".equalsIgnoreCase(strSortOrder)) strSortOrder = "";
            strOrderby = " order by "+strSortFieldName + " " + strSortOrder;
        } else {
            // Default order: pinned records by TopID first, then SortID.
            strOrderby = " order by TopID asc, SortID asc ";
        }
        // Paging defaults to page 1 with 10 rows.
        iPage = getParaToInt("page", 1);
        iRows = getParaToInt("rows", 10);

        String strResult = govService.getByPage(strWhere, strOrderby, iPage, iRows, paras.toArray());
        renderJson(strResult);
    }

    @RequiresPermissions("work.web.weblist")
    public void refreshSession() {
        // Overwrites the same two session keys that initWebInfo sets; a missing parameter stores
        // null.
        String keyID = getPara("keyID");
        setSessionAttr("currentWebID", keyID);
        String columnID = getPara("columnID");
        setSessionAttr("currentColumnID", columnID);
        logger.info("当前currentWebID："+getSessionAttr("currentWebID")+",当前currentColumnID："+getSessionAttr("currentColumnID"));
        renderText("ok");
    }

    /**
     * 新增编辑页面初始化
     */
    @RequiresPermissions("work.web.weblist")
    public void initWebInfo() {
        String strColumnID = getPara("columnID");
        Site currentSite = getSessionAttr("currentSite");
        // The column is resolved within the current site and supplies the name for new records and
        // the content width for the editor.
        Column column = Column.dao.getColumnByColumnID(strColumnID, currentSite.getStr("siteid"));
        String strColumnName = column.getStr("columnname");
        String strKeyID = getPara("keyid");
        String strOper = getPara("Oper");
        String strSiteID = currentSite.getStr("SiteID");
        Gov gov = new Gov();

        // An existing keyid loads the stored record. Otherwise a fresh UUID and prefilled column,
        // site and release time make an unsaved record for the add form.
        if (StrKit.notBlank(strKeyID)) {
            gov = this.govService.getGovByKeyID(strKeyID);
        } else {
            strKeyID = StrUtil.getUUID();
            gov.put("columnID", strColumnID).put("columnName",strColumnName).put("SiteID", strSiteID).put("KeyID", strKeyID).put("releasetime", MyUtil.getDateTime());
        }

        setAttr("gov", gov);
        TemplateService templateService = new TemplateService();
        int contentWidth = templateService.getContentWidth(column);
        setAttr("contentWidth", contentWidth);
        setAttr("Oper", strOper);
        // The session ID and server URL are handed to the editor page.
        setAttr("sessionID", getSession().getId());
        setAttr("serverURL", MyUtil.getServerURL(getRequest()));
        setSessionAttr("currentWebID", strKeyID);
        // Takes the column from the record, so an existing record keeps its stored column rather
        // than the request's columnID.
        setSessionAttr("currentColumnID",gov.getStr("columnID"));
        render("cms/gov_initpanel.html");
    }

    /**
     * 保存编辑的内容，状态为编辑
     */
    public void save() {
        Gov gov = getModel(Gov.class);
        String strOper = getPara("Oper");
        String strPreviewState = getPara("PreviewState");

        // A previewed record always goes down the update path, whatever Oper says.
        if (strPreviewState != null && strPreviewState.compareTo("true") == 0) {
            strOper = "update";
        }

        User user = getSessionAttr("User");

        // The author defaults to the user's UserName, and the release time defaults to now, only
        // when the form left them blank.
        if (StrKit.isBlank(gov.getStr("ReleaseName"))) gov.set("ReleaseName", user.getStr("UserName"));

        if (StrKit.isBlank(gov.getStr("releasetime"))) gov.set("releasetime", MyUtil.getDateTime());

        gov.set("TState", "draft");

        String strWebContent = getPara("editorValue");
        JSONObject json = new JSONObject();

        // Oper "add" creates the record, any other value updates it. The false argument marks a
        // draft save, in contrast to release.
        if (strOper.compareTo("add") == 0) {
            json = this.govService.add(gov, strWebContent, user, false);
        } else {
            json = this.govService.update(gov, strWebContent, user, false);
        }

        renderJson(json);
    }

    /**
     * 保存内容并发布，状态为完成
     */
    @RequiresPermissions("work.web.weblist")
    public void release() {
        Gov gov = getModel(Gov.class);
        String strOper = getPara("Oper");
        String strPreviewState = getPara("PreviewState");

        // Same PreviewState override as in save, but the add-or-update choice below does not read
        // strOper.
        if (strPreviewState != null && strPreviewState.compareTo("true") == 0) {
            strOper = "update";
        }

        String strWebContent = getPara("editorValue");
        User user = getSessionAttr("User");

        if (StrKit.isBlank(gov.getStr("ReleaseName"))) gov.set("ReleaseName", user.getStr("UserName"));

        if (StrKit.isBlank(gov.getStr("releasetime"))) gov.set("releasetime", MyUtil.getDateTime());

        gov.set("TState", "finished");
        JSONObject json = new JSONObject();

        // Unlike save, add or update is chosen by whether a row with this keyid already exists.
        // The true argument marks publishing.
        if (Gov.dao.findById(gov.getStr("keyid")) == null) {
            json = this.govService.add(gov, strWebContent, user, true);
        } else {
            json = this.govService.update(gov, strWebContent, user, true);
        }

        renderJson(json);
    }

    /**
     * 回收站彻底删除
     */
    public void deleteData() {
        User user = getSessionAttr("User");
        String strKeyID = getPara("keyid");
        // Permanently removes a recycle-bin record through the service, which also receives the
        // acting user.
        JSONObject json = this.govService.deleteData(strKeyID, user);
        renderJson(json);
    }

    /**
     * 撤回
     */
    @RequiresPermissions("work.web.weblist")
    public void setWithdraw() {
        String strKeyIDS = getPara("keyids");
        User user = getSessionAttr("User");
        JSONObject json = new JSONObject();

        // A blank keyids never reaches the service and gets status "n" with a no-primary-key
        // message. The other batch actions follow the same pattern.
        if (StrKit.isBlank(strKeyIDS)) {
            json.put("status", "n");
            json.put("message", "主键为空，没有数据可操作！");
        } else {
            json = this.govService.setWithdraw(strKeyIDS, user);
        }

        renderJson(json);
    }

    /**
     * 草稿箱
     */
    public void setDraft() {
        String strKeyIDS = getPara("keyids");
        User user = getSessionAttr("User");
        JSONObject json = new JSONObject();

        if (StrKit.isBlank(strKeyIDS)) {
            json.put("status", "n");
            json.put("message", "主键为空，没有数据可操作！");
        } else {
            json = this.govService.setDraft(strKeyIDS, user);
        }

        renderJson(json);
    }

    /**
     * 批量发布
     */
    public void batchRelease() {
        String strKeyIDS = getPara("keyids");
        User user = getSessionAttr("User");
        JSONObject json = new JSONObject();

        if (StrKit.isBlank(strKeyIDS)) {
            json.put("status", "n");
            json.put("message", "主键为空，没有数据可操作！");
        } else {
            json = this.govService.batchRelease(strKeyIDS, user);
        }

        renderJson(json);
    }

    /**
     * 批量删除
     */
    public void batchDelete() {
        String strKeyIDS = getPara("keyids");
        User user = getSessionAttr("User");
        JSONObject json = new JSONObject();

        if (StrKit.isBlank(strKeyIDS)) {
            json.put("status", "n");
            json.put("message", "主键为空，没有数据可操作！");
        } else {
            json = this.govService.batchDelete(strKeyIDS, user);
        }

        renderJson(json);
    }

    /**
     * 置顶或上移或下移操作
     */
    @RequiresPermissions("work.web.weblist")
    public void sort() {
        String strKeyID = getPara("KeyID");
        String strReferKeyID = getPara("ReferKeyID");
        String strOptionType = getPara("OptionType");
        // OptionType chooses pin, move up or move down relative to ReferKeyID. The result is
        // rendered as "true" or "false".
        boolean isResult = this.govService.sort(strKeyID, strReferKeyID, strOptionType);
        renderText(isResult + "");
    }

    public void getDocType(){
        // Renders the service's document-type JSON as is.
        String strJson = this.govService.getDocType();
        renderJson(strJson);
    }
    public void getGovOrgan(){
        // Renders the service's organisation JSON as is.
        String strJson = this.govService.getGovOrgan();
        renderJson(strJson);
    }
}
