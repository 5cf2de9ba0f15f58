/*
 * Serves a JSON API under "/cgi" for pages hosted elsewhere: each action reads request parameters,
 * queries the column, article and message services, copies selected fields into fresh maps, and
 * returns them with fastjson as a text body. Most read actions share a {state, data} envelope,
 * where data holds either the payload or a Chinese error message when a required ID is blank; the
 * two message-saving actions return {flag, message} instead. Picture URLs are prefixed with
 * staticServerUrl from myconfig.properties by getAbsUrl, and getInfoContent resolves relative
 * links inside article HTML against that same base. publishLink imports a JSON array of feed items
 * as link articles and skips duplicates by storing a SHA-1 of title, date and link in ext1. Every
 * action except index sets Access-Control-Allow-Origin to "*" so that browser pages on other
 * origins can call it.
 */
package com.soltevan.cms.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.cms.service.WebContentService;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Column;
import com.soltevan.model.LeaveMessage;
import com.soltevan.platform.model.User;
import com.soltevan.service.ColumnService;
import com.soltevan.service.LeaveMessageService;
import com.jfinal.core.Controller;
import com.jfinal.kit.HashKit;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Binds this controller to "/cgi", so each public method is reachable as /cgi/<methodName>, for
 * example /cgi/getColumns.
 */
@ControllerBind(controllerKey = "/cgi", viewPath = "/WEB-INF/view/cgi")
public class CGIController extends Controller {
    /**
     * One ColumnService per controller instance, used by the column-based actions; the other
     * services are created inside each action that needs them.
     */
    ColumnService columnService = new ColumnService();

    public void index() {
        // The bare /cgi path returns no data and only sends the caller to the static API
        // documentation page.
        redirect("/cgidoc/index.htm");
    }

    /**
     * Blank input (null, empty or whitespace) is returned unchanged, so a missing picture stays
     * missing instead of becoming the bare base URL. Otherwise the result is a plain concatenation
     * with no slash handling: base "BASE/" plus "upload/a.jpg" gives "BASE/upload/a.jpg". The
     * property file is looked up through PropKit on every call.
     */
    private String getAbsUrl(String url) {
        if (StrKit.notBlank(url)) {
            url = PropKit.use("myconfig.properties").get("staticServerUrl") + url;
        }
        return url;
    }

    //获取栏目
    public void getColumns() {
        // The CORS header has to be set on the response before the body is rendered.
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String siteID = this.getPara("siteID", "");
        // When parentID is omitted it defaults to "0", and that value is passed as-is to
        // getChildColumn as the parent key.
        String parentID = this.getPara("parentID", "0");
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(siteID)) {
            // Only the direct children of parentID are listed here; getAllColumns calls
            // getAllChildColumn instead.
            List<Column> columns = columnService.getChildColumn(parentID, siteID);
            List list = new ArrayList();
            for (int i = 0; i < columns.size(); i++) {
                Map lite = new HashMap();
                lite.put("columnid", columns.get(i).getStr("columnid"));
                // The public "columnname" comes from the columndisplayname field, not from a
                // column-name field.
                lite.put("columnname", columns.get(i).getStr("columndisplayname"));
                lite.put("columnurl", columns.get(i).getStr("columnurl"));
                list.add(lite);
            }
            map.put("state", true);
            map.put("data", list);
        } else {
            map.put("state", false);
            // In the error case data is a string and not a list, so clients must check state
            // before they iterate data.
            map.put("data", "站点编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }


    //获取所有子栏目
    public void getAllColumns() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String siteID = this.getPara("siteID", "");
        String parentID = this.getPara("parentID", "0");
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(siteID)) {
            // Each entry also carries parentid, so a client can rebuild the tree from the flat
            // list this call returns.
            List<Column> columns = columnService.getAllChildColumn(parentID, siteID);
            List list = new ArrayList();
            for (int i = 0; i < columns.size(); i++) {
                Map lite = new HashMap();
                lite.put("columnid", columns.get(i).getStr("columnid"));
                lite.put("parentid", columns.get(i).getStr("parentid"));
                lite.put("columnname", columns.get(i).getStr("columndisplayname"));
                lite.put("columnurl", columns.get(i).getStr("columnurl"));
                list.add(lite);
            }
            map.put("state", true);
            map.put("data", list);
        } else {
            map.put("state", false);
            map.put("data", "站点编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }

    //获取栏目信息
    public void getColumn() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String siteID = this.getPara("siteID", "");
        String columnID = this.getPara("columnID", "");
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(siteID) && StrKit.notBlank(columnID)) {
            // The service's result is read directly, with no separate not-found branch here.
            Column column = columnService.getColumnByID(columnID, siteID);
            Map lite = new HashMap();
            lite.put("columnid", column.getStr("columnid"));
            lite.put("columnname", column.getStr("columndisplayname"));
            lite.put("columnurl", column.getStr("columnurl"));
            map.put("state", true);
            map.put("data", lite);
        } else {
            map.put("state", false);
            map.put("data", "站点或栏目编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));

    }

    //获取栏目下内容信息，仅取第一个
    public void getColumnContent() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String siteID = this.getPara("siteID", "");
        String columnID = this.getPara("columnID", "");
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(siteID) && StrKit.notBlank(columnID)) {
            WebContentService webContentService = new WebContentService();
            // Only the first article of the column is returned, as one object rather than a list.
            WebContent webContent = webContentService.getFirstContent(siteID, columnID);
            Map<String, String> lite = new HashMap<>();
            lite.put("keyid", webContent.getStr("keyid"));
            lite.put("title", webContent.getStr("title"));
            lite.put("titlepicurl", getAbsUrl(webContent.getStr("titlepicurl")));
            // The body is passed through unchanged here, whereas getInfoContent rewrites the links
            // inside it to absolute URLs.
            lite.put("webcontent", webContent.getStr("webcontent"));
            lite.put("releasename", webContent.getStr("releasename"));
            lite.put("releasetime", webContent.getStr("releasetime"));
            lite.put("InfoSource", webContent.getStr("InfoSource"));
            lite.put("author", webContent.getStr("author"));
            map.put("state", true);
            map.put("data", lite);
        } else {
            map.put("state", false);
            map.put("data", "站点或栏目编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }

    //获取栏目下信息
    public void getInfos() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String siteID = this.getPara("siteID", "");
        String columnID = this.getPara("columnID", "");
        // Paging defaults to page 1 with 10 rows; non-numeric values are left to JFinal's
        // getParaToInt.
        int iPage = this.getParaToInt("page", 1);//当前页
        int iPageSize = this.getParaToInt("pageSize", 10);//每页条数
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(siteID) && StrKit.notBlank(columnID)) {
            WebInfoService webInfoService = new WebInfoService();
            // The service takes its arguments in the order (columnID, pageSize, page, siteID), so
            // the page size comes before the page number.
            Page<Web> page = webInfoService.getArticleListByColumn(columnID, iPageSize, iPage, siteID);
            // Only the rows of the requested page are sent back; the Page totals are not copied
            // into the response.
            List<Web> infos = page.getList();
            List list = new ArrayList();
            for (int i = 0; i < infos.size(); i++) {
                Map lite = new HashMap();
                Web web = infos.get(i);
                lite.put("keyid", web.getStr("keyid"));
                // getInt is used so that infoserial is written as a JSON number, while the other
                // fields are strings.
                lite.put("infoserial", web.getInt("infoserial"));
                lite.put("title", web.getStr("title"));
                lite.put("titlepicurl", getAbsUrl(web.getStr("titlepicurl")));
                lite.put("infourl", web.getStr("infourl"));
                lite.put("releasename", web.getStr("releasename"));
                lite.put("releasetime", web.getStr("releasetime"));
                lite.put("InfoSource", web.getStr("InfoSource"));
                lite.put("author", web.getStr("author"));
                list.add(lite);
            }
            map.put("state", true);
            map.put("data", list);
        } else {
            map.put("state", false);
            map.put("data", "站点或栏目编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }

    //获取栏目下推荐置顶信息
    public void getTopInfos() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String siteID = this.getPara("siteID", "");
        String columnID = this.getPara("columnID", "");
        int iPage = this.getParaToInt("page", 1);//当前页
        int iPageSize = this.getParaToInt("pageSize", 10);//每页条数
        // titleSize defaults to 100 and is passed to the service, which applies it to the titles
        // it returns.
        int iTitleSize = this.getParaToInt("titleSize", 100);//标题长度
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(siteID) && StrKit.notBlank(columnID)) {
            WebInfoService webInfoService = new WebInfoService();
            // The argument order is (columnID, pageSize, page, titleSize, siteID).
            Page<Web> page = webInfoService.getTopArticleListByColumn(columnID, iPageSize, iPage, iTitleSize, siteID);
            List<Web> infos = page.getList();
            List list = new ArrayList();
            for (int i = 0; i < infos.size(); i++) {
                Map lite = new HashMap();
                Web web = infos.get(i);
                lite.put("keyid", web.getStr("keyid"));
                lite.put("infoserial", web.getInt("infoserial"));
                lite.put("title", web.getStr("title"));
                lite.put("titlepicurl", getAbsUrl(web.getStr("titlepicurl")));
                lite.put("infourl", web.getStr("infourl"));
                lite.put("releasename", web.getStr("releasename"));
                lite.put("releasetime", web.getStr("releasetime"));
                lite.put("InfoSource", web.getStr("InfoSource"));
                lite.put("author", web.getStr("author"));
                list.add(lite);
            }
            map.put("state", true);
            map.put("data", list);
        } else {
            map.put("state", false);
            map.put("data", "站点或栏目编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }

    //获取信息内容
    public void getInfoContent() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String webKeyID = this.getPara("webKeyID", "");
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(webKeyID)) {
            WebContentService webContentService = new WebContentService();
            WebContent webContent = webContentService.getContent(webKeyID);
            Map lite = new HashMap();
            lite.put("keyid", webContent.getStr("keyid"));
            lite.put("title", webContent.getStr("title"));
            lite.put("titlepicurl", getAbsUrl(webContent.getStr("titlepicurl")));
            String content = webContent.getStr("webcontent");
            //处理content中链接
            String serverUrl =PropKit.use("myconfig.properties").get("staticServerUrl");
            // The base URI given to Jsoup makes absUrl resolve relative paths against
            // staticServerUrl: with base "BASE/" and href "files/x.pdf" the result is
            // "BASE/files/x.pdf", while absolute hrefs stay unchanged. When an attribute is absent
            // or cannot be resolved, absUrl returns "" and the attribute is set to empty.
            Document doc = Jsoup.parse(content, serverUrl);
            Elements links = doc.select("a");
            for (Element link : links) {
                link.attr("href", link.absUrl("href"));
            }
            Elements imgs = doc.select("img");
            for (Element link : imgs) {
                // Image sources are rewritten the same way as anchor hrefs.
                link.attr("src", link.absUrl("src"));
            }
            Elements videos = doc.select("video");
            for (Element link : videos) {
                // Only the src attribute of the video element itself is rewritten; nested source
                // elements are not selected.
                link.attr("src", link.absUrl("src"));
            }
            // Jsoup wraps the fragment in html, head and body elements, so only the inner HTML of
            // the body is taken to keep the stored fragment's shape.
            content = doc.body().html();
            lite.put("webcontent", content);
            lite.put("releasename", webContent.getStr("releasename"));
            lite.put("releasetime", webContent.getStr("releasetime"));
            lite.put("InfoSource", webContent.getStr("InfoSource"));
            lite.put("author", webContent.getStr("author"));
            map.put("state", true);
            map.put("data", lite);
        } else {
            map.put("state", false);
            map.put("data", "信息主键编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }

    //保存留言板内容
    public void saveLeavemessage() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        // Allow-Headers lets a cross-origin form post that sends Content-Type or X-Requested-With
        // pass the browser's preflight check.
        this.getResponse().setHeader("Access-Control-Allow-Headers", "Origin, X-Requested-With, Content-Type, Accept");
        String strReturnValue = "";
        LeaveMessageService doService = new LeaveMessageService();
        JSONObject objReturnValue = new JSONObject();
        LeaveMessage doModel = new LeaveMessage();
        // Each field is read from a plain request parameter and defaults to "", so a missing field
        // is saved as an empty string rather than null.
        doModel.set("tname", this.getPara("tname", ""));
        doModel.set("linkphone", this.getPara("linkphone", ""));
        doModel.set("linkemail", this.getPara("linkemail", ""));
        doModel.set("corporatename", this.getPara("corporatename", ""));
        doModel.set("title", this.getPara("title", ""));
        doModel.set("content", this.getPara("content", ""));
        // The flag in the response follows the boolean returned by saveData; no field is validated
        // here first.
        if (doService.saveData(doModel)) {
            objReturnValue.put("flag", true);
            objReturnValue.put("message", "留言提交成功！");
            strReturnValue = objReturnValue.toJSONString();
        } else {
            objReturnValue.put("flag", false);
            objReturnValue.put("message", "留言提交失败！");
            strReturnValue = objReturnValue.toJSONString();
        }
        // This action uses the flag/message envelope, not state/data like the read actions.
        this.renderText(strReturnValue);
    }

    //组织领导
    public void getLeader() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String siteID = this.getPara("siteID", "");
        String columnID = this.getPara("columnID", "");
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(siteID) && StrKit.notBlank(columnID)) {
            // Each direct child of columnID produces at most one leader entry, built from the
            // first article in that child column.
            List<Column> columns = columnService.getChildColumn(columnID, siteID);
            List list = new ArrayList();
            for (int i = 0; i < columns.size(); i++) {
                Map lite = new HashMap();
                Column column = columns.get(i);
                // A new WebInfoService is created on each pass of the loop.
                WebInfoService webInfoService = new WebInfoService();
                // The two-argument overload is used, so no page or page size is passed from the
                // request.
                Page<Web> page = webInfoService.getArticleListByColumn(column.getStr("columnid"), siteID);
                List<Web> infos = page.getList();
                // Child columns with no articles are skipped, so the list can be shorter than the
                // number of children.
                if (infos == null || infos.isEmpty()) {
                    continue;
                }
                // The leader's name, position and description are mapped from the article's Title,
                // Subhead and InfoSummary fields.
                lite.put("name", infos.get(0).getStr("Title"));
                lite.put("position", infos.get(0).getStr("Subhead"));
                lite.put("briefDes", infos.get(0).getStr("InfoSummary"));
                lite.put("imgUrl", getAbsUrl(infos.get(0).getStr("titlepicurl")));
                // keyId holds the article's columnid, not its keyid.
                lite.put("keyId", infos.get(0).getStr("columnid"));
                list.add(lite);
            }
            map.put("state", true);
            map.put("data", list);
        } else {
            map.put("state", false);
            map.put("data", "站点编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }

    //获取子栏目部门职责信息
    public void getDepartmentsInfo() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String siteID = this.getPara("siteID", "");
        String columnID = this.getPara("columnID", "");
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(siteID) && StrKit.notBlank(columnID)) {
            List<Column> columns = columnService.getChildColumn(columnID, siteID);
            List list = new ArrayList();
            for (int i = 0; i < columns.size(); i++) {
                Map lite = new HashMap();
                Column column = columns.get(i);
                WebInfoService webInfoService = new WebInfoService();
                Page<Web> page = webInfoService.getArticleListByColumn(column.getStr("columnid"), siteID);
                List<Web> infos = page.getList();
                if (infos == null || infos.isEmpty()) {
                    continue;
                }
                // The department name comes from the child column, while the duty, leader and org
                // fields come from that column's first article.
                lite.put("name", column.getStr("columnName"));
                lite.put("function", infos.get(0).getStr("InfoSummary"));
                lite.put("leader", infos.get(0).getStr("Title"));
                // The org value is read from the article's BGTitle field.
                lite.put("org", infos.get(0).getStr("BGTitle"));
                list.add(lite);
            }
            map.put("state", true);
            map.put("data", list);
        } else {
            map.put("state", false);
            map.put("data", "站点编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }

    //获取栏目机构设置信息
    public void getNutisInfo() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String siteID = this.getPara("siteID", "");
        String columnID = this.getPara("columnID", "");
        Map<String, Object> map = new HashMap<>();
        if (StrKit.notBlank(siteID) && StrKit.notBlank(columnID)) {
            List list = new ArrayList();
            Map lite = new HashMap();
            WebInfoService webInfoService = new WebInfoService();
            // Unlike getDepartmentsInfo, this reads articles of columnID itself rather than its
            // children, so data holds at most one entry.
            Page<Web> page = webInfoService.getArticleListByColumn(columnID, siteID);
            List<Web> infos = page.getList();
            if (infos != null && !infos.isEmpty()) {
                // Here columnName is read from the article row, not from a Column record.
                lite.put("name", infos.get(0).getStr("columnName"));
                lite.put("function", infos.get(0).getStr("InfoSummary"));
                lite.put("leader", infos.get(0).getStr("Title"));
                lite.put("org", infos.get(0).getStr("BGTitle"));
                // When the column has no articles, state is still true and data is an empty list.
                list.add(lite);
            }
            map.put("state", true);
            map.put("data", list);
        } else {
            map.put("state", false);
            map.put("data", "站点编号不能为空");
        }
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }

    //保存留言板内容（模型绑定）
    public void saveLeaveModel() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String strReturnValue = "";
        LeaveMessageService doService = new LeaveMessageService();
        JSONObject objReturnValue = new JSONObject();
        // JFinal's getModel fills the record from parameters prefixed with the model's name, by
        // default "leaveMessage.", for example leaveMessage.title, and not from the bare names
        // that saveLeavemessage reads.
        LeaveMessage doModel = getModel(LeaveMessage.class);
        if (doService.saveData(doModel)) {
            objReturnValue.put("flag", true);
            objReturnValue.put("message", "留言提交成功！");
            strReturnValue = objReturnValue.toJSONString();
        } else {
            objReturnValue.put("flag", false);
            objReturnValue.put("message", "留言提交失败！");
            strReturnValue = objReturnValue.toJSONString();
        }
        this.renderText(strReturnValue);
    }
    
    // 推送的链接以登录用户发布，须有信息维护的权限
    @RequiresPermissions(value = { "work.web.weblist" })
    public void publishLink() {
        // The permission annotation requires a logged-in user holding work.web.weblist before this
        // body runs.
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String json = this.getPara("json");
        // The json parameter must be a JSON array of objects; the keys read below are title,
        // pubDate, link, description and author.
        List<HashMap> list = JSONObject.parseArray(json, HashMap.class);
        // The list is reversed, so the last element in the input is inserted first.
        Collections.reverse(list);
        WebInfoService webInfoService = new WebInfoService();
        // The session user is passed to the service as the publisher of every imported article.
        User user = getSessionAttr("User");
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> map = list.get(i);
            // The three values are joined with no separator before hashing, for example title "A",
            // pubDate "D" and link "L" hash "ADL"; a missing key joins in as the text "null".
            String hash = HashKit.sha1(map.get("title")+map.get("pubDate")+map.get("link"));
            // A row whose ext1 already holds this hash means the item was imported before, so
            // posting the same feed again adds no duplicates.
            Web web = Web.dao.findFirst("select * from t_web where ext1=?", hash);
            if (web == null) {
                web = new Web();
                // pubDate is taken as a date only, and " 00:00:00" is appended to form
                // releasetime; urlpriority "linkurl" together with TitleFileURL marks the article
                // as an external link, and site, column and state are fixed values.
                web.set("keyid", MyUtil.getUUID())
                        .set("title", map.get("title"))
                        .set("releasetime", map.get("pubDate")+" 00:00:00")
                        .set("urlpriority", "linkurl")
                        .set("TitleFileURL", map.get("link"))
                        .set("infosummary", map.get("description"))
                        .set("author", map.get("author"))
                        .set("siteid", "gszz")
                        .set("columnid", "tz")
                        .set("TState", "finished")
                        .set("ext1", hash);
                // Each new article is saved through the service together with the session user.
                webInfoService.add(web, "", user, true);
            }
        }
        // The response is always empty, however many items were inserted or skipped.
        renderNull();
    }

    /**
     * Reads the four keys from apk.properties on each call, and returns android and ios objects at
     * the top level, with no state envelope.
     */
    public void getVersion() {
        this.getResponse().setHeader("Access-Control-Allow-Origin", "*");
        String androidVersion = PropKit.use("apk.properties").get("androidVersion");
        String androidUrl = PropKit.use("apk.properties").get("androidUrl");
        String iosVersion = PropKit.use("apk.properties").get("iosVersion");
        String iosUrl = PropKit.use("apk.properties").get("iosUrl");
        Map<String, Object> map = new HashMap<>();
        Map android = new HashMap();
        android.put("version", androidVersion);
        android.put("platform", "android");
        android.put("url", androidUrl);
        Map ios = new HashMap();
        ios.put("version", iosVersion);
        ios.put("platform", "ios");
        ios.put("url", iosUrl);
        map.put("android", android);
        map.put("ios", ios);
        // Versions and URLs are returned exactly as they are stored in the property file; no
        // comparison is done on the server.
        this.renderText(JSON.toJSONString(map, SerializerFeature.WriteNullStringAsEmpty));
    }
}
