/*
 * Indexes CMS articles and their attachments into Solr and builds the search pager HTML. Each
 * instance opens its own HTTP Solr client from the solrUrl property. updateIndex runs
 * updateIndexSingle on a new thread, which turns one article into a Solr document with a public
 * URL. For finished articles it also extracts attached files through Solr's /update/extract
 * handler before adding and committing the article itself. updateIndexForSite deletes a site's
 * documents and then walks every page of its articles through updateIndexPage, so each article is
 * reindexed on its own thread. getPager renders page links back to the search controller.
 */
package com.soltevan.cms.search;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.cms.store.WebFile;
import com.soltevan.cms.store.WebFileService;
import com.soltevan.model.Site;
import com.soltevan.platform.config.MyConfig;
import com.soltevan.service.ExtendModelService;
import com.soltevan.service.URLService;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Page;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 索引服务
 */
public class CMSSearchService {

	private static final Logger logger = LoggerFactory.getLogger(CMSSearchService.class);
	/**
	 * The client used by every method of this instance; it is set once in the constructor.
	 */
	SolrClient solr;

	public CMSSearchService() {
		String solrUrl = PropKit.use("myconfig.properties").get("solrUrl");
		solr = new HttpSolrClient(solrUrl);
	}

	public SolrClient getClient() {
		return solr;
	}

	public void updateIndex(Web web, String strContent) {
		// Each call starts a separate thread that is never joined. The caller returns before
		// indexing finishes, and errors appear only as printed stack traces.
		Thread t = new Thread() {
			@Override
			public void run() {
				updateIndexSingle(web, strContent);
			}
		};
		t.start();
	}

	public void updateIndexSingle(Web info, String strContent) {
		logger.info("建索引：" + info.getStr("title"));
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("id", info.getStr("keyid"), 1.0f);
		doc.addField("title", info.getStr("title"), 1.0f);
		// Jsoup strips the markup, so only the body's visible text is indexed as content.
		String textContent = Jsoup.parse(strContent).body().text();
		doc.addField("siteid", info.getStr("siteid"), 1.0f);
		doc.addField("columnid", info.getStr("columnid"));
		doc.addField("content", textContent, 1.0f);

		Site site = Site.dao.findBySiteID(info.getStr("siteid"));
		String urlPrefix = "";
		if (site.getStr("UrlPrefix").equals("true")) {
			urlPrefix = "/" + site.getStr("siteid");
		}
		String serverURL = PropKit.use("myconfig.properties").get("staticServerUrl");
		String url = new URLService().getInfoURL(info.getStr("keyid"));
		if (!url.startsWith("http")) {
			url = serverURL + urlPrefix + url;
		}
		doc.addField("url", url);
		doc.addField("releasetime", info.getStr("releasetime"));
		doc.addField("dotnum", info.getInt("dotnum"));
		
		ExtendModelService ems = new ExtendModelService();
		String xxfl = ems.getExtendFieldValue(info.getStr("ExtendModelData"), "xxfl");
		if (StrKit.notBlank(xxfl)) {
			// The xxfl extension value is split on commas into a multi-valued field, so "a,b"
			// gives two values.
			ArrayList<String> values = new ArrayList<>(Arrays.asList(xxfl.split(",")));
			doc.addField("xxfl", values);
		}

		String id = info.getStr("keyid");
		String state = info.getStr("tstate");
		// 同正文，只有已发布的文章才索引其附件
		List<WebFile> webFiles = state.equals("finished") ? WebFile.dao.findByWebKeyID(id) : new ArrayList<WebFile>();
		WebFileService webFileService = new WebFileService();
		for (int i = 0; i < webFiles.size(); i++) {
			WebFile webFile = webFiles.get(i);
			ContentStreamUpdateRequest up = new ContentStreamUpdateRequest("/update/extract");
			try {
				String fileUrl = webFile.getStr("realpath");
				// Keeps the path from the first "/file" onward to build the public file URL. A
				// path without "/file" makes indexOf return -1, substring throws, and the catch
				// skips that attachment.
				fileUrl = fileUrl.substring(fileUrl.indexOf("/file"));
				up.addFile(new File(webFileService.getRealFile(webFile)), null);
				// literal.* parameters set fixed fields on the extracted document: the file's own
				// keyid and siteid, its public url, and its filename as title.
				up.setParam("literal.id", webFile.getStr("keyid"));
				up.setParam("literal.siteid", webFile.getStr("siteid"));
				up.setParam("literal.url", serverURL + fileUrl);
				up.setParam("literal.title", webFile.getStr("filename"));
				// Each attachment is committed in its own request, which waits for the flush and a
				// new searcher.
				up.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
				solr.request(up);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// The article is added only when finished. For any other state nothing is added or removed
		// here.
		if (state.equals("finished")) {
			try {
				solr.add(doc);
				solr.commit(true, true);
			} catch (SolrServerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each article on the page goes to updateIndex with its webcontent column, one thread per
	 * article.
	 */
	public void updateIndexPage(Page<Web> page) {
		for (int i = 0; i < page.getList().size(); i++) {
			Web web = page.getList().get(i);
			updateIndex(web, web.getStr("webcontent"));
		}
	}

	public void updateIndexForSite(String siteID) {
		try {
			// All documents with a matching siteid are removed and committed first, so articles
			// that are no longer finished drop out of the index.
			solr.deleteByQuery("siteid:" + siteID);
			solr.commit(true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		WebInfoService webService = new WebInfoService();
		Page<Web> page = webService.getPageInfos(1, siteID);
		updateIndexPage(page);

		// Page 1 already supplied the total page count, so the loop fetches pages 2 through that
		// total.
		for (int i = 2; i <= page.getTotalPage(); i++) {
			updateIndexPage(webService.getPageInfos(i, siteID));
		}
	}

	/**
	 * Prints the ids of matching documents in ascending id order to standard output and returns
	 * nothing.
	 */
	public void query(String q) {
		try {
			SolrQuery query = new SolrQuery();
			query.setQuery("title:" + q + " content:" + q);
			query.addSort("id", SolrQuery.ORDER.asc);// 排序
			QueryResponse rsp = solr.query(query);
			SolrDocumentList docs = rsp.getResults();
			for (int i = 0; i < docs.size(); i++) {
				System.out.println(docs.get(i).get("id"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SolrServerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取分页html代码
	 * @param q 检索词
	 * @param p 当前页码
	 * @param totalPage 总页数
	 * @param totalSize 总结果条数
	 * @param ctx 上下文路径
	 */
	public String getPager(String q, int p, long totalPage, long totalSize, String ctx) {
		// 检索词写入链接前先做URL编码
		if (q != null) {
			try {
				// Encoding makes the term fit the href query string, e.g. a space becomes "+". If
				// encoding failed, the raw term would be used.
				q = URLEncoder.encode(q, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		StringBuffer sb = new StringBuffer();
		// The inline stylesheet for the c-pages classes is emitted with every pager.
		sb.append("<style>.c-pages { WHITE-SPACE: nowrap; FONT-SIZE: 13px;text-align:center}.c-pages .current-page { BORDER-BOTTOM: #cccccc 1px solid; TEXT-ALIGN: center; BORDER-LEFT: #cccccc 1px solid; LINE-HEIGHT: 1.6; BACKGROUND-COLOR: #f3f3f3; MARGIN: 0px 2px 0px 0px; WIDTH: 1.6em; DISPLAY: inline-block; COLOR: #000; VERTICAL-ALIGN: middle; BORDER-TOP: #cccccc 1px solid; BORDER-RIGHT: #cccccc 1px solid; TEXT-DECORATION: none; border-radius: 2px}.c-pages A { BORDER-BOTTOM: #cccccc 1px solid; TEXT-ALIGN: center; BORDER-LEFT: #cccccc 1px solid; LINE-HEIGHT: 1.6; BACKGROUND-COLOR: #f3f3f3; MARGIN: 0px 2px 0px 0px; WIDTH: 1.6em; DISPLAY: inline-block; COLOR: #000; VERTICAL-ALIGN: middle; BORDER-TOP: #cccccc 1px solid; BORDER-RIGHT: #cccccc 1px solid; TEXT-DECORATION: none; border-radius: 2px}.c-pages .current-page { BACKGROUND: none transparent scroll repeat 0% 0%}.c-pages A:hover { BORDER-BOTTOM-COLOR: #a2a1a1; BACKGROUND-COLOR: #fff; BORDER-TOP-COLOR: #a2a1a1; BORDER-RIGHT-COLOR: #a2a1a1; BORDER-LEFT-COLOR: #a2a1a1}.c-pages SPAN.current-page { BORDER-BOTTOM: 0px; BORDER-LEFT: 0px; BORDER-TOP: 0px; FONT-WEIGHT: bold; BORDER-RIGHT: 0px}.c-pages A.prev-page { WIDTH: 4em}.c-pages A.next-page { WIDTH: 4em}.c-pages .omitted-pages { BORDER-BOTTOM: medium none; BORDER-LEFT: medium none; WIDTH: 20px; BACKGROUND: none transparent scroll repeat 0% 0%; BORDER-TOP: medium none; BORDER-RIGHT: medium none}.c-pages .srd { MARGIN: 0px 0px 0px 20px; FONT: 13px/1.231 Arial, sans-serif; COLOR: #666666}</style>");
		// With p = 2 and totalPage = 3 the output is a prev link to p=1, link 1, bold span 2, link
		// 3, then a next link to p=3. With totalPage 0 there are no page links, only the result
		// count.
		if (p != 1 && totalPage != 0) {
			sb.append("<A class=\"prev-page\" href=\"" + ctx + "/myconsole/cmssearch?q=" + q + "&p=" + (p - 1) + "\">上一页</A>");
		}
		for (int n = 1; n <= totalPage; n++) {
			if (n == p) {
				sb.append("<SPAN class=\"current-page\">" + n + "</SPAN> ");
			} else {
				sb.append("<A href=\"" + ctx + "/myconsole/cmssearch?q=" + q + "&p=" + n + "\">" + n + "</A>");
			}
		}
		if (p != totalPage && totalPage != 0) {
			sb.append("<A class=\"next-page\" href=\"" + ctx + "/myconsole/cmssearch?q=" + q + "&p=" + (p + 1) + "\">下一页</A>");
		}
		sb.append("<SPAN class=\"srd\">共约<b>" + totalSize + "</b>条结果");
		return sb.toString();
	}

	public static void main(String[] args) {
		// Initializes console configuration, then runs a sample query that prints the matching
		// ids.
		MyConfig mc = new MyConfig();
		mc.initConsole();
		CMSSearchService ss = new CMSSearchService();
		ss.query("测试");
	}

}
