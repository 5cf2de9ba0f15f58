/*
 * Serves the console pages and JSON endpoints under /myconsole/webinfo for maintaining a site's
 * information records. It covers the column tree, editor panels, jqGrid paging, state changes,
 * related-record links, temporary contents, ended and dustbin lists, and merging several records
 * into one. Most actions read the current Site and User from the session and pass request values
 * to WebInfoService, which does the persistence. The paged queries build a WHERE fragment made of
 * " AND ..." clauses plus a parameter list whose order must match the '?' placeholders, and hand
 * both to a service paging method. initWebInfo and refreshSession store currentWebID and
 * currentColumnID in the session for later requests.
 */
package com.soltevan.cms.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.model.TempWebContent;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.cms.template.TemplateService;
import com.soltevan.cms.workflow.CMSFlowService;
import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.DateUtils;
import com.soltevan.platform.util.ImgUtil;
import com.soltevan.platform.util.JQGridUtil;
import com.soltevan.platform.util.StrUtil;
import com.soltevan.service.ColumnService;
import com.soltevan.service.ExtendModelService;
import com.soltevan.service.URLService;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.TableMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes every public action to /myconsole/webinfo/<method>; the names passed to render resolve
 * under /WEB-INF/view.
 */
@ControllerBind(controllerKey = "/myconsole/webinfo", viewPath = "/WEB-INF/view")
public class WebInfoController extends BaseController<Web> {
	/**
	 * Used only by refreshSession and refreshWatermark to log the session values they have just
	 * written.
	 */
	Logger logger = LoggerFactory.getLogger(WebInfoController.class);
	/**
	 * Created without a request; getByPage, getRelatingInfo and showRelatingInfoData replace it
	 * with a request-bound instance before paging, so later calls on the same controller instance
	 * use that replacement.
	 */
	private WebInfoService webinfoService = new WebInfoService();
	private ColumnService columnService = new ColumnService();

	// 信息维护
	@RequiresPermissions(value = { "work.web.weblist" })
	public void index() {
		// Requires a currentSite in the session; the site's columns are serialized to JSON for the
		// tree on columntree.html.
		Site currentSite = getSessionAttr("currentSite");

		String strColumn = columnService.getColumnListBySiteIDToJSON(currentSite.getStr("SiteID"));
		setAttr("columnList", strColumn);
		render("cms/columntree.html");
	}

	/**
	 * Looks the column up and redirects to the console path stored in its turl field, carrying
	 * columnid along; for example turl "webinfo/infoView" and columnid "c1" give
	 * /myconsole/webinfo/infoView?columnid=c1.
	 */
	public void columnType() {
		String strColumnID = getPara("columnid");
		Column col = columnService.getColumnEditView(strColumnID);
		redirect("/myconsole/" + col.getStr("turl") + "?columnid=" + strColumnID);
	}

	/**
	 * Prepares the list page for one column: site, column, button flags, URLs and the column
	 * select options that webinfo.html needs.
	 */
	@RequiresPermissions(value = { "work.web.weblist" })
	public void infoView() {
		String strColumnID = getPara("columnid");
		Site currentSite = getSessionAttr("currentSite");
		Column column = columnService.getColumnEditView(strColumnID);
		setAttr("currentSite", currentSite);
		setAttr("column", column);

		User user = this.getSessionAttr("User");
		// Button visibility for the list depends on the logged-in user, and the state buttons are
		// fixed to those of the finished state.
		setAttr("selfbuttonflag", webinfoService.getSelfButtonFlag(user));
		// 获取已发布状态对应的按钮
		setAttr("statebuttonflag", webinfoService.getStateButtonFlag("finished"));
		// 读取需要权限控制？
		Boolean readPerm = PropKit.use("myconfig.properties").getBoolean("readPerm", false);
		// readPerm comes from myconfig.properties and is false when the key is absent.
		setAttr("readPerm", readPerm);

		// serverUrl is absolute and urlPrefix is relative to the context path; both end with the
		// site id, so context "/cms" and siteid "s1" give a urlPrefix of "/cms/s1".
		setAttr("serverUrl", MyUtil.getServerURL(getRequest()) + "/" + currentSite.getStr("siteid"));
		setAttr("urlPrefix", MyUtil.getCTX() + "/" + currentSite.getStr("siteid"));
		
		// Built from the request so that column URLs use the host and context of the current
		// request.
		URLService urlService = new URLService(getRequest());
		String columnUrl = urlService.getColumnURL(column);
		setAttr("columnUrl", columnUrl);
		
		String columnStaticURL = urlService.getColumnStaticURLFull(column);
		setAttr("columnStaticURL", columnStaticURL);
		
		String columnOption = columnService.getColumnHtmlOption(currentSite.getStr("siteid"));
		// Every single quote in the option HTML becomes a double quote, so <option value='c1'>
		// reaches the page as <option value="c1">.
		setAttr("columnOption", columnOption.replaceAll("'", "\""));
		render("cms/webinfo.html");
	}
	
	/**
	 * Answers the jqGrid request for the main list; the result is a JSON string produced by the
	 * service and rendered unchanged.
	 */
	@RequiresPermissions(value = { "work.web.weblist" })
	public void getByPage() {
		// 从session中获取应用编码
		Site currentSite = getSessionAttr("currentSite");
		String strSiteID = currentSite.getStr("SiteID");
		String _search = getPara("_search");
		// Each appended condition starts with " AND ", and every '?' added here has a matching
		// entry pushed onto paras in the same order.
		String strWhere = "";
		String strOrderby = "";
		int iPage = 0, iRows = 0;
		// 请求中的值作为查询参数
		List<Object> paras = new ArrayList<Object>();

		// The site condition always comes first, so paras[0] is always the session's site id.
		strWhere += " AND SiteID =? ";
		paras.add(strSiteID);

		// 条件查询
		String strColumnID = getPara("columnID");
		if (StrKit.notBlank(strColumnID)) {
			strWhere += " AND ColumnID =? ";
			paras.add(strColumnID);
		}
		
		// With no TState, every state except dustbin and end is listed; with a TState, only
		// records in exactly that state are listed.
		String strTState = getPara("TState");
		if (StrKit.isBlank(strTState)) {
			strWhere += " AND TState !='dustbin' AND TState !='end' ";
		} else {
			strWhere += " AND TState =? ";
			paras.add(strTState);
		}
		// The state-button flag follows the requested state, so it is looked up with a blank value
		// when no state filter was sent.
		setAttr("statebuttonflag", webinfoService.getStateButtonFlag(strTState));

		// The keyword is wrapped for a substring match: "news" is bound as "%news%".
		String strKeyWord = getPara("KeyWord");
		if (strKeyWord != null && StrKit.notBlank(strKeyWord)) {
			strWhere += " AND Title like ? ";
			paras.add("%" + strKeyWord + "%");
		}

		// BeginDate is an exclusive lower bound on ReleaseTime.
		String strBeginDate = getPara("BeginDate");
		if (strBeginDate != null && StrKit.notBlank(strBeginDate)) {
			strWhere += " AND ReleaseTime>  ? ";
			paras.add(strBeginDate);
		}

		// The upper bound is the EndDate text with " 24:00:00" appended, compared with a strict
		// less-than.
		String strEndDate = getPara("EndDate");
		if (strEndDate != null && StrKit.notBlank(strEndDate)) {
			strWhere += " AND ReleaseTime <? ";
			paras.add(strEndDate + " 24:00:00");
		}

		// 高级查询的条件加在站点等条件之后
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			// The jqGrid advanced filters are converted to SQL text and appended after the site,
			// column and state conditions; nothing is added to paras for them here.
			strWhere += JQGridUtil.json2sql(getPara("filters"));
		}

		// Sorting is applied only when sidx is sent; otherwise the default order further down is
		// used.
		if (StrKit.notBlank(getPara("sidx"))) {
			String strSortFieldName = getPara("sidx");
			// The grid column fulltitle sorts by title; any name that is not a column of the Web
			// table falls back to SortID.
			if (strSortFieldName.compareTo("fulltitle") == 0)
				strSortFieldName = "title";
			// 排序列只取 t_web 的列，方向只取 asc 或 desc
			if (!TableMapping.me().getTable(Web.class).hasColumnLabel(strSortFieldName))
				strSortFieldName = "SortID";
			// Only an sord of "desc" in any letter case sorts descending, and any other value
			// sorts ascending; for example sidx=fulltitle and sord=DESC give " order by title
			// desc", while sidx=foo gives " order by SortID asc".
			strOrderby = " order by " + strSortFieldName + ("desc".equalsIgnoreCase(getPara("sord")) ? " desc" : " asc");
		} else
			strOrderby = " order by TopID asc, SortID asc, releasetime desc ";

		// page defaults to 1 and rows defaults to 10 when the grid leaves them out.
		iPage = getParaToInt("page", 1);
		iRows = getParaToInt("rows", 10);
		
		// 设置页面信息所需要的变量
		setAttr("urlPrefix", MyUtil.getCTX() + "/" + currentSite.getStr("siteid"));
		
		// Rebuilt with the current request before paging.
		webinfoService = new WebInfoService(getRequest());
		String strResult = webinfoService.getByPage(strWhere, strOrderby, iPage, iRows, paras.toArray());
		renderJson(strResult);
	}
	
	/**
	 * Records which record and column the client is working on, so later requests in the same
	 * session can read them; null is stored when a parameter is missing.
	 */
	@RequiresPermissions(value = { "work.web.weblist" })
	public void refreshSession(){
		String keyID = getPara("keyID");
		setSessionAttr("currentWebID",keyID);
		
		String columnID = getPara("columnID");
		setSessionAttr("currentColumnID",columnID);
		
		logger.info("当前currentWebID："+getSessionAttr("currentWebID")+",当前currentColumnID："+getSessionAttr("currentColumnID"));
		
		renderText("ok");
	}
	
	/**
	 * Stores the watermark text chosen on the page in the session and sends back an empty
	 * response.
	 */
	public void refreshWatermark(){
		String watermark = getPara("watermark");
		setSessionAttr("watermark",watermark);
		logger.info("当前watermark："+getSessionAttr("watermark"));
		
		renderNull();
	}
	
	// 初始化信息维护窗口
	@RequiresPermissions(value = { "work.web.weblist" })
	public void initWebInfo() {
		// Opens the edit panel for either an existing record (keyid given) or a new one in the
		// given column of the current site.
		String strColumnID = getPara("columnID");
		Site currentSite = getSessionAttr("currentSite");
		User user = getSessionAttr("User");
		setAttr("user", user);

		// The column is looked up by both column id and site id, and its name is copied into new
		// records.
		Column column = Column.dao.getColumnByColumnID(strColumnID, currentSite.getStr("siteid"));

		String strColumnName = column.getStr("columnname");
		String strKeyID = getPara("keyid");
		String strOper = getPara("Oper");
		String strSiteID = currentSite.getStr("SiteID");

		// Without keyid a new record is prepared: one fresh UUID serves as both KeyID and
		// ContentID, and the column, site and current date-time are filled in.
		Web web = new Web();
		if (StrKit.notBlank(strKeyID))
			web = webinfoService.getWebInfoByInfoID(strKeyID);
		else {
			strKeyID = StrUtil.getUUID();
			web.put("columnID", strColumnID).put("columnName", strColumnName).put("SiteID", strSiteID).put("KeyID", strKeyID)
					.put("ContentID", strKeyID).put("releasetime", MyUtil.getDateTime());
		}
		setAttr("web", web);

		TemplateService templateService = new TemplateService();
		// The editor width comes from the template bound to the column.
		int contentWidth = templateService.getContentWidth(column);
		setAttr("contentWidth", contentWidth);

		// ==========判断按钮启用否===========
		boolean btn_release = false;
		// Exactly one of the two buttons is enabled: columns with no flowid offer direct release,
		// and columns with a flowid offer submission to the approval workflow.
		boolean btn_startProcess = false;
		// 如果有流程信息,则没有发布或保存
		if (StrKit.isBlank(column.getStr("flowid")))
			btn_release = true;
		else
			btn_startProcess = true;
		// The page receives Oper unchanged, and the flag decides whether the save posts to add or
		// to update.
		setAttr("btn_release", btn_release);
		setAttr("Oper", strOper);
		setAttr("btn_startProcess", btn_startProcess);

		// =============获得言词列表以便更新保存或者提交时哟弄=================
		String strTabooS = webinfoService.getTabooS();
		// The taboo word list is handed to the page so that it can check the text before saving or
		// submitting.
		setAttr("TabooS", strTabooS);
		
        // The session id and server URL go to the page along with the rest of the editor data.
        setAttr("sessionID", this.getSession().getId());
        setAttr("serverURL", MyUtil.getServerURL(getRequest()));
        
        // The watermark controls appear only when the site has a text watermark; the record's own
        // Watermark wins, and a blank one falls back to the site's text.
        String siteWatermark = Site.dao.getSiteWatermark(strSiteID, "text");
    	Boolean watermarkFlag = StrKit.notBlank(siteWatermark);
    	setAttr("watermarkFlag",watermarkFlag);
    	if(watermarkFlag){
    		String watermark = web.getStr("Watermark");
    		if(StrKit.isBlank(watermark)) watermark = Site.dao.getSiteWatermark(strSiteID, "text");
    		setAttr("watermark", watermark);
    	}
    	
		ExtendModelService ems = new ExtendModelService();
		// The extended-model form is built from the column's model and filled with this record's
		// values.
		String extendModelForm = ems.generateExtendModel(column,web);
		setAttr("extendModelForm", extendModelForm);
		
		// For a new record this is the freshly generated UUID, so requests that read currentWebID
		// refer to a record that is not stored yet.
		setSessionAttr("currentWebID", strKeyID);
		setSessionAttr("currentColumnID", web.getStr("columnID"));
		
		render("cms/webinfo_initpanel.html");
	}

	// 保存信息
	@RequiresPermissions(value = { "work.web.weblist" })
	public void save() {
		// Binds the request's web.* fields to a new Web model, and the extended-model fields are
		// collected from the same request.
		Web web = getModel(Web.class);
		
		ExtendModelService ems = new ExtendModelService();
		String extendModelData = ems.generateData(getRequest());
		web.set("ExtendModelData", extendModelData);
		
		String strOper = getPara("Oper");
		String strPreviewState = getPara("PreviewState");
		// A PreviewState of "true" forces the update path, whatever Oper says.
		if (strPreviewState != null && strPreviewState.compareTo("true") == 0) {
			strOper = "update";
		}

		// The session User supplies the default ReleaseName, and the current date-time fills a
		// blank releasetime.
		User user = getSessionAttr("User");
		// 缺省发布人及发布日期
		if (StrKit.isBlank(web.getStr("ReleaseName")))
			web.set("ReleaseName", user.getStr("UserName"));
		if (StrKit.isBlank(web.getStr("releasetime")))
			web.set("releasetime", MyUtil.getDateTime());

		// Saving always stores the record as draft, whatever its previous state; the service is
		// then called with false as its last argument, while release and process pass true.
		web.set("TState", "draft");

		String strWebContent = getPara("editorValue");

		JSONObject json = new JSONObject();
		// Oper must be present, because calling compareTo on a null string throws.
		if (strOper.compareTo("add") == 0) {
			json = webinfoService.add(web, strWebContent, user, false);
		} else
			json = webinfoService.update(web, strWebContent, user, false);
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void release() {
		// Same preparation as save, except that the stored state is finished and the last service
		// argument is true.
		Web web = getModel(Web.class);
		web.set("ExtendModelData", new ExtendModelService().generateData(getRequest()));

		String strOper = getPara("Oper");
		String strPreviewState = getPara("PreviewState");
		if (strPreviewState != null && strPreviewState.compareTo("true") == 0) {
			strOper = "update";
		}

		String strWebContent = getPara("editorValue");

		User user = getSessionAttr("User");
		// 缺省发布人及发布日期
		if (StrKit.isBlank(web.getStr("ReleaseName")))
			web.set("ReleaseName", user.getStr("UserName"));
		if (StrKit.isBlank(web.getStr("releasetime")))
			web.set("releasetime", MyUtil.getDateTime());

		web.set("TState", "finished");

		JSONObject json = new JSONObject();
		// Here add or update is chosen by whether keyid already exists in the database, not by
		// Oper.
		if (Web.dao.findById(web.getStr("keyid")) == null)
			json = webinfoService.add(web, strWebContent, user, true);
		else
			json = webinfoService.update(web, strWebContent, user, true);

		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void process() {
		// Stores the record in flow state, then hands it to the approval workflow.
		Web web = getModel(Web.class);
		web.set("ExtendModelData", new ExtendModelService().generateData(getRequest()));
		String strOper = getPara("Oper");
		String strWebContent = getPara("editorValue");

		User user = getSessionAttr("User");
		// 缺省发布人及发布日期
		if (StrKit.isBlank(web.getStr("ReleaseName")))
			web.set("ReleaseName", user.getStr("UserName"));
		if (StrKit.isBlank(web.getStr("releasetime")))
			web.set("releasetime", MyUtil.getDateTime());

		web.set("TState", "flow");

		JSONObject json = new JSONObject();
		// Oper "add" inserts and any other value updates, as in save but without the PreviewState
		// override.
		if (strOper.compareTo("add") == 0)
			json = webinfoService.add(web, strWebContent, user, true);
		else
			json = webinfoService.update(web, strWebContent, user, true);

		// The workflow is submitted only when the service reports status "y", and the success
		// message is replaced with the approval message.
		if (json.getString("status").equals("y")) {
			// 新增或修改成功后提交审批流程
			json.put("message", "信息提交审批成功！");
			CMSFlowService flowService = new CMSFlowService();
			flowService.submitProcess(web);
		}

		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void deleteData() {
		User user = getSessionAttr("User");
		String strKeyID = getPara("keyid");

		// The service receives the keyid as sent, with no blank check in the controller.
		JSONObject json = webinfoService.deleteData(strKeyID, user);
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void setTop() {
		String strKeyID = getPara("keyid");
		String strColumnID = getPara("columnid");
		User user = getSessionAttr("User");

		JSONObject json = new JSONObject();
		// A blank key returns status "n" with a message and never reaches the service; the other
		// keyids actions below follow the same rule.
		if (StrKit.isBlank(strKeyID)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			// The column id goes to the service as sent and is not checked here.
			json = webinfoService.setTop(strKeyID, strColumnID, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void cancelTop() {
		String strKeyIDS = getPara("keyids");
		User user = getSessionAttr("User");

		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			// keyids is a single string, and it is passed to the service unsplit.
			json = webinfoService.cancelTop(strKeyIDS, user);
		}
		renderJson(json);
	}
	
	@RequiresPermissions(value = { "work.web.weblist" })
	public void timeRelease() {
		String strKeyIDS = getPara("keyids");
		
		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			// The user is not passed for timed release.
			json = webinfoService.timeRelease(strKeyIDS);
		}
		renderJson(json);
	}
	
	@RequiresPermissions(value = { "work.web.weblist" })
	public void setWithdraw() {
		String strKeyIDS = getPara("keyids");
		User user = getSessionAttr("User");

		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			// Blank keyids are answered with "n" in the same way before the withdraw call.
			json = webinfoService.setWithdraw(strKeyIDS, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void setDraft() {
		String strKeyIDS = getPara("keyids");
		User user = getSessionAttr("User");

		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			// Blank keyids are answered with "n" in the same way before records are returned to
			// draft.
			json = webinfoService.setDraft(strKeyIDS, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void batchRelease() {
		String strKeyIDS = getPara("keyids");
		User user = getSessionAttr("User");

		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			// Blank keyids are answered with "n" in the same way before the batch release.
			json = webinfoService.batchRelease(strKeyIDS, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void batchDelete() {
		String strKeyIDS = getPara("keyids");
		User user = getSessionAttr("User");

		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			// Blank keyids are answered with "n" in the same way before the batch delete.
			json = webinfoService.batchDelete(strKeyIDS, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void batchCopy() {
		JSONObject json = new JSONObject();
		String strKeyIDs = getPara("keyid");
		String strColumnIDs = getPara("columnid");
		User user = getSessionAttr("User");

		// Both lists are required; a blank in either returns "参数错误" without calling the service.
		if (StrKit.isBlank(strKeyIDs) || StrKit.isBlank(strColumnIDs)) {
			json.put("status", "n");
			json.put("message", "参数错误");
		} else {
			// Both lists are comma-split, so keyid "a,b" and columnid "c1,c2" give ["a","b"] and
			// ["c1","c2"], and the service combines them.
			String[] webArray = strKeyIDs.split(",");
			String[] columnArray = strColumnIDs.split(",");
			json = webinfoService.batchCopy(webArray, columnArray, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void batchMove() {
		JSONObject json = new JSONObject();
		String strKeyIDs = getPara("keyid");
		String strColumnID = getPara("columnid");
		User user = getSessionAttr("User");

		// Move takes many record ids but only one target column id, which is not split.
		if (StrKit.isBlank(strKeyIDs) || StrKit.isBlank(strColumnID)) {
			json.put("status", "n");
			json.put("message", "参数错误");
		} else {
			// Only the record ids are split; the single target column goes to the service as one
			// string.
			String[] keyIDArray = strKeyIDs.split(",");
			json = webinfoService.batchMove(keyIDArray, strColumnID, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void batchQuote() {
		JSONObject json = new JSONObject();
		String strKeyIDs = getPara("keyid");
		String strColumnIDs = getPara("columnid");
		User user = getSessionAttr("User");

		// Quote, like copy, splits both the record ids and the column ids.
		if (StrKit.isBlank(strKeyIDs) || StrKit.isBlank(strColumnIDs)) {
			json.put("status", "n");
			json.put("message", "参数错误");
		} else {
			// keyid "a,b" and columnid "c1" give ["a","b"] and ["c1"].
			String[] keyIDArray = strKeyIDs.split(",");
			String[] columnArray = strColumnIDs.split(",");
			json = webinfoService.batchQuote(keyIDArray, columnArray, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void titleMakePic() {
		// Renders the title text as a JPEG of the requested size and returns its URL.
		String strTitle = getPara("Title");
		String strPicWidth = getPara("PicWidth");
		String strPicHeight = getPara("PicHeight");
		// Images are grouped into one folder per day, named in yyyyMMdd form, under /file/image in
		// the web root.
		String strCurDate = DateUtils.getDate("yyyyMMdd");
		String strNewFileName = StrUtil.getUUID() + ".jpg";
		// strPath is the disk location and strRootUrl is the matching URL path, so the two must
		// keep the same folder layout.
		String strPath = PathKit.getWebRootPath() + "/file/image/" + strCurDate + "/";
		String strRootUrl = "/file/image/" + strCurDate + "/";

		File dirFile = new File(strPath);
		if (!dirFile.exists()) {
			// mkdirs also creates any missing parent folders.
			dirFile.mkdirs();
		}
		// Integer.valueOf throws NumberFormatException when PicWidth or PicHeight is missing or
		// not a whole number; on success the text response is the image URL, and on failure it is
		// empty.
		if (ImgUtil.makeImg(strTitle, strPath + strNewFileName, Integer.valueOf(strPicWidth),
				Integer.valueOf(strPicHeight))) {
			renderText(strRootUrl + strNewFileName);
		} else {
			renderText("");
		}
	}

	// 信息排序
	@RequiresPermissions(value = { "work.web.weblist" })
	public void sort() {
		String strKeyID = getPara("KeyID");
		String strReferKeyID = getPara("ReferKeyID");
		String strOptionType = getPara("OptionType");
		// The response is the text "true" or "false".
		boolean isResult = webinfoService.sort(strKeyID, strReferKeyID, strOptionType);
		renderText(isResult + "");
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void tempSave() {
		// The Web and the TempWebContent models are both bound from the same request, and both go
		// to the service with the editor content.
		Web web = getModel(Web.class);
		TempWebContent tempWebContent = getModel(TempWebContent.class);
		String strWebContent = getPara("editorValue");
		User user = getSessionAttr("User");

		JSONObject json = webinfoService.tempAddContent(tempWebContent, web, strWebContent, user);
		renderJson(json);
	}

	@RequiresPermissions(value = { "web.temp.templist" })
	public void tempInfo() {
		// The column tree for temporary contents; only the permission and the template differ from
		// index.
		Site currentSite = getSessionAttr("currentSite");

		String strColumn = columnService.getColumnListBySiteIDToJSON(currentSite.getStr("SiteID"));
		setAttr("columnList", strColumn);
		render("cms/tempinfo.html");
	}

	@RequiresPermissions(value = { "web.temp.templist" })
	public void tempInfoView() {
		// The column from columnid and the session site are passed to tempwebinfo.html.
		String strColumnID = getPara("columnid");
		Site currentSite = getSessionAttr("currentSite");

		Column col = columnService.getColumnEditView(strColumnID);

		setAttr("currentSite", currentSite);
		setAttr("column", col);
		render("cms/tempwebinfo.html");
	}

	@RequiresPermissions(value = { "web.temp.templist" })
	public void getTempByPage() {
		
		String _search = getPara("_search");

		String strWhere = "";
		String strOrderby = "";
		int iPage = 0, iRows = 0;

		String strColumnID = getPara("columnID");
		// 当前站点取自 session
		String strSiteID = ((Site) getSessionAttr("currentSite")).getStr("SiteID");
		// The first two parameters match the two placeholders in the fixed clause below: column id
		// first, then site id.
		List<Object> paras = new ArrayList<Object>(Arrays.asList(strColumnID, strSiteID));

		strWhere += " AND ColumnID =? and SiteID=? ";
 
		String strKeyWord = getPara("KeyWord");
		if (strKeyWord != null && StrKit.notBlank(strKeyWord)) {
			strWhere += " AND Title like ? ";
			paras.add("%" + strKeyWord + "%");
		}

		String strBeginDate = getPara("BeginDate");
		if (strBeginDate != null && StrKit.notBlank(strBeginDate)) {
			// The date range on temporary contents applies to recordtime, with the same strict
			// bounds as the main list.
			strWhere += " AND recordtime>  ? ";
			paras.add(strBeginDate);
		}

		String strEndDate = getPara("EndDate");
		if (strEndDate != null && StrKit.notBlank(strEndDate)) {
			strWhere += " AND recordtime <? ";
			// As in getByPage, the upper bound is EndDate followed by " 24:00:00".
			paras.add(strEndDate + " 24:00:00");
		}

		// Temporary contents are always listed newest recordtime first, with no grid sort and no
		// advanced filter.
		strOrderby = "   order by recordtime desc ";

		iPage = getParaToInt("page", 1);
		iRows = getParaToInt("rows", 10);

		// Uses the shared service instance, which is not rebuilt with the request here.
		String strResult = webinfoService.getTempByPage(strWhere, strOrderby, iPage, iRows, paras.toArray());
		renderJson(strResult);
	}

	@RequiresPermissions(value = { "web.temp.templist" })
	public void doTempInfo() {

		String strKeyID = getPara("keyid");
		// Loads one temporary content by keyid for its edit panel.
		TempWebContent tempWebContent = TempWebContent.dao.getTempWebContentByKeyID(strKeyID);

		setAttr("tempweb", tempWebContent);
		render("cms/tempwebinfo_initpanel.html");
	}

	@RequiresPermissions(value = { "web.temp.templist" })
	public void setTempInfo() {
		// Binds the edited temporary content and passes it to the service with the editor text and
		// the user.
		TempWebContent tempWebContent = getModel(TempWebContent.class);
		String strWebContent = getPara("editorValue");
		User user = getSessionAttr("User");

		JSONObject json = webinfoService.setTempInfo(tempWebContent, strWebContent, user);
		renderJson(json);
	}

	// 选择关联信息
	@RequiresPermissions(value = { "work.web.weblist" })
	public void selectRelatingInfo() {
		// Opens the picker for records to relate to KeyID.
		String strKeyID = getPara("KeyID");

		Site currentSite = getSessionAttr("currentSite");
		setAttr("currentSite", currentSite);
		setAttr("KeyID", strKeyID);

		render("cms/selectrelating.html");
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void getRelatingInfo() {
		String strKeyID = getPara("KeyID");
		String strWhere = "";
		String strOrderby = "";
		int iPage = 0, iRows = 0;

		// 只列当前站点的文章
		Site currentSite = getSessionAttr("currentSite");
		// The record itself is excluded, and only finished records of the current site are
		// offered; the first two parameters match the first two placeholders.
		List<Object> paras = new ArrayList<Object>(Arrays.asList(strKeyID, currentSite.getStr("SiteID")));
		strWhere = " AND TState ='finished' and KeyID != ? AND SiteID =? ";

		String strColumnID = getPara("columnID");
		// The literal 请选择 (please select) is treated as no column filter.
		if (strColumnID != null && StrKit.notBlank(strColumnID) && !strColumnID.equals("请选择")) {
			strWhere += " AND ColumnID =? ";
			paras.add(strColumnID);
		}

		String strKeyWord = getPara("KeyWord");
		if (strKeyWord != null && StrKit.notBlank(strKeyWord)) {
			strWhere += " AND Title like ? ";
			paras.add("%" + strKeyWord + "%");
		}

		String strBeginDate = getPara("BeginDate");
		if (strBeginDate != null && StrKit.notBlank(strBeginDate)) {
			strWhere += " AND ReleaseTime>  ? ";
			paras.add(strBeginDate);
		}

		String strEndDate = getPara("EndDate");
		if (strEndDate != null && StrKit.notBlank(strEndDate)) {
			strWhere += " AND ReleaseTime <? ";
			paras.add(strEndDate + " 24:00:00");
		}

		// Candidates are ordered by SortID only.
		strOrderby = " order by   SortID asc ";

		iPage = getParaToInt("page", 1);
		iRows = getParaToInt("rows", 10);

		// 设置页面信息所需要的变量
		setAttr("urlPrefix", MyUtil.getCTX() + "/" + currentSite.getStr("siteid"));

		// Rebuilt with the current request before paging, as in getByPage.
		webinfoService = new WebInfoService(getRequest());
		String strResult = webinfoService.getByPage(strWhere, strOrderby, iPage, iRows, paras.toArray());
		renderJson(strResult);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void getRelating() {
		// Links the records in keyids to KeyID; blank keyids are rejected before the service call.
		String strKeyID = getPara("KeyID");
		String strKeyIDS = getPara("keyids");
		User user = getSessionAttr("User");

		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			json = webinfoService.getRelating(strKeyID, strKeyIDS, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void showRelatingInfo() {
		// Opens the page listing the records currently related to KeyID.
		String strKeyID = getPara("KeyID");
		String strRelatingInfoID = getPara("RelatingInfoID");

		Site currentSite = getSessionAttr("currentSite");
		setAttr("currentSite", currentSite);
		setAttr("KeyID", strKeyID);
		setAttr("RelatingInfoID", strRelatingInfoID);

		render("cms/showrelating.html");
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void showRelatingInfoData() {
		// RelatingInfoID is a comma-separated list of related record keys.
		String strKeyID = getPara("KeyID");
		String strRelatingInfoID = getPara("RelatingInfoID");

		setAttr("KeyID", strKeyID);

		String strWhere = "";
		String strOrderby = "";
		int iPage = 0, iRows = 0;

		// Only finished records are listed, and there is no site or column condition.
		strWhere = " AND TState ='finished' ";
		List<Object> paras = new ArrayList<Object>();

		// Splitting with limit -1 keeps trailing empty strings, so "a,b," binds three values: "a",
		// "b" and "".
		if (strRelatingInfoID != null && StrKit.notBlank(strRelatingInfoID)) {
			// 每个相关文章主键对应一个查询参数
			paras.addAll(Arrays.asList(strRelatingInfoID.split(",", -1)));
			// One placeholder per key: the first is "?", and each further key adds " or KeyID=?".
			StringBuilder strNewRelatingInfoID = new StringBuilder("?");
			for (int i = 1; i < paras.size(); i++) {
				strNewRelatingInfoID.append(" or KeyID=?");
			}
			// For "a,b" the clause is " AND ( KeyID= ? or KeyID=?) ", bound to a and b; when
			// RelatingInfoID is blank, only the finished condition remains.
			strWhere += " AND ( KeyID= " + strNewRelatingInfoID + ") ";

		}
		// Related records are listed newest release first.
		strOrderby = " order by   ReleaseTime desc ";

		iPage = getParaToInt("page", 1);
		iRows = getParaToInt("rows", 10);

		// 设置页面信息所需要的变量
		Site currentSite = getSessionAttr("currentSite");
		// The site is read only to build the urlPrefix.
		setAttr("urlPrefix", MyUtil.getCTX() + "/" + currentSite.getStr("siteid"));

		webinfoService = new WebInfoService(getRequest());
		String strResult = webinfoService.getByPage(strWhere, strOrderby, iPage, iRows, paras.toArray());
		renderJson(strResult);
	}

	@RequiresPermissions(value = { "work.web.weblist" })
	public void deleteRelating() {
		String strKeyID = getPara("KeyID");
		String strKeyIDS = getPara("keyids");
		String strRelatingInfoID = getPara("RelatingInfoID");

		User user = getSessionAttr("User");

		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			// RelatingInfoID is passed along with the keys to remove, so the service can work with
			// the current list.
			json = webinfoService.deleteRelating(strKeyID, strKeyIDS, strRelatingInfoID, user);
		}
		renderJson(json);
	}

	// 已结束信息
	@RequiresPermissions(value = { "web.endweb.endweblist" })
	public void endInfo() {
		// Column tree for ended records; only the permission and the template differ from index.
		Site currentSite = getSessionAttr("currentSite");

		String strColumn = columnService.getColumnListBySiteIDToJSON(currentSite.getStr("SiteID"));
		setAttr("columnList", strColumn);
		render("cms/endinfo.html");
	}

	@RequiresPermissions(value = { "web.endweb.endweblist" })
	public void endInfoView() {
		// The column from columnid and the session site are passed to endwebinfo.html.
		String strColumnID = getPara("columnid");
		Site currentSite = getSessionAttr("currentSite");
		Column col = columnService.getColumnEditView(strColumnID);

		setAttr("currentSite", currentSite);
		setAttr("column", col);
		render("cms/endwebinfo.html");
	}

	@RequiresPermissions(value = { "web.endweb.endweblist" })
	public void getEndByPage() {
		String _search = getPara("_search");
		String strWhere = "";
		String strOrderby = "";
		int iPage = 0, iRows = 0;

		String strColumnID = getPara("columnID");
		// Filters by column and end state only, without a site condition; the column id is the
		// only initial parameter.
		List<Object> paras = new ArrayList<Object>(Arrays.asList(strColumnID));
		strWhere += " AND ColumnID =?   AND TState ='end' ";

		String strKeyWord = getPara("KeyWord");
		if (strKeyWord != null && StrKit.notBlank(strKeyWord)) {
			strWhere += " AND Title like ? ";
			paras.add("%" + strKeyWord + "%");
		}

		String strBeginDate = getPara("BeginDate");
		if (strBeginDate != null && StrKit.notBlank(strBeginDate)) {
			// For ended records, the date range applies to EndTime rather than ReleaseTime.
			strWhere += " AND EndTime>  ? ";
			paras.add(strBeginDate);
		}

		String strEndDate = getPara("EndDate");
		if (strEndDate != null && StrKit.notBlank(strEndDate)) {
			strWhere += " AND EndTime <? ";
			paras.add(strEndDate + " 24:00:00");
		}

		// Advanced filters are appended after the fixed conditions, as in getByPage.
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere += JQGridUtil.json2sql(getPara("filters"));
		}
		strOrderby = " order by TopID asc, SortID asc ";

		iPage = getParaToInt("page", 1);
		iRows = getParaToInt("rows", 10);

		// The request-bound service here is a local instance, so the field is left unchanged.
		String strResult = new WebInfoService(getRequest()).getByPage(strWhere, strOrderby, iPage, iRows, paras.toArray());
		renderJson(strResult);
	}

	// 已删除信息
	@RequiresPermissions(value = { "web.dustbin.dustbinlist" })
	public void dustbinInfo() {
		// Column tree for deleted records; only the permission and the template differ from index.
		Site currentSite = getSessionAttr("currentSite");

		String strColumn = columnService.getColumnListBySiteIDToJSON(currentSite.getStr("SiteID"));
		setAttr("columnList", strColumn);
		render("cms/dustbininfo.html");
	}

	@RequiresPermissions(value = { "web.dustbin.dustbinlist" })
	public void dustbinInfoView() {
		// The column from columnid and the session site are passed to dustbinwebinfo.html.
		String strColumnID = getPara("columnid");
		Site currentSite = getSessionAttr("currentSite");
		Column col = columnService.getColumnEditView(strColumnID);

		setAttr("currentSite", currentSite);
		setAttr("column", col);
		render("cms/dustbinwebinfo.html");
	}

	@RequiresPermissions(value = { "web.dustbin.dustbinlist" })
	public void finalDelete() {
		String strKeyIDS = getPara("keyids");
		User user = getSessionAttr("User");

		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			// Permanent deletion of dustbin records, behind the dustbin permission rather than the
			// list permission.
			json = webinfoService.finalDelete(strKeyIDS, user);
		}
		renderJson(json);
	}

	@RequiresPermissions(value = { "web.dustbin.dustbinlist" })
	public void getDustbinByPage() {
		String _search = getPara("_search");
		String strWhere = "";
		String strOrderby = "";
		int iPage = 0, iRows = 0;

		String strColumnID = getPara("columnID");
		// Same query shape as getEndByPage, but for the dustbin state.
		List<Object> paras = new ArrayList<Object>(Arrays.asList(strColumnID));
		strWhere += " AND ColumnID =?   AND TState ='dustbin' ";

		String strKeyWord = getPara("KeyWord");
		if (strKeyWord != null && StrKit.notBlank(strKeyWord)) {
			strWhere += " AND Title like ? ";
			paras.add("%" + strKeyWord + "%");
		}

		String strBeginDate = getPara("BeginDate");
		if (strBeginDate != null && StrKit.notBlank(strBeginDate)) {
			strWhere += " AND EndTime>  ? ";
			paras.add(strBeginDate);
		}

		String strEndDate = getPara("EndDate");
		if (strEndDate != null && StrKit.notBlank(strEndDate)) {
			strWhere += " AND EndTime <? ";
			paras.add(strEndDate + " 24:00:00");
		}

		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere += JQGridUtil.json2sql(getPara("filters"));
		}
		strOrderby = " order by TopID asc, SortID asc ";

		iPage = getParaToInt("page", 1);
		iRows = getParaToInt("rows", 10);

		// A local request-bound service, as in getEndByPage.
		String strResult = new WebInfoService(getRequest()).getByPage(strWhere, strOrderby, iPage, iRows, paras.toArray());
		renderJson(strResult);
	}

	/**
	 * Returns the site's column tree as HTML option elements, with columnID as the value and
	 * columnName as the label.
	 */
	public void getColumnOptionsBySite() {
		Site currentSite = getSessionAttr("currentSite");
		String strSiteID = currentSite.getStr("SiteID");
		// Stays null when the site id is blank, and null is what gets rendered then.
		String columnNames = null;

		if (StrKit.notBlank(strSiteID)) {
			ColumnService columnService = new ColumnService();
			List<Column> list = columnService.getColumnListBySiteID(strSiteID);
			columnNames = MyUtil.getHtmlTreeOption(list, "columnID", "columnName");
		}
		renderText(columnNames);
	}
	
	//将多条记录合成1条
	@RequiresPermissions(value = { "work.web.weblist" })
	public void compound(){
		// keyIDs is required, because split is called on it directly.
		String keyIDs = getPara("keyIDs");
		// 每个主键对应一个查询参数占位符
		String[] keyIDArray = keyIDs.split(",", -1);
		// One placeholder per key, so "a,b,c" becomes in(?,?,?).
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < keyIDArray.length; i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		// The cast hands the ids over as the varargs array itself rather than as a single Object
		// element.
		List<Web> webs = Web.dao.find("select * from t_web where keyid in(" + placeholders + ")", (Object[]) keyIDArray);
		setAttr("webs",webs);
		
		render("cms/compound.html");
	}
	
	@RequiresPermissions(value = { "work.web.weblist" })
	public void compoundSave(){
		// The response is "ok", or the exception's message if any step throws.
		String msg = "ok";
		try {
			// 目标信息唯一编码
			String targetKeyID = MyUtil.getUUID();
			User user = getSessionAttr("User");
			// The three arrays are read by the same index, so targetTitle and sortID need at least
			// as many entries as sourceKeyID.
			String[] sourceKeyIDs = getParaValues("sourceKeyID");
			String[] targetTitles = getParaValues("targetTitle");
			String[] sortIDs = getParaValues("sortID");

			// In the loop, the titles are joined in submission order with no separator (titles "A"
			// and "B" make "AB"), each source record is set to state compound, and one
			// t_webcompound row is written per source.
			int count = sourceKeyIDs.length;
			WebInfoService webInfoService = new WebInfoService();
			String title = "";

			// 保存对应关系
			for (int i = 0; i < count; i++) {
				// 拼接标题
				title += targetTitles[i];

				// 更新原信息的状态为已处理
				Web.dao.findById(sourceKeyIDs[i])
				.set("tstate", "compound")
				.update();
				
				// 保存对应关系
				Db.update("insert into t_webcompound(keyid,targetkeyid,targettitle,sourcekeyid,sortid,recordtime)values(?,?,?,?,?,?)",
					MyUtil.getUUID(), targetKeyID, targetTitles[i], sourceKeyIDs[i], sortIDs[i], MyUtil.getDateTime());
			}

			// Column, column name and site of the merged record are copied from the first source
			// record.
			Web sourceWeb = Web.dao.findById(sourceKeyIDs[0]);
			Web web = new Web();
			// 基本信息
			web.set("keyid", targetKeyID)
			.set("infotype", "合成")
			.set("title", title)
			.set("listtitle", title)
			.set("columnid", sourceWeb.getStr("columnid"))
			.set("columnname", sourceWeb.getStr("columnname"))
			.set("siteid", sourceWeb.getStr("siteid"))
			.set("tstate", "finished") // 默认为发布状态
			;
			
			// The merged record is added with empty content and the true flag, and its result is
			// not checked, so msg stays "ok" unless an exception is thrown.
			webInfoService.add(web, "", user, true);
	   
		} catch (Exception e) {
			// Any failure in the loop or in the add ends up here, and its message is returned as
			// the response text.
			msg = e.getMessage();
		}

		renderText(msg);
	}

}
