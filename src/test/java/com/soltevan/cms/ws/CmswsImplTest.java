/*
 * Calls the application's SOAP endpoints under /ws/ using hand-built envelopes: a greeting
 * service, then publishInfo, which creates an article with an attached file. It then checks in the
 * database that the article is finished and that the link placeholder in its content was replaced
 * by the stored file's path. A call with an unknown last argument must return an empty result.
 */
package com.soltevan.cms.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class CmswsImplTest {

	/**
	 * Posts a SOAP envelope with prefix s bound to ns and returns the response body decoded as
	 * UTF-8. On an HTTP error status getInputStream throws, which fails the test.
	 */
	private String soap(String service, String ns, String body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(WebClient.base() + "/ws/" + service).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.getOutputStream().write(("<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:s=\"" + ns + "\"><e:Body>" + body
				+ "</e:Body></e:Envelope>").getBytes("UTF-8"));
		return new String(org.apache.commons.io.IOUtils.toByteArray(c.getInputStream()), "UTF-8");
	}

	@Test
	public void servicesArePublishedAndAnArticleIsAddedWithItsFiles() throws Exception {
		assertTrue(soap("hello", "http://service.cms.soltevan.com/", "<s:sayHello><arg0>张三</arg0></s:sayHello>").contains("<return>hello 张三</return>"));
		File attachment = File.createTempFile("attachment", ".txt");
		try (FileWriter w = new FileWriter(attachment)) {
			w.write("附件");
		}
		// arg5 is HTML escaped inside XML whose link points at the #contentFile# placeholder, and
		// arg8 is the path of the temporary file to attach.
		String reply = soap("cmsws", "http://ws.cms.soltevan.com/", "<s:publishInfo><arg0>gszz</arg0><arg1>tz</arg1><arg2>接口文章</arg2><arg3></arg3><arg4></arg4>"
				+ "<arg5>&lt;a href=\"#contentFile#\"&gt;附件&lt;/a&gt;</arg5><arg6>2026-12-01 08:00:00</arg6><arg7>7275765e731549f0bfa24c83151d4134</arg7>"
				+ "<arg8>" + attachment.getAbsolutePath() + "</arg8></s:publishInfo>");
		// Takes the article keyid from the return element. The rest of the reply is discarded.
		String keyid = reply.replaceAll(".*<return>(\\w+)</return>.*", "$1");
		assertEquals("finished", Db.queryStr("select tstate from t_web where keyid=?", keyid));
		String realpath = Db.queryStr("select realpath from t_webfile where webkeyid=?", keyid);
		// The placeholder in the stored content must now be the realpath recorded for the
		// article's file.
		assertTrue(Db.queryStr("select webcontent from t_webcontent where keyid=?", keyid).contains("href=\"" + realpath + "\""));
		// With "nobody" as arg7 and several arguments left out, no article key comes back, only an
		// empty return element.
		assertTrue(soap("cmsws", "http://ws.cms.soltevan.com/", "<s:publishInfo><arg0>gszz</arg0><arg1>tz</arg1><arg2>无</arg2><arg5>x</arg5>"
				+ "<arg7>nobody</arg7></s:publishInfo>").contains("<return></return>"));
	}
}
