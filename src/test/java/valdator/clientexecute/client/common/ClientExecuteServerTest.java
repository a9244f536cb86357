package valdator.clientexecute.client.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.metadb.client.tools.MetaDbXmlConverter;
import valdator.clientexecute.client.beans.HasParameterAccessIdentifierRequestBean;
import valdator.clientexecute.client.beans.HasParameterAccessIdentifierResponseBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.server.RoiServer;

/**
 * The client execute agent on this machine: ClientExecuteServer answering its localhost protocol,
 * getUniqueId asking the server's ClientExecute provider for the machine registered in the MetaDb.
 */
public class ClientExecuteServerTest
{
	private static RoiServer server;
	private static String autoupdateFinished;
	private static String url;

	@BeforeAll
	public static void start() throws Exception
	{
		Properties settings = RoiServer.loadSettings();
		String dbUrl = settings.getProperty("server.db.url");
		dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"), settings.getProperty("server.db.password"));
				Statement st = con.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS roi_p10_ce");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p10_ce");
		settings.setProperty("server.http.port", "0");
		// no background services: the test says when the autoupdates have finished
		settings.setProperty("server.services", "false");
		autoupdateFinished = System.setProperty("valdator.roi.autoupdate.Finished", "true");
		server = new RoiServer(settings);
		server.start();
		url = "http://localhost:" + server.getPort() + "/dynawebservices/call";

		// the local agent, for all users of the machine (SERVICE: no login of its own)
		new ClientExecuteServer(new String[] { "SERVICE" }).run();
	}

	@AfterAll
	public static void stop() throws Exception
	{
		server.stop();
		if (autoupdateFinished == null)
			System.clearProperty("valdator.roi.autoupdate.Finished");
		else
			System.setProperty("valdator.roi.autoupdate.Finished", autoupdateFinished);
	}

	/** sends one request line to the agent and returns its answer's lines */
	private static List<String> request(String requestLine) throws Exception
	{
		Socket socket = null;
		for (int i = 0; i < 100 && socket == null; i++)
		{
			try
			{
				socket = new Socket("localhost", ClientExecuteServer.localPort);
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
		try
		{
			OutputStream out = socket.getOutputStream();
			out.write(("GET /" + requestLine + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes("UTF-8"));
			out.flush();
			List<String> lines = new ArrayList<String>();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
			return lines;
		}
		finally
		{
			socket.close();
		}
	}

	@Test
	public void answersDoNothing() throws Exception
	{
		List<String> answer = request("doNothing?p=userName||p10");
		assertEquals("HTTP/1.1 200 OK", answer.get(0));
		assertTrue(answer.contains("error=no"), answer.toString());
	}

	@Test
	public void getsTheUniqueIdOfTheMachineFromTheServer() throws Exception
	{
		String[] macAddresses = new MacAddressTools().getMacAddresses();
		assumeTrue(macAddresses != null, "ifconfig names no MAC address of this machine");
		SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("ClientExecuteServerTest");
		RoiXMLParser roiXMLParser = new RoiXMLParser(sessionController);
		roiXMLParser.setXmlString(new MetaDbXmlConverter().convert(String.join("\n",
				"|MAIN_MACHINE_MANAGEMENT (B)",
				"||" + macAddresses[0] + " (B)",
				"|||SOFTWARE (B)",
				"|MAIN_MODULE_MANAGEMENT (B)",
				"||clientexecute (B)",
				"|||p10test (B)",
				"||||errorredirect (B)",
				"|||||RETR_UNIQUEID=?retrieved=true (E)")));
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		new CreateRoiObjectsFromParseObject(sessionController).create(roiXMLParser.parse());
		rth.end();

		LoginRequestBean login = new LoginRequestBean();
		login.setUserName("roi");
		login.setPassWord("roi");
		String wsSessionId = new DynaWebservicesCall(url).login(null, login).getWsSessionId();

		List<String> answer = request("getUniqueId?p=userName||p10&p=url||" + URLEncoder.encode(url, "UTF-8") + "&p=wsSessionId||" + wsSessionId
				+ "&p=callerId||p10test&p=redirectUrl||" + URLEncoder.encode("http://localhost/back", "UTF-8"));
		assertEquals("HTTP/1.1 302 Redirect", answer.get(0));
		assertTrue(answer.contains("Location: http://localhost/back?retrieved=true&uniqueId=" + macAddresses[0] + "&logonUser=SERVICE"),
				answer.toString());
	}

	@Test
	public void keepsWhatInitSetForTheLaterCallsOfTheSession() throws Exception
	{
		LoginRequestBean login = new LoginRequestBean();
		login.setUserName("roi");
		login.setPassWord("roi");
		DynaWebservicesCall call = new DynaWebservicesCall(url);
		String wsSessionId = call.login(null, login).getWsSessionId();

		// as the agent does at the first login: init keeps the session controller in the server's HTTP session
		assertNull(call.callStaticService(wsSessionId, "ClientExecute", "init", url, DynaGenericResponseBean.class, new DynaGenericRequestBean())
				.getErrorKey());
		HasParameterAccessIdentifierRequestBean request = new HasParameterAccessIdentifierRequestBean();
		request.setIdentifiers(new String[] { "p10" });
		HasParameterAccessIdentifierResponseBean response = (HasParameterAccessIdentifierResponseBean) call.callStaticService(wsSessionId,
				"ClientExecute", "hasParameterAccessIdentifier", url, HasParameterAccessIdentifierResponseBean.class, request);
		assertNull(response.getErrorKey(), response.getLogError());
		assertEquals(1, response.getHasIdentifiers().length);
	}

	@Test
	public void singleSignOnGoesToTheServerTheAgentIsLoggedInTo() throws Exception
	{
		String server = url.substring(0, url.indexOf("/dynawebservices"));
		List<String> login = request("postLogin?p=userName||roi&p=passWord||roi&p=server||" + URLEncoder.encode(server, "UTF-8"));
		assertTrue(login.contains("connected=true"), login.toString());

		List<String> answer = request("singleSignOn?p=userName||roi&p=isWebUI||true&p=redirectUrl||"
				+ URLEncoder.encode(server.replace("localhost", "127.0.0.1"), "UTF-8"));
		assertEquals("HTTP/1.1 302 Redirect", answer.get(0));
		assertTrue(answer.stream().anyMatch(l -> l.startsWith("Location: " + server + "/roiwebui/roiwebui_module/loginSSO.do?userName=roi")),
				answer.toString());
	}

	@Test
	public void listsTheMountsOfTheConfigFile() throws Exception
	{
		File mountsConf = new File(new EnvironmentHelper().getGlobalConfigPath(), "mounts.conf");
		mountsConf.getParentFile().mkdirs();
		File dir = new File(System.getProperty("java.io.tmpdir"));
		try (FileWriter writer = new FileWriter(mountsConf))
		{
			writer.write(dir.getPath() + "\n");
		}
		try
		{
			assertTrue(Arrays.asList(new EnvironmentHelper().getMounts()).contains(dir));
		}
		finally
		{
			mountsConf.delete();
		}
	}
}
