/*
 * Static, stateless helpers used across the application. They produce date-time strings,
 * UUID-based keys and random file names, and paths for the context, web root, WEB-INF and temp
 * directory. They also build the server base URL, extract keywords and summaries with HanLP, and
 * turn model lists into jqGrid option strings, indented tree options, a nested tree or an HTML
 * pager.
 */
package com.soltevan.core;

import com.hankcs.hanlp.HanLP;
import com.jfinal.core.JFinal;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * 通用工具
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MyUtil {

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 当前时间按 Calendar 字段加减 amount 后的时间 */
	public static String getDateTime(int calendarField, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(calendarField, amount);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 32 位无横线 UUID */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 8 位短编码 */
	public static String getShortUUID() {
		// Returns the first 8 hex characters of a fresh UUID, so collisions are far more likely
		// than with the full key.
		return getUUID().substring(0, 8);
	}

	/** 时间加随机数的文件名 */
	public static String getRandomFileName() {
		// The name is the 14 digits of yyyyMMddHHmmss followed by a number from 1000 to 9999, 18
		// characters in all. Two calls in the same second can collide.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (int) (Math.random() * 9000 + 1000);
	}

	/** 应用上下文路径，根应用为 "" */
	public static String getCTX() {
		String ctx = JFinal.me().getContextPath();
		return ctx == null ? "" : ctx;
	}

	/** web 根目录，以 / 结尾；编辑器的上传先存于此(/file/…)，其配置在 myconsole/config.json */
	public static String getWorkPath() {
		return PathKit.getWebRootPath() + "/";
	}

	public static String getWebinfPath() {
		return getWorkPath() + "WEB-INF/";
	}

	/** 临时目录(java.io.tmpdir)，以 / 结尾；存储中文件的临时副本放于此 */
	public static String getTmpDir() {
		return System.getProperty("java.io.tmpdir") + "/";
	}

	/** scheme://host[:port] */
	public static String getServerURL(HttpServletRequest req) {
		int port = req.getServerPort();
		boolean defaultPort = port == 80 && "http".equals(req.getScheme()) || port == 443 && "https".equals(req.getScheme());
		return req.getScheme() + "://" + req.getServerName() + (defaultPort ? "" : ":" + port);
	}

	/** 关键词，多个以逗号分隔；没有时返回常量 "" */
	public static String getKeyword(String text) {
		if (StrKit.isBlank(text)) {
			return "";
		}
		// Up to 5 keywords from HanLP, joined with commas.
		List<String> words = HanLP.extractKeyword(text, 5);
		return words.isEmpty() ? "" : String.join(",", words);
	}

	/** 摘要 */
	public static String getSummary(String text) {
		if (StrKit.isBlank(text)) {
			return "";
		}
		// Up to 3 summary sentences, joined with a full-width comma.
		return String.join("，", HanLP.extractSummary(text, 3));
	}

	/** jqGrid 下拉格式 "k1:v1;k2:v2" */
	public static String getOption(List<? extends Model> l, String keyAttr, String labelAttr) {
		StringBuilder sb = new StringBuilder();
		for (Model m : l) {
			// A separator goes before every entry except the first. Null values are appended as
			// the text null.
			sb.append(sb.length() == 0 ? "" : ";").append(m.get(keyAttr)).append(":").append(m.get(labelAttr));
		}
		return sb.toString();
	}

	/** 同 getOption，名称按 treepath 层级缩进 */
	public static String getTreeOption(List<? extends Model> l, String key, String label) {
		StringBuilder sb = new StringBuilder();
		for (Model m : l) {
			sb.append(sb.length() == 0 ? "" : ";").append(m.get(key)).append(":").append(indent(m, "　")).append(m.get(label));
		}
		return sb.toString();
	}

	/** HTML option 列表，名称按 treepath 层级缩进 */
	public static String getHtmlTreeOption(List<? extends Model> l, String key, String label) {
		StringBuilder sb = new StringBuilder();
		for (Model m : l) {
			sb.append("<option value='").append(m.get(key)).append("'>").append(indent(m, "&nbsp;&nbsp;"))
					.append(m.get(label)).append("</option>");
		}
		return sb.toString();
	}

	/** treepath 形如 /0/a/b/，层级为其中的节点数 */
	private static String indent(Model m, String unit) {
		String treepath = m.getStr("treepath");
		StringBuilder sb = new StringBuilder();
		if (treepath != null) {
			// split drops the trailing empty part. /0/a/b/ gives [, 0, a, b] of length 4, so i
			// runs once and one unit is added. /0/a/ adds nothing, so top-level nodes are not
			// indented.
			for (int i = treepath.split("/").length - 2; i > 1; i--) {
				sb.append(unit);
			}
		}
		return sb.toString();
	}

	/** 按 idAttr/parentid 组织成树，子节点放在 children 中，返回根节点 */
	public static <T extends Model> List<T> makeTree(String idAttr, List<T> list) {
		Map<Object, T> byId = new LinkedHashMap<>();
		for (T m : list) {
			// Two passes let a child appear in the list before its parent. Every node first gets
			// an empty children list, and nodes whose parentid is not among the ids become roots.
			// If ids repeat, the last node with that id receives the children.
			m.put("children", new ArrayList<T>());
			byId.put(m.get(idAttr), m);
		}
		List<T> roots = new ArrayList<>();
		for (T m : list) {
			T parent = byId.get(m.get("parentid"));
			if (parent == null) {
				roots.add(m);
			} else {
				((List<T>) parent.get("children")).add(m);
			}
		}
		return roots;
	}

	/** 分页条，第 n 页链接为 urlPrefix + n */
	public static String getCommonPager(Page<Model> page, String urlPrefix) {
		int current = page.getPageNumber(), total = page.getTotalPage();
		StringBuilder sb = new StringBuilder("<div class='pager'>");
		sb.append("<a href='").append(urlPrefix).append(1).append("'>首页</a>");
		if (current > 1) {
			sb.append("<a href='").append(urlPrefix).append(current - 1).append("'>上一页</a>");
		}
		if (current < total) {
			sb.append("<a href='").append(urlPrefix).append(current + 1).append("'>下一页</a>");
		}
		// The first and last links always appear, and the last link points to at least page 1, so
		// an empty result still has a valid target. Example: page 3 of 5 gets previous 2 and next
		// 4, and page 5 of 5 has no next link.
		sb.append("<a href='").append(urlPrefix).append(Math.max(total, 1)).append("'>尾页</a>");
		sb.append("<span>").append(current).append("/").append(total).append("页 共").append(page.getTotalRow())
				.append("条</span></div>");
		return sb.toString();
	}
}
