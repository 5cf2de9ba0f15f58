package com.soltevan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: starts the web application once per test run (a copy of src/main/webapp in target/test-webapp,
 * so that what the tests write stays out of the sources, on a free port of 127.0.0.1) and talks HTTP to it,
 * keeping its own session cookie.
 */
public class WebClient {

	private static String base;

	private String cookie;

	public int status;

	public String location;

	public static synchronized String base() throws Exception {
		if (base == null) {
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			File webapp = new File("target/test-webapp");
			FileUtils.deleteDirectory(webapp);
			FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
			WebAppContext app = new WebAppContext(webapp.getPath(), "/");
			app.setParentLoaderPriority(true);
			server.setHandler(app);
			server.start();
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	/** the session cookie, for requests built by a test itself */
	public String cookie() {
		return cookie;
	}

	/** logs in through the login form and returns this client */
	public WebClient login(String userid, String password) throws Exception {
		post("/login/login", "userid", userid, "password", password);
		return this;
	}

	/** posts the form and parses the JSON answer */
	public com.alibaba.fastjson.JSONObject json(String path, String... pairs) throws Exception {
		return com.alibaba.fastjson.JSONObject.parseObject(post(path, pairs));
	}

	public String get(String path) throws Exception {
		return send(path, null, null);
	}

	/** posts multipart/form-data: the fields name, value ... and one file */
	public String upload(String path, String field, String fileName, byte[] content, String... pairs) throws Exception {
		String boundary = "----cmsboundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < pairs.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pairs[i] + "\"\r\n\r\n" + pairs[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return send(path, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
	}

	/** posts name, value, name, value ... form-encoded */
	public String post(String path, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		return send(path, form.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	private String send(String path, byte[] form, String contentType) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form);
			}
		}
		status = c.getResponseCode();
		location = c.getHeaderField("Location");
		String setCookie = c.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.split(";")[0];
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
			}
		}
		return body.toString("UTF-8");
	}
}
