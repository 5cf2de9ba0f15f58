/*
 * Stand-in for the outside web hosts the CMS reads, on 127.0.0.1 (started by bin/webhosts):
 *  - www.gov.cn's push feed (GovInfoJob, setting govInfoUrl) and the pages of a site to crawl (the crawler):
 *    the files under www/, served as they are;
 *  - Baidu's OAuth token endpoint (YuyinUtil, setting baiduTokenUrl): /oauth/2.0/token with
 *    grant_type=client_credentials issues a new access token to a client id and secret listed in clients.properties.
 * Run with the JDK's source launcher: java WebHosts.java <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class WebHosts {
	public static void main(String[] args) throws IOException {
		File dir = new File(System.getProperty("user.dir"));
		Properties clients = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "clients.properties"))) {
			clients.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/oauth/2.0/token", ex -> token(ex, clients));
		server.createContext("/", ex -> file(ex, new File(dir, "www")));
		server.start();
	}

	static void token(HttpExchange ex, Properties clients) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String id = q.get("client_id");
		if (!"client_credentials".equals(q.get("grant_type"))) {
			send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\",\"error_description\":\"only client_credentials\"}");
		} else if (id == null || !q.getOrDefault("client_secret", "").equals(clients.getProperty(id))) {
			send(ex, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id or wrong secret\"}");
		} else {
			String token = UUID.randomUUID().toString().replace("-", "");
			send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"expires_in\":2592000,\"scope\":\"public\"}");
		}
	}

	static void file(HttpExchange ex, File root) throws IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(root, path.endsWith("/") ? path + "index.html" : path);
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found: " + path);
			return;
		}
		String name = f.getName();
		String type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".json") ? "application/json; charset=utf-8"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
