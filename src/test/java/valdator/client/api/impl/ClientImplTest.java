package valdator.client.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.agceptit.metadb.client.tools.MetaDbXmlConverter;
import valdator.roi.common.Startup;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.server.RoiServer;

/**
 * The REST service /client of the API, registered by the client's autoupdate (a new install).
 */
public class ClientImplTest
{
	private static RoiServer server;
	private static String autoupdateFinished;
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
			st.execute("DROP DATABASE IF EXISTS roi_p10_client");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p10_client");
		settings.setProperty("server.http.port", "0");
		autoupdateFinished = System.clearProperty("valdator.roi.autoupdate.Finished");
		server = new RoiServer(settings);
		server.start();
		api = "http://localhost:" + server.getPort() + "/api/rest";
	}

	@AfterAll
	public static void stopServer() throws Exception
	{
		server.stop();
		if (autoupdateFinished == null)
			System.clearProperty("valdator.roi.autoupdate.Finished");
		else
			System.setProperty("valdator.roi.autoupdate.Finished", autoupdateFinished);
	}

	private static String read(HttpURLConnection con) throws Exception
	{
		assertEquals(200, con.getResponseCode());
		try (InputStream in = con.getInputStream())
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void configGivesTheAddOnsOfTheClient() throws Exception
	{
		SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("ClientImplTest");
		RoiXMLParser roiXMLParser = new RoiXMLParser(sessionController);
		roiXMLParser.setXmlString(new MetaDbXmlConverter().convert(String.join("\n",
				"|MAIN_MODULE_MANAGEMENT (B)",
				"||client (B)",
				"|||AddOns (B)",
				"||||P10AddOn (B)",
				"|||||Url=http://localhost/p10addon (E)")));
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		new CreateRoiObjectsFromParseObject(sessionController).create(roiXMLParser.parse());
		rth.end();

		// the API starts its services once the autoupdates (the client's registers /client) have run
		for (int i = 0; i < 1200 && !Startup.isReady(); i++)
		{
			Thread.sleep(500);
		}
		String sessionId = null;
		for (int i = 0; i < 100 && sessionId == null; i++)
		{
			Thread.sleep(100);
			try
			{
				HttpURLConnection login = (HttpURLConnection) new URL(api + "/session").openConnection();
				login.setRequestMethod("POST");
				login.setDoOutput(true);
				login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				login.setRequestProperty("Accept", "application/json");
				try (OutputStream out = login.getOutputStream())
				{
					out.write("username=roi&password=roi".getBytes("UTF-8"));
				}
				Matcher m = Pattern.compile("\"sessionId\"\\s*:\\s*\"([^\"]+)\"").matcher(read(login));
				if (m.find())
					sessionId = m.group(1);
			}
			catch (Throwable e)
			{
				// not served yet
			}
		}

		HttpURLConnection get = (HttpURLConnection) new URL(api + "/client/config?sessionId=" + sessionId).openConnection();
		get.setRequestProperty("Accept", "application/json");
		String config = read(get);
		assertTrue(config.contains("P10AddOn") && config.contains("http://localhost/p10addon"), config);
	}
}
