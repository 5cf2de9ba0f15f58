/*
 * Manages CMS articles, each stored as a t_web row plus a t_webcontent body row. It creates,
 * edits, publishes, deletes, copies, moves, quotes and reorders them, and builds list pages,
 * pagers, carousel HTML and XML export/import. Write paths set fields on the Web record, save or
 * update both rows, publish a WebInfoReleaseEvent through the Spring context and record an
 * operation log, then return a JSONObject whose status is "y" or "n" plus a message. Read paths
 * page through t_web and add derived fields such as infoURL, ReleaseDate, RichTitle and listTitle
 * for templates. An MD5 hashKey over title, body and release time is stored on writes and
 * rechecked in getByPage. The optional request drives URL building, session lookups,
 * read-permission filters and draft preview.
 */
package com.soltevan.cms.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.core.Constants;
import com.soltevan.cms.model.TempWebContent;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.cms.readperm.ReadpermService;
import com.soltevan.cms.store.BlobFile;
import com.soltevan.cms.store.WebFile;
import com.soltevan.cms.util.EditorUtil;
import com.soltevan.core.MyUtil;
import com.soltevan.event.WebInfoReleaseEvent;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.model.Log;
import com.soltevan.platform.model.Org;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.DateUtils;
import com.soltevan.platform.util.FileUtil;
import com.soltevan.platform.util.SpringContextUtil;
import com.soltevan.platform.util.StrUtil;
import com.soltevan.service.URLService;
import com.jfinal.i18n.I18n;
import com.jfinal.i18n.Res;
import com.jfinal.kit.HashKit;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"rawtypes","unchecked"})
public class WebInfoService {

	Logger logger = LoggerFactory.getLogger(WebInfoService.class);
	// Context path taken once, when the instance is built.
	String CTX = MyUtil.getCTX();
	// The no-arg constructor keeps this request-less URLService; the request constructor replaces
	// it with one built from the request.
	URLService url = new URLService();
	// Null when built with the no-arg constructor; getArticleListByColumn checks for that, but
	// getByPage reads the session from it directly, so getByPage needs the request constructor.
	HttpServletRequest req;

	public WebInfoService() {

	}

	// Binds the service to one HTTP request so URLs, the session's current site and the request
	// attributes read later all come from that request.
	public WebInfoService(HttpServletRequest req) {
		this.req = req;
		this.url = new URLService(req);
	}

	/**
	 * 获取hash摘要
	 * 
	 * @param web
	 * @param content
	 * @return
	 */
	private String generateHashKey(Web web, String content) {
		// A missing body still yields a digest, computed as if the body were empty.
		if (content == null) {
			content = "";
		}
		// The digest input is title, then body, then releaseTime, joined with no separator.
		// Changing any of the three, or their order, makes every stored hashKey stop matching,
		// which getByPage reports through verifyHashKey.
		String hashKey = HashKit.md5(web.getStr("title") + content + web.getStr("releaseTime"));
		return hashKey;
	}

	/**
	 * 为所有文章重新生成信息摘要
	 */
	public void initHashKey() {
		// Loads every article at once and recomputes its digest from its content row, so each
		// article is expected to have a content row reachable through contentid.
		List<Web> webs = Web.dao.findAll();
		for (int i = 0; i < webs.size(); i++) {
			Web web = webs.get(i);
			WebContent content = WebContent.dao.findById(web.getStr("contentid"));
			String hashKey = generateHashKey(web, content.getStr("webcontent"));
			web.set("hashkey", hashKey).update();
		}
	}

	/**
	 * 更新全部信息的图片数和字数
	 */
	public void initImgNum() {
		List<Web> webs = Web.dao.findAll();
		for (int i = 0; i < webs.size(); i++) {
			Web web = webs.get(i);
			WebContent content = WebContent.dao.findById(web.getStr("contentid"));
			// imgNum counts img elements. wordNum is the character length of the visible text, so
			// "<p>Hi <b>you</b></p>" gives 6.
			Document doc = Jsoup.parse(content.getStr("webcontent"));
			int imgNum = doc.select("img").size();
			int wordNum = doc.text().length();
			int relatingNum = 0;
			if (web.getStr("RelatingInfoID") != null) {
				// Counts comma-separated related ids, so "a,b,c" gives 3. An empty string still
				// counts as 1, because split returns one empty element.
				relatingNum = web.getStr("RelatingInfoID").split(",").length;
			}
			web.set("RelatingNum", relatingNum);
			web.set("imgNum", imgNum).set("wordNum", wordNum).update();
		}
	}

	// Inserts a new article and its body under the same KeyID, which the caller must already have
	// set on web. Sort order and serial are fetched first, derived fields are filled, then both
	// rows are saved. Only when bReleaseState is true is the release event published and a release
	// log written. Every successful insert also writes an "add" log entry.
	public JSONObject add(Web web, String strContent, User user, boolean bReleaseState) {
		String nowDateTime = MyUtil.getDateTime();
		boolean isWebResult = false;
		boolean isWebContentResult = false;
		// SortID and InfoSerial are read before the save, so two concurrent adds in the same site
		// can be given the same values.
		int iSortID = Web.dao.getSortID(web);
		int iSerial = Web.dao.getSerial(web.getStr("SiteID"));
		String strHasImg = "no";
		String strHasVideo = "no";

		// A case-insensitive substring test that needs a space after the tag name, so "<img
		// src=...>" counts but "<img/>" does not. HasImg and HasVideo hold the strings "yes" or
		// "no", which getByPage compares against.
		if (strContent.toLowerCase().indexOf("<img ") != -1) {
			strHasImg = "yes";
		}
		if (strContent.toLowerCase().indexOf("<video ") != -1) {
			strHasVideo = "yes";
		}
		// 获取图片及字数
		Document doc = Jsoup.parse(strContent);
		int imgNum = doc.select("img").size();
		int wordNum = doc.text().length();

		// OrgName is copied onto the article below, so it is looked up from the user's org when
		// the user record lacks it. The value is also cached on the user object.
		if (StrKit.isBlank(user.getStr("OrgName"))) {
			String orgName = Org.dao.findByOrgID(user.getStr("orgid")).getStr("orgname");
			user.put("OrgName", orgName);
		}

		// RecordTime, EndEditTime and releaseTime all default to the same timestamp, so a new
		// article with no times given shows identical values in all three.
		if (StrKit.isBlank(web.getStr("RecordTime"))) {
			web.set("RecordTime", nowDateTime);
		}

		if (StrKit.isBlank(web.getStr("EndEditTime"))) {
			web.set("EndEditTime", nowDateTime);
		}

		// releaseTime must be defaulted here, before the hashKey is computed below, because the
		// digest includes it. Moving this after the hash would store a digest that never matches
		// later checks.
		if (StrKit.isBlank(web.getStr("releaseTime"))) {
			web.set("releaseTime", nowDateTime);
		}

		// Title plus plain body text is the source for the automatic keyword and summary. Either
		// is generated only when the caller left it blank.
		String contentText = web.getStr("title") + Jsoup.parse(strContent).text();
		if (StrKit.isBlank(web.getStr("keyword"))) {
			web.set("keyword", MyUtil.getKeyword(contentText));
		}
		// 设置摘要
		if (StrKit.isBlank(web.getStr("infosummary"))) {
			String infosummary = MyUtil.getSummary(contentText);
			// 摘要最多保留2000个字符
			if (infosummary.length() > 2000) {
				infosummary = infosummary.substring(0, 2000);
			}
			web.set("infosummary", infosummary);
		}

		// 设置摘要Hash
		web.set("hashKey", generateHashKey(web, strContent));

		// InfoType defaults to the release type. The quote type (引用) and compound type (合成) set
		// elsewhere change how content and list titles are handled.
		if (StrKit.isBlank(web.getStr("InfoType"))) {
			web.set("InfoType", "发布");
		}

		// 设置相关信息数量
		int relatingNum = 0;
		if (web.getStr("RelatingInfoID") != null) {
			relatingNum = web.getStr("RelatingInfoID").split(",").length;
		}

		// Uses the same comma count rule as initImgNum.
		web.set("RelatingNum", relatingNum);
		// TopID 99999 marks an unpinned article. getByPage treats any smaller TopID as pinned, and
		// list queries sort TopID ascending. ContentID is set equal to KeyID, so the body row
		// saved below shares the article's key. HtmlURL is computed from the record before it is
		// saved.
		web.set("TopID", 99999).set("ContentID", web.getStr("KeyID"))
				.set("SortID", iSortID).set("InfoSerial", iSerial)
				.set("HasImg", strHasImg).set("HasVideo", strHasVideo).set("imgNum", imgNum)
				.set("wordNum", wordNum).set("OrgID", user.get("OrgID"))
				.set("OrgName", user.get("OrgName")).set("UserIP", user.get("Ip")).set("UserID", user.get("UserID"))
				.set("UserName", user.get("UserName")).set("EndEditorName", user.get("userName")).set("HtmlURL", url.getInfoURL(web));

		isWebResult = web.save();

		WebContent webContent = new WebContent();
		// The body row is keyed by the article's KeyID, matching the ContentID set above.
		isWebContentResult = webContent.set("KeyID", web.getStr("KeyID")).set("SiteID", web.getStr("SiteID"))
				.set("ColumnID", web.getStr("ColumnID")).set("RecordTime", nowDateTime)
				.set("WebContent", strContent).save();

		JSONObject json = new JSONObject();
		// Success needs both saves. They run one after the other, so a failed body save still
		// leaves the t_web row inserted.
		if ((isWebResult) && (isWebContentResult)) {
			if (bReleaseState) {
				// Listeners receive the saved record and the raw HTML body. A draft add publishes
				// nothing.
				SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(web, strContent));

				json.put("status", "y");
				json.put("message", "信息发布成功！");
				json.put("infoserial", iSerial);
				json.put("htmlurl", web.getStr("htmlurl"));

				// 记录日志信息
				String strRTID = web.getStr("KeyID");
				String strROPTMode = "信息管理";
				String strROPTType = "发布";
				String strROPTInfo = "发布一条文章，文章标题为：" + web.getStr("Title");
				// A release writes this release log and then falls through to the add log below,
				// giving two entries.
				Log.dao.releaseLog(strRTID, strROPTMode, strROPTType, strROPTInfo, user);
			} else {
				json.put("status", "y");
				json.put("message", "信息新建成功！");
				json.put("infoserial", iSerial);
				json.put("htmlurl", web.getStr("htmlurl"));
			}

			// 记录日志信息
			String strTID = web.getStr("KeyID");
			String strOPTMode = "信息管理";
			String strOPTType = "增加";
			String strOPTInfo = "增加一条文章，文章标题为：" + web.getStr("Title");

			Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
		} else {
			json.put("status", "n");
			json.put("message", "信息新建失败，信息没能存入数据库！");
		}
		return json;
	}

	// Updates an existing article identified by web's keyid. It reloads the stored row joined with
	// its body to learn ContentID, InfoType and InfoSerial, recomputes derived fields, updates
	// t_web and then the body. Unlike add, every successful update publishes the release event,
	// whatever bReleaseState is.
	public JSONObject update(Web web, String strContent, User user, boolean bReleaseState) {
		JSONObject json = new JSONObject();
		String strUpdateTime = MyUtil.getDateTime();
		boolean isWebResult = false;
		boolean isWebContentResult = false;

		// getWebInfoByInfoID returns null when the article or its body row is missing, and oldWeb
		// is dereferenced below, so the article must already exist.
		Web oldWeb = getWebInfoByInfoID(web.getStr("keyid"));
		// Blank iscritic and issign are stored as the string "false", so unchecked form boxes are
		// not saved as null or empty.
		if ((web.getStr("iscritic") == null) || ("".equals(web.getStr("iscritic")))) {
			web.set("iscritic", "false");
		}
		if ((web.getStr("issign") == null) || ("".equals(web.getStr("issign")))) {
			web.set("issign", "false");
		}
		String strHasImg = "no";
		String strHasVideo = "no";
		if (strContent.toLowerCase().indexOf("<img ") != -1) {
			strHasImg = "yes";
		}

		if (strContent.toLowerCase().indexOf("<video ") != -1) {
			strHasVideo = "yes";
		}
		web.set("HasImg", strHasImg);
		web.set("HasVideo", strHasVideo);
		// 获取图片及字数
		Document doc = Jsoup.parse(strContent);
		int imgNum = doc.select("img").size();
		int wordNum = doc.text().length();
		web.set("imgNum", imgNum).set("wordNum", wordNum);

		// 设置信息摘要
		String contentText = web.getStr("title") + Jsoup.parse(strContent).text();
		if (StrKit.isBlank(web.getStr("keyword"))) {
			web.set("keyword", MyUtil.getKeyword(contentText));
		}
		// Unlike add, a generated summary here is not cut to 2,000 characters.
		if (StrKit.isBlank(web.getStr("infosummary"))) {
			web.set("infosummary", MyUtil.getSummary(contentText));
		}

		// 设置摘要Hash
		web.set("hashKey", generateHashKey(web, strContent));

		// 设置相关信息数量
		int relatingNum = 0;
		if (web.getStr("RelatingInfoID") != null) {
			relatingNum = web.getStr("RelatingInfoID").split(",").length;
		}

		web.set("RelatingNum", relatingNum);

		// keyid is taken from the stored row so the update targets the same record the lookup
		// found.
		isWebResult = web.set("keyid", oldWeb.getStr("keyid"))
				.set("EndEditTime", strUpdateTime).set("EndEditorName", user.get("userName"))
				.update();

		WebContent webContent = new WebContent();
		// Quote articles share the original's body row, so their body is never rewritten here. The
		// content step is treated as succeeded so the overall result depends only on the t_web
		// update.
		if (oldWeb.getStr("InfoType").compareTo("引用") == 0) {
			isWebContentResult = true;
		} else {
			// A fresh WebContent with only keyid and webcontent set updates only the webcontent
			// column of the row keyed by the stored ContentID.
			isWebContentResult = webContent.set("keyid", oldWeb.getStr("ContentID"))
					.set("webcontent", strContent).update();
		}

		if ((isWebResult) && (isWebContentResult)) {
			// The serial returned to the caller is the stored one; an update never assigns a new
			// serial.
			String strSerial = oldWeb.getInt("InfoSerial").toString();

			SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(web, strContent));
			if (bReleaseState) {
				json.put("status", "y");
				json.put("message", "信息发布成功！");
				json.put("infoserial", strSerial);

				String strRTID = web.getStr("KeyID");
				String strROPTMode = "信息管理";
				String strROPTType = "发布";
				String strROPTInfo = "发布一条文章，文章标题为：" + web.getStr("Title");
				Log.dao.releaseLog(strRTID, strROPTMode, strROPTType, strROPTInfo, user);
			} else {
				json.put("status", "y");
				json.put("message", "信息修改成功！");
				json.put("infoserial", strSerial);
			}
			String strTID = web.getStr("KeyID");
			String strOPTMode = "信息管理";
			String strOPTType = "修改";
			String strOPTInfo = "修改文章，文章标题为：" + web.getStr("Title");

			Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
		} else {
			json.put("status", "n");
			json.put("message", "信息修改失败，没能存入数据库！");
		}
		return json;
	}

	// Loads the article before deleting so its title can still go into the log. The deletion
	// itself is done by Web.dao.deleteData.
	public JSONObject deleteData(String strKeyID, User user) {
		JSONObject json = new JSONObject();

		Web web = Web.dao.getWebByKeyID(strKeyID);
		int iDelRecNum = Web.dao.deleteData(strKeyID);
		if (iDelRecNum > 0) {
			json.put("status", "y");
			json.put("message", "信息删除成功！");

			String strTID = strKeyID;
			String strOPTMode = "信息管理";
			String strOPTType = "删除";
			String strOPTInfo = "删除文章，文章标题为：" + web.getStr("Title");
			Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
		} else {
			json.put("status", "n");
			json.put("message", "信息删除失败！");
		}
		return json;
	}

	// Pins one article within a column. The record is read first only so the log can show its
	// title.
	public JSONObject setTop(String strKeyID, String strColumnID, User user) {
		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyID)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			Web web = Web.dao.getWebByKeyID(strKeyID);
			int iUpdateNum = Web.dao.setTop(strKeyID, strColumnID);
			if (iUpdateNum > 0) {
				json.put("status", "y");
				json.put("message", "置顶成功！");

				String strTID = strKeyID;
				String strOPTMode = "信息管理";
				String strOPTType = "置顶";
				String strOPTInfo = "置顶文章，文章标题为：" + web.getStr("Title");
				Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
			} else {
				json.put("status", "n");
				json.put("message", "置顶失败！");
			}
		}
		return json;
	}

	// strKeyIDS is passed whole to the DAO. Batch logs use an empty target id and list the ids in
	// the text instead.
	public JSONObject cancelTop(String strKeyIDS, User user) {
		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			int iUpdateNum = Web.dao.cancelTop(strKeyIDS);
			if (iUpdateNum > 0) {
				json.put("status", "y");
				json.put("message", "取消置顶成功！");

				String strTID = "";
				String strOPTMode = "信息管理";
				String strOPTType = "取消置顶";
				String strOPTInfo = "批量取消置顶，被取消置顶的文章编号有：" + strKeyIDS;
				Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
			} else {
				json.put("status", "n");
				json.put("message", "取消置顶失败！");
			}
		}
		return json;
	}

	// Moves the given articles to the pending-release box. No log is written for this operation.
	public JSONObject timeRelease(String strKeyIDS) {
		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			int iUpdateNum = Web.dao.timeRelease(strKeyIDS);
			if (iUpdateNum > 0) {
				json.put("status", "y");
				json.put("message", "文章成功设置到待发箱！");
			} else {
				json.put("status", "n");
				json.put("message", "文章设置到待发箱失败！");
			}
		}
		return json;
	}

	public JSONObject setWithdraw(String strKeyIDS, User user) {
		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			int iUpdateNum = Web.dao.setWithdraw(strKeyIDS);
			if (iUpdateNum > 0) {
				json.put("status", "y");
				json.put("message", "文章撤稿成功！");

				String strTID = "";
				String strOPTMode = "信息管理";
				String strOPTType = "撤稿";
				String strOPTInfo = "文章批量撤稿，被撤稿的文章编号有：" + strKeyIDS;
				Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
			} else {
				json.put("status", "n");
				json.put("message", "文章撤稿失败！");
			}
		}
		return json;
	}

	public JSONObject setDraft(String strKeyIDS, User user) {
		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			int iUpdateNum = Web.dao.setDraft(strKeyIDS);
			if (iUpdateNum > 0) {
				json.put("status", "y");
				json.put("message", "文章还原到草稿箱成功！");

				String strTID = "";
				String strOPTMode = "信息管理";
				String strOPTType = "还原到草稿箱";
				String strOPTInfo = "文章批量还原到草稿箱，被还原到草稿箱的文章编号有：" + strKeyIDS;
				Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
			} else {
				json.put("status", "n");
				json.put("message", "文章还原到草稿箱失败！");
			}
		}
		return json;
	}

	// Publishes each id in a comma list. Each article's TState becomes finished and its hashKey is
	// recomputed from the stored body, so the digest matches afterwards. Status is "y" if at least
	// one article updated.
	public JSONObject batchRelease(String strKeyIDS, User user) {
		boolean isWebResult = false;
		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			String[] strKeyIDArray = strKeyIDS.split(",");
			String strKeyID = "";
			int iReleaseValue = 0;
			for (int i = 0; i < strKeyIDArray.length; i++) {
				strKeyID = strKeyIDArray[i];

				// Each id needs both a t_web row and a content row keyed by that same id.
				Web web = Web.dao.getWebByKeyID(strKeyID);
				WebContent webcontent = WebContent.dao.getWebContentByKeyID(strKeyID);
				String strContent = webcontent.getStr("WebContent");

				isWebResult = web.set("ReleaseName", user.getStr("UserName")).set("TState", "finished")
						.set("hashKey", generateHashKey(web, strContent)).update();
				if (isWebResult) {
					SpringContextUtil.getApplicationContext()
							.publishEvent(new WebInfoReleaseEvent(web, strContent));
					iReleaseValue++;
				}
			}
			if (iReleaseValue > 0) {
				json.put("status", "y");
				json.put("message", "文章发布成功！");

				String strTID = "";
				String strOPTMode = "信息管理";
				String strOPTType = "发布";
				String strOPTInfo = "文章批量发布，被发布的文章编号有：" + strKeyIDS;

				// The log text lists every requested id, including any whose update failed.
				Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
			} else {
				json.put("status", "n");
				json.put("message", "文章发布失败！");
			}
		}
		return json;
	}

	// Deletes each id in a comma list. It publishes an event with only the record, fetched before
	// deletion, for every id whether or not the delete removed anything. Status is "y" if at least
	// one row was deleted.
	public JSONObject batchDelete(String strKeyIDS, User user) {
		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			String[] strKeyIDArray = strKeyIDS.split(",");
			String strKeyID = "";
			int iReturnValue = 0;
			for (int i = 0; i < strKeyIDArray.length; i++) {
				strKeyID = strKeyIDArray[i];

				Web web = Web.dao.getWebByKeyID(strKeyID);
				int iResult = Web.dao.deleteData(strKeyID);

				SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(web));
				if (iResult > 0) {
					iReturnValue++;

					String strTID = strKeyID;
					String strOPTMode = "信息管理";
					String strOPTType = "删除";
					String strOPTInfo = "删除文章，文章标题为：" + web.getStr("Title");
					Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
				}
			}
			if (iReturnValue > 0) {
				json.put("status", "y");
				json.put("message", "文章删除成功！");
			} else {
				json.put("status", "n");
				json.put("message", "文章删除失败！");
			}
		}
		return json;
	}

	// Duplicates an article into another column as a draft. The loaded records get a new UUID and
	// new column, and save() inserts them as new rows, leaving the source rows untouched. One UUID
	// serves as both the new KeyID and ContentID. The target column is looked up within the source
	// article's site, and a new serial is taken for that site.
	public boolean copy(String strKeyID, String strColumnID, User user) {
		Web web = Web.dao.getWebByKeyID(strKeyID);
		WebContent content = WebContent.dao.getWebContentByKeyID(strKeyID);
		Column column = Column.dao.getColumnByColumnID(strColumnID, web.getStr("siteid"));
		String strNewKeyID = MyUtil.getUUID();
		String strContentID = strNewKeyID;

		int iSerial = Web.dao.getSerial(column.getStr("SiteID"));
		boolean isResult = false;
		boolean isWebResult = false;
		boolean isContentResult = false;

		// The body is inserted first, so the copied t_web row is saved with a ContentID that
		// already exists.
		isContentResult = content.set("keyid", strContentID).set("columnid", strColumnID).save();

		isWebResult = web.set("keyid", strNewKeyID).set("contentid", strContentID)
				.set("infoserial", iSerial).set("columnid", strColumnID)
				.set("columnname", column.getStr("ColumnName")).set("tstate", "draft").save();
		if ((isWebResult) && (isContentResult)) {
			SpringContextUtil.getApplicationContext()
					.publishEvent(new WebInfoReleaseEvent(web, content.getStr("webcontent")));
			isResult = true;

			// The log is keyed by the source article's id, not the new copy's.
			String strTID = strKeyID;
			String strOPTMode = "信息管理";
			String strOPTType = "复制";
			String strOPTInfo = "复制文章，文章标题为：" + web.getStr("Title");
			Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
		}
		return isResult;
	}

	// Copies every article into every column. For 2 articles and 3 columns, copy runs 6 times. The
	// returned status reflects only the last copy, and an empty array on either side gives "n".
	public JSONObject batchCopy(String[] strKeyIDArray, String[] strColumnIDArray, User user) {
		JSONObject json = new JSONObject();
		boolean isResult = false;

		for (String strKeyID : strKeyIDArray) {
			for (String strColumnID : strColumnIDArray) {
				isResult = copy(strKeyID, strColumnID, user);
			}

		}

		if (isResult) {
			json.put("status", "y");
			json.put("message", "信息已复制至草稿箱");
		} else {
			json.put("status", "n");
			json.put("message", "信息复制失败");
		}
		return json;
	}

	// Reassigns an article and its body to another column in place, keeping keys and serial. The
	// column name is copied from the target column.
	public boolean move(String strKeyID, String strColumnID, User user) {
		Web web = Web.dao.getWebByKeyID(strKeyID);
		WebContent content = WebContent.dao.getWebContentByKeyID(strKeyID);
		Column column = Column.dao.getColumnByColumnID(strColumnID, web.getStr("siteid"));
		boolean isResult = false;

		isResult = content.set("columnid", strColumnID).update();

		// isResult is overwritten here, so the returned flag and the event depend only on the
		// t_web update.
		isResult = web.set("columnid", strColumnID).set("columnname", column.getStr("columnname")).update();
		if (isResult) {
			SpringContextUtil.getApplicationContext()
					.publishEvent(new WebInfoReleaseEvent(web, content.getStr("webcontent")));

			String strTID = strKeyID;
			String strOPTMode = "信息管理";
			String strOPTType = "移动";
			String strOPTInfo = "移动文章，移动文章的标题为：" + web.getStr("Title");
			Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
		}
		return isResult;
	}

	// As with batchCopy, only the last move decides the status, and an empty array gives "n".
	public JSONObject batchMove(String[] strKeyIDArray, String strColumnID, User user) {
		JSONObject json = new JSONObject();
		boolean isResult = false;
		for (String strKeyID : strKeyIDArray) {
			isResult = move(strKeyID, strColumnID, user);
		}

		if (isResult) {
			json.put("status", "y");
			json.put("message", "信息移动成功");
		} else {
			json.put("status", "n");
			json.put("message", "信息移动失败");
		}
		return json;
	}

	// Creates a quote: a new t_web row with a new UUID, serial, column and the quote InfoType, but
	// still pointing at the source's ContentID. No body row is created. update skips body writes
	// and delete(Web) keeps the body for such rows.
	public boolean quote(String strKeyID, String strColumnID, User user) {
		Web web = Web.dao.getWebByKeyID(strKeyID);
		Column column = Column.dao.getColumnByColumnID(strColumnID, web.getStr("siteid"));

		int iSerial = Web.dao.getSerial(column.getStr("SiteID"));
		boolean isResult = false;
		isResult = web.set("keyid", MyUtil.getUUID()).set("infoserial", iSerial)
				.set("columnid", strColumnID).set("columnname", column.getStr("columnname"))
				.set("infotype", "引用").save();
		if (isResult) {
			SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(web));

			String strTID = strKeyID;
			String strOPTMode = "信息管理";
			String strOPTType = "引用";
			String strOPTInfo = "引用文章，引用文章的标题为：" + web.getStr("Title");
			Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
		}
		return isResult;
	}

	public JSONObject batchQuote(String[] strKeyIDArray, String[] strColumnArray, User user) {
		JSONObject json = new JSONObject();

		boolean isResult = false;
		for (String strKeyID : strKeyIDArray)
			for (String strColumnID : strColumnArray) {
				isResult = quote(strKeyID, strColumnID, user);
			}
		if (isResult) {
			json.put("status", "y");
			json.put("message", "信息引用成功");
		} else {
			json.put("status", "n");
			json.put("message", "信息引用失败");
		}
		return json;
	}

	// Admin list query returning jqGrid-style JSON with rows, total pages, page and records.
	// strWhere and strOrderby are appended as given after "WHERE 1 = 1 ", so strWhere must start
	// with " and " and use placeholders bound by paras. Each row gets a FullTitle with markers, an
	// integrity flag and two URLs.
	public String getByPage(String strWhere, String strOrderby, int iPage, int iRows, Object... paras) {
		Page<Web> list = Web.dao.paginate(iPage, iRows, "SELECT * ",
				"FROM t_web web WHERE 1 = 1 " + strWhere + strOrderby, paras);
		List<Web> webList = list.getList();

		for (int i = 0; i < webList.size(); i++) {
			Web web = webList.get(i);

			String strTitle = web.getStr("listTitle");

			String strHasImg = web.getStr("HasImg");
			String strHasVideo = web.getStr("HasVideo");
			String strInfoType = web.getStr("InfoType");

			// TopID is read as BigDecimal and must not be null, because intValue() is called on it
			// below.
			BigDecimal bigDTopID = web.getBigDecimal("TopID");
			String strFullTitle = strTitle;

			// Markers are appended in a fixed order: image, video, quote, compound, pinned.
			// Example: a pinned quote with an image becomes "Title 【图】 【引用】 【置顶】".
			if ((strHasImg != null) && (strHasImg.compareTo("yes") == 0)) {
				strFullTitle = strFullTitle + " 【图】";
			}
			if ((strHasVideo != null) && (strHasVideo.compareTo("yes") == 0)) {
				strFullTitle = strFullTitle + " 【视频】";
			}
			if ((strInfoType != null) && (strInfoType.compareTo("引用") == 0)) {
				strFullTitle = strFullTitle + " 【引用】";
			}
			if ((strInfoType != null) && (strInfoType.compareTo("合成") == 0)) {
				strFullTitle = strFullTitle + " 【合成】";
			}
			if (bigDTopID.intValue() < 99999) {
				strFullTitle = strFullTitle + " 【置顶】";
			}
			web.put("FullTitle", strFullTitle);

			String content = WebContent.dao.findById(web.getStr("ContentID"))
					.getStr("WebContent");

			// Recomputes the digest from current title, body and releaseTime. verifyHashKey is
			// false when any of them changed outside the paths that store hashKey.
			String hashKey = generateHashKey(web, content);

			Boolean verifyHashKey = false;
			if (hashKey.equals(web.getStr("hashKey"))) {
				verifyHashKey = true;
			}

			web.put("verifyHashKey", verifyHashKey);
			web.put("url", url.getInfoURL(web));

			// The public URL is built for the site stored as "currentSite" in the session, which
			// requires the request-bound constructor.
			Site site = (Site) this.req.getSession().getAttribute("currentSite");

			web.put("weburl", new URLService().getInfoStaticURLFull(site, web));
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// Ceiling division for the page count: 45 records at 20 per page give 2 + 1 = 3. iRows
		// must be greater than zero.
		int total = list.getTotalRow() / iRows + (list.getTotalRow() % iRows == 0 ? 0 : 1);
		map.put("rows", webList);
		map.put("total", total);
		map.put("page", iPage);
		map.put("records", list.getTotalRow());

		String strResult = JsonKit.toJson(map);
		return strResult;
	}

	// Same paging and JSON shape as getByPage, over raw temp_webcontent records with no per-row
	// decoration. strWhere again must start with " and ".
	public String getTempByPage(String strWhere, String strOrderby, int iPage, int iRows, Object... paras) {
		Page<Record> list = Db.paginate(iPage, iRows, "SELECT * ",
				"FROM temp_webcontent  WHERE 1 = 1 " + strWhere + strOrderby, paras);
		List<Record> webList = list.getList();

		Map<String, Object> map = new HashMap<String, Object>();
		int total = list.getTotalRow() / iRows + (list.getTotalRow() % iRows == 0 ? 0 : 1);
		map.put("rows", webList);
		map.put("total", total);
		map.put("page", iPage);
		map.put("records", list.getTotalRow());

		String strResult = JsonKit.toJson(map);
		return strResult;
	}

	// iSize -1 falls back to the default page size of 20, and iTitleSize -1 disables title
	// truncation.
	public Page<Web> getArticleListByColumn(String strColumnID,String siteID) {
		return getArticleListByColumn(strColumnID, -1, 1,siteID);
	}

	public Page<Web> getArticleListByColumn(String strColumnID, int iSize, int iPageNumber,String siteID) {
		return getArticleListByColumn(strColumnID, iSize, iPageNumber, -1,siteID);
	}

	public Page<Web> getArticleListByColumn(String strColumnID, int iSize, int iPageNumber, int iTitleSize,
			String siteID, String andWhere) {
		// The column must exist in the site, since the Column overload reads its type without a
		// null check.
		Column column = Column.dao.findByColumnID(siteID, strColumnID);
		return getArticleListByColumn(column, iSize, iPageNumber, iTitleSize, andWhere);
	}

	// Front-end list query. It picks articles by column type, appends the caller's andWhere and
	// any read-permission filter, then decorates each row for templates. The fixed placeholders
	// are bound first and read-permission parameters after them, so the caller's andWhere must
	// contain no placeholders of its own.
	public Page<Web> getArticleListByColumn(Column column, int iSize, int iPageNumber, int iTitleSize, String andWhere) {
		Boolean readPerm = PropKit.use("myconfig.properties").getBoolean("readPerm", false);
		// 开启了阅读权限
		Object[] readParas = {};
		// With readPerm on, the permission filter is appended after the caller's clause and its
		// parameters are added after the fixed ones in the same order.
		if (readPerm) {
			// 没有请求时(静态化、CGI)按未登录的访客读
			ReadpermService readpermService = new ReadpermService(this.req != null ? this.req.getSession() : null);
			andWhere = andWhere + readpermService.getInfoWhere();
			readParas = readpermService.getInfoParas();
		}
		// 每页显示篇数
		int iArticleSize = 20;

		// Only a positive size overrides the default of 20 rows per page.
		if (iSize > 0) {
			iArticleSize = iSize;
		}
		// 是否同时列出草稿
		String orDraft = "";
		// Drafts are listed only when a request exists, previewDraft is enabled and the request
		// carries no staticFlag attribute. Static generation and request-less calls always list
		// finished articles only.
		if (this.req != null) {
			String staticFlag = (String) this.req.getAttribute("staticFlag");
			// 静态化时不需要看草稿
			Boolean previewDraft = PropKit.use("myconfig.properties").getBoolean("previewDraft", false);
			if ((previewDraft) && (StrKit.isBlank(staticFlag))) {
				orDraft = " or t_web.tState='draft' ";
			}
		}

		Page<Web> page = null;

		// A summary column lists articles from every column whose tree path starts with this
		// column's tree path, which includes the column itself, limited to its site.
		if (column.getStr("columntype").equals("summary")) {
			// 统计栏目，列出所有下级栏目下的文章
			page = Web.dao.paginate(iPageNumber, iArticleSize, "SELECT * ",
					"FROM t_web where (t_web.tState='finished' " + orDraft + ")"
							+ "and columnid IN(SELECT COLUMNID FROM T_COLUMN WHERE TREEPATH LIKE ?) and SITEID=? "
							+ andWhere + " order by TopID asc, SortID asc, releasetime desc ",
					ArrayUtils.addAll(new Object[] { column.get("treepath") + "%", column.getStr("siteid") }, readParas));
		} else if (column.getStr("columntype").equals("firstsub")) {
			// 第一个子栏目
			Column firstColumn = Column.dao.findFirst(
					"select * from t_column where parentid=? order by sortid",
					column.getStr("columnid"));
			// A firstsub column lists the articles of its child with the lowest sortid, so it
			// needs at least one child column.
			page = Web.dao.paginate(iPageNumber, iArticleSize, "SELECT * ",
					"FROM t_web where (tState='finished' " + orDraft + ") and columnid=? and SITEID=? " + andWhere
							+ " order by TopID asc, SortID asc, releasetime desc ",
					ArrayUtils.addAll(new Object[] { firstColumn.getStr("columnid"), column.getStr("siteid") }, readParas));
		} else {
			// 正常的列表
			page = Web.dao.paginate(iPageNumber, iArticleSize, "SELECT * ",
					"FROM t_web where (tState='finished' " + orDraft + ") and columnid=? and SITEID=? " + andWhere
							+ " order by TopID asc, SortID asc, releasetime desc ",
					ArrayUtils.addAll(new Object[] { column.getStr("columnid"), column.getStr("siteid") }, readParas));
		}

		// Every list branch orders pinned first (lower TopID), then SortID ascending, then newest
		// release first.
		List<Web> webList = page.getList();

		for (int i = 0; i < webList.size(); i++) {
			Web web = webList.get(i);

			String strTitle = web.getStr("title");

			// srctitle keeps the untruncated title before title may be shortened. Example: "Campus
			// news today" with iTitleSize 6 becomes "Campus...".
			web.put("srctitle", strTitle);
			if ((iTitleSize > 0) && (strTitle.length() > iTitleSize)) {
				strTitle = strTitle.substring(0, iTitleSize) + "...";
				web.set("title", strTitle);
			}

			// 如果是合成文章，列表标题显示为合成的标题的链接
			String infoType = web.getStr("infoType");
			if ((infoType != null) && (infoType.equals("合成"))) {
				// For a compound article, the list title becomes links to its source articles in
				// t_webcompound sortid order, separated by &nbsp; and labelled with each link
				// row's targettitle.
				List<Web> webs = Web.dao.find(
						"SELECT * FROM t_web INNER JOIN t_webcompound ON t_webcompound.SourceKeyID = t_web.KeyID WHERE t_webcompound.TargetKeyID = ? order by t_webcompound.sortid",
						web.getStr("keyid"));
				String compound = "";
				for (int j = 0; j < webs.size(); j++) {
					Web web2 = webs.get(j);
					if (j > 0) {
						compound = compound + "&nbsp;";
					}
					compound = compound + "<a href='" + url.getInfoURL(web2) + "'>"
							+ web2.getStr("targettitle") + "</a>";
				}
				web.set("listTitle", compound);
			} else {
				String listTitle = web.getStr("listTitle");
				// A blank listTitle is filled from the title and written back to the database
				// during this read. If the title was truncated above, the truncated form is what
				// gets stored.
				if (StrKit.isBlank(listTitle)) {
					listTitle = strTitle;
					Web.dao.findById(web.getStr("keyid")).set("listTitle", listTitle).update();
				}
				if ((iTitleSize > 0) && (listTitle != null) && (listTitle.length() > iTitleSize)) {
					listTitle = listTitle.substring(0, iTitleSize) + "...";
				}
				// Colour and weight come from listtitlecolor and listtitlewidth. The span is added
				// only when a colour is set.
				if (StrKit.notBlank(web.getStr("listtitlecolor"))) {
					listTitle = "<span style=\"color:" + web.getStr("listtitlecolor")
							+ ";font-weight:" + web.getStr("listtitlewidth") + "\">" + listTitle + "</span>";
				}

				web.set("listTitle", listTitle);
			}

			// The article URL is derived from site id and serial rather than KeyID.
			String infoURL = url.getInfoURL(web.getStr("siteid"), web.getInt("infoserial"));

			// ReleaseDate is the first ten characters of ReleaseTime, so every listed row needs a
			// ReleaseTime at least that long.
			String releaseDate = web.getStr("ReleaseTime").substring(0, 10);
			web.put("ReleaseDate", releaseDate);

			String urlPriority = web.getStr("URLPriority");
			// When URLPriority is "linkurl", the list links to titlefileurl instead of the
			// generated article page.
			if ((StrKit.notBlank(urlPriority)) && (urlPriority.equals("linkurl"))) {
				web.put("infoURL", web.getStr("titlefileurl"));
			} else {
				web.put("infoURL", infoURL);
			}

			// RichTitle wraps the possibly truncated title in a colour span when titlecolor is
			// set.
			String richTitle = web.getStr("title");
			if (StrKit.notBlank(web.getStr("titlecolor"))) {
				richTitle = "<span style=\"color:" + web.getStr("titlecolor") + "\">" + web.getStr("title")
						+ "</span>";
			}

			web.put("RichTitle", richTitle);
		}
		return page;
	}

	// Builds pager HTML: inline styles, home/previous links unless on page 1, a window of page
	// numbers, next/end links unless on the last page, and a "current/last" badge. A null page
	// gives an empty string. Labels come from the locale's i18n resources.
	public String getPager(Page<Web> page, Column column, String locale) {
		Res res = I18n.use(locale);
		StringBuffer sb = new StringBuffer();
		if (page != null) {
			int thisNum = page.getPageNumber();
			int lastNum = page.getTotalPage();
			int staticSize = column.getInt("StaticSize");

			// StaticSize caps how many pages are linked unless it is -1. With 30 pages and
			// StaticSize 10, lastNum becomes 10.
			if ((staticSize != -1) && (staticSize < lastNum)) {
				lastNum = staticSize;
			}

			sb.append(
					"<style>.pages *{font-size:12px;font-family:\"Microsoft YaHei\"} .pages a{font-size:12px;color:#000;} .pages a:link {text-decoration:none;} .pages a:visited {text-decoration:none;} .pages a:hover {text-decoration:underline;} .pages{padding:10px 15px 5px 0px;text-align:center; clear:both;} .pages a{margin:0px 2px;padding:7px 10px;text-align:center;border:1px solid #c6c6c6;color:#484848;} .pages .pagesNum,.pages .pagesOn{color:#fff;background:#49a6d0;} .pages .pagesNum,.pages .pagesnone{text-decoration:none;} .pages .pagesInput,.pages .pagesnone,.pages .pagego{border:0px;padding:7px 10px;margin:0px 2px;color:#484848;} .pages .pagesnone,.pages .pagesInput{padding:7px 0px;} .pages .pagesInput input{width:32px;margin:0px 2px;height:27px;text-align:center; outline:none;border:1px solid #c6c6c6;} .pages .pagego input{width:50px;height:30px;vertical-align:middle;text-align:center;cursor:pointer;background:#3cd6a5;border:none;color:#fff;font-weight:bold; outline:none;} </style>");

			sb.append("<div class=\"pages\">");
			if (!page.isFirstPage()) {
				sb.append("<a href=\"" + url.getColumnURL(column, 1) + "\" title=\""
						+ res.get("pager.home") + "\">" + res.get("pager.home") + "</a>" + "<a href=\""
						+ url.getColumnURL(column, thisNum - 1) + "\" title=\"" + res.get("pager.previous")
						+ "\">" + res.get("pager.previous") + "</a>");
			}

			int numNum = 4;
			// The window spans the current page plus or minus 2, starting at 1 while the current
			// page is below 4. Page 6 of 10 shows 4 to 8, page 2 shows 1 to 4, page 9 of 10 shows
			// 7 to 10.
			int startNum = thisNum < numNum ? 1 : thisNum - numNum / 2;
			int endNum = thisNum + numNum / 2 < lastNum ? thisNum + numNum / 2 : lastNum;
			for (int i = startNum; i <= endNum; i++) {
				if (page.getPageNumber() == i)
					sb.append("<a class=\"pagesOn\">" + i + "</a>");
				else {
					sb.append("<a href=\"" + url.getColumnURL(column, i) + "\">" + i + "</a>");
				}
			}

			// Next and End are omitted only when the current page equals lastNum, including when
			// StaticSize capped lastNum to that page.
			if (thisNum != lastNum) {
				sb.append("<a href=\"" + url.getColumnURL(column, thisNum + 1) + "\" title=\""
						+ res.get("pager.next") + "\">" + res.get("pager.next") + "</a>" + "<a href=\""
						+ url.getColumnURL(column, lastNum) + "\" title=\"" + res.get("pager.end") + "\">"
						+ res.get("pager.end") + "</a>");
			}

			String pagerInfo = res.format("pager.info", thisNum, lastNum);

			sb.append("<a class=\"pagesNum\" title=\"" + pagerInfo + "\"> " + thisNum + "/" + lastNum
					+ " </a></div>");
		}

		return sb.toString();
	}

	// Uses the zh_CN resource bundle.
	public String getPager(Page<Web> page, Column column) {
		return getPager(page, column, "zh_CN");
	}

	public Page<Web> getArticleListByColumn(String strColumnID, int iSize, int iPageNumber, int iTitleSize, String siteID) {
		return getArticleListByColumn(strColumnID, iSize, iPageNumber, iTitleSize, siteID, "");
	}

	public Page<Web> getTopArticleListByColumn(String strColumnID, int iSize, int iPageNumber, int iTitleSize,
			String siteID) {
		// Keeps only pinned articles by excluding the unpinned TopID 99999 value.
		return getArticleListByColumn(strColumnID, iSize, iPageNumber, iTitleSize, siteID, " and topid<>'99999' ");
	}

	/**
	 * 获取文章所有信息
	 * 
	 * @param strKeyID
	 * @return
	 */
	public Web getWebInfoByInfoID(String strKeyID) {
		// Inner join of the article with its body through ContentID. It returns null when either
		// row is missing, and the result carries the WebContent column.
		return Web.dao.findFirst("SELECT web.*,c.WebContent FROM t_web web,t_webcontent c WHERE web.keyid = ? AND web.ContentID = c.keyid", strKeyID);
	}

	public boolean delete(String strInfoID) {
		Web info = Web.dao.findById(strInfoID);
		return delete(info);
	}

	// Removes one article and, unless it is a quote, its body row. Quotes share the original's
	// body, so that body is kept. The event is published only when the t_web delete succeeds.
	public boolean delete(Web info) {
		boolean isResult = false;

		// 删除文章及其内容；引用的文章与原文共用内容，原文及其内容留着
		if (!"引用".equals(info.getStr("InfoType"))) {
			isResult = WebContent.dao.deleteById(info.getStr("contentid"));
		}
		// The returned flag reflects only the t_web delete; the content delete result is
		// overwritten.
		isResult = info.delete();

		if (isResult) {
			SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(info));
		}
		return isResult;
	}

	// The join matches T_WEB.KEYID to T_WEBCONTENT.KEYID rather than ContentID. Only articles
	// whose body row shares their own key, as add and copy create, are returned, so quotes are
	// left out.
	public List<Web> getInfos(String siteID) {
		return Web.dao.find(
				"SELECT T_WEB.*,T_WEBCONTENT.WEBCONTENT FROM T_WEB INNER JOIN T_WEBCONTENT ON T_WEB.KEYID=T_WEBCONTENT.KEYID WHERE T_WEB.SITEID=? and tState='finished'",
				siteID);
	}

	// Same finished-article join as getInfos, fetched in pages of 1,000 rows.
	public Page<Web> getPageInfos(int pageNumber, String siteID) {
		Page<Web> page = Web.dao.paginate(pageNumber, 1000, "SELECT T_WEB.*,T_WEBCONTENT.WEBCONTENT ",
				"FROM T_WEB INNER JOIN T_WEBCONTENT ON T_WEB.KEYID=T_WEBCONTENT.KEYID WHERE T_WEB.SITEID=? and tState='finished'",
				siteID);
		return page;
	}

	public List<Web> getInfos(String siteID, String columnid) {
		return Web.dao.find("SELECT * from t_web WHERE SITEID=? and columnid=? and tState='finished'",
				siteID, columnid);
	}

	// Applies one state operation to each comma-separated id, using the State column and Constants
	// values. Release stamps releasetime and ReleaseName. Withdraw and the default branch (draft)
	// stamp UpdateTime and UpdateName. Delete moves an article to the dustbin, or removes it for
	// good when it is already there. An event is published per id, and the result is always "y"
	// once the loop ends.
	public JSONObject changeInfoState(String strInfoIDs, String strType, User user) {
		JSONObject json = new JSONObject();

		String[] strArray = strInfoIDs.split(",");
		// split drops trailing empty strings, so this check only catches input such as "," or
		// ",,". An empty string still yields one empty id.
		if (strArray.length == 0) {
			json.put("status", "n");
			json.put("message", "参数无效，操作失败");
			return json;
		}

		for (String strID : strArray) {
			Web info = Web.dao.findById(strID);
			// releasetime and ReleaseName are blanked first. Every branch except release therefore
			// also saves them empty, clearing a prior release stamp.
			info.set("releasetime", "").set("ReleaseName", "");

			if (Constants.OPERATION_TYPE_RELEASE.equals(strType))
				info.set("State", Constants.SOURCE_STATE_FINISHED).set("releasetime", MyUtil.getDateTime())
						.set("ReleaseName", user.get("userName")).update();
			else if (Constants.OPERATION_TYPE_WITHDRAW.equals(strType))
				info.set("State", Constants.SOURCE_STATE_WITHDRAW).set("UpdateTime", MyUtil.getDateTime())
						.set("UpdateName", user.get("userName")).update();
			else if (Constants.OPERATION_TYPE_DELETE.equals(strType)) {
				// Deleting is two-step: the first call moves the article to the dustbin, a second
				// call removes the article and its body through delete(Web).
				if (Constants.SOURCE_STATE_DUSTBIN.equals(info.getStr("State"))) {
					delete(info);
				} else {
					info.set("State", Constants.SOURCE_STATE_DUSTBIN).set("UpdateTime", MyUtil.getDateTime())
							.set("UpdateName", user.get("userName")).update();
				}
			} else {
				info.set("State", Constants.SOURCE_STATE_DRAFT).set("UpdateTime", MyUtil.getDateTime())
						.set("UpdateName", user.get("userName")).update();
			}

			SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(info));
		}

		json.put("status", "y");
		json.put("message", "操作成功");
		return json;
	}

	// Returns up to size (default 5) finished articles in a column and site that have a title
	// picture, in pinned-then-SortID order. Each gets an infoURL, chosen the same way as in
	// getArticleListByColumn.
	public List<Web> getTitlePic(String siteID, String columnID, int size) {
		int iPageNumber = 1;
		int iPicSize = 5;

		if (size > 0) {
			iPicSize = size;
		}
		Page<Web> pic = Web.dao.paginate(iPageNumber, iPicSize, "SELECT *",
				"FROM t_web WHERE siteid=? and ColumnID=? AND tState='finished' AND TitlePicUrl is not null order by TopID asc, SortID asc ",
				siteID, columnID);
		List<Web> picList = pic.getList();
		for (int i = 0; i < picList.size(); i++) {
			Web web = picList.get(i);
			String infoURL = url.getInfoURL(web.getStr("siteid"), web.getInt("infoserial"));

			String urlPriority = web.getStr("URLPriority");
			if ((StrKit.notBlank(urlPriority)) && (urlPriority.equals("linkurl"))) {
				web.put("infoURL", web.getStr("titlefileurl"));
			} else {
				web.put("infoURL", infoURL);
			}
		}

		return picList;
	}

	// Moves an article next to a reference article in the same site and column by giving it a
	// SortID between the reference and that article's nearest neighbour. "next" looks at the
	// nearest smaller SortID; any other option looks at the nearest larger one.
	public boolean sort(String strKeyID, String strReferKeyID, String strOptionType) {
		boolean isResult = false;

		Web rInfo1 = Web.dao.getWebByKeyID(strReferKeyID);

		String strSQL = "";
		if ("next".equals(strOptionType)) {
			strSQL = "SELECT * FROM t_web WHERE SiteID = ? AND ColumnID = ? AND SortID < ? ORDER BY SortID desc";
		} else {
			strSQL = "SELECT * FROM t_web WHERE SiteID = ? AND ColumnID = ? AND SortID > ? ORDER BY SortID asc";
		}
		// 邻近的文章在同一栏目中找
		Web rInfo2 = Web.dao.findFirst(strSQL, new Object[] { rInfo1.get("SiteID"), rInfo1.get("ColumnID"), rInfo1.get("SortID") });

		BigDecimal bSortID = new BigDecimal(0);
		if (rInfo2 != null) {
			// The midpoint of two SortIDs, e.g. reference 10 and neighbour 8 give 9. Dividing by 2
			// always terminates, so BigDecimal.divide needs no rounding mode.
			bSortID = rInfo1.getBigDecimal("SortID").add(rInfo2.getBigDecimal("SortID")).divide(new BigDecimal(2));
		} else if ("next".equals(strOptionType)) {
			// With no neighbour the article goes half a step past the reference, e.g. 10 gives 9.5
			// for "next" or 10.5 otherwise.
			bSortID = rInfo1.getBigDecimal("SortID").subtract(new BigDecimal(0.5D));
		} else {
			bSortID = rInfo1.getBigDecimal("SortID").add(new BigDecimal(0.5D));

			// The clamp to 0 applies only in the "after" branch, where it is reached only when the
			// reference SortID is below -0.5.
			if (bSortID.compareTo(new BigDecimal(0)) < 0) {
				bSortID = new BigDecimal(0);
			}

		}

		// The moved article's own current SortID is not consulted. It is simply overwritten, and
		// its neighbour need not be itself.
		Web info = Web.dao.getWebByKeyID(strKeyID).set("SortID", bSortID);
		isResult = info.update();

		if (isResult) {
			SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(info));
		}

		return isResult;
	}

	// Saves a snapshot of an editor's body into temp_webcontent under a fresh key. ContentID holds
	// the article's KeyID so setTempInfo can restore it later. The "ty" and "tn" statuses let the
	// caller tell this apart from a real save's "y" and "n".
	public JSONObject tempAddContent(TempWebContent tempWebContent, Web web, String strContent, User user) {
		String strKeyID = StrUtil.getUUID();
		String strRecordTime = DateUtils.getDateTime();
		boolean isTempWebContentResult = false;

		isTempWebContentResult = tempWebContent.set("KeyID", strKeyID).set("Title", web.get("Title"))
				.set("ContentID", web.get("KeyID")).set("SiteID", web.getStr("SiteID"))
				.set("ColumnID", web.getStr("ColumnID")).set("WebContent", strContent)
				.set("UserID", user.get("UserID")).set("UserName", user.get("UserName"))
				.set("RecordTime", strRecordTime).save();

		JSONObject json = new JSONObject();
		if (isTempWebContentResult) {
			json.put("status", "ty");
			json.put("message", "信息临时保存成功！");
		} else {
			json.put("status", "tn");
			json.put("message", "信息临时保存失败！");
		}
		return json;
	}

	// Restores a snapshot into its article: the t_web row becomes a draft with a new edit stamp,
	// and the body row is overwritten with strContent. Both rows are keyed by the snapshot's
	// ContentID.
	public JSONObject setTempInfo(TempWebContent tempWebContent, String strContent, User user) {
		JSONObject json = new JSONObject();
		String strUpdateTime = MyUtil.getDateTime();
		boolean isWebResult = false;
		boolean isWebContentResult = false;

		// The loaded row is used only to update the article. A missing article or body makes this
		// null.
		Web web = getWebInfoByInfoID(tempWebContent.getStr("contentid"));
		isWebResult = web.set("keyid", tempWebContent.getStr("contentid"))
				.set("TState", "draft")
				.set("EndEditTime", strUpdateTime).set("EndEditorName", user.get("userName")).update();

		WebContent webContent = new WebContent();

		isWebContentResult = webContent.set("keyid", tempWebContent.getStr("contentid"))
				.set("webcontent", strContent).update();
		if ((isWebResult) && (isWebContentResult)) {
			json.put("status", "y");
			json.put("message", "临时文章内容恢复到草稿箱！");
		} else {
			json.put("status", "n");
			json.put("message", "临时文章内容恢复失败！");
		}

		return json;
	}

	// Joins all taboo words in SortID order with a trailing comma, e.g. "a,b,". An empty table
	// gives "".
	public String getTabooS() {
		String strTabooS = "";

		List<Record> list = Db.find("SELECT TName FROM dic_taboo  order by SortID asc");
		for (int i = 0; i < list.size(); i++) {
			strTabooS = strTabooS + list.get(i).getStr("TName") + ",";
		}
		return strTabooS;
	}

	// Adds related article ids through the DAO, which returns the resulting id list. An empty
	// result counts as failure. The log falls back to the id when the article row does not exist
	// yet.
	public JSONObject getRelating(String strKeyID, String strKeyIDS, User user) {
		JSONObject json = new JSONObject();

		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			String strResult = Web.dao.getRelating(strKeyID, strKeyIDS);
			if (strResult.length() > 0) {
				json.put("status", "y");
				json.put("message", "文章设置关联信息成功！");
				json.put("relatinginfoid", strResult);

				Web web = Web.dao.getWebByKeyID(strKeyID);

				String strTID = strKeyID;
				String strOPTMode = "信息管理";
				String strOPTType = "设置关联信息";
				String strOPTInfo = "文章设置关联信息，文章id为：" + strKeyID;
				if (web != null) {
					strOPTInfo = "文章设置关联信息，文章标题为：" + web.getStr("Title");
				}
				Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
			} else {
				json.put("status", "n");
				json.put("message", "文章设置关联信息失败！");
			}
		}

		return json;
	}

	// Removes related ids and returns the remaining list. An empty remaining list is reported as
	// failure, even though it can be the result of removing the last related article.
	public JSONObject deleteRelating(String strKeyID, String strKeyIDS, String strRelatingInfoID, User user) {
		JSONObject json = new JSONObject();

		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			String strNewRelatingInfoID = Web.dao.deleteRelating(strKeyID, strKeyIDS, strRelatingInfoID);
			if (strNewRelatingInfoID.length() > 0) {
				json.put("status", "y");
				json.put("message", "文章删除相关信息成功！");
				json.put("relatinginfoid", strNewRelatingInfoID);

				Web web = Web.dao.getWebByKeyID(strKeyID);

				String strTID = strKeyID;
				String strOPTMode = "信息管理";
				String strOPTType = "删除关联信息";
				// 编辑中尚未保存的文章还没有行，同 getRelating 记其 id
				String strOPTInfo = "删除文章关联信息，文章id为：" + strKeyID;
				if (web != null) {
					strOPTInfo = "删除文章关联信息，文章标题为：" + web.getStr("Title");
				}
				Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
			} else {
				json.put("status", "n");
				json.put("message", "文章删除相关信息失败！");
			}
		}
		return json;
	}

	// Permanently deletes each comma-separated id and the attachment files FileUtil removes for
	// it. For 3 deleted articles with 5 files, the message reports 3 articles and 5 attachments.
	// The file part is shown only when at least one file was removed.
	public JSONObject finalDelete(String strKeyIDS, User user) {
		JSONObject json = new JSONObject();
		if (StrKit.isBlank(strKeyIDS)) {
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		} else {
			String[] strKeyIDArray = strKeyIDS.split(",");
			String strKeyID = "";
			int iReturnValue = 0;
			int iReturnFileValue = 0;
			for (int i = 0; i < strKeyIDArray.length; i++) {
				strKeyID = strKeyIDArray[i];

				// Loaded before deletion so the title is still available for the log entry.
				Web web = Web.dao.getWebByKeyID(strKeyID);
				int iResult = Web.dao.finalDeleteData(strKeyID);
				if (iResult > 0) {
					iReturnValue++;

					FileUtil fileUtil = new FileUtil();
					int iDelFileNum = fileUtil.deleteWebInfoFile(strKeyID);
					iReturnFileValue += iDelFileNum;

					String strTID = strKeyID;
					String strOPTMode = "信息管理";
					String strOPTType = "彻底删除";
					String strOPTInfo = "彻底删除文章，文章标题为：" + web.getStr("Title");
					Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
				}
			}
			if (iReturnValue > 0) {
				json.put("status", "y");
				String strMessage = "文章彻底删除成功！共删除文章：" + iReturnValue + "篇！";
				if (iReturnFileValue > 0) {
					strMessage = strMessage + "删除附件：" + iReturnFileValue + "个!";
				}
				json.put("message", strMessage);
			} else {
				json.put("status", "n");
				json.put("message", "文章删除失败！");
			}
		}
		return json;
	}

	// Returns twelve toolbar flags for the user. They start false, and a flag turns true when a
	// function-type menu reached through any of the user's roles has MenuID "work.web." plus the
	// flag name. Menu ids outside these twelve are ignored, and duplicates through several roles
	// are harmless.
	public JSONObject getSelfButtonFlag(User user) {
		String strSQL = "select * from t_menu where SType='function' and keyid in (select permid from t_role_perm where roleid in(select roleid from t_user_role where UserKeyID=? ))";
		List<Record> list = Db.find(strSQL, user.getStr("KeyID"));

		JSONObject objReturnValue = new JSONObject();
		objReturnValue.put("insert", false);
		objReturnValue.put("update", false);
		objReturnValue.put("release", false);
		objReturnValue.put("timerelease", false);
		objReturnValue.put("withdraw", false);
		objReturnValue.put("settop", false);
		objReturnValue.put("canceltop", false);
		objReturnValue.put("batchcopy", false);
		objReturnValue.put("batchmove", false);
		objReturnValue.put("batchquote", false);
		objReturnValue.put("delete", false);
		objReturnValue.put("select", false);

		for (Record re : list) {
			String strMenuID = re.getStr("MenuID");

			if (strMenuID.compareTo("work.web.insert") == 0) {
				objReturnValue.put("insert", true);
			}
			if (strMenuID.compareTo("work.web.update") == 0) {
				objReturnValue.put("update", true);
			}
			if (strMenuID.compareTo("work.web.release") == 0) {
				objReturnValue.put("release", true);
			}
			if (strMenuID.compareTo("work.web.timerelease") == 0) {
				objReturnValue.put("timerelease", true);
			}
			if (strMenuID.compareTo("work.web.withdraw") == 0) {
				objReturnValue.put("withdraw", true);
			}
			if (strMenuID.compareTo("work.web.settop") == 0) {
				objReturnValue.put("settop", true);
			}
			if (strMenuID.compareTo("work.web.canceltop") == 0) {
				objReturnValue.put("canceltop", true);
			}
			if (strMenuID.compareTo("work.web.batchcopy") == 0) {
				objReturnValue.put("batchcopy", true);
			}
			if (strMenuID.compareTo("work.web.batchmove") == 0) {
				objReturnValue.put("batchmove", true);
			}
			if (strMenuID.compareTo("work.web.batchquote") == 0) {
				objReturnValue.put("batchquote", true);
			}
			if (strMenuID.compareTo("work.web.delete") == 0) {
				objReturnValue.put("delete", true);
			}
			if (strMenuID.compareTo("work.web.select") == 0) {
				objReturnValue.put("select", true);
			}

		}

		return objReturnValue;
	}

	// Maps an article state to the twelve toolbar flags. The six known states are finished, draft,
	// waitrelease, withdraw, flow and rejection; any other value leaves all flags false. Only the
	// finished state enables batchquote, and only draft enables batchmove.
	public JSONObject getStateButtonFlag(String strTState) {
		JSONObject objReturnValue = new JSONObject();
		objReturnValue.put("insert", false);
		objReturnValue.put("update", false);
		objReturnValue.put("release", false);
		objReturnValue.put("timerelease", false);
		objReturnValue.put("withdraw", false);
		objReturnValue.put("settop", false);
		objReturnValue.put("canceltop", false);
		objReturnValue.put("batchcopy", false);
		objReturnValue.put("batchmove", false);
		objReturnValue.put("batchquote", false);
		objReturnValue.put("delete", false);
		objReturnValue.put("select", false);

		if (strTState.compareTo("finished") == 0) {
			objReturnValue.put("insert", true);
			objReturnValue.put("withdraw", true);
			objReturnValue.put("settop", true);
			objReturnValue.put("canceltop", true);
			objReturnValue.put("batchcopy", true);
			objReturnValue.put("batchquote", true);
			objReturnValue.put("select", true);
		}
		if (strTState.compareTo("draft") == 0) {
			objReturnValue.put("insert", true);
			objReturnValue.put("update", true);
			objReturnValue.put("release", true);
			objReturnValue.put("timerelease", true);
			objReturnValue.put("settop", true);
			objReturnValue.put("canceltop", true);
			objReturnValue.put("batchcopy", true);
			objReturnValue.put("batchmove", true);
			objReturnValue.put("delete", true);
			objReturnValue.put("select", true);
		}
		if (strTState.compareTo("waitrelease") == 0) {
			objReturnValue.put("insert", true);
			objReturnValue.put("update", true);
			objReturnValue.put("release", true);
			objReturnValue.put("withdraw", true);
			objReturnValue.put("settop", true);
			objReturnValue.put("canceltop", true);
			objReturnValue.put("batchcopy", true);
			objReturnValue.put("delete", true);
			objReturnValue.put("select", true);
		}
		if (strTState.compareTo("withdraw") == 0) {
			objReturnValue.put("insert", true);
			objReturnValue.put("update", true);
			objReturnValue.put("release", true);
			objReturnValue.put("timerelease", true);
			objReturnValue.put("delete", true);
			objReturnValue.put("select", true);
		}
		if (strTState.compareTo("flow") == 0) {
			objReturnValue.put("insert", true);
			objReturnValue.put("update", true);
			objReturnValue.put("select", true);
		}
		if (strTState.compareTo("rejection") == 0) {
			objReturnValue.put("insert", true);
			objReturnValue.put("update", true);
			objReturnValue.put("delete", true);
			objReturnValue.put("select", true);
		}

		return objReturnValue;
	}

	// Like the site-scoped getTitlePic but filtering by column only, always using the generated
	// URL. Titles longer than a positive iTitleSize are cut and given "...".
	public List<Web> getTitlePic(String columnID, int size, int iTitleSize) {
		int iPageNumber = 1;
		int iPicSize = 5;

		if (size > 0) {
			iPicSize = size;
		}
		Page<Web> pic = Web.dao.paginate(iPageNumber, iPicSize, "SELECT *",
				"FROM t_web WHERE ColumnID=? AND tState='finished' AND TitlePicUrl is not null order by TopID asc, SortID asc ",
				columnID);
		List<Web> picList = pic.getList();
		for (int i = 0; i < picList.size(); i++) {
			Web web = picList.get(i);
			String infoURL = url.getInfoURL(web.getStr("siteid"), web.getInt("infoserial"));
			web.put("infoURL", infoURL);
		}
		if (iTitleSize > 0) {
			for (int i = 0; i < picList.size(); i++) {
				String strTitle = picList.get(i).getStr("title");
				if (strTitle.length() > iTitleSize) {
					strTitle = strTitle.substring(0, iTitleSize) + "...";
					picList.get(i).set("title", strTitle);
				}
			}
		}
		return picList;
	}

	/**
	 * 轮播文章
	 * 
	 * @param columnID
	 * @param infoSize
	 * @param siteID
	 * @param titleLength
	 * @param lxStyle
	 * @return
	 */
	public String getTplx(String columnID, int infoSize, int titleLength, String siteID, String lxStyle) {
		// Builds a self-contained carousel: styled wrapper, slide markup and the style's script.
		// The script and stylesheet come from WEB-INF tag/js and tag/css files named after
		// lxStyle. Only "focusBox" and "ocusif" produce slide markup; any other existing style
		// yields just the wrapper, style and script.
		if (lxStyle == null)
			lxStyle = "focusBox";
		int iPageNumber = 1;
		int iPicSize = 5;

		if (infoSize > 0) {
			iPicSize = infoSize;
		}
		Page<Web> webInfo = Web.dao.paginate(iPageNumber, iPicSize, "SELECT *",
				"FROM t_web WHERE ColumnID=? AND siteID=? AND tState='finished' AND  TitlePicUrl is not null order by TopID asc, SortID asc ",
				columnID, siteID);
		List<Web> webList = webInfo.getList();
		for (int i = 0; i < webList.size(); i++) {
			Web web = webList.get(i);
			String infoURL = url.getInfoURL(web.getStr("siteid"), web.getInt("infoserial"));
			web.put("infoURL", infoURL);
			if (titleLength > 0) {
				// The list title must be non-null whenever titleLength is positive. A shortened
				// value replaces both listTitle and title.
				String strTitle = web.getStr("listTitle");
				if (strTitle.length() > titleLength) {
					strTitle = strTitle.substring(0, titleLength) + "...";
					web.set("listTitle", strTitle);
					web.set("title", strTitle);
				}
			}
		}

		StringBuffer sbOutValue = new StringBuffer();
		StringBuilder strNum = new StringBuilder();
		Random random = new Random();
		// A random three-digit suffix, 0 to 999 after parseInt drops leading zeros, so "042" gives
		// 42. It is appended to the style name in class, id, CSS and JS, keeping several carousels
		// on one page apart.
		for (int j = 0; j < 3; j++) {
			strNum.append(random.nextInt(10));
		}

		int num = Integer.parseInt(strNum.toString());
		String filePathJs = MyUtil.getWebinfPath() + "tag/js/" + lxStyle + ".js";
		String filePathCss = MyUtil.getWebinfPath() + "tag/css/" + lxStyle + ".css";
		File fileJs = new File(filePathJs);
		File fileCss = new File(filePathCss);
		// Nothing is rendered unless the script file exists. The stylesheet is expected next to
		// it; if reading fails, the IOException is printed and whatever was appended so far is
		// returned.
		if (fileJs.exists()) {
			try {
				Document docJs = Jsoup.parse(fileJs, "UTF-8");
				Document docCss = Jsoup.parse(fileCss, "UTF-8");
				// replaceAll treats lxStyle as a regular expression. Every occurrence in the file
				// text, not only class names, gets the suffix.
				String strJs = docJs.text().replaceAll(lxStyle, lxStyle + num);
				String strCss = docCss.text().replaceAll(lxStyle, lxStyle + num);

				sbOutValue.append("\n<style>" + strCss + "</style>");
				sbOutValue.append("\n<div class='" + lxStyle + num + "' id='" + lxStyle + num + "' style='margin:0 auto'>");
				if (lxStyle.equals("focusBox")) {
					sbOutValue = addTitlePicUrl(webList, sbOutValue, webInfo);
					sbOutValue.append("\n<div class='txt-bg'></div>");
					sbOutValue.append("\n<div class='txt'>");
					sbOutValue = addTitle(webList, sbOutValue, webInfo);
					sbOutValue.append("\n</div>");
					sbOutValue = addNum(webList, sbOutValue);
				}
				if (lxStyle.equals("ocusif")) {
					sbOutValue.append("\n<div id='ifocus_pic'>");
					sbOutValue.append("\n<div id='ifocus_piclist'>");
					sbOutValue = addTitlePicUrl(webList, sbOutValue, webInfo);
					sbOutValue.append("\n</div>");
					sbOutValue.append("\n<div id='ifocus_opdiv'></div>");
					sbOutValue.append("\n<div id='ifocus_tx'>");
					sbOutValue = addTitle(webList, sbOutValue, webInfo);
					sbOutValue.append("\n</div>");
					sbOutValue.append("\n</div>");
					sbOutValue.append("\n<div id='ifocus_btn'>");
					sbOutValue = addSLPicUrl(webList, sbOutValue, webInfo);
					sbOutValue.append("\n</div>");
				}
				sbOutValue.append("\n</div>");
				sbOutValue.append("\n<script>" + strJs + "</script>");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sbOutValue.toString();
	}

	// Thumbnail strip for the "ocusif" style. Unlike addTitlePicUrl, it prefixes each TitlePicUrl
	// with the editor's imageUrlPrefix setting.
	private StringBuffer addSLPicUrl(List<Web> list, StringBuffer sbOutValue, Page<Web> webInfo) {
		sbOutValue.append("\n<ul class='pic'>");
		for (int i = 0; i < list.size(); i++) {
			Web thisWeb = webInfo.getList().get(i);
			sbOutValue.append("\n<li><img src='" + EditorUtil.getEditorConfig("imageUrlPrefix") + thisWeb.getStr("TitlePicUrl")
					+ "'/></li>");
		}

		sbOutValue.append("\n</ul>");
		return sbOutValue;
	}

	// Numbered slide buttons, 1 to the list size.
	private StringBuffer addNum(List<Web> list, StringBuffer sbOutValue) {
		sbOutValue.append("\n<ul class='num'>");
		for (int i = 1; i < list.size() + 1; i++) {
			sbOutValue.append("\n<li><a>" + i + "</a><span></span></li>");
		}

		sbOutValue.append("\n</ul>");
		return sbOutValue;
	}

	// One link per slide using the infoURL and listTitle set in getTplx. The list passed in and
	// webInfo.getList() are the same list, so indexes match.
	private StringBuffer addTitle(List<Web> list, StringBuffer sbOutValue, Page<Web> webInfo) {
		sbOutValue.append("\n<ul>");
		for (int i = 0; i < list.size(); i++) {
			Web thisWeb = webInfo.getList().get(i);
			sbOutValue.append("\n<li><a href='" + thisWeb.getStr("infoURL") + "' target='_blank'>"
					+ thisWeb.getStr("listTitle") + "</a></li>");
		}
		sbOutValue.append("\n</ul>");
		return sbOutValue;
	}

	// One linked picture per slide using the stored TitlePicUrl as is.
	private StringBuffer addTitlePicUrl(List<Web> list, StringBuffer sbOutValue, Page<Web> webInfo) {
		sbOutValue.append("\n<ul class='pic'>");
		for (int i = 0; i < list.size(); i++) {
			Web thisWeb = webInfo.getList().get(i);
			sbOutValue.append("\n<li><a href='" + thisWeb.getStr("infoURL")
					+ "' target='_blank'><img src='" + thisWeb.getStr("TitlePicUrl") + "'/></a></li>");
		}

		sbOutValue.append("\n</ul>");
		return sbOutValue;
	}

	/**
	 * 相关信息
	 */
	public List<Web> getWebInfo(String webKeyID) {
		// Despite the declared type, returns a list of maps with title, ListTitle, RichTitle,
		// infoURL and ReleaseDate for each related article named in the article's RelatingInfoID,
		// in stored order. Related ids that no longer exist are skipped. A missing article or null
		// RelatingInfoID gives an empty list.
		Web web = null;
		List contentList = new ArrayList();
		String relatingInfoID = Db.queryStr("SELECT RelatingInfoID FROM t_web  WHERE t_web.KeyID = ?  ",
				webKeyID);

		if (relatingInfoID != null) {
			String[] relatingInfoIDs = relatingInfoID.split(",");
			for (int i = 0; i < relatingInfoIDs.length; i++) {
				Map contentMap = new HashMap();
				web = Web.dao.findFirst("SELECT *  FROM t_web   WHERE KeyID = ? ",
						relatingInfoIDs[i]);
				// 相关文章已被删除
				if (web == null) {
					continue;
				}
				String infoURL = url.getInfoURL(web.getStr("siteid"), web.getInt("infoserial"));
				String releaseDate = web.getStr("ReleaseTime").substring(0, 10);

				web.put("ReleaseDate", releaseDate);
				web.put("infoURL", infoURL);

				String richTitle = web.getStr("title");
				if (StrKit.notBlank(web.getStr("titlecolor"))) {
					richTitle = "<span style=\"color:" + web.getStr("titlecolor") + "\">" + web.getStr("title")
							+ "</span>";
				}

				String listTitle = web.getStr("ListTitle");
				// When a list colour is set, the span wraps the plain title rather than the stored
				// ListTitle.
				if (StrKit.notBlank(web.getStr("listtitlecolor"))) {
					listTitle = "<span style=\"color:" + web.getStr("listtitlecolor") + ";font-weight:"
							+ web.getStr("listtitlewidth") + "\">" + web.getStr("title") + "</span>";
				}

				web.put("RichTitle", richTitle);

				contentMap.put("title", web.get("title"));
				contentMap.put("ListTitle", listTitle);
				contentMap.put("RichTitle", web.get("RichTitle"));
				contentMap.put("infoURL", web.get("infoURL"));
				contentMap.put("ReleaseDate", web.get("ReleaseDate"));
				contentList.add(contentMap);
			}

		}

		return contentList;
	}

	/*---------------------------------
	  * 导出文章
	  * 
	  * @param webinfoKeyID
	  * @return xml文档字符串
	  ---------------------------------*/
	public String expInfo(String webinfoKeyID) {
		// Serialises the article, its body row, its attachment records and the blob for each
		// attachment into one XStream XML map. impInfo reads back the keys "web", "webContent",
		// "webFiles" and "blobFiles".
		Web web = Web.dao.findById(webinfoKeyID);
		WebContent webContent = WebContent.dao.findById(web.getStr("contentID"));

		List<WebFile> webFiles = WebFile.dao.findByWebKeyID(web.getStr("keyid"));
		List<BlobFile> blobFiles = new ArrayList();
		for (int i = 0; i < webFiles.size(); i++) {
			// Each blob is looked up by its WebFile's keyid, so attachment and blob share a key.
			blobFiles.add(BlobFile.dao.findById(webFiles.get(i).getStr("keyid")));
		}

		Map<String, Object> map = new HashMap();
		map.put("web", web);
		map.put("webContent", webContent);
		map.put("webFiles", webFiles);
		map.put("blobFiles", blobFiles);

		XStream xstream = new XStream();
		String xml = xstream.toXML(map);
		return xml;
	}

	/*---------------------------------
	  * 导入文章
	  * 
	  * @param xml
	  * @param siteID
	  * @param columnID
	  * @return boolean
	  ---------------------------------*/
	public boolean impInfo(String xml, String siteID, String columnID) {
		// Recreates an exported article in the given site and column. SortID and InfoSerial are
		// recomputed for the target site, while keys and other fields keep their exported values.
		// Any exception, such as a key that already exists, is printed and returns false; rows
		// saved before the failure remain.
		boolean rtn = true;

		try {
			XStream xstream = new XStream();
			// Deserialisation is limited to XStream's default permissions plus types under the
			// com.soltevan and com.jfinal packages.
			XStream.setupDefaultSecurity(xstream);
			xstream.allowTypesByWildcard(new String[] { "com.soltevan.**", "com.jfinal.**" });
			Map<String, Object> map = (Map) xstream.fromXML(xml);

			Web web = (Web) map.get("web");
			WebContent webContent = (WebContent) map.get("webContent");
			List<WebFile> webFiles = (List) map.get("webFiles");
			List<BlobFile> blobFiles = (List) map.get("blobFiles");

			web.set("siteID", siteID).set("columnID", columnID);
			int sortID = Web.dao.getSortID(web);
			int infoSerial = Web.dao.getSerial(siteID);
			web.set("sortID", sortID).set("infoSerial", infoSerial);
			// Saves the article first, then its body, attachments and blobs, each as an insert
			// with its exported key.
			web.save();

			webContent.set("siteID", siteID).set("columnID", columnID).save();
			for (int i = 0; i < webFiles.size(); i++) {
				webFiles.get(i).set("siteID", siteID).set("columnID", columnID).save();
			}
			for (int i = 0; i < blobFiles.size(); i++) {
				blobFiles.get(i).save();
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtn = false;
		}

		return rtn;
	}
}
