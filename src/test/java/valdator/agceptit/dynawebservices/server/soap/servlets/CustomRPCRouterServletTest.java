package valdator.agceptit.dynawebservices.server.soap.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.roi.server.RoiServer;

/**
 * The SOAP router of the started server, its services read from the test accessor's MetaDb.
 */
public class CustomRPCRouterServletTest
{
	private static final String[][] SETTINGS = {
			{ "server.http.port", "0" },
			{ "valdator.agceptit.metadb.JavaInterface", "valdator.agceptit.metadb.client.test.MetaDbTestAccessorImpl" },
			{ "valdator.agceptit.dynawebservices.MetaDbConfigManagerUser", "test.user" },
			{ "valdator.agceptit.dynawebservices.MetaDbConfigManagerPassword", "test.password" } };

	@Test
	public void answersOnlyOnceTheAutoupdatesHaveFinished() throws Exception
	{
		Map<String, String> before = new HashMap<String, String>();
		for (String[] setting : SETTINGS)
		{
			before.put(setting[0], System.setProperty(setting[0], setting[1]));
		}
		before.put("valdator.roi.autoupdate.Finished", System.clearProperty("valdator.roi.autoupdate.Finished"));
		RoiServer server = new RoiServer(RoiServer.loadSettings());
		server.start();
		try
		{
			String url = "http://localhost:" + server.getPort() + "/dynawebservices/call";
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
			login.setUserName("demo");
			// the router rewrites the body: its length must count bytes, not characters
			login.setPassWord("Paßwörter");
			DynaWebservicesException e = assertThrows(DynaWebservicesException.class,
					() -> new DynaWebservicesCall(url).callStaticService(null, "NoSuchService", "login", LoginResponseBean.class, login));
			assertTrue(e.getMessage().contains("service 'NoSuchService' unknown"), e.getMessage());
		}
		finally
		{
			server.stop();
			for (Map.Entry<String, String> setting : before.entrySet())
			{
				if (setting.getValue() == null)
				{
					System.clearProperty(setting.getKey());
				}
				else
				{
					System.setProperty(setting.getKey(), setting.getValue());
				}
			}
		}
	}
}
