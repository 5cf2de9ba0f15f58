/*
 * Uploads a generated PNG through the editor upload action, crops it twice through the crop
 * endpoint and reads the file back from the disk store to check its size and pixels. A second test
 * adds text and picture watermarks, edits one, lists both with a filter and deletes one.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.kit.PathKit;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** cropping an uploaded image, and the watermarks */
public class ImageToolsControllersTest {

	@Test
	public void anUploadedImageIsCroppedInTheStore() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		// The image starts black, and the graphics paint a 100 by 50 block in the default colour,
		// white, from (10,20).
		image.getGraphics().fillRect(10, 20, 100, 50);
		ImageIO.write(image, "png", png);
		String url = JSONObject.parseObject(admin.upload("/myconsole/ueditor?action=uploadimage", "upfile", "crop.png", png.toByteArray())).getString("url");
		assertTrue(admin.get("/myconsole/cropimg?imgSrc=" + url).contains("value=\"" + url + "\""));
		// Cropping exactly to the painted block gives 100 by 50. The result replaces the file at
		// the same url.
		admin.post("/myconsole/cropimg/save", "imgSrc", url, "x", "10", "y", "20", "x2", "110", "y2", "70");
		BufferedImage cropped = ImageIO.read(new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk")).getDiskPath() + url));
		assertEquals(100, cropped.getWidth());
		assertEquals(50, cropped.getHeight());
		// The second crop works on the already cropped file, so its 50 by 25 corner is still
		// inside the white block: both corners are 0xFFFFFFFF.
		admin.post("/myconsole/cropimg/save", "imgSrc", url, "x", "0", "y", "0", "x2", "50", "y2", "25");
		cropped = ImageIO.read(new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk")).getDiskPath() + url));
		assertEquals(cropped.getRGB(0, 0), cropped.getRGB(49, 24));
		assertEquals(0xFFFFFFFF, cropped.getRGB(0, 0));
		// The url's base name, without .png, must not be left as a file in the web root.
		assertFalse(new File(PathKit.getWebRootPath(), url.replaceAll(".*/(\\w+)\\.png", "$1")).exists());
	}

	@Test
	public void watermarksAreManaged() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get("/myconsole/watermark").contains("水印"));
		assertEquals("true", admin.post("/myconsole/watermark/saveOrUpdate", "oper", "add", "watermark.watermarkname", "版权", "watermark.watermarktype", "text",
				"watermark.watermarktext", "版权所有"));
		assertEquals("true", admin.post("/myconsole/watermark/saveOrUpdate", "oper", "add", "watermark.watermarkname", "标志", "watermark.watermarktype", "pic",
				"watermark.watermarkpic", "/file/logo.png"));
		String keyid = Db.queryStr("select keyid from t_watermark where watermarkname='版权'");
		assertEquals("true", admin.post("/myconsole/watermark/saveOrUpdate", "oper", "edit", "watermark.keyid", keyid, "watermark.watermarktext", "版权所有者"));
		// The site page offers the watermark as its key joined to its name.
		assertTrue(admin.get("/myconsole/site").contains(keyid + ":版权"));
		// The filter ORs two name equality rules, so it matches both watermarks.
		assertEquals(2, admin.json("/myconsole/watermark/getByPage?page=1&rows=10&_search=true&filters="
				+ java.net.URLEncoder.encode("{\"groupOp\":\"OR\",\"rules\":[{\"field\":\"watermarkname\",\"op\":\"eq\",\"data\":\"版权\"},{\"field\":\"watermarkname\",\"op\":\"eq\",\"data\":\"标志\"}]}", "UTF-8"))
				.getIntValue("records"));
		admin.post("/myconsole/watermark/saveOrUpdate", "oper", "del", "keyid", keyid);
		assertEquals(0, Db.queryLong("select count(*) from t_watermark where keyid=?", keyid).intValue());
	}
}
