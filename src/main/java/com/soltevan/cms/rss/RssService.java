/*
 * Builds RSS 2.0 feeds for site columns and writes them as rss.xml files under the publish store.
 * makeRss drives the batch: for each t_rss entry of a site it calls writeXml. writeXml renders the
 * XML through publishRss and saves it in the directory given by getPublishDir. getRss gives the
 * admin side the matching public URL from getPublishUrl. Item links and the published URL are
 * prefixed with serverUrl, which comes from the staticServerUrl config or from the current
 * request, depending on the constructor used.
 */
package com.soltevan.cms.rss;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.config.MyConfig;
import com.soltevan.platform.util.SpringContextUtil;
import com.soltevan.service.ColumnService;
import com.soltevan.service.URLService;
import com.jfinal.kit.PropKit;
import com.rometools.rome.feed.rss.Channel;
import com.rometools.rome.feed.rss.Description;
import com.rometools.rome.feed.rss.Item;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.WireFeedOutput;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RssService {
	Logger logger = LoggerFactory.getLogger(RssService.class);
	private String serverUrl ;
	public RssService() {
		this.serverUrl = PropKit.use("myconfig.properties").get("staticServerUrl");
	}
	public RssService(HttpServletRequest req) {
		this.serverUrl = MyUtil.getServerURL(req);
	}
	
	public List<RssGroup> getRssGroup(Site site){
		return  RssGroup.dao.find("select * from t_rssgroup where siteid=? order by sortid",site.getStr("siteid"));
	}
	
	public List<Rss> getRss(RssGroup rssGroup){
		// Each entry gets an xmlUrl pointing at the rss.xml that writeXml places in the same
		// column publish path.
		List<Rss> rsss = Rss.dao.find("select * from t_rss where rssgroupkeyid=? order by sortid",rssGroup.getStr("keyid"));
		for(int i=0;i<rsss.size();i++){
			Rss rss = rsss.get(i);
			rss.put("xmlUrl",getPublishUrl(rssGroup.getStr("siteid"),rss.getStr("columnid"))+"/rss.xml");
		}
		return rsss;
	}
	
	public void makeRss(String siteID) {
		// The join adds the group's siteid to each entry, and writeXml(Rss) reads it back as
		// siteID.
		List<Rss> rsss = Rss.dao.find("select t_rss.*,t_rssgroup.siteid from t_rss inner join t_rssgroup on t_rssgroup.keyid=t_rss.rssgroupkeyid where siteid=?",siteID);
		for (int i = 0; i < rsss.size(); i++) {
			writeXml(rsss.get(i));
		}
	}
	
	/**
	 * Fills a channel named after the column with up to 20 articles from the first page of
	 * getArticleListByColumn. It returns an empty string when the column is not found or when
	 * output fails.
	 */
	public String publishColumn(String siteID, String columnID) {
		Date date = new Date();
		String xml = "";
		Channel channel = new Channel("rss_2.0");

		String baseUrl = this.serverUrl;

		// 栏目
		ColumnService columnService = new ColumnService();
		WebInfoService webinfoService = new WebInfoService();

		Column column = columnService.getColumnByID(columnID, siteID);
		if (column != null) {
			channel.setTitle(column.getStr("columnname"));
			channel.setDescription(column.getStr("columnname"));
			channel.setLink(baseUrl + column.getStr("columnurl"));
			channel.setPubDate(date);

			List items = new ArrayList();
			List<Web> webs = webinfoService.getArticleListByColumn(column.getStr("columnid"), 20, 1, siteID).getList();
			for (int j = 0; j < webs.size(); j++) {
				Web web = webs.get(j);
				Item item = new Item();
				item.setAuthor(web.getStr("releasename"));
				item.setTitle(web.getStr("title"));
				Description desc = new Description();
				desc.setValue(web.getStr("infosummary"));
				item.setDescription(desc);
				item.setLink(baseUrl + web.getStr("infoURL"));
				String releaseTime = web.getStr("releasetime");
				String dateFormat = "yyyy-MM-dd HH:mm:ss";
				// A 10-character release time is parsed as a date only, and any other length is
				// parsed with a time. A value that cannot be parsed leaves the item without a
				// pubDate.
				if (releaseTime.length() == 10) {
					dateFormat = "yyyy-MM-dd";
				}
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				try {
					Date pubDate = sdf.parse(web.getStr("releasetime"));
					item.setPubDate(pubDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				items.add(item);
			}
			channel.setItems(items);

			/*
			 * 生成rss的xml
			 */
			WireFeedOutput out = new WireFeedOutput();
			try {
				xml = out.outputString(channel);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (FeedException e) {
				e.printStackTrace();
			}
		}
		return xml;
	}

	/**
	 * Works like publishColumn, except the channel title and description come from the rss entry
	 * and the encoding is set to utf-8.
	 */
	public String publishRss(Rss rss) {
		String siteID = rss.getStr("siteID");
		String columnID = rss.getStr("columnID");
		Date date = new Date();
		String xml = "";
		Channel channel = new Channel("rss_2.0");

		String baseUrl = this.serverUrl;

		// 栏目
		ColumnService columnService = new ColumnService();
		WebInfoService webinfoService = new WebInfoService();

		// When the column is missing the empty string is returned, and writeXml still writes it to
		// rss.xml.
		Column column = columnService.getColumnByID(columnID, siteID);
		if (column != null) {
			channel.setTitle(rss.getStr("rssname"));
			channel.setDescription(rss.getStr("rssdesc"));
			channel.setLink(baseUrl + column.getStr("columnurl"));
			channel.setPubDate(date);
			channel.setEncoding("utf-8");

			List items = new ArrayList();
			List<Web> webs = webinfoService.getArticleListByColumn(column.getStr("columnid"), 20, 1, siteID).getList();
			for (int j = 0; j < webs.size(); j++) {
				Web web = webs.get(j);
				Item item = new Item();
				item.setAuthor(web.getStr("releasename"));
				item.setTitle(web.getStr("title"));
				Description desc = new Description();
				desc.setValue(web.getStr("infosummary"));
				item.setDescription(desc);
				item.setLink(baseUrl + web.getStr("infoURL"));
				String releaseTime = web.getStr("releasetime");
				String dateFormat = "yyyy-MM-dd HH:mm:ss";
				if (releaseTime.length() == 10) {
					dateFormat = "yyyy-MM-dd";
				}
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				try {
					Date pubDate = sdf.parse(web.getStr("releasetime"));
					item.setPubDate(pubDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				items.add(item);
			}
			channel.setItems(items);

			/*
			 * 生成rss的xml
			 */
			WireFeedOutput out = new WireFeedOutput();
			try {
				xml = out.outputString(channel);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (FeedException e) {
				e.printStackTrace();
			}
		}
		return xml;
	}

	/*
	 * 取栏目发布的相对路径
	 */
	public String getPublishPath(String siteID, String columnID) {
		URLService urlService = new URLService();
		Column column = Column.dao.findByColumnID(siteID, columnID);
		String url = urlService.getColumnURL(column);
		// Keeps the column URL up to its last slash and prefixes the site. For example, siteID s1
		// with URL /news/list/index.html gives /s1/news/list.
		return "/"+siteID + url.substring(0, url.lastIndexOf("/"));
	}
	/*
	 * 取栏目发布的网络路径
	 */
	public String getPublishUrl(String siteID, String columnID) {
		return serverUrl + getPublishPath(siteID,columnID);
	}
	
	/*
	 * 取栏目发布的磁盘路径,并生成该路径
	 */
	public String getPublishDir(String siteID, String columnID){
		// The disk root comes from the publishStore bean in the Spring context. mkdirs creates the
		// directory when needed so the following write has a place to go.
		StoreDisk publishStore = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("publishStore");
		String publishDir = publishStore.getDiskPath() + getPublishPath(siteID, columnID);
		new File(publishDir).mkdirs();
		return publishDir;
	}

	/**
	 * Writes the column-titled feed; a write failure is printed and not rethrown.
	 */
	public void writeXml(String siteID, String columnID) {
		String xml = publishColumn(siteID, columnID);
		String publishDir = getPublishDir(siteID, columnID);
		File file = new File(publishDir + "/rss.xml");
		try {
			FileUtils.writeStringToFile(file, xml,"utf-8");
			logger.info("生成rss的xml文件：" + file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the entry-titled feed to the same path that writeXml(siteID, columnID) uses for that
	 * column, so whichever call runs later overwrites the file.
	 */
	public void writeXml(Rss rss) {
		String siteID = rss.getStr("siteID");
		String columnID = rss.getStr("columnID");
		String xml = publishRss(rss);
		String publishDir = getPublishDir(siteID, columnID);
		File file = new File(publishDir + "/rss.xml");
		try {
			FileUtils.writeStringToFile(file, xml,"utf-8");
			logger.info("生成rss的xml文件：" + file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same batch as main for one fixed site ID on a new instance, so links use the config
	 * URL.
	 */
	public void test(){
		RssService r = new RssService();
		r.makeRss("hlwz");
	}
	
	/**
	 * Runs makeRss for one fixed site ID after initConsole, using the staticServerUrl config for
	 * links.
	 */
	public static void main(String[] args) {
		MyConfig mc = new MyConfig();
		mc.initConsole();
		RssService r = new RssService();
		r.makeRss("hlwz");
	}

}
