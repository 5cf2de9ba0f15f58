/*
 * Routes incoming URLs inside the JFinal handler chain. Paths under /file/ stream a stored file
 * through the storeService bean, and paths under /templateresource/ copy a file from
 * WEB-INF/templates. Paths ending in .html or / are matched against site, column and content-page
 * URLs to build a query that is forwarded to /index. Any request none of these claims goes on to
 * the next handler.
 */
package com.soltevan.cms.template;

import com.jfinal.handler.Handler;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.cms.store.StoreService;
import com.soltevan.cms.store.WebFile;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.util.SpringContextUtil;
import com.soltevan.service.URLService;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 站点页面与资源地址：/file/… 为存储中的文件(t_webfile)，/templateresource/模板组/… 为 WEB-INF/templates 下的资源，
 * /站点编号/ 加 URL 规则路径(如 /gszz/tz/index_2.html、/gszz/tz/202612/3.html)转给 /index 动态生成
 */
public class SitePageHandler extends Handler {

	/**
	 * Matches rule variables such as $R{InfoSerial} and captures the variable name.
	 */
	private static final Pattern RULE_VAR = Pattern.compile("\\$R\\{(\\w+)\\}");

	@Override
	public void handle(String target, HttpServletRequest request, HttpServletResponse response, boolean[] isHandled) {
		try {
			String query = null;
			if (target.startsWith("/file/")) {
				isHandled[0] = serveStoredFile(target, request, response);
			} else if (target.startsWith("/templateresource/")) {
				File templates = new File(MyUtil.getWebinfPath() + "templates");
				File file = new File(templates, target.substring("/templateresource/".length()));
				// The canonical-path check rejects names whose .. or links would leave the
				// templates folder. Such requests, like missing files, fall through to the next
				// handler.
				if (file.isFile() && file.getCanonicalPath().startsWith(templates.getCanonicalPath() + File.separator)) {
					response.setContentType(request.getServletContext().getMimeType(file.getName()));
					Files.copy(file.toPath(), response.getOutputStream());
					isHandled[0] = true;
				}
			} else if (target.endsWith(".html") || target.endsWith("/")) {
				query = sitePage(target);
			}
			if (query != null) {
				// The request is marked as handled before forwarding, so the chain stops here once
				// /index has rendered.
				isHandled[0] = true;
				request.getRequestDispatcher("/index?" + query).forward(request, response);
			}
		} catch (IOException | ServletException e) {
			throw new RuntimeException(e);
		}
		if (!isHandled[0]) {
			next.handle(target, request, response, isHandled);
		}
	}

	/** 文件名(去掉扩展名及 _ 之后的部分)即 t_webfile 的 keyid，扩展名同其 RealPath；其余(如转换出的 .pdf、.swf)由 web 根目录供给 */
	private boolean serveStoredFile(String target, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Example: /file/ab12_1.jpg gives the name ab12_1.jpg and the keyid ab12. The file is
		// served only if record ab12 exists and its RealPath also ends in .jpg.
		String name = target.substring(target.lastIndexOf('/') + 1);
		String keyid = name.split("[._]")[0];
		WebFile webFile = WebFile.dao.findById(keyid);
		if (StrKit.isBlank(keyid) || webFile == null || !FilenameUtils.getExtension(name).equals(FilenameUtils.getExtension(webFile.getStr("RealPath")))) {
			return false;
		}
		response.setContentType(request.getServletContext().getMimeType(name));
		StoreService store = (StoreService) SpringContextUtil.getApplicationContext().getBean("storeService");
		store.getFileByID(keyid, response.getOutputStream());
		return true;
	}

	/** /index 的参数：站点首页、栏目第 n 页或文章；不是站点地址时为 null */
	private String sitePage(String target) throws IOException {
		// The first segment is the site ID. For example, /gszz/tz/index_2.html gives siteID gszz
		// and path /tz/index_2.html.
		int slash = target.indexOf('/', 1);
		if (slash < 0) {
			return null;
		}
		String siteID = target.substring(1, slash);
		Site site = Site.dao.findBySiteID(siteID);
		if (site == null) {
			return null;
		}
		String path = target.substring(slash);
		String query = "siteID=" + URLEncoder.encode(siteID, "UTF-8");
		URLService urls = new URLService();
		// A path of / or the site's own URL returns only the siteID parameter, which selects the
		// home page.
		if (path.equals("/") || path.equals(urls.getSiteURL(site))) {
			return query;
		}
		for (Column column : Column.dao.getColumnBySiteID(siteID)) {
			String url = urls.getColumnURL(column);
			int dot = url.lastIndexOf('.');
			String columnQuery = query + "&columnID=" + URLEncoder.encode(column.getStr("columnid"), "UTF-8");
			if (path.equals(url)) {
				return columnQuery;
			}
			// A paged column URL inserts _n before the extension. If getColumnURL returns
			// /tz/index.html, dot is 9 and /tz/index_2.html matches. The substring then runs from
			// 10 to 16 - 5 = 11, which gives columnPage 2.
			if (dot > 0 && path.matches(Pattern.quote(url.substring(0, dot)) + "_\\d+" + Pattern.quote(url.substring(dot)))) {
				return columnQuery + "&columnPage=" + path.substring(dot + 1, path.length() - (url.length() - dot));
			}
		}
		// Only the distinct webRule expressions from the rule groups of this site's columns are
		// tried. Only rules containing $R{InfoSerial} can yield an article, and the first rule
		// that matches wins.
		for (String rule : Db.<String>query("select distinct r.UrlRuleExp from t_urlrule r, t_column c where c.UrlRuleGroupKeyID=r.UrlRuleGroupKeyID"
				+ " and c.SiteID=? and r.UrlRuleName='webRule'", siteID)) {
			Matcher m = Pattern.compile(ruleRegex(rule)).matcher(path);
			if (rule.contains("$R{InfoSerial}") && m.matches()) {
				return query + "&infoSerial=" + m.group("serial");
			}
		}
		return null;
	}

	/** 内容页规则转为正则，InfoSerial 为分组 serial */
	private static String ruleRegex(String rule) {
		StringBuilder regex = new StringBuilder();
		Matcher m = RULE_VAR.matcher(rule);
		int last = 0;
		while (m.find()) {
			// Literal text between variables is quoted. Example:
			// /tz/$R{Year}$R{Month}/$R{InfoSerial}.html becomes quoted /tz/, then \d{4}\d{2},
			// quoted /, (?<serial>\d+) and quoted .html, so /tz/202612/3.html matches with serial
			// 3.
			regex.append(Pattern.quote(rule.substring(last, m.start())));
			switch (m.group(1)) {
			// Only the first InfoSerial gets the named group, because a repeated group name would
			// fail to compile. Later occurrences just match digits.
			case "InfoSerial": regex.append(regex.indexOf("(?<serial>") < 0 ? "(?<serial>\\d+)" : "\\d+"); break;
			case "Year": regex.append("\\d{4}"); break;
			case "Month": case "Date": regex.append("\\d{2}"); break;
			// Any other variable matches text that contains no slash.
			default: regex.append("[^/]+");
			}
			last = m.end();
		}
		return regex.append(Pattern.quote(rule.substring(last))).toString();
	}
}
