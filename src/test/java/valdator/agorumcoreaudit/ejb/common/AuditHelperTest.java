package valdator.agorumcoreaudit.ejb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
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

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.object.handlers.ObjectHandler;
import valdator.api.object.providers.ObjectProvider;
import valdator.api.object.providers.ProviderResult;
import valdator.agorumcoreaudit.ejb.client.beans.ValdatorCoreAuditClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValueStringArray;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailObjectSessionFacade;

/**
 * The audit of the started server (the audit module's autoupdate registers its providers with the
 * API's object service): the entries the object model writes for create, update and delete, read
 * through the registered providers.
 */
public class AuditHelperTest
{
	private static final List<String> PROPERTIES = Arrays.asList("action", "ishead", "objectname", "referenceobject");

	private static RoiServer server;
	private static SessionController sc;
	private static FolderObjectClientBean folder;

	@BeforeAll
	public static void startServer() throws Exception
	{
		Properties settings = RoiServer.loadSettings();
		String dbUrl = settings.getProperty("server.db.url");
		dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"), settings.getProperty("server.db.password"));
				Statement st = con.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS roi_p11_audit");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p11_audit");
		settings.setProperty("server.http.port", "0");
		server = new RoiServer(settings);
		server.start();
		for (int i = 0; i < 600 && !"true".equals(System.getProperty("valdator.roi.autoupdate.Finished")); i++)
		{
			Thread.sleep(500);
		}
		sc = SessionControllerAdmin.getSessionControllerAdmin("AuditHelperTest");
		sc.put("doNotIndex", "");
		folder = sc.getRootFolder().createPath("AuditHelperTest");
	}

	@AfterAll
	public static void stopServer() throws Exception
	{
		if (server != null)
		{
			server.stop();
		}
	}

	/** the provider of the API's object service registered under the name */
	private static ObjectProvider provider(String name) throws Exception
	{
		String className = sc.getMetaDbInstance().getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/api/control/Services/Object/Providers/" + name)[0];
		return (ObjectProvider) Class.forName(className).newInstance();
	}

	private static List<PropertyMap> entries(ProviderResult result) throws Exception
	{
		List<PropertyMap> entries = new ArrayList<PropertyMap>();
		for (ObjectHandler handler : result.objects)
		{
			entries.add(handler.get(PROPERTIES));
		}
		return entries;
	}

	private static FileObjectClientBean createFile(String name) throws Exception
	{
		FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(folder);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		facade.setContentStream(new ByteArrayInputStream("milk".getBytes("UTF-8")));
		return (FileObjectClientBean) facade.create();
	}

	@Test
	public void createUpdateAndDeleteWriteEntriesTheLatestBeingHead() throws Exception
	{
		FileObjectClientBean file = createFile("order.txt");
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		file.setName("order-2.txt");
		rth.end();

		ObjectProvider search = provider("auditsearch");
		PropertyMap byObject = new PropertyMap();
		byObject.put("referenceobject", file.getId());
		List<PropertyMap> entries = entries(search.getObjects(sc, null, null, PROPERTIES, byObject, null, null, 0, 100));
		List<Long> actions = new ArrayList<Long>();
		for (PropertyMap e : entries)
		{
			actions.add(e.getLong("action"));
		}
		assertTrue(actions.contains(1L) && actions.contains(2L), actions.toString());

		PropertyMap heads = new PropertyMap();
		heads.put("referenceobject", file.getId());
		heads.put("isHead", true);
		List<PropertyMap> head = entries(search.getObjects(sc, null, null, PROPERTIES, heads, null, null, 0, 100));
		assertEquals(1, head.size(), head.toString());
		assertEquals(2L, head.get(0).getLong("action"));
		assertEquals("order-2.txt", head.get(0).getString("objectname"));

		rth = new RoiTransactionHandler();
		rth.begin();
		file.delete();
		rth.end();
		PropertyMap deleted = new PropertyMap();
		deleted.put("referenceobject", file.getId());
		deleted.put("action", 3L);
		assertEquals(1, entries(search.getObjects(sc, null, null, PROPERTIES, deleted, null, null, 0, 100)).size());
	}

	private static long subChangeDate(FolderObjectClientBean folder) throws Exception
	{
		RelationObjectClientBean[] rels = sc.getGlobalObjectById(folder.getId()).getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
		return ((FolderRelationObjectClientBean) rels[0]).getSubChangeDate().getTime();
	}

	@Test
	public void theContentChangeProviderReportsAChangeAfterItsToken() throws Exception
	{
		FolderObjectClientBean box = folder.createPath("inbox");
		long token = System.currentTimeMillis();
		Thread.sleep(5);
		FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(box);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "invoice.txt");
		facade.setContentStream(new ByteArrayInputStream("bread".getBytes("UTF-8")));
		facade.create();
		// the path date service marks the folder changed (its folder relation's sub change date),
		// which bounds the changes reported
		for (int i = 0; i < 120 && subChangeDate(box) < token; i++)
		{
			Thread.sleep(500);
		}

		PropertyMap parameters = new PropertyMap();
		parameters.put("changeLogToken", token);
		ProviderResult result = provider("newcontentchange").getObjects(sc, null, box.getId().toString(), Arrays.asList("changeevent", "name"),
				parameters, null, null, 0, 100);
		List<String> changes = new ArrayList<String>();
		for (ObjectHandler handler : result.objects)
		{
			PropertyMap change = handler.get(Arrays.asList("changeevent", "name"));
			changes.add(change.getString("changeevent") + " " + change.getString("name"));
		}
		assertTrue(changes.contains("created invoice.txt"), changes.toString());
		assertTrue(result.meta.getLong("latestChangeLogToken") >= token, result.meta.toString());
	}

	/** a multi-value attribute updated to an empty array is in the update's audit record */
	@Test
	public void aMultiValueAttributeClearedIsInTheAuditRecord() throws Exception
	{
		MailObjectSessionFacade facade = new MailObjectSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(folder);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "letter.eml");
		facade.setAttribute(MailObjectClientBean.TOADDRESS_ATTRIBUTE, new AttributeValueStringArray(new String[] { "anna@example.org" }));
		facade.setContentStream(new ByteArrayInputStream("Subject: letter\r\n\r\nhello".getBytes("UTF-8")));
		MailObjectClientBean mail = (MailObjectClientBean) facade.create();
		mail.setAttribute(MailObjectClientBean.TOADDRESS_ATTRIBUTE, new AttributeValueStringArray(new String[0]));

		SuperObjectClientBean[] heads = sc.getSuperObjectByAttributes(sc, sc.getClassObject(ValdatorCoreAuditClientBean.CLASS_NAME),
				new String[] { ValdatorCoreAuditClientBean.REFERENCEOBJECT_ATTRIBUTE, ValdatorCoreAuditClientBean.ISHEAD_ATTRIBUTE },
				new Object[] { mail.getId(), true }, new int[] { 0, 0 }, new boolean[] { false, false }, new int[] { 1, 1 }, null, null);
		assertEquals(1, heads.length);
		PropertyMap attributes = PropertyMap.fromString(new String(((ValdatorCoreAuditClientBean) heads[0]).getAttributesBlob(), "UTF-8"));
		assertTrue(attributes.containsKey(MailObjectClientBean.TOADDRESS_ATTRIBUTE), attributes.toString());
	}
}
