package valdator.desk4web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import valdator.roi.server.RoiServer;

/**
 * The server for a test class of the groupware's screens: a database of its own, made anew (so
 * that the start installs the seed with the groupware's classes and settings), the web UI at
 * /roiwebui on a free port; and a browser keeping its web session.
 */
public class GroupwareServer {

	public static RoiServer start(String dbName) throws Exception {
		Properties settings = RoiServer.loadSettings();
		String dbUrl = settings.getProperty("server.db.url");
		dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"),
				settings.getProperty("server.db.password")); Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + dbName);
		}
		settings.setProperty("server.db.url", dbUrl + dbName);
		settings.setProperty("server.services", "false");
		settings.setProperty("server.http.port", "0");
		RoiServer server = new RoiServer(settings);
		server.start();
		return server;
	}

	/** a browser: keeps its cookies (the web session), follows redirects */
	public static class Browser {
		private final String host;
		private final CookieManager cookies = new CookieManager();
		public int status;

		public Browser(RoiServer server) {
			this.host = "http://localhost:" + server.getPort();
		}

		/** logs in to the web UI */
		public String login(String user, String password) throws Exception {
			return post("/roiwebui/roiwebui_module/login.do", "userName", user, "passWord", password);
		}

		public String get(String path) throws Exception {
			return send("GET", path, null, null);
		}

		public String post(String path, String... nameValues) throws Exception {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < nameValues.length; i += 2) {
				b.append(b.length() == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			return send("POST", path, "application/x-www-form-urlencoded", b.toString().getBytes("UTF-8"));
		}

		/** posts the fields as a browser sends the web UI's masks (multipart/form-data, UTF-8) */
		public String postMultipart(String path, String... nameValues) throws Exception {
			String boundary = "----groupware" + System.nanoTime();
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < nameValues.length; i += 2) {
				b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(nameValues[i])
						.append("\"\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
			}
			b.append("--").append(boundary).append("--\r\n");
			return send("POST", path, "multipart/form-data; boundary=" + boundary, b.toString().getBytes("UTF-8"));
		}

		private String send(String method, String path, String contentType, byte[] body) throws Exception {
			URL url = new URL(host + path);
			for (int redirects = 0;; redirects++) {
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setInstanceFollowRedirects(false);
				con.setRequestMethod(method);
				for (java.util.Map.Entry<String, java.util.List<String>> e : cookies.get(url.toURI(),
						new java.util.HashMap<String, java.util.List<String>>()).entrySet()) {
					for (String v : e.getValue()) {
						con.addRequestProperty(e.getKey(), v);
					}
				}
				if (body != null) {
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", contentType);
					try (OutputStream out = con.getOutputStream()) {
						out.write(body);
					}
				}
				status = con.getResponseCode();
				cookies.put(url.toURI(), con.getHeaderFields());
				if (status >= 300 && status < 400 && con.getHeaderField("Location") != null && redirects < 10) {
					url = new URL(url, con.getHeaderField("Location"));
					method = "GET";
					body = null;
					continue;
				}
				InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						b.write(buf, 0, n);
					}
					in.close();
				}
				return b.toString("UTF-8");
			}
		}
	}
}
