package valdator.agceptit.dynawebservices.server.soap.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.TypeMappingBean;
import valdator.agceptit.metadb.client.tools.MetaDbXmlConverter;
import valdator.documentservice.client.beans.DocumentServiceLoginRequestBean;
import valdator.documentservice.client.beans.DocumentServiceLoginResponseBean;
import valdator.documentservice.server.dynawebservice.DocumentServiceWebService;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.server.RoiServer;

/**
 * The SOAP router of the started server, its services read from the server's MetaDb (the seed
 * registers the provider StaticNgOsService).
 */
public class CustomRPCRouterServletTest
{
	private static RoiServer server;
	private static String url;
	private static String autoupdateFinished;

	/**
	 * The server on a database of its own, made anew: the MetaDb seed comes with the first start.
	 */
	@BeforeAll
	public static void startServer() throws Exception
	{
		Properties settings = RoiServer.loadSettings();
		String dbUrl = settings.getProperty("server.db.url");
		dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"), settings.getProperty("server.db.password"));
				Statement st = con.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS roi_p2_soap");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p2_soap");
		settings.setProperty("server.http.port", "0");
		// no autoupdate service: the test says when the autoupdates have finished
		settings.setProperty("server.services", "false");
		autoupdateFinished = System.clearProperty("valdator.roi.autoupdate.Finished");
		server = new RoiServer(settings);
		server.start();
		url = "http://localhost:" + server.getPort() + "/dynawebservices/call";
	}

	@AfterAll
	public static void stopServer() throws Exception
	{
		server.stop();
		if (autoupdateFinished == null)
		{
			System.clearProperty("valdator.roi.autoupdate.Finished");
		}
		else
		{
			System.setProperty("valdator.roi.autoupdate.Finished", autoupdateFinished);
		}
	}

	private static SessionController connect() throws Exception
	{
		CredentialObject credential = new CredentialObject();
		credential.setUserName("roi");
		credential.setPassWord("roi");
		credential.setModulInfo("CustomRPCRouterServletTest");
		return SessionController.connect(credential);
	}

	@Test
	public void readsTheDeploymentDescriptorsFromTheServersMetaDb() throws Exception
	{
		SessionController sessionController = connect();
		DeploymentDescriptorBean dd = sessionController.getMetaDbInstance().getDeploymentDescriptor("StaticNgOsService");
		assertEquals("valdator.ngos.dynawebservices.server.services.StaticNgOsService", dd.getProviderClass());
		assertTrue(Arrays.asList(dd.getMethods()).contains("login"));
		boolean mapped = false;
		for (TypeMappingBean tm : dd.getTypeMappings())
		{
			mapped |= tm.getBeanName().equals("LoginRequestBean") && tm.getBeanClass().equals(LoginRequestBean.class.getName());
		}
		assertTrue(mapped);
	}

	@Test
	public void answersOnlyOnceTheAutoupdatesHaveFinished() throws Exception
	{
		System.clearProperty("valdator.roi.autoupdate.Finished");
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream())
		{
			out.write("<x/>".getBytes("UTF-8"));
		}
		assertEquals(500, con.getResponseCode());

		System.setProperty("valdator.roi.autoupdate.Finished", "true");
		LoginRequestBean login = new LoginRequestBean();
		login.setUserName("roi");
		// the router rewrites the body: its length must count bytes, not characters
		login.setPassWord("Paßwörter");
		DynaWebservicesException e = assertThrows(DynaWebservicesException.class,
				() -> new DynaWebservicesCall(url).callStaticService(null, "NoSuchService", "login", LoginResponseBean.class, login));
		assertTrue(e.getMessage().contains("service 'NoSuchService' unknown"), e.getMessage());
	}

	@Test
	public void servesALoginOfAProviderRegisteredInTheMetaDb() throws Exception
	{
		SessionController sessionController = connect();
		RoiXMLParser roiXMLParser = new RoiXMLParser(sessionController);
		roiXMLParser.setXmlString(new MetaDbXmlConverter().convert(String.join("\n",
				"|MAIN_MODULE_MANAGEMENT (B)",
				"||dynawebservices (B)",
				"|||providers (B)",
				"||||DocumentService (B)",
				"|||||class=" + DocumentServiceWebService.class.getName() + " (E)",
				"|||||methods (B)",
				"||||||documentServiceLogin (B)",
				"|||||beans (B)",
				"||||||DocumentServiceLoginRequestBean (B)",
				"|||||||class=" + DocumentServiceLoginRequestBean.class.getName() + " (E)",
				"||||||DocumentServiceLoginResponseBean (B)",
				"|||||||class=" + DocumentServiceLoginResponseBean.class.getName() + " (E)")));
		new CreateRoiObjectsFromParseObject(sessionController).create(roiXMLParser.parse());

		System.setProperty("valdator.roi.autoupdate.Finished", "true");
		DocumentServiceLoginResponseBean response = (DocumentServiceLoginResponseBean) new DynaWebservicesCall(url).callStaticService(null,
				"DocumentService", "documentServiceLogin", DocumentServiceLoginResponseBean.class, new DocumentServiceLoginRequestBean());
		assertTrue(response.getConnected());
		assertTrue(response.getWsSessionId().startsWith("WSSID_"), response.getWsSessionId());
	}
}
