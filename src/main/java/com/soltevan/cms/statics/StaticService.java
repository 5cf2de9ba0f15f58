/*
 * Renders site home pages, column list pages and article pages to static HTML files under a
 * publish directory, and writes JSON and JS data files beside them. Each make* call first runs
 * init, which builds a fresh mock servlet request holding the current site, column tree, URL
 * prefix, column and article as attributes. makeHtmlSingle copies those attributes into a
 * Thymeleaf context and renders the template to disk. It then rewrites file and template-resource
 * links to their static paths and may push the result over SFTP. Because site, request and
 * urlService are instance fields replaced by each init, overlapping calls on one instance
 * overwrite each other's state.
 */
package com.soltevan.cms.statics;

import com.soltevan.cms.assistants.YuyinUtil;
import com.soltevan.cms.hot.DIC_hot;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.cms.service.WebContentService;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.cms.store.WebFile;
import com.soltevan.cms.store.WebFileService;
import com.soltevan.cms.template.MyDialect;
import com.soltevan.cms.template.SitePathLinkBuilder;
import com.soltevan.cms.urlrule.UrlRuleService;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.config.Config;
import com.soltevan.platform.unitedic.DataDic;
import com.soltevan.platform.util.SFTPUtil;
import com.soltevan.platform.util.SpringContextUtil;
import com.soltevan.service.ColumnService;
import com.soltevan.service.URLService;
import com.jfinal.core.JFinal;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.WebContext;
import org.thymeleaf.templateresolver.ServletContextTemplateResolver;

public class StaticService {
	/**
	 * Site this instance renders for. After the no-arg constructor it is null, and init then only
	 * points siteRoot at the bare publish path.
	 */
	Site site;
	Logger logger = LoggerFactory.getLogger(StaticService.class);
	URLService urlService;
	/**
	 * Mock request used only as a holder of template attributes. init replaces it, so attributes
	 * set before an init are gone afterwards.
	 */
	HttpServletRequest request;
	HttpServletResponse response;
	/**
	 * Fetched from the Spring context when the object is created, so a StaticService can only be
	 * built once that context is available.
	 */
	StoreDisk publishStore = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("publishStore");
	String cmsApp = PropKit.use("myconfig.properties").get("cmsApp");
	UrlRuleService urlRuleService = new UrlRuleService();
	/**
	 * Publish disk path plus "/" plus siteid, for example a disk path of /pub and siteid news give
	 * /pub/news.
	 */
	String siteRoot;// 生成静态文件的跟目录

	public StaticService() {
		init();
	}

	public StaticService(String siteID) {
		site = Site.dao.findBySiteID(siteID);
		init();
	}

	/**
	 * Sets the base attributes every render needs: thisSite, an empty ctx, staticFlag "true", the
	 * column tree, urlPrefix and sitePath, and the cmsAppURL and staticServerUrl properties.
	 * urlService is rebuilt over the new request once the site attributes are in place.
	 */
	private void init() {
		urlService = new URLService();
		request = new MockHttpServletRequest();
		response = new MockHttpServletResponse();
		if (site == null) {
			siteRoot = publishStore.getDiskPath();
			return;
		}
		//生成静态文件的根目录，同时也是站点下资源文件存储的根目录
		String siteID=site.getStr("siteid");
		siteRoot = publishStore.getDiskPath()+"/"+siteID;
	//--基本参数控制
		// 设置当前站点
		request.setAttribute("thisSite", site);
		//设置静态化标记
		request.setAttribute("ctx", "");
		request.setAttribute("staticFlag", "true");
		this.urlService = new URLService(request);

		// columns
		List<Column> menus = new ColumnService(request).getColumnListBySiteID(siteID);
		// Turns the flat column list into a tree keyed on columnid before templates receive it.
		menus = MyUtil.makeTree("columnid", menus);
		request.setAttribute("columns", menus);
		// urlPrefix
		String urlPrefix = "";
		// Only the exact string "true" adds a prefix: siteid news gives "/news", and anything else
		// leaves it empty. sitePath gets the same value.
		if (site.getStr("UrlPrefix").equals("true")) {
			urlPrefix = "/" + site.getStr("siteid");
		}
		request.setAttribute("urlPrefix", urlPrefix);
		// sitePath
		request.setAttribute("sitePath", urlPrefix);

		//cmsAppUrl
		String cmsApp = PropKit.use("myconfig.properties").get("cmsApp");
		request.setAttribute("cmsAppURL", cmsApp);
		//staticServerUrl
		String staticServerUrl = PropKit.use("myconfig.properties").get("staticServerUrl");
		request.setAttribute("staticServerUrl", staticServerUrl);
		
	}

	
	/**
	 * Resets the base attributes, then adds the current column and article and a tongjiURL that
	 * grows with the context. Example: siteID s1 and column c2 give cmsApp +
	 * "/tongji?siteID=s1&columnID=c2", and an article adds "&infoSerial=" and its serial. When
	 * info is given, column must be too, since its columnid is read.
	 */
	private void init(Site site, Column column, WebContent info) {
		this.site = site;
		this.init();
		String siteID = site.getStr("siteid");
		String tongjiURL = "";
		if (StrKit.notBlank(siteID)) {
			tongjiURL = cmsApp + "/tongji?siteID=" + siteID;
		}
		if (column != null) {
			// 设置当前栏目
			request.setAttribute("thisColumn", column);
			tongjiURL = cmsApp + "/tongji?siteID=" + siteID + "&columnID=" + column.getStr("columnid");
		}
		if (info != null) {
			// 设置当前文章
			request.setAttribute("thisInfo", info);
			tongjiURL = cmsApp + "/tongji?siteID=" + siteID + "&columnID=" + column.getStr("columnid") + "&infoSerial="
					+ info.getInt("infoSerial");
		}

		request.setAttribute("tongjiURL", tongjiURL);
		
		// Rebuilt again so URL lookups see the request that now holds thisColumn and thisInfo.
		this.urlService = new URLService(request);
	}

	// 生成html
	public void makeHtml(Site site, Column column, WebContent info, String viewPath, String viewFile,
			String publishDir, String htmlFile) throws IOException {
		makeHtmlSingle(site, column, info, viewPath, viewFile, publishDir, htmlFile);
	}

	// 生成html（每次只有一个）
	public void makeHtmlSingle(Site site, Column column, WebContent info, String viewPath, String viewFile,
			String publishDir, String htmlFile) throws IOException {

		// Declared outside the try so the finally block can close it on both success and failure.
		FileWriterWithEncoding writer = null;
		try {
			// 设置格式
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("text/html");
			response.setCharacterEncoding("UTF-8");

			ServletContext servletContext = JFinal.me().getServletContext();
			// A new resolver with caching off is made for every page, so template edits show up on
			// the next render.
			ServletContextTemplateResolver templateResolver = new ServletContextTemplateResolver(servletContext);
			templateResolver.setCacheable(false);
			templateResolver.setCharacterEncoding("UTF-8");

			// 创建相关目录
			new File(publishDir).mkdirs();

			// Plain concatenation: htmlFile starts with "/" when it comes from makeColumn or
			// makeInfo, while makeIndex keeps the trailing slash in publishDir instead.
			String html = publishDir + htmlFile;

			writer = new FileWriterWithEncoding(html, "utf-8");
			// 设置ssi的搜寻路径
			templateResolver.setPrefix(viewPath);

			// 生成整个template的上下文对象
			WebContext ctx = new WebContext(request, response, servletContext, request.getLocale());

			// Every request attribute becomes a template variable, which is how init's values
			// reach the templates.
			Enumeration<String> attrs = request.getAttributeNames();
			while (attrs.hasMoreElements()) {
				String key = attrs.nextElement();
				Object value = request.getAttribute(key);
				ctx.setVariable(key, value);
			}

			// 视图渲染对象
			TemplateEngine templateEngine = new TemplateEngine();
			// 注册自定义的方言
			templateEngine.addDialect(new MyDialect(request));
			// 要与template中路径相适应
			templateEngine.setLinkBuilder(new SitePathLinkBuilder());
			// 前端控制器重新设置ssi的路径，把基础路径指向静态路径
			templateEngine.setTemplateResolver(templateResolver);
			// Renders straight into the file; the file is then read back for text post-processing.
			templateEngine.process(viewFile, ctx, writer);

			// ---------------------------------------------------------------------
			File file = new File(html);
			String htmlContent = FileUtils.readFileToString(file, "utf-8");

			// 修正绝对路径（不能修正){XXXX..action|..do|..page}这类的因为是转发进行的
			htmlContent = htmlContent.replaceAll("=\"" + MyUtil.getCTX() + "/file/", "=\""
					+ request.getAttribute("sitePath") + "/file/");
			htmlContent = htmlContent.replaceAll("='" + MyUtil.getCTX() + "/file/", "='"
					+ request.getAttribute("sitePath") + "/file/");

			//去除objid属性
			htmlContent = htmlContent.replaceAll(" objid=\"\\d+\"", "");

			
			// Prefix that template-resource links carry in the rendered page. For example, a
			// context of /cms with prefixing on and siteid news gives /cms/news.
			String urlPrefix = "";
			// 判断是否为站点添加前缀
			if (site.getStr("urlPrefix").equals("true")) {
				urlPrefix = MyUtil.getCTX() + "/" + site.getStr("siteid");
			} else {
				urlPrefix = MyUtil.getCTX();
			}

			// --------------将附件地址修改为本地地址
			String regex = "(['\"]+)/file/(\\w+)/(\\w+)/(\\w+).([^'\"]+)";
			Pattern pattern = Pattern.compile(regex); // 匹配的模式
			Matcher matcher = pattern.matcher(htmlContent);
			while (matcher.find()) {
				String result = matcher.group(4);
				WebFile webFile = WebFile.dao.findById(result);
				String staticUrl = urlRuleService.parseWeb(webFile, webFile.getStr("filetype") + "Rule")
						+ webFile.getStr("realpath");

				htmlContent = htmlContent.replaceAll("(['\"]+)/file/(\\w+)/(\\w+)/" + result + ".([^'\"]+)",
						matcher.group(1) + staticUrl);
			}



            // Column pages map template resources through the column's templateRule; the next
            // block handles pages with no column through the site's rule.
            if(column!=null) {
                //--将栏目模板文件[/templateresource/XXX/]目录的资源改为[栏目目录/templateresource/正向地址]目录				
                regex = urlPrefix + "/templateresource([^'\"]+)";
                pattern = Pattern.compile(regex);
                matcher = pattern.matcher(htmlContent);
                while (matcher.find()) {
                    String result = matcher.group(1);
                    // 这里依赖templateRule
                    String staticUrl = urlRuleService.parseColumn(column, "templateRule") + result;
                    htmlContent = htmlContent.replaceAll(urlPrefix + "/templateresource" + result, staticUrl);
                }
            }
          //--将站点模板文件[/templateresource/XXX/]目录的资源改为[网站目录/templateresource/正向地址]目录				
            if(site!=null && column==null) {
                    regex = urlPrefix + "/templateresource([^'\"]+)";
                    pattern = Pattern.compile(regex);
                    matcher = pattern.matcher(htmlContent);
                    while (matcher.find()) {
                        String result = matcher.group(1);
                        // 这里依赖templateRule
                        String staticUrl = urlRuleService.parseSite(site, "templateRule") + result;
                        htmlContent = htmlContent.replaceAll(urlPrefix + "/templateresource" + result, staticUrl);
                    }
            }

			// Overwrites the rendered file with the rewritten text.
			FileUtils.writeStringToFile(file, htmlContent, "utf-8");

		} catch (Exception e) {
			// Rendering errors are printed and swallowed here, so callers see an IOException only
			// from closing the writer.
			e.printStackTrace();
			// 生成失败的页面不推送到远程服务器
			return;
		} finally {

			if (writer != null) {
				writer.close();
			}
		}
		
		// 推送到远程服务器
		Map<String, String> config=Config.dao.getConfig("static");
		// Pushing is on only when the "push" config equals "true". The remote path is serverDir
		// plus whatever follows localDir, so fullPath is expected to begin with localDir. Example:
		// localDir /pub and /pub/news/index.html give serverDir + "/news/index.html".
		if(config.get("push").equals("true")) {
			String fullPath=publishDir + htmlFile;
			String relativePath=fullPath.substring(config.get("localDir").length(),fullPath.length());
			SFTPUtil sftpClient=SFTPUtil.getInstance(config.get("userName"), config.get("password"), config.get("host"), Integer.valueOf(config.get("port")));
			sftpClient.put(fullPath, config.get("serverDir")+relativePath);
		}
	}

	// 为单个站点生成首页
	public void makeIndexForKeyID(String siteKeyID) {
		Site site = Site.dao.findById(siteKeyID);
		makeIndex(site.getStr("siteid"));
	}

	// 为单个站点生成首页
	public void makeIndex(String siteID) {
		// Renders the site's index.html template from its template group. The output goes to the
		// directory part of the site URL, keeping the trailing slash, under the file name stored
		// in PCTemplet. For example, a URL of /news/x.html writes siteRoot + "/news/" + PCTemplet.
		Site site = Site.dao.findBySiteID(siteID);
		init(site, null, null);
		String viewPath = "/WEB-INF/templates/" + site.getStr("templategroupkeyid") + "/";
		String viewFile = "index.html";

		// 首页规则地址
		String url = this.urlService.getSiteURL(site);
		// 生成文件相关的信息
		String publishDir = this.siteRoot + url.substring(0, url.lastIndexOf("/") + 1);
		String htmlFile = site.getStr("PCTemplet");
		try {
			makeHtml(site, null, null, viewPath, viewFile, publishDir, htmlFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 单个栏目生成（根据keyid）
	public void makeColumn(String columnKeyID) {
		Column column = Column.dao.findById(columnKeyID);
		makeColumn(column.getStr("siteid"), column);
	}

	// 根据栏目信息栏目相关列表模板等信息
	public void makeColumn(String siteID, Column column) {
		Site site = Site.dao.findBySiteID(siteID);
		// 初始化模板相关参数
		init(site, column, null);

		// Copies both the list and the article template groups before rendering, so resources
		// referenced by the pages exist under the column's template path.
		copyTemplate(column, column.getStr("listtemplategroupid"));
		copyTemplate(column, column.getStr("Articletemplategroupid"));
		// 生成PC页面的列表
		if (StrKit.notBlank(column.getStr("PCListTemplet"))) {
			String viewPath = "/WEB-INF/templates/" + column.getStr("listtemplategroupid") + "/";
			String viewFile = column.getStr("PCListTemplet");

			try {
				WebInfoService webInfoService = new WebInfoService();
				// Only the total page count of this query is used, to decide how many list pages
				// to render.
				Page<Web> page = webInfoService.getArticleListByColumn(column, column.getInt("pagesize"), 1, 50, "");
				int pageSize = page.getTotalPage();

				// 设置静态化尺寸
				int staticSize = column.getInt("StaticSize");
				// A StaticSize of -1 means no cap. For example, 12 pages with StaticSize 5 render
				// pages 1 to 5.
				if (staticSize != -1 && pageSize > staticSize) {
					pageSize = staticSize;
				}
				// 如果没有文件也要出现页面
				if (pageSize == 0) {
					pageSize = 1;
				}
				this.logger.info(column.getStr("columnid") + "栏目页总数：" + pageSize);
				for (int i = 1; i <= pageSize; i++) {

					// 列目录生成规则按照栏目相关列表页路径
					String url = this.urlService.getColumnURL(column, i);
					this.logger.info("栏目页url：" + url);
					// Columns that have a linkurl are only logged; no file is written for them.
					if (StrKit.isBlank(column.getStr("linkurl"))) {
						// 生成文件相关的信息
						String publishDir = this.siteRoot + url.substring(0, url.lastIndexOf("/"));
						String htmlFile = url.substring(url.lastIndexOf("/"), url.length());
						// 设置访问哪一页的变量 用于cms:list
						request.setAttribute("columnPage", i);
						makeHtml(site, column, null, viewPath, viewFile, publishDir, htmlFile);
					} else {
						this.logger.info("不静态化" + url);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 生成Mobile页面的列表
		if (StrKit.notBlank(column.getStr("MobileListTemplet"))) {
			String viewPath = "/WEB-INF/templates/" + column.getStr("listtemplategroupid") + "/";
			String viewFile = column.getStr("MobileListTemplet");

			try {
				// 手机版固定生成20页
				for (int i = 1; i <= 20; i++) {

					// 列目录生成规则按照栏目相关列表页路径
					String url = this.urlService.getColumnURL(column, i);
					// 生成文件相关的信息，手机版在站点的 mobile 目录下
					String publishDir = this.siteRoot + "/mobile" + url.substring(0, url.lastIndexOf("/"));
					String htmlFile = url.substring(url.lastIndexOf("/"), url.length());
					// 设置访问哪一页的变量 用于cms:list
					request.setAttribute("columnPage", i);
					makeHtml(site, column, null, viewPath, viewFile, publishDir, htmlFile);

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Renders the article, then every source article listed in t_webcompound with this article as
	 * its target. All of them use the target's column. An exception from any render is printed and
	 * ends the loop, so the remaining sources are skipped.
	 */
	public void makeInfo(String webKeyID) {
		WebContentService webContentService = new WebContentService();
		WebContent info = webContentService.getContent(webKeyID);
		Column column = Column.dao.findByColumnID(info.getStr("siteid"), info.getStr("columnid"));
		try {
			// 生成主文
			makeInfo(column.getStr("siteid"), column, info);
			// 生成合体的
			List<Record> webs = Db.find("select * from t_webcompound where targetkeyid=?", webKeyID);
			for (int i = 0; i < webs.size(); i++) {
				WebContent sourceInfo = webContentService.getContent(webs.get(i).getStr("sourcekeyid"));
				makeInfo(column.getStr("siteid"), column, sourceInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the template group from the web app's WEB-INF/templates into siteRoot + the column's
	 * templateRule path + "/" + group id, replacing files already there.
	 */
	public void copyTemplate(Column column, String templateGroupKeyID) {
		String srcDir = MyUtil.getWorkPath() + "WEB-INF/templates/" + templateGroupKeyID;
		String templatePath = urlRuleService.parseColumn(column, "templateRule");
		String destDir = siteRoot + templatePath + "/" + templateGroupKeyID;

		try {
			// 如果目录不存在就生成
			new File(destDir).mkdirs();
			FileUtils.copyDirectory(new File(srcDir), new File(destDir));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Site-level version of the copy, with the destination built from the site's templateRule.
	 */
	public void copyTemplate(Site site) {
		String templateGroupKeyID = site.getStr("templateGroupKeyID");
		String srcDir = MyUtil.getWorkPath() + "WEB-INF/templates/" + templateGroupKeyID;

		String templatePath = urlRuleService.parseSite(site, "templateRule");
		String destDir = siteRoot + templatePath + "/" + templateGroupKeyID;

		System.out.println("--destDir--" + destDir);
		try {
			new File(destDir).mkdirs();
			FileUtils.copyDirectory(new File(srcDir), new File(destDir));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Writes fixed-name data files into siteRoot/json. The hot-word file holds at most 5 entries:
	 * page 1, ordered by searchnum descending, only rows whose tstate is 'true'.
	 */
	public void makeJsons() {
		// 生成站点json
		List<Site> sites = Site.dao.find("select keyid,siteid,parentid,sitename from t_site");
		makeJson(sites, "sites.json");
		// 生成栏目列表json
		List<Column> columns = Column.dao.find("select keyid,siteid,columnid,parentid,columnname from t_column");
		makeJson(columns, "columnss.json");

		// 数据字典json
		List<DataDic> datadics = DataDic.dao.find("select keyid,dicvalue,parentid from t_datadic");
		makeJson(datadics, "datadic.json");

		// 热词
		List<DIC_hot> hots = DIC_hot.dao.paginate(1, 5, "select keyid,tname", " from dic_hot where tstate='true' order by searchnum desc").getList();
		makeJson(hots, "hot.json");
	
		// 生成js的配置信息
		makeJsConfig(new JSONObject().put("baidu_access_token", YuyinUtil.getToken()).toMap(), "config.js");
	}

	public void makeJsConfig(Object object, String fileName) {
		String jsonPath = "/json/";
		String jsonDir = siteRoot + jsonPath;
		new File(jsonDir).mkdirs();

		// Wraps the JSON as "var opt=...;" so a page that loads the file gets a global opt
		// variable.
		String jsConfig = "var opt=" + JsonKit.toJson(object) + ";";
		try {
			FileUtils.writeStringToFile(new File(jsonDir + fileName), jsConfig, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 生成JS文件
	public void makeJsFile(String jsContent, String fileName) {
		// Writes jsContent unchanged, unlike makeJson, which serializes an object first.
		String jsonPath = "/json/";
		String jsonDir = siteRoot + jsonPath;
		new File(jsonDir).mkdirs();

		try {
			FileUtils.writeStringToFile(new File(jsonDir + fileName), jsContent, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void makeJson(Object object, String fileName) {
		String jsonPath = "/json/";
		String jsonDir = siteRoot + jsonPath;
		new File(jsonDir).mkdirs();

		String json = JsonKit.toJson(object);
		try {
			FileUtils.writeStringToFile(new File(jsonDir + fileName), json, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 生成详情文件+富文本中的文件(过程)+主要文件
	public void makeInfo(String siteID, Column column, WebContent info) throws Exception {
		try {
			Site site = Site.dao.findBySiteID(siteID);
			init(site, column, info);

			// 生成PC的流程
			if (StrKit.notBlank(column.getStr("PCArticleTemplet"))) {
				String url = this.urlService.getInfoURL(info.getStr("keyid"));
				// 生成文件相关的信息
				String publishDir = this.siteRoot + url.substring(0, url.lastIndexOf("/"));
				String htmlFile = url.substring(url.lastIndexOf("/"), url.length());

				// 未发布的文章删除已有的静态文件
				if (info.getStr("tstate").compareTo("finished") != 0 && info.getStr("tstate").compareTo("compound") != 0) {
					// 文章被更改了就删除了，保证最终的版本始终是最新的发布出来的文件
					logger.info("删除静态文件：" + publishDir + htmlFile);
					File file = new File(publishDir + htmlFile);
					if (file.exists()) {
						// The return value of delete is not checked, so a failed delete goes
						// unnoticed apart from the log line above.
						file.delete();
					}
					file = new File(publishDir + htmlFile + ".md5");
					if (file.exists()) {
						file.delete();
					}

				} else {
					// 审核过的文章直接生成静态文件
					logger.info("生成静态文件：" + publishDir + htmlFile);
					String viewPath = "/WEB-INF/templates/" + column.getStr("Articletemplategroupid") + "/";
					String viewFile = column.getStr("PCArticleTemplet");
					try {
						makeHtml(site, column, info, viewPath, viewFile, publishDir, htmlFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 生成Mobile的流程
			if (StrKit.notBlank(column.getStr("MobileArticleTemplet"))) {

				String url = this.urlService.getInfoURL(info.getStr("keyid"));
				// 生成文件相关的信息，手机版在站点的 mobile 目录下
				String publishDir = this.siteRoot + "/mobile" + url.substring(0, url.lastIndexOf("/"));
				String htmlFile = url.substring(url.lastIndexOf("/"), url.length());

				// 未发布的文章删除已有的静态文件
				if (info.getStr("tstate").compareTo("finished") != 0 && info.getStr("tstate").compareTo("compound") != 0) {
					// 文章被更改了就删除了，保证最终的版本始终是最新的发布出来的文件
					logger.info("删除静态文件：" + publishDir + htmlFile);
					File file = new File(publishDir + htmlFile);
					if (file.exists()) {
						file.delete();
					}
					file = new File(publishDir + htmlFile + ".md5");
					if (file.exists()) {
						file.delete();
					}

				} else {
					String viewPath = "/WEB-INF/templates/" + column.getStr("Articletemplategroupid") + "/";
					String viewFile = column.getStr("MobileArticleTemplet");
					try {
						makeHtml(site, column, info, viewPath, viewFile, publishDir, htmlFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			// --------------------------------------生成相关文件
			WebFileService webFileService = new WebFileService();
			// Every file attached to the article is passed to WebFileService.makeStaticFile,
			// whatever its publish state.
			List<WebFile> webFiles = WebFile.dao.findByWebKeyID(info.getStr("keyid"));
			for (int i = 0; i < webFiles.size(); i++) {
				webFileService.makeStaticFile(webFiles.get(i));
			}
		} catch (Exception e) {
			throw new Exception(e);
		}

	}
}
