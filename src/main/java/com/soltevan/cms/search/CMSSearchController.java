/*
 * Serves the full-text search page and its admin screens under /myconsole/cmssearch. The index
 * action reads the query, page and sort from the request and builds a highlighted Solr query
 * through CMSSearchService. It rewrites each hit's title, content, url and date for display, then
 * renders a Thymeleaf template with a pager HTML string from the same service. The other actions
 * render the advanced-search and config views, return site and column option HTML as text, save
 * config parameters, and start a per-site index rebuild. The chosen sort order is kept in the
 * session across requests.
 */
package com.soltevan.cms.search;

import com.jfinal.aop.Clear;
import com.soltevan.cms.template.ThymeleafRender;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.platform.config.Config;
import com.soltevan.service.ColumnService;
import com.soltevan.service.SiteService;
import com.jfinal.core.Controller;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ControllerBind(controllerKey = "/myconsole/cmssearch", viewPath = "/WEB-INF/view/search")
public class CMSSearchController extends Controller {

	private static Logger logger = LoggerFactory.getLogger(CMSSearchController.class);

	@Clear
	public void index() {
		String q = getPara("q");
		// A blank query shows the plain search view without calling Solr.
		if (StrKit.isBlank(q)) {
			render("search.html");
			return;
		}
		try {
			// The round trip equals q only when every character fits in ISO-8859-1, which is how a
			// UTF-8 parameter decoded as Latin-1 arrives; its bytes are then reread as UTF-8. Text
			// that already holds wider characters is left as it is.
			if (q.equals(new String(q.getBytes("iso8859-1"), "iso8859-1"))) {
				q = new String(q.getBytes("iso8859-1"), "utf-8");
			}
			logger.info("全文检索：" + q);
			int pageNo = getParaToInt("p", 1);
			int pageSize = getParaToInt("pageSize", 10);
			CMSSearchService server = new CMSSearchService();
			SolrQuery query = new SolrQuery();
			
			String qStr = q;
			
			// Without a colon the term is searched in both fields, e.g. "news" becomes "title:news
			// content:news"; with a colon q is used as the whole Solr query.
			if (q.indexOf(":") == -1) {
				qStr = "title:" + q + " content:" + q;
			}
			
			String order = getPara("order", "");
			
			// A given order is stored in the session, and without one the last stored order is
			// reused, so pager links that carry only q and p keep the sort.
			if (StrKit.notBlank(order)) {
				setSessionAttr("search_order", order);
			} else {
				order = getSessionAttr("search_order");
			}
			
			// "weight" adds no sort and leaves Solr's relevance ranking; any other value is a
			// field name sorted descending.
			if (StrKit.notBlank(order) && !order.equals("weight")) {
				query.addSort(order, SolrQuery.ORDER.desc);// 排序
			}
			
			query.setQuery(qStr);

			// Page 3 with size 10 starts at row 20.
			query.setStart((pageNo - 1) * pageSize);
			query.setRows(pageSize);
			
			query.setParam("hl", "true");
			query.setParam("hl.fl", "title content");
			query.setHighlightSimplePre("<font color=\"red\">");
			query.setHighlightSimplePost("</font>");
			query.setHighlightFragsize(200);

			QueryResponse rsp = server.getClient().query(query, SolrRequest.METHOD.POST);
			SolrDocumentList docs = rsp.getResults();

			HttpServletRequest req = getRequest();
			String serverURL = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath();
			long totalSize = docs.getNumFound();
			
			SolrDocumentList list = new SolrDocumentList();
			Map<String, Map<String, List<String>>> mapHighlighting = rsp.getHighlighting();
			for (int i = 0; i < docs.size(); i++) {
				SolrDocument document = docs.get(i);
				// 获取标题高亮内容
				List<String> title = mapHighlighting.get(document.getFieldValue("id")).get("title");
				// Highlight snippets are looked up by document id. A hit with a title snippet
				// shows it, otherwise the last value of the multi-valued title field is used;
				// content keeps its stored value when it has no snippet.
				if (title != null) {
					document.setField("title", title.get(0));
				} else {
					List<String> titles = (List<String>) document.getFieldValue("title");
					document.setField("title", titles.get(titles.size() - 1));
				}
				// 获取内容高亮内容
				List<String> content = mapHighlighting.get(document.getFieldValue("id")).get("content");
				if (content != null) {
					document.setField("content", content.get(0));
				}
				// 获取URL
				List<String> urls = (List<String>) document.getFieldValue("url");
				// url is read as a list and only its last value is kept.
				document.setField("url", urls.get(urls.size() - 1));
				
				if (document.getFieldValue("releasetime") != null) {
					String releaseDate = (String) document.getFieldValue("releasetime");
					// Keeps the first ten characters as releaseDate; a shorter value throws, and
					// the outer catch ends the loop.
					releaseDate = releaseDate.substring(0, 10);
					document.setField("releaseDate", releaseDate);
				}
				
				list.add(document);
			}

			setAttr("q", q);
			setAttr("order", order);
			setAttr("p", pageNo);
			setAttr("docs", list);
			// Ceiling division: 25 results at 10 per page gives 2 + 1 = 3 pages.
			long totalPage = totalSize / pageSize + ((totalSize % pageSize != 0) ? 1 : 0);

			setAttr("qTime", rsp.getQTime()); // 耗时
			// For page 3 of size 10 this yields "20-30".
			setAttr("interval", (((pageNo - 1) * pageSize) + "-" + (pageNo * pageSize)));
			setAttr("totalSize", totalSize); // 总记录数

			setAttr("serverURL", serverURL);

			String ctx = MyUtil.getCTX();
			CMSSearchService searchService = new CMSSearchService();
			String pager = searchService.getPager(q, pageNo, totalPage, totalSize, ctx);
			setAttr("pager", pager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setAttr("ctx", MyUtil.getCTX());
		setAttr("sitePath", "/hlwz");
		render(new ThymeleafRender("/WEB-INF/templates/372b1dfdab204181b9b4f943a8e926a6/search.html"));
	}
	
	public void advsearch() {
		render("advsearch.html");
	}
	
	public void getSiteOption() {
		SiteService siteService = new SiteService();
		String siteOption = siteService.getSiteHtmlOption();
		renderText(siteOption);
	}
	
	public void getColumnOption() {
		String siteID = getPara("siteID");
		ColumnService columnService = new ColumnService();
		String columnOption = columnService.getColumnHtmlOption(siteID);
		renderText(columnOption);
	}
	
	public void config() {
		Map<String, String> config = Config.dao.getConfig("search");
		setAttr("config", config);
		
		List<Site> sites = Site.dao.find("select * from t_site");
		// The site list reaches the view as a JSON string.
		setAttr("sites", JsonKit.toJson(sites));
		
		render("searchconfig.html");
	}
	
	public void save() {
		// Every request parameter is handed to Config as it is.
		Config.dao.setConfig(getParaMap());
		renderText("保存成功");
	}
	
	public void run() {
		// An absent siteID becomes an empty string before the rebuild.
		String siteID = getPara("siteID", "");
		CMSSearchService searchService = new CMSSearchService();
		searchService.updateIndexForSite(siteID);
		renderText("操作成功");
	}
}
