/*
 * Tests the UEditor endpoint by uploading generated files as a logged-in admin, then checking the
 * JSON reply, the t_webfile rows and the files under the web root. The test files are built on the
 * fly: JPEGs in memory with ImageIO, an AVI with ffmpeg and Word files with headless soffice, so
 * both tools must be on the path. Every test starts from the state that editingAnArticle sets up:
 * site gszz is current and an add-article form is open in column tz.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.kit.PathKit;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

public class UeditorControllerTest {

	private WebClient admin;

	/**
	 * Runs before each test with a new WebClient and a fresh login, so no session state carries
	 * over from the previous test.
	 */
	@Before
	public void editingAnArticle() throws Exception {
		admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		admin.get("/myconsole/webinfo/initWebInfo?columnID=tz&Oper=add");
	}

	/**
	 * A 200 by 100 image filled with one colour; pictures of different colours give different
	 * bytes, which the Word picture checks depend on.
	 */
	private static byte[] jpg(Color color) throws Exception {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 200, 100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private JSONObject upload(String action, String name, byte[] content) throws Exception {
		// Posts the bytes in form field upfile under the given name; the whole reply is the
		// assertion message, so a failed state shows why it failed.
		JSONObject reply = JSONObject.parseObject(admin.upload("/myconsole/ueditor?action=" + action, "upfile", name, content));
		assertEquals(reply.toJSONString(), "SUCCESS", reply.getString("state"));
		return reply;
	}

	/** a Word document holding text, written by LibreOffice */
	private static byte[] office(String text, String format) throws Exception {
		File txt = File.createTempFile("word", ".txt");
		Files.write(txt.toPath(), text.getBytes("UTF-8"));
		// soffice writes the converted file beside the input under the same base name, which the
		// next line rebuilds by swapping the extension; a nonzero exit fails the test.
		assertEquals(0, new ProcessBuilder("soffice", "--headless", "--convert-to", format, "--outdir", txt.getParent(), txt.getPath()).start().waitFor());
		return Files.readAllBytes(new File(txt.getPath().replace(".txt", "." + format)).toPath());
	}

	private static File webroot(String url) {
		return new File(PathKit.getWebRootPath() + url);
	}

	@Test
	public void imagesAreUploadedWithTheSiteWatermarkStoredAndServed() throws Exception {
		assertTrue(admin.get("/myconsole/ueditor?action=config").contains("\"imagePathFormat\""));
		String url = upload("uploadimage", "plain.jpg", jpg(Color.BLUE)).getString("url");
		// The keyid is the file name before .jpg at the end of the returned URL, so a URL ending
		// in /abc.jpg gives abc.
		String keyid = url.replaceAll(".*/(\\w+)\\.jpg", "$1");
		assertEquals("image", Db.queryStr("select filetype from t_webfile where keyid=?", keyid));
		assertEquals(url, Db.queryStr("select realpath from t_webfile where keyid=?", keyid));
		WebClient visitor = new WebClient();
		visitor.get(url);
		assertEquals(200, visitor.status);

		Db.update("insert into t_watermark(keyid, watermarkname, watermarktype, watermarktext) values('wmtext', '文字水印', 'text', '公示专栏')");
		Db.update("update t_site set watermarkid='wmtext' where siteid='gszz'");
		// Once the site has a watermark, the article form carries its text as the value of
		// web.Watermark.
		assertTrue(admin.get("/myconsole/webinfo/initWebInfo?columnID=tz&Oper=add").contains("name=\"web.Watermark\" value=\"公示专栏\""));
		admin.get("/myconsole/webinfo/refreshWatermark?watermark=%E5%85%AC%E7%A4%BA");
		String marked = upload("uploadimage", "marked.jpg", jpg(Color.BLUE)).getString("url");
		BufferedImage image = ImageIO.read(webroot(marked));
		// The image is solid blue, so a pixel near the bottom-right corner that differs from one
		// near the top-left shows that a watermark was drawn there.
		assertNotEquals(image.getRGB(5, 5), image.getRGB(image.getWidth() - 30, image.getHeight() - 15));
		// Clears the watermark again so that later uploads come out without it.
		Db.update("update t_site set watermarkid=null where siteid='gszz'");
	}

	@Test
	public void videosBecomeMp4WithAThumbnailAndOfficeFilesBecomePdfAndSwf() throws Exception {
		File avi = File.createTempFile("clip", ".avi");
		// ffmpeg's lavfi testsrc makes a 6-second 160x120 clip at 10 frames per second; the
		// thumbnail width of 160 checked below comes from this size.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10",
				avi.getPath()).start().waitFor());
		JSONObject video = upload("uploadvideo", "clip.avi", Files.readAllBytes(avi.toPath()));
		assertTrue(video.getString("url").endsWith(".mp4"));
		assertEquals("video", Db.queryStr("select filetype from t_webfile where realpath=?", video.getString("url")));
		assertEquals("image", Db.queryStr("select filetype from t_webfile where realpath=?", video.getString("urlImg")));
		assertEquals(160, ImageIO.read(new java.net.URL(WebClient.base() + video.getString("urlImg"))).getWidth());

		String url = upload("uploadfile", "report.docx", office("文档第一段", "docx")).getString("url");
		// base drops the extension, so the .pdf and .swf made from the .docx are looked up beside
		// it.
		String base = url.substring(0, url.lastIndexOf('.'));
		// Read as ISO-8859-1 so that each byte maps to one char and the magic prefixes %PDF- and
		// FWS compare byte for byte.
		assertTrue(new String(Files.readAllBytes(webroot(base + ".pdf").toPath()), "ISO-8859-1").startsWith("%PDF-"));
		assertTrue(new String(Files.readAllBytes(webroot(base + ".swf").toPath()), "ISO-8859-1").startsWith("FWS"));
		assertTrue(new WebClient().get(base + ".pdf").startsWith("%PDF-"));
		assertTrue(admin.get("/myconsole/ueditor/word2Html?docPath=" + url).contains("文档第一段"));

		String docUrl = upload("uploadfile", "old.doc", office("旧格式文档", "doc")).getString("url");
		assertTrue(admin.get("/myconsole/ueditor/word2Html?docPath=" + docUrl).contains("旧格式文档"));
		// For each Word format, two documents holding pictures of different colours must give
		// different extracted picture addresses, and both files must exist under the web root.
		for (String format : new String[] { "doc", "docx" }) {
			String red = picture(upload("uploadfile", "red." + format, pictured(Color.RED, format)).getString("url"));
			String blue = picture(upload("uploadfile", "blue." + format, pictured(Color.BLUE, format)).getString("url"));
			assertNotEquals(red, blue);
			assertTrue(webroot(red).isFile() && webroot(blue).isFile());
		}
	}

	/** a Word document holding one picture of the colour, written by LibreOffice from flat ODF text */
	private static byte[] pictured(Color color, String format) throws Exception {
		File fodt = File.createTempFile("picture", ".fodt");
		Files.write(fodt.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
				+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
				+ " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" office:mimetype=\"application/vnd.oasis.opendocument.text\">"
				+ "<office:body><office:text><text:p><draw:frame svg:width=\"2in\" svg:height=\"1in\"><draw:image><office:binary-data>"
				+ java.util.Base64.getEncoder().encodeToString(jpg(color)) + "</office:binary-data></draw:image></draw:frame></text:p></office:text></office:body>"
				+ "</office:document>").getBytes("UTF-8"));
		assertEquals(0, new ProcessBuilder("soffice", "--headless", "--convert-to", format, "--outdir", fodt.getParent(), fodt.getPath()).start().waitFor());
		return Files.readAllBytes(new File(fodt.getPath().replace(".fodt", "." + format)).toPath());
	}

	/** the address of the one picture in the HTML that word2Html makes of the document */
	private String picture(String docUrl) throws Exception {
		// (?s) lets .* cross line breaks and the leading .* is greedy, so the src of the last img
		// on the page is kept. With no img at all, the whole HTML comes back unchanged.
		return admin.get("/myconsole/ueditor/word2Html?docPath=" + docUrl).replaceAll("(?s).*<img[^>]* src=\"([^\"]+)\".*", "$1");
	}

	@Test
	public void remoteImagesAreCaughtIntoTheStore() throws Exception {
		String url = upload("uploadimage", "remote.jpg", jpg(Color.RED)).getString("url");
		// catchimage gets the absolute URL of an image this server already serves, so the fetch
		// needs no outside host.
		JSONObject caught = JSONObject.parseObject(admin.post("/myconsole/ueditor?action=catchimage", "source[]", WebClient.base() + url));
		JSONObject item = caught.getJSONArray("list").getJSONObject(0);
		assertEquals("SUCCESS", item.getString("state"));
		// The caught copy gets a new address and exactly one t_webfile row.
		assertNotEquals(url, item.getString("url"));
		assertEquals(1, Db.queryLong("select count(*) from t_webfile where realpath=?", item.getString("url")).intValue());
	}
}
