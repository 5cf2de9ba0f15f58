/*
 * Crawls articles for one configured crawler record and saves them as Web records. A WebDriver
 * picked by the record's CrawlerMode is created in the constructor and shared by every page
 * method. crawlerInfo is the entry point: it collects detail links and a dedupe hash per link from
 * the list pages, or uses the single AccessURL, and passes each unseen link to crawlerWebContent.
 * That method pulls fields by the CSS selectors in t_CrawlerField, re-hosts images and attachments
 * through WebFileService, and hands the field map to saveInfo. crawlerInfo quits the driver at the
 * end, so an instance serves one crawl. initCrawlerHash and replaceSourceURL are separate
 * maintenance passes over stored records.
 */
package com.soltevan.cms.crawler;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.cms.store.WebFileService;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Site;
import com.soltevan.platform.config.MyConfig;
import com.soltevan.platform.model.User;
import com.soltevan.platform.unitedic.DataDic;
import com.soltevan.service.ExtendModelService;
import com.soltevan.service.URLService;
import com.jfinal.kit.HashKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Phantom {
    private static Logger logger = LoggerFactory.getLogger(Phantom.class);

    /**
     * Shared by the constructor, the list and detail methods and findElement/findElements; it
     * holds whichever page was loaded last, so the methods depend on the order of driver.get
     * calls.
     */
    WebDriver driver;

    /**
     * Crawler record supplying CrawlerMode, AccessURL, selectors, pageNum, siteid, columnid and
     * keyid; it stays null when the no-argument constructor is used.
     */
    Crawler crawler;

    public Phantom() {
    }

    /**
     * Builds the driver for the record's CrawlerMode, loading most driver classes by name so they
     * are only needed on the classpath when that mode is chosen.
     */
    public Phantom(Crawler crawler) {
        this.crawler = crawler;
        try {
            switch (crawler.getStr("CrawlerMode")) {
                case "HtmlUnit":
                    driver = (WebDriver) Class.forName("org.openqa.selenium.htmlunit.HtmlUnitDriver").newInstance();
                    break;
                case "Chrome":
                    // Chrome, PhantomJS and IE need a native executable, so its path under WEB-INF
                    // is set as a system property before the driver class is created.
                    System.setProperty("webdriver.chrome.driver", getWebdriverPath("chromedriver"));
                    driver = new ChromeDriver(new ChromeOptions().addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage"));
                    break;
                case "PhantomJS":
                    System.setProperty("phantomjs.binary.path", getWebdriverPath("phantomjs"));
                    driver = (WebDriver) Class.forName("org.openqa.selenium.phantomjs.PhantomJSDriver").newInstance();
                    break;
                case "Firefox":
                    driver = (WebDriver) Class.forName("org.openqa.selenium.firefox.FirefoxDriver").newInstance();
                    break;
                case "IE":
                    System.setProperty("webdriver.ie.driver", getWebdriverPath("IEDriverServer"));
                    driver = (WebDriver) Class.forName("org.openqa.selenium.ie.InternetExplorerDriver").newInstance();
                    break;
                case "Jsoup":
                    driver = (WebDriver) Class.forName("com.soltevan.cms.crawler.JsoupDriver").newInstance();
                    break;
                // An unknown mode throws, but the catch below wraps it, so callers always receive
                // a RuntimeException that names the mode.
                default:
                    throw new IllegalArgumentException("未知的采集方式：" + crawler.getStr("CrawlerMode"));
            }
        } catch (Exception e) {
            throw new RuntimeException("采集浏览器驱动启动失败：" + crawler.getStr("CrawlerMode"), e);
        }

        // Skips the wait setup when manage() returns null; otherwise each missing element makes
        // find calls wait up to 10 seconds before failing.
        if (driver.manage() != null) {
            driver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
        }
    }

    /**
     * 获取浏览器驱动程序路径
     * @return
     */
    private static String getWebdriverPath(String driver) {
        // Picks the executable by OS name: an OS name containing "win" gives
        // webdriver/win/<name>.exe, one containing "linux" gives webdriver/linux/<name>, and any
        // other OS gives an empty string.
        String strOS = System.getProperty("os.name").toLowerCase();
        String driverDir = MyUtil.getWebinfPath() + "webdriver/";

        String webdriver = "";
        if (strOS.indexOf("win") != -1) {
            webdriver = driverDir + "win/" + driver + ".exe";
        }

        if (strOS.indexOf("linux") != -1) {
            webdriver = driverDir + "linux/" + driver;
        }

        return webdriver;
    }

    /**
     * 获取资源文件名称
     * @param path 附件URL URL存在重定向
     * @return
     */
    public static String getFileName(String path) {
        // Makes a live HTTP request so that redirects are followed and the name comes from the
        // final response; any failure is printed and leaves the name empty.
        String fileName = "";
        String extName = "";

        try {
            logger.info("--path--" + path);
            if (StrKit.notBlank(path)) {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();

                // Reading the response code forces the request to complete, so getURL below
                // reports the address after any redirect.
                conn.getResponseCode();

                // 获取重定向后的链接地址
                path = conn.getURL().toString();

                // 获取响应头Content-Disposition
                fileName = conn.getHeaderField("Content-Disposition");
                // Example: the header attachment; filename="report.pdf" gives report.pdf, since
                // the 9 characters of filename= are skipped, the text is cut at the next semicolon
                // and the quotes are removed.
                if (fileName != null && fileName.indexOf("filename") >= 0) {
                    fileName = fileName.substring(fileName.indexOf("filename") + 9, fileName.length()).split(";")[0].replace("\"", "").trim();
                    // Reinterprets the header bytes read as ISO-8859-1 as GBK so that Chinese file
                    // names in the header come out readable.
                    fileName = new String(fileName.getBytes("ISO-8859-1"), "GBK");
                    logger.debug("--filename--" + fileName);

                    extName = fileName.substring(fileName.lastIndexOf(".") + 1);
                } else {
                    //获取重定向后的远程附件地址
                    path = path.split("\\u003F")[0];
                    fileName = path.substring(path.lastIndexOf("/") + 1);

                    if (fileName.lastIndexOf(".") > 0) {
                        extName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Percent-escapes are decoded as UTF-8; GBK is only tried if the UTF-8 charset itself
            // is unsupported.
            fileName = URLDecoder.decode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            try {
                fileName = URLDecoder.decode(fileName, "gbk");
            } catch (UnsupportedEncodingException e1) {
            }
        }

        return fileName;
    }

    /**
     * 下载远程附件到临时目录 Jsoup方法
     * @param url
     * @return 返回临时目录中的文件路径
     */
    private String down(String url) {
        String tmpDir = System.getProperty("java.io.tmpdir");
        String originFileName = getFileName(url);
        // Keeps only the part after the last slash or backslash, so a header name that contains a
        // path cannot point outside the temp directory.
        originFileName = originFileName.substring(Math.max(originFileName.lastIndexOf('/'), originFileName.lastIndexOf('\\')) + 1);

        String filePath = tmpDir + "/" + originFileName;
        filePath = filePath.replaceAll("\\\\", "/");
        logger.info("--filePath--" + filePath);

        try {
            // Downloads through Jsoup with a 10-second timeout and a body limit of 2,000,000,000
            // bytes; ignoreContentType lets binary files through.
            Connection.Response response = Jsoup.connect(url).ignoreContentType(true).timeout(10000).maxBodySize(2000000000).execute();
            File newFile = new File(filePath);
            FileOutputStream out = new FileOutputStream(newFile);
            out.write(response.bodyAsBytes());
            out.close();
        } catch (IOException e) {
            // A failed download is only printed, and the path is still returned even though no
            // file may have been written there.
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * 1、下载文件（图片）到临时文件夹
     * 2、上传到指定的定存储设备，获取URL
     * @param url 原始URL
     * @param fileType
     * @param releaseDate
     * @param newWebKeyID
     * @return
     */
    private String downFile(String url, String fileType, String releaseDate, String newWebKeyID) {
        String filePath = down(url);
        WebFileService webFileService = new WebFileService();
        // The stored path returned by addFile is prefixed with the application context path to
        // form the URL that is put into the article HTML.
        String newUrl = MyUtil.getCTX() + webFileService.addFile(filePath, crawler.getStr("siteid"), crawler.getStr("columnid"), newWebKeyID, fileType);

        return newUrl;
    }


    /**
     * 保存Base64文件
     * @param base64Str
     * @param fileType
     * @param releaseDate
     * @param newWebKeyID
     * @return
     */
    public String saveBase64File(String base64Str, String fileType, String releaseDate, String newWebKeyID) {
        // Matches a data URI such as data:image/png;base64,iVBOR..., giving the extension png and
        // the Base64 payload; if several matches are found, the last one is used.
        String prefix = "data:image/([^;]+);base64,(.*)";
        Pattern pattern = Pattern.compile(prefix);
        Matcher matcher = pattern.matcher(base64Str);

        String ext = "";
        String fileContent = "";
        while (matcher.find()) {
            ext = matcher.group(1);
            fileContent = matcher.group(2);
        }

        // If the string does not match, the extension and payload stay empty and an empty file
        // with a trailing dot is written and uploaded.
        byte[] bytes = Base64.decodeBase64(fileContent);
        // A UUID file name keeps inline images from overwriting each other in the temp directory.
        String filePath = MyUtil.getTmpDir() + MyUtil.getUUID() + "." + ext;

        try {
            FileUtils.writeByteArrayToFile(new File(filePath), bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebFileService webFileService = new WebFileService();
        String newUrl = MyUtil.getCTX() + webFileService.addFile(filePath, crawler.getStr("siteid"), crawler.getStr("columnid"), newWebKeyID, fileType);

        return newUrl;
    }

    /**
     * 处理内容中的文件引用
     * @param content
     * @return
     */
    public String contentHandle(String content, String baseUri, String releaseDate, String newWebKeyID) {
        if (StrKit.notBlank(content)) {
            // baseUri lets the abs:src and abs:href lookups resolve relative links against the
            // page the content came from.
            Document doc = Jsoup.parse(content, baseUri);
            // Select all img elements on page
            Elements elesImg = doc.select("img");
            for (int j = 0; j < elesImg.size(); j++) {
                Element eleImg = elesImg.get(j);
                String src = eleImg.attr("src");

                if (!src.startsWith("data:image")) {
                    String url = eleImg.attr("abs:src");
                    try {
                        // Remote images are downloaded and uploaded, and their src is replaced by
                        // the new URL; a failure is printed and leaves the original src in place.
                        String newUrl = downFile(url, "image", releaseDate, newWebKeyID);
                        eleImg.attr("src", newUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String newUrl = saveBase64File(src, "image", releaseDate, newWebKeyID);
                    eleImg.attr("src", newUrl);
                }
            }

            // Select all a elements on page
            Elements elesA = doc.select("a");
            for (int x = 0; x < elesA.size(); x++) {
                Element ele = elesA.get(x);
                String url = ele.attr("abs:href");
                // Each link is requested once through getFileName to learn its file name, so
                // content with many links makes many HTTP calls.
                String originFileName = getFileName(url); //文件名称

                if (StrKit.notBlank(originFileName)) {
                    // The extension test is a plain substring match, so .docx and .xlsx also pass,
                    // and so does any name that merely contains one of these strings.
                    if (originFileName.indexOf(".pdf") != -1
                            || originFileName.indexOf(".doc") != -1
                            || originFileName.indexOf(".zip") != -1
                            || originFileName.indexOf(".xls") != -1
                            || originFileName.indexOf(".rar") != -1
                            || originFileName.indexOf(".tiff") != -1
                            || originFileName.indexOf(".gd") != -1
                            ) {
                        try {
                            String newUrl = downFile(url, "file", releaseDate, newWebKeyID);
                            ele.attr("href", newUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Jsoup puts a fragment inside a body element, so only the body's inner HTML is
            // returned, without the html and head wrappers.
            content = doc.body().html();
        }

        return content;
    }

    /**
     * Returns null instead of throwing when the element is missing, so callers can treat an absent
     * field as optional.
     */
    private WebElement findElement(By by) {
        WebElement ele = null;
        try {
            ele = driver.findElement(by);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        return ele;
    }

    /**
     * Returns null when the lookup fails, so callers must check for null as well as for an empty
     * list.
     */
    private List<WebElement> findElements(By by) {
        List<WebElement> eles = null;
        try {
            eles = driver.findElements(by);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }

        return eles;
    }

    /**
     * 获取采集页签列表信息地址
     */
    public List<Map<String, String>> getPageColumnInfoLink(int page) {
        // Reads the page the driver currently shows; the page number is only used in the log line.
        List<Map<String, String>> pageInfoLink = new LinkedList<>();
        String infoLinkSelector = crawler.getStr("InfoLinkSelect");

        String html = driver.getPageSource();
        Document doc = Jsoup.parse(html, driver.getCurrentUrl());
        logger.info("--列表页--" + page + "/" + crawler.getInt("pageNum") + "--" + driver.getCurrentUrl());

        Elements eles = doc.select(infoLinkSelector);
        for (int i = 0; i < eles.size(); i++) {
            Element ele = eles.get(i);

            // List rows without a link are skipped, so the selector may also match header or
            // spacer rows.
            if (ele.select("a").isEmpty()) {
                continue;
            }

            Map<String, String> map = new HashMap<>();
            //处理JavaScript代码处理方式
            String link = ele.select("a").attr("href");
            // Unwraps links of the form javascript:open_detail('123.html') to 123.html and writes
            // the result back so abs:href can resolve it against the current URL.
            link = link.replaceAll("javascript:open_detail\\(\\'", "")
                    .replaceAll("\\'\\)", "");
            ele.select("a").attr("href", link);

            map.put("href", ele.select("a").attr("abs:href"));

            // The dedupe key is the SHA-1 of the whole row text plus siteid and columnid, so a
            // change to the row text, such as a new date, yields a new key.
            String srcCode = ele.text() + crawler.getStr("siteid") + crawler.getStr("columnid");
            String hashCode = hash(srcCode);
            map.put("hashCode", hashCode);

            if (StrKit.notBlank(crawler.getStr("ReleaseTimeSelect"))) {
                Element time = ele.select(crawler.getStr("ReleaseTimeSelect")).first();

                if (time != null) {
                    String listReleaseTime = formatDateTime(time.text());
                    map.put("listReleaseTime", listReleaseTime);

                    logger.debug("--获取listReleaseTime--" + listReleaseTime);
                }
            }

            String listTitle = ele.select("a").text();
            // Drops a leading middle dot and any yyyy-MM-dd date from the link text, so "·Notice
            // 2018-01-17" becomes "Notice".
            listTitle = listTitle.replaceAll("^·", "").replaceAll("\\d{4}-\\d{2}-\\d{2}", "").trim();
            map.put("listTitle", listTitle);

            pageInfoLink.add(map);
        }

        return pageInfoLink;
    }

    public List<Map<String, String>> getColumnInfoLink() {
        List<Map<String, String>> allInfoLink = new LinkedList<>();
        // Starts from AccessURL; every later list page is reached by the loop following the link
        // labelled 下一页.
        driver.get(crawler.getStr("AccessURL"));

        String nextUrl = null;
        Elements nextEle = null;
        int page = 1;
        do {
            String html = driver.getPageSource();
            Document doc = Jsoup.parse(html, driver.getCurrentUrl());

            allInfoLink.addAll(getPageColumnInfoLink(page));
            nextEle = doc.select(":containsOwn(下一页)");
            //获取下页链接兼容方式
            if (nextEle != null && nextEle.size() > 0) {
                // Only the first element whose own text contains 下一页 is used, and its href is
                // resolved against the current URL.
                nextUrl = doc.select(":containsOwn(下一页)").first().attr("abs:href");
                // 末页的"下一页"没有链接
                if (StrKit.isBlank(nextUrl)) {
                    break;
                }
                driver.get(nextUrl);
            }
            logger.debug(page + "--信息总数--" + allInfoLink.size());

            // Example with pageNum 3: pages 1, 2 and 3 are collected, and the loop stops when page
            // reaches 4, after the driver has already loaded the fourth page.
            page = page + 1;
        } while ((nextEle != null) && nextEle.size() > 0 && page <= crawler.getInt("pageNum"));

        // The list is reversed, so links from the last page visited are crawled first and the
        // first link of page 1 is crawled last.
        Collections.reverse(allInfoLink);
        logger.debug("--信息总数--" + allInfoLink.size());

        return allInfoLink;
    }

    /**
     * 保存采集的信息
     *
     * @param info
     */
    public void saveInfo(Map<String, String> info) {
        MapUtil map = new MapUtil(info);

        // Only maps that contain a release time are saved; crawlerWebContent leaves it null for
        // pages whose date could not be found, so those pages produce no record.
        if (map.get("releasetime") != null) {//保存文章
            Web web = new Web();

            String keyID = map.get("keyid");

            web.set("keyid", keyID)
                    .set("title", map.get("title"))
                    .set("listTitle", map.get("listTitle"))
                    .set("releasetime", map.get("releasetime"))
                    .set("infosource", map.get("infosource"))
                    .set("CrawlerHash", map.get("CrawlerHash"))
                    .set("SourceURL", map.get("SourceURL"))
                    .set("subhead", map.get("subhead"))
                    .set("bgtitle", map.get("bgtitle"))
                    .set("author", map.get("author"))
                    .set("titlepicurl", map.get("titlepicurl"))
                    .set("titlefileurl", map.get("titlefileurl"))
                    .set("urlpriority", map.get("urlpriority"))
                    .set("siteid", crawler.getStr("siteid"))
                    .set("columnid", crawler.getStr("columnid"))
                    .set("TState", "finished");

            ExtendModelService ems = new ExtendModelService();
            // The whole field map, including fields not set above such as xxfl, is passed to
            // generateData to build the extension model data.
            web.set("ExtendModelData", ems.generateData(info));

            WebInfoService ws = new WebInfoService();
            // Articles are added under one fixed user record, found by its key.
            User user = User.dao.findById("7275765e731549f0bfa24c83151d4134");
            ws.add(web, map.get("content"), user, true);

            //更新recordtime、htmlurl保证查询排序和模板信息生成成功
            URLService urlService = new URLService();

            // Re-reads the record by keyid, which assumes add stored it under that key; otherwise
            // findById returns null and the update fails.
            web = Web.dao.findById(keyID);
            // recordtime is copied from releasetime, and htmlurl can only be built once the record
            // has been stored.
            web.set("recordtime", web.getStr("releasetime"))
                    .set("htmlurl", urlService.getInfoURL(web))
                    .update();
        }
    }

    /**
     * 获取采集结构Hash
     * @param srcStr
     * @return
     */
    public String hash(String srcStr) {
        return HashKit.sha1(srcStr);
    }

    /**
     * 初始化Hash
     */
    public void initCrawlerHash() {
        // Recomputes the hash of every stored Web from listtitle, or title when listtitle is
        // blank, plus siteid and columnid, with one update per record.
        List<Web> webs = Web.dao.findAll();
        for (int i = 0; i < webs.size(); i++) {
            Web web = webs.get(i);

            String listtitle = web.getStr("listtitle");
            if (StrKit.isBlank(listtitle)) {
                listtitle = web.getStr("title");
            }
            String crawlerHash = hash(listtitle + web.getStr("siteid") + web.getStr("columnid"));
            web.set("CrawlerHash", crawlerHash)
                    .update();
        }
    }

    /**
     * 采集分页内容
     *
     * @param url
     * @return
     */
    public String crawlerPageWebContent(String url, String agoContent, String contentSelector) {
        // Pages are fetched with Jsoup and not with the driver, so content that only appears after
        // scripts run is not seen here.
        Document doc = null;
        try {
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed fetch, or a page where the selector matches nothing, ends the recursion and
        // returns what was gathered so far.
        if (doc != null && doc.select(contentSelector) != null && doc.select(contentSelector).size() > 0) {
            String content = doc.select(contentSelector).first().html();
            agoContent += content;

            Elements nextEle = doc.select(":containsOwn(下一页)");
            if (nextEle != null && nextEle.size() > 0) {
                String nextUrl = doc.select(":containsOwn(下一页)").first().attr("abs:href");
                // 末页的"下一页"没有链接或指向本页
                if (StrKit.isBlank(nextUrl) || nextUrl.equals(url)) {
                    return agoContent;
                }

                // A page-break marker goes between pages, so three pages give content1, marker,
                // content2, marker, content3.
                agoContent += "<p>_ueditor_page_break_tag_</p>";

                logger.info("内容页分页：" + agoContent);
                // Recursion depth grows by one for each page; it stops when there is no 下一页
                // element, when its href is blank, or when it points back to the same URL.
                return crawlerPageWebContent(nextUrl, agoContent, contentSelector);
            } else {
                return agoContent;
            }
        } else {
            return agoContent;
        }
    }

    /**
     * 采集信息正文
     */
    public void crawlerWebContent(Map<String, String> listLinkMap) {
        String infolink = listLinkMap.get("href");
        String listReleaseTime = listLinkMap.get("listReleaseTime");
        String hashCode = listLinkMap.get("hashCode");

        // This key becomes the Web keyid and is passed to every upload, linking the uploaded files
        // to the article before it is saved.
        String newWebKeyID = MyUtil.getUUID();
        driver.get(infolink);

        logger.info("--内容页dom--" + driver.getPageSource());

        Map<String, String> mapInfo = new HashMap<String, String>();
        mapInfo.put("keyid", newWebKeyID);
        mapInfo.put("SourceURL", infolink); //来源URL
        mapInfo.put("urlpriority", "");     //内容类型 titlefile、titlepic

        // Turns the crawler's field rows into a map from field name to CSS selector; a field
        // without a row is skipped below.
        List<CrawlerField> cfs = CrawlerField.dao.find("select * from t_CrawlerField where crawlerid=? order by CrawlerFieldName desc", crawler.getStr("keyid"));
        Map<String, String> mapField = new HashMap<>();
        for (int i = 0; i < cfs.size(); i++) {
            mapField.put(cfs.get(i).getStr("CrawlerFieldName"), cfs.get(i).getStr("CrawlerFieldSelect"));
        }

        /**
         * 信息发布时间
         *
         * releasetime作为重命名保存文件的必要信息（日期YYYY-MM-dd）
         */
        String releaseDate = MyUtil.getDate();

        // The date falls back to today when no release time is found.
        if (mapField.get("releasetime") != null) {
            WebElement we = findElement(By.cssSelector(mapField.get("releasetime")));
            if (we != null) {
                String eleContent = we.getText();
                eleContent = formatDateTime(eleContent);

                mapInfo.put("releasetime", eleContent); //格式YYYY-MM-dd HH:mm:ss

                if (mapInfo.get("releasetime") != null) {
                    if (mapInfo.get("releasetime").length() > 10) {
                        // Example: a formatted time of 2018-01-17 15:10:00 gives 2018-01-17 as the
                        // release date.
                        releaseDate = mapInfo.get("releasetime").substring(0, 10);
                    }
                }
            }
        }

        /**
         * 如果没有从采集到的发布时间，则使用列表页获取的时间
         */
        if (StrKit.isBlank(mapInfo.get("releasetime"))) {
            logger.info("--采用列表页releasetime--" + listReleaseTime);
            // listReleaseTime may itself be null, and that null is what later triggers the crawl
            // log entry and stops saveInfo from saving.
            mapInfo.put("releasetime", listReleaseTime);

            if (mapInfo.get("releasetime") != null) {
                if (mapInfo.get("releasetime").length() > 10) {
                    releaseDate = mapInfo.get("releasetime").substring(0, 10);
                }
            }
        }

        /**
         * 处理正式内容
         */
        try {
            // A second request, made by Jsoup, is used only to read the Content-Type; a link that
            // serves a file instead of a page is stored as a title file.
            Connection.Response res = Jsoup.connect(infolink).ignoreContentType(true).execute();
            String contentType = res.contentType();
            logger.info("--contentType--" + contentType);
            //如果页签为文件下载，下载到指定中
            if (contentType.indexOf("xml") == -1 && contentType.indexOf("html") == -1) {
                String titlefileurl = downFile(infolink, "file", releaseDate, newWebKeyID);
                mapInfo.put("titlefileurl", titlefileurl);
                mapInfo.put("urlpriority", "titlefile");
            } else {
                String content = "";

                String html = driver.getPageSource();
                logger.info("--infolink--" + infolink + "--contnet--" + html);

                Document doc = Jsoup.parse(html, driver.getCurrentUrl());
                Elements nextEle = doc.select(":containsOwn(下一页)");

                // A 下一页 element on the detail page switches to fetching page by page with Jsoup,
                // which skips titlepicurl.
                if (nextEle.size() > 0) {
                    //分页内容通过Jsoup逐页采集
                    content = crawlerPageWebContent(infolink, "", mapField.get("content"));
                    content = contentHandle(content, infolink, releaseDate, newWebKeyID);
                } else {
                    if (mapField.get("content") != null) {
                        String titlePicUrl = "";
                        List<WebElement> contents = driver.findElements(By.cssSelector(mapField.get("content")));
                        if (contents != null && contents.size() > 0) {
                            for (int k = 0; k < contents.size(); k++) {
                                // Several matching elements are joined with <br> between them.
                                content += contents.get(k).getAttribute("innerHTML") + "<br>";
                            }
                            content = contentHandle(content, infolink, releaseDate, newWebKeyID);

                            Elements imgs = Jsoup.parse(content).select("img");
                            //获取最上面一张图片文章图片
                            if (imgs != null && imgs.size() != 0) {
                                // The first image's src is taken after contentHandle has run, so
                                // it is already the new uploaded URL.
                                titlePicUrl = imgs.first().attr("src");
                            }
                            mapInfo.put("titlepicurl", titlePicUrl);
                        }
                    }
                }
                mapInfo.put("content", content);
            }
        } catch (Exception e) {
            // Any failure in this block, including a null content type, is only logged, and the
            // article is still saved without content.
            logger.error(e.getMessage());
        }

        if (mapField.get("infosource") != null) {
            WebElement we = findElement(By.cssSelector(mapField.get("infosource")));
            if (we != null) {
                String eleContent = we.getText();
                // Removes the "来源：" label and keeps only the source name.
                eleContent = eleContent.replaceAll("来源：", "");
                mapInfo.put("infosource", eleContent);
            }
        }

        /**
         * 作者：
         */
        if (mapField.get("author") != null) {
            WebElement we = findElement(By.cssSelector(mapField.get("author")));
            if (we != null) {
                String eleContent = we.getText();
                // Removes the "责任编辑：" label and keeps only the editor's name.
                eleContent = eleContent.replaceAll("责任编辑：", "");
                mapInfo.put("author", eleContent);
            }
        }

        /**
         * 信息分类
         */
        if (mapField.get("xxfl") != null) {
            WebElement we = findElement(By.cssSelector(mapField.get("xxfl")));
            if (we != null) {
                String eleContent = we.getText();
                //如果为信息分类，则需要转换位编码保存
                String[] values = eleContent.split("\\s+");
                List<String> keys = new ArrayList<>();
                for (int x = 0; x < values.length; x++) {
                    if (StrKit.isBlank(values[x])) {
                        break;
                    }

                    logger.debug("字典value：" + values[x]);
                    // Each name is looked up in the data dictionary, and the stored value is the
                    // comma-joined dictionary keyids, for example "k1,k2".
                    DataDic dic = DataDic.dao.findFirst("select * from t_datadic where dicvalue=?", values[x]);
                    // 字典中没有的分类不保存
                    if (dic != null) {
                        keys.add(dic.getStr("keyid"));
                    }
                }

                eleContent = StringUtils.join(keys, ",");
                mapInfo.put("xxfl", eleContent);
            }
        }

        /**
         * 信息标题
         */
        if (mapField.get("title") != null) {
            WebElement we = findElement(By.cssSelector(mapField.get("title")));
            if (we != null) {
                String eleContent = we.getText();
                mapInfo.put("title", eleContent);
            }
        }

        /**
         * 信息副标题
         */
        if (mapField.get("subhead") != null) {
            WebElement we = findElement(By.cssSelector(mapField.get("subhead")));
            if (we != null) {
                String eleContent = we.getText();
                mapInfo.put("subhead", eleContent);
            }
        }

        /**
         * 如果正文日期为解析到则表示页面失效
         */
        if (mapInfo.get("releasetime") == null) {
            new CrawlerLog()
                    .set("keyid", MyUtil.getUUID())
                    .set("SourceURL", infolink)
                    .set("crawlername", crawler.getStr("crawlername"))
                    .set("columnid", crawler.getStr("columnid"))
                    .set("INSERTTIME", MyUtil.getDateTime())
                    .save();
        }

        // Saving the list hash lets crawlerInfo skip this link on later runs.
        mapInfo.put("CrawlerHash", hashCode);
        mapInfo.put("listTitle", listLinkMap.get("listTitle"));

        if (StrKit.isBlank(mapInfo.get("title"))) {
            mapInfo.put("title", listLinkMap.get("listTitle")); //正文信息标题与列表页标题相同
        }

        saveInfo(mapInfo);
    }

    /**
     * 替换时间字符串中的无效字符
     * 如：2017-07-10 15:10、2018.1.17
     */
    private static String formatDateTime(String timeString) {
        // Template only: its length, 19, is the maximum kept, and its tail fills in the missing
        // parts.
        String full = "2017-01-01 00:00:00";
        timeString = timeString.replaceAll("\\.", "-")
                .replaceAll("/", "-")
                .replaceAll("[^0-9 -:]", "")
                .trim()
                .replaceAll("(?<!\\d)(\\d)(?!\\d)", "0$1"); // 一位的月、日、时、分补0，如2018-1-17
        timeString = timeString.substring(0, Math.min(timeString.length(), full.length()));

        // The text is padded from the template, so 2018-01-17 gives 2018-01-17 00:00:00 and
        // 2017-07-10 15:10 gives 2017-07-10 15:10:00.
        timeString += full.substring(timeString.length(), full.length());
        return timeString;
    }

    /**
     * 采集信息
     */
    public void crawlerInfo() {
        // In "list" mode links come from the list pages; any other type treats AccessURL as one
        // article and uses the hash of the URL itself.
        if (crawler.getStr("crawlerType").equals("list")) {
            // 获取当前页数据及采集信息内容地址到集合中
            List<Map<String, String>> infoURLs = getColumnInfoLink();
            for (int i = 0; i < infoURLs.size(); i++) {
                String infolink = infoURLs.get(i).get("href");
                logger.info("--采集内容页地址--" + infolink);
                //已存在相同Hash的信息则跳过
                Web web = Web.dao.findFirst("select * from t_web where CrawlerHash=?", infoURLs.get(i).get("hashCode"));
                if (web == null) {
                    crawlerWebContent(infoURLs.get(i));
                }
            }
        } else {
            String accessURL = crawler.getStr("AccessURL");
            String hashCode = hash(accessURL);
            Map map = new HashMap<>();
            map.put("href", accessURL);
            map.put("hashCode", hashCode);
            // A single page has no list date, so the current time serves as its fallback release
            // time.
            map.put("listReleaseTime", MyUtil.getDateTime());

            Web web = Web.dao.findFirst("select * from t_web where CrawlerHash=?", hashCode);
            if (web == null) {
                crawlerWebContent(map);
            }
        }

        // The driver is closed here, so the same instance cannot crawl again.
        driver.quit();
    }

    /**
     * 替换所有资料信息源地址表为镜像地址
     */
    public void replaceSourceURL() {
        String domain = "http://www.portal.example";
        String siteID = "sfb";
        Site.dao.findBySiteID(siteID);

        Map<String, String> map = new HashMap<>();
        List<Web> webs = Web.dao.findAll();

        for (int i = 0; i < webs.size(); i++) {
            Web web = webs.get(i);

            String sourceUrl = web.getStr("sourceurl");
            // Builds a map from each original source URL under this domain to the local static
            // page that now holds that article.
            if (StrKit.notBlank(sourceUrl) && sourceUrl.startsWith(domain)) {
                String url = new URLService().getInfoStaticURL(web);
                map.put(web.getStr("sourceurl"), url);
            }
        }

        int cnt = Db.findFirst("select count(*) cnt from t_webcontent").getNumber("cnt").intValue();
        int pageSize = 100;
        // Ceiling division: 250 rows with a page size of 100 give 3 pages.
        int total = (cnt + pageSize - 1) / pageSize;
        for (int pageNumber = 1; pageNumber <= total; pageNumber++) {
            Page<WebContent> pageWebContent = WebContent.dao.paginate(pageNumber, pageSize, "select *", "from t_webcontent");
            List<WebContent> listWebContent = pageWebContent.getList();
            for (int j = 0; j < listWebContent.size(); j++) {
                WebContent webContent = listWebContent.get(j);
                Web web = Web.dao.findFirst("select * from t_web where contentid=?", webContent.getStr("keyid"));
                String content = webContent.getStr("WebContent");
                Document doc = Jsoup.parse(content);
                // Links can only be resolved when the content's Web record has a source URL, which
                // is used as the base for relative hrefs.
                if (web != null && StrKit.notBlank(web.getStr("sourceurl"))) {
                    doc.setBaseUri(web.getStr("sourceurl"));

                    Elements eles = doc.select("a");
                    boolean modified = false;

                    for (int k = 0; k < eles.size(); k++) {
                        Element ele = eles.get(k);
                        String url = ele.attr("abs:href");

                        // Links to crawled articles point to their local copies; every other link
                        // is rewritten to its absolute form against the original source.
                        if (map.get(url) != null) {
                            ele.attr("href", map.get(url));
                            modified = true;
                        } else {
                            ele.attr("href", url);
                            modified = true;
                        }
                    }
                    // Any content that has at least one link is marked modified and rewritten,
                    // even when no href changed.
                    if (modified) {
                        webContent.set("webcontent", doc.body().html()).update();
                    }
                }
            }
        }
    }

    public static void main(String[] args) {
        // Only builds the configuration and calls initConsole; no crawl is started from here.
        MyConfig mc = new MyConfig();
        mc.initConsole();
    }
}
