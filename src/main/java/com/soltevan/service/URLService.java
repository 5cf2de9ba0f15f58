/*
 * Builds the addresses of sites, columns and articles from relative paths given by UrlRuleService
 * rules or the site's PCTemplet. The instance prefix is fixed at construction and reused by every
 * call, while the StaticURL methods ignore it and use server and site-folder parts instead.
 */
package com.soltevan.service;

import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.urlrule.UrlRuleService;
import com.soltevan.model.Column;
import com.soltevan.model.Site;

import javax.servlet.http.HttpServletRequest;

/**
 * 站点、栏目、文章的访问地址。地址由 URL 规则(t_urlrule)得出，是相对站点发布根目录的路径，
 * 前面加上 urlPrefix：无参构造为 ""；带请求构造时，动态页面(无 staticFlag)取请求的 urlPrefix 属性；
 * StaticURLFull 为 staticServerUrl + 站点前缀(UrlPrefix 为 true 时 "/siteid") + 路径
 */
public class URLService {

	/**
	 * Stays "" when the request is static or carries no urlPrefix attribute.
	 */
	private String urlPrefix = "";

	private final UrlRuleService urlRuleService = new UrlRuleService();

	public URLService() {
	}

	public URLService(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public URLService(HttpServletRequest req) {
		Object prefix = req.getAttribute("urlPrefix");
		// staticFlag must be the String "true" to skip the prefix; a Boolean attribute does not
		// match.
		if (!"true".equals(req.getAttribute("staticFlag")) && prefix != null) {
			urlPrefix = prefix.toString();
		}
	}

	public String getSiteURL(Site site) {
		return urlPrefix + sitePath(site);
	}

	public String getSiteURL(String siteID) {
		return getSiteURL(Site.dao.findBySiteID(siteID));
	}

	public String getColumnURL(Column column) {
		return getColumnURL(column, 1);
	}

	/** 第 1 页为规则地址，如 /tz/index.html，第 n 页为 /tz/index_n.html；链接栏目为其链接地址 */
	public String getColumnURL(Column column, int page) {
		String path = columnPath(column, page);
		// Link columns with absolute http addresses are returned without the prefix.
		return path.startsWith("http") ? path : urlPrefix + path;
	}

	public String getInfoURL(Web web) {
		return urlPrefix + infoPath(web);
	}

	public String getInfoURL(String infoKeyID) {
		return getInfoURL(Web.dao.findById(infoKeyID));
	}

	public String getInfoURL(String siteID, int infoSerial) {
		return getInfoURL(Web.dao.findBySerial(siteID, infoSerial));
	}

	public String getSiteStaticURLFull(Site site) {
		return staticServer(site) + sitePath(site);
	}

	public String getColumnStaticURLFull(Column column) {
		String path = columnPath(column, 1);
		return path.startsWith("http") ? path : staticServer(Site.dao.findBySiteID(column.getStr("siteid"))) + path;
	}

	public String getInfoStaticURLFull(Site site, Web web) {
		return staticServer(site) + infoPath(web);
	}

	/** 静态服务器上以 / 开头的地址 */
	public String getInfoStaticURL(Web web) {
		// Unlike the Full variants, no server address is added, only the site folder.
		return sitePrefix(Site.dao.findBySiteID(web.getStr("siteid"))) + infoPath(web);
	}

	private String sitePath(Site site) {
		// A blank PCTemplet falls back to index.html, giving "/index.html".
		String home = site.getStr("PCTemplet");
		return "/" + (StrKit.isBlank(home) ? "index.html" : home);
	}

	private String columnPath(Column column, int page) {
		// A LinkUrl, when set, replaces both the rule and the page numbering.
		if (StrKit.notBlank(column.getStr("LinkUrl"))) {
			return column.getStr("LinkUrl");
		}
		String path = urlRuleService.parseColumn(column, "columnRule");
		int dot = path.lastIndexOf('.');
		// The page number goes before the last dot: page 3 of "/tz/index.html" gives
		// "/tz/index_3.html"; a path with no dot is the same for every page.
		return page <= 1 || dot < 0 ? path : path.substring(0, dot) + "_" + page + path.substring(dot);
	}

	private String infoPath(Web web) {
		return urlRuleService.parseWeb(web, "webRule");
	}

	private String sitePrefix(Site site) {
		// UrlPrefix must be the string "true"; a site with siteid "abc" then gets "/abc".
		return "true".equals(site.getStr("UrlPrefix")) ? "/" + site.getStr("siteid") : "";
	}

	private String staticServer(Site site) {
		// The property is read again on every call.
		return PropKit.use("myconfig.properties").get("staticServerUrl") + sitePrefix(site);
	}
}
