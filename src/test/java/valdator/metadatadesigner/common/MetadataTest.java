package valdator.metadatadesigner.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.config.handlers.ConfigHandler;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;

/**
 * Metadata fields and groups of the started server (the metadata designer's autoupdate makes the
 * MetaDb bundles and registers its config handler): saved, then loaded from MetaDb.
 */
public class MetadataTest
{
	private static RoiServer server;
	private static SessionController sc;

	@BeforeAll
	public static void startServer() throws Exception
	{
		Properties settings = RoiServer.loadSettings();
		String dbUrl = settings.getProperty("server.db.url");
		dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"), settings.getProperty("server.db.password"));
				Statement st = con.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS roi_p11_metadata");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p11_metadata");
		settings.setProperty("server.http.port", "0");
		server = new RoiServer(settings);
		server.start();
		for (int i = 0; i < 600 && !"true".equals(System.getProperty("valdator.roi.autoupdate.Finished")); i++)
		{
			Thread.sleep(500);
		}
		sc = SessionControllerAdmin.getSessionControllerAdmin("MetadataTest");
	}

	@AfterAll
	public static void stopServer() throws Exception
	{
		if (server != null)
		{
			server.stop();
		}
	}

	@Test
	public void savesFieldsAndGroupsAndLoadsThemBack() throws Exception
	{
		PropertyMap color = new PropertyMap();
		color.put("name", "color");
		color.put("displayName", "Colour");
		color.put("type", "string");
		color.put("inheritance", "inherited");
		PropertyArray values = new PropertyArray();
		for (String v : new String[] {"red", "green"})
		{
			PropertyMap value = new PropertyMap();
			value.put("value", v);
			value.put("text", v.toUpperCase());
			values.add(value);
		}
		color.put("dataSource", values);
		PropertyMap weight = new PropertyMap();
		weight.put("name", "weight");
		weight.put("type", "long");
		weight.put("inheritance", "notInherited");
		weight.put("readOnly", true);
		PropertyArray fields = new PropertyArray();
		fields.add(color);
		fields.add(weight);
		PropertyMap group = new PropertyMap();
		group.put("name", "product");
		group.put("displayName", "Product");
		PropertyArray groups = new PropertyArray();
		groups.add(group);
		PropertyMap data = new PropertyMap();
		data.put("fields", fields);
		data.put("groups", groups);

		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		Metadata.update(sc, data);
		rth.end();

		Metadata.Field stored = Metadata.getField(sc, "COLOR");
		assertEquals("color", stored.getName());
		assertEquals("Colour", stored.getDisplayName());
		assertTrue(Metadata.getField(sc, "weight").isReadOnly());
		assertTrue(Metadata.getGroupsMap(sc).containsKey("product"));
		// the value list of the field became its data source (a CSV data handler)
		String[] csv = sc.getMetaDbInstance().getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/metadata/data/color/Data");
		assertEquals("value;text\nred;RED\ngreen;GREEN", csv[0]);

		// the config service's handler of the metadata designer lists them
		String handlerClass = sc.getMetaDbInstance().getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/api/control/Services/Config/Handlers/metadatadesigner")[0];
		ConfigHandler handler = (ConfigHandler) Class.forName(handlerClass).newInstance();
		PropertyMap parameters = new PropertyMap();
		parameters.put("nodeName", "fields");
		String tree = handler.load(null, sc, null, parameters).toString();
		assertTrue(tree.contains("color") && tree.contains("weight"), tree);
	}
}
