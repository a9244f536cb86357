package valdator.support.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.commons.utils.TempFile;
import valdator.roi.server.RoiServer;
import valdator.roi.statistic.LogDownloadAction;

/**
 * The support status service of the started server (registered with the API by the support
 * module's autoupdate), over REST with an admin's session and with a user's.
 */
public class SupportStatusImplTest
{
	private static RoiServer server;
	private static String api;

	@BeforeAll
	public static void startServer() throws Exception
	{
		Properties settings = RoiServer.loadSettings();
		String dbUrl = settings.getProperty("server.db.url");
		dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"), settings.getProperty("server.db.password"));
				Statement st = con.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS roi_p11_support");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p11_support");
		settings.setProperty("server.http.port", "0");
		server = new RoiServer(settings);
		server.start();
		api = "http://localhost:" + server.getPort() + "/api/rest";
		// the API publishes its services once the autoupdates have finished
		for (int i = 0; i < 600 && request("GET", api + "/support/status/system", null)[0].equals("404"); i++)
		{
			Thread.sleep(500);
		}
	}

	@AfterAll
	public static void stopServer() throws Exception
	{
		if (server != null)
		{
			server.stop();
		}
	}

	/** status code and body */
	private static String[] request(String method, String url, String form) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		con.setRequestProperty("Accept", "application/json");
		if (form != null)
		{
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream())
			{
				out.write(form.getBytes("UTF-8"));
			}
		}
		int code = con.getResponseCode();
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
		return new String[] {String.valueOf(code), body};
	}

	private static String login(String user, String password) throws Exception
	{
		String[] response = request("POST", api + "/session/login",
				"username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
		Matcher m = Pattern.compile("\"sessionId\"\\s*:\\s*\"([^\"]+)\"").matcher(response[1]);
		assertTrue(m.find(), response[0] + " " + response[1]);
		return m.group(1);
	}

	@Test
	public void answersTheSystemStatusToAnAdmin() throws Exception
	{
		String sessionId = login("roiadmin", RoiServer.loadSettings().getProperty("server.admin.password"));
		String[] status = request("GET", api + "/support/status/system?sessionId=" + sessionId, null);
		assertEquals("200", status[0], status[1]);
		assertTrue(status[1].contains("\"system\"") && status[1].contains("\"cpu\"") && status[1].contains("\"memory\""), status[1]);

		String[] core = request("GET", api + "/support/status/core?sessionId=" + sessionId, null);
		assertEquals("200", core[0], core[1]);
	}

	@Test
	public void refusesAGuest() throws Exception
	{
		String sessionId = login("guest", "guest");
		String[] status = request("GET", api + "/support/status/system?sessionId=" + sessionId, null);
		assertNotNull(status[0]);
		assertTrue(status[0].startsWith("4"), status[0] + " " + status[1]);
	}

	@Test
	public void downloadsTheLogZipButNoFileOutsideTheTempFolder() throws Exception
	{
		String sessionId = login("roiadmin", RoiServer.loadSettings().getProperty("server.admin.password"));
		LogDownloadAction action = LogDownloadAction.getInstance();
		action.setConfig(Collections.<String, Object>singletonMap("fromDate", new Date(System.currentTimeMillis() - 60000)));
		action.runActionSync("downloadButton");
		assertNotNull(action.getDownloadFile(), action.getError());
		String download = api + "/support/status/downloadZip?sessionId=" + sessionId + "&fileName=";
		String[] zip = request("GET", download + URLEncoder.encode(action.getDownloadFile(), "UTF-8"), null);
		assertEquals("200", zip[0], zip[1]);
		assertTrue(zip[1].startsWith("PK"), zip[1]);

		File outside = File.createTempFile("outside", ".zip", TempFile.getTempFolder().getParentFile());
		outside.deleteOnExit();
		String[] other = request("GET", download + URLEncoder.encode(outside.getAbsolutePath(), "UTF-8"), null);
		assertEquals("404", other[0], other[1]);
	}
}
