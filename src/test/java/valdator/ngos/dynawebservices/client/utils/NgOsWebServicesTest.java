package valdator.ngos.dynawebservices.client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.agceptit.dynawebservices.client.beans.DeploymentDescriptorRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedRequestBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agorumcoreoutlook.webservices.beans.ContextMenuRequestBean;
import valdator.agorumcoreoutlook.webservices.beans.ContextMenuResponseBean;
import valdator.agorumcoreoutlook.webservices.beans.ValdatorCoreOutlookVersionInfoRequestBean;
import valdator.agorumcoreoutlook.webservices.beans.ValdatorCoreOutlookVersionInfoResponseBean;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.AccessControlEntryBean;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyEntryRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyEntryResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetPropertyValueRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetPropertyValueResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.MetaDbObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.metadb.UpdatePropertyEntryRequestBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.beans.search.SearchResponseBean;
import valdator.ngos.dynawebservices.client.utils.administration.WsAddEntriesToAcl;
import valdator.ngos.dynawebservices.client.utils.administration.WsAddToGroup;
import valdator.ngos.dynawebservices.client.utils.administration.WsCreateACL;
import valdator.ngos.dynawebservices.client.utils.administration.WsCreateGroup;
import valdator.ngos.dynawebservices.client.utils.administration.WsCreateNewUser;
import valdator.ngos.dynawebservices.client.utils.administration.WsDeleteUser;
import valdator.ngos.dynawebservices.client.utils.administration.WsGetAclEntries;
import valdator.ngos.dynawebservices.client.utils.administration.WsGetGroupMembers;
import valdator.ngos.dynawebservices.client.utils.administration.WsRemoveMembersFromGroup;
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateFolder;
import valdator.ngos.dynawebservices.client.utils.filing.WsDownloadFile;
import valdator.ngos.dynawebservices.client.utils.filing.WsGetIdFromFullPath;
import valdator.ngos.dynawebservices.client.utils.filing.WsUploadFile;
import valdator.ngos.dynawebservices.client.utils.items.WsGetItemsFromFolder;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceCreateUserControlObjects;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceGetItems;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceGetUserControlObjects;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceHasNewItems;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceIsUserControlObject;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceRemoveUserControlObjects;
import valdator.ngos.dynawebservices.client.utils.login.WsLogin;
import valdator.ngos.dynawebservices.client.utils.login.WsLogout;
import valdator.ngos.dynawebservices.client.utils.search.WsSearch;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.roi.server.RoiServer;

/**
 * The ngos web services answering their client utilities: a server started on a database of its own
 * (made anew, so the MetaDb seed registers the providers), the utilities reaching it through the
 * client properties' URL, their MetaDb read over the SOAP router (MetaDbWebServiceAccessorImpl).
 */
public class NgOsWebServicesTest
{
	private static RoiServer server;
	private static String autoupdateFinished;
	private static String webServiceUrl;

	@BeforeAll
	public static void startServer() throws Exception
	{
		Properties settings = RoiServer.loadSettings();
		String dbUrl = settings.getProperty("server.db.url");
		dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"), settings.getProperty("server.db.password"));
				Statement st = con.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS roi_p10_ws");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p10_ws");
		settings.setProperty("server.http.port", "0");
		autoupdateFinished = System.clearProperty("valdator.roi.autoupdate.Finished");
		server = new RoiServer(settings);
		server.start();
		// the router answers once the autoupdates have run
		for (int i = 0; i < 600 && !"true".equals(System.getProperty("valdator.roi.autoupdate.Finished")); i++)
		{
			Thread.sleep(500);
		}
		webServiceUrl = System.setProperty("valdator.agceptit.dynawebservices.WebServiceUrl",
				"http://localhost:" + server.getPort() + "/dynawebservices/call");
	}

	@AfterAll
	public static void stopServer() throws Exception
	{
		server.stop();
		restore("valdator.roi.autoupdate.Finished", autoupdateFinished);
		restore("valdator.agceptit.dynawebservices.WebServiceUrl", webServiceUrl);
	}

	private static void restore(String name, String value)
	{
		if (value == null)
			System.clearProperty(name);
		else
			System.setProperty(name, value);
	}

	private static LoginResponseBean login(String userName, String passWord) throws Exception
	{
		WsLogin wsLogin = new WsLogin();
		wsLogin.setUserName(userName);
		wsLogin.setPassWord(passWord);
		return wsLogin.doWs();
	}

	/** the MetaDb of a client program: read over the SOAP router in the login's session */
	private static MetaDb metaDb(LoginResponseBean login) throws Exception
	{
		MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
		mdbEnv.setParameter("wsSessionId", login.getWsSessionId());
		mdbEnv.setParameter("valdator.agceptit.metadb.JavaInterface",
				"valdator.agceptit.dynawebservices.client.metadb.interfaces.MetaDbWebServiceAccessorImpl");
		return MetaDb.getInstance(mdbEnv);
	}

	@Test
	public void logsInAndOutAndRefusesAWrongPassword() throws Exception
	{
		LoginResponseBean refused = login("roi", "wrong");
		assertFalse(refused.getConnected());
		assertNotNull(refused.getErrorKey());

		LoginResponseBean login = login("roi", "roi");
		assertTrue(login.getConnected(), login.getLogError());
		assertTrue(new DynaWebservicesCall().isConnected(login.getWsSessionId(), new IsConnectedRequestBean()).getIsConnected());

		assertNull(new WsLogout(login, metaDb(login)).doWs().getErrorKey());
		assertFalse(new DynaWebservicesCall().isConnected(login.getWsSessionId(), new IsConnectedRequestBean()).getIsConnected());
	}

	private static ObjectLookupBean byPath(String fullPath)
	{
		ObjectLookupBean bean = new ObjectLookupBean();
		bean.setFullPath(fullPath);
		return bean;
	}

	private static ObjectLookupBean byId(String className, String returnValue)
	{
		ObjectLookupBean bean = new ObjectLookupBean();
		bean.setClassName(className);
		bean.setObjectId(Long.parseLong(returnValue.replace("\"", "")));
		return bean;
	}

	@Test
	public void createsAUserAGroupAndAnAcl() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		MetaDb metaDb = metaDb(login);

		WsCreateNewUser user = new WsCreateNewUser(login, null, metaDb);
		user.setUserName("p10.user");
		user.setPassWord("p10");
		user.setDestinationFolder(byPath("/valdator/roi/Administration/User"));
		ParseXMLResponseBean userResponse = user.doWs();
		assertNull(userResponse.getErrorKey(), userResponse.getLogError());
		assertTrue(login("p10.user", "p10").getConnected());

		WsCreateGroup group = new WsCreateGroup(login, null, metaDb);
		group.setName("p10.group");
		group.setDestinationFolder(byPath("/valdator/roi/Administration/Group"));
		ParseXMLResponseBean groupResponse = group.doWs();
		assertNull(groupResponse.getErrorKey(), groupResponse.getLogError());
		ObjectLookupBean groupBean = byId("DirectoryGroupObject", groupResponse.getReturnValues()[0]);

		WsAddToGroup addToGroup = new WsAddToGroup(login, null, metaDb);
		addToGroup.setGroup(groupBean);
		addToGroup.setMembers(new ObjectLookupBean[] { byId("DirectoryUserObject", userResponse.getReturnValues()[0]) });
		assertNull(addToGroup.doWs().getErrorKey());
		WsGetGroupMembers members = new WsGetGroupMembers(login, null, metaDb);
		members.setGroup(groupBean);
		ItemBean[] items = members.doWs().getItems();
		assertEquals(1, items.length);
		assertEquals("p10.user", items[0].getAttributes()[2]);
		WsRemoveMembersFromGroup removeFromGroup = new WsRemoveMembersFromGroup(login, null, metaDb);
		removeFromGroup.setGroup(groupBean);
		removeFromGroup.setMembers(new ObjectLookupBean[] { byId("DirectoryUserObject", userResponse.getReturnValues()[0]) });
		assertNull(removeFromGroup.doWs().getErrorKey());
		members = new WsGetGroupMembers(login, null, metaDb);
		members.setGroup(groupBean);
		assertEquals(0, members.doWs().getResultCount());

		WsCreateACL acl = new WsCreateACL(login, null, metaDb);
		acl.setName("p10.acl");
		acl.setDestinationFolder(byPath("/valdator/roi/Administration/Role"));
		ParseXMLResponseBean aclResponse = acl.doWs();
		assertNull(aclResponse.getErrorKey(), aclResponse.getLogError());
		ObjectLookupBean aclBean = byId("CustomAclObject", aclResponse.getReturnValues()[0]);
		AccessControlEntryBean entry = new AccessControlEntryBean();
		entry.setMember(groupBean);
		entry.setPermissionBundle("AG_PB_READ");
		entry.setMode("grant");
		WsAddEntriesToAcl addEntries = new WsAddEntriesToAcl(login, null, metaDb);
		addEntries.setAcl(aclBean);
		addEntries.setAccessControlEntryBeans(new AccessControlEntryBean[] { entry });
		assertNull(addEntries.doWs().getErrorKey());
		WsGetAclEntries aclEntries = new WsGetAclEntries(login, null, metaDb);
		aclEntries.setAcl(aclBean);
		AccessControlEntryBean[] entries = aclEntries.doWs().getAccessControlEntries();
		assertEquals(1, entries.length);
		assertEquals("p10.group", entries[0].getMember().getName());
		assertEquals("AG_PB_READ", entries[0].getPermissionBundle());
		assertEquals("grant", entries[0].getMode());
	}

	// a user deleted with his home folder leaves no home; his name made again starts empty
	@Test
	public void aUserDeletedWithHisHomeFolderLeavesNoHomeAndHisNameMadeAgainStartsEmpty() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		MetaDb metaDb = metaDb(login);
		WsCreateNewUser user = new WsCreateNewUser(login, null, metaDb);
		user.setUserName("p10.home");
		user.setPassWord("p10");
		user.setDestinationFolder(byPath("/valdator/roi/Administration/User"));
		assertNull(user.doWs().getErrorKey());
		WsGetIdFromFullPath myFiles = new WsGetIdFromFullPath(login, null, metaDb);
		myFiles.setFullpath("/Home/p10.home/MyFiles");
		byte[] content = "a file of his home".getBytes("UTF-8");
		WsUploadFile upload = new WsUploadFile(login, null, metaDb);
		upload.setFolderId(myFiles.doWs());
		upload.setFileName("p10home.txt");
		upload.setFileInputStream(new ByteArrayInputStream(content));
		upload.setFileLength(content.length);
		assertNotNull(upload.doWs());

		WsDeleteUser delete = new WsDeleteUser(login, null, metaDb);
		delete.setUser("p10.home");
		delete.setOwningUser("roi");
		delete.setDeleteHomeFolder(true);
		assertNull(delete.doWs().getErrorKey());
		WsGetIdFromFullPath home = new WsGetIdFromFullPath(login, null, metaDb);
		home.setFullpath("/Home/p10.home");
		assertNull(home.doWs());

		user = new WsCreateNewUser(login, null, metaDb);
		user.setUserName("p10.home");
		user.setPassWord("p10");
		user.setDestinationFolder(byPath("/valdator/roi/Administration/User"));
		assertNull(user.doWs().getErrorKey());
		WsGetItemsFromFolder list = new WsGetItemsFromFolder(login, null, metaDb);
		list.setFolder(byPath("/Home/p10.home/MyFiles"));
		list.setAttributeNames(new String[] { "NAME" });
		assertEquals(0, list.doWs().getResultCount());
	}

	@Test
	public void uploadsDownloadsAndListsAFileOfAFolderCreatedFromXml() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		MetaDb metaDb = metaDb(login);

		WsCreateFolder folder = new WsCreateFolder(login, null, metaDb);
		folder.setName("p10 files");
		folder.setDestinationFolder(byPath("/valdator/roi/Files"));
		ParseXMLResponseBean folderResponse = folder.doWs();
		assertNull(folderResponse.getErrorKey(), folderResponse.getLogError());
		WsGetIdFromFullPath folderId = new WsGetIdFromFullPath(login, null, metaDb);
		folderId.setFullpath("/valdator/roi/Files/p10 files");
		Long id = folderId.doWs();
		assertEquals(byId("FolderObject", folderResponse.getReturnValues()[0]).getObjectId(), id.longValue());

		byte[] content = "content of a file sent through wsfiling".getBytes("UTF-8");
		WsUploadFile upload = new WsUploadFile(login, null, metaDb);
		upload.setFolderId(id);
		upload.setFileName("p10.txt");
		upload.setFileInputStream(new ByteArrayInputStream(content));
		upload.setFileLength(content.length);
		Long fileId = upload.doWs();
		assertNotNull(fileId);

		WsDownloadFile download = new WsDownloadFile(login, null, metaDb);
		download.setFileId(fileId);
		try (InputStream in = download.doWs())
		{
			assertEquals(new String(content, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
		}

		WsGetItemsFromFolder list = new WsGetItemsFromFolder(login, null, metaDb);
		list.setFolder(byPath("/valdator/roi/Files/p10 files"));
		list.setAttributeNames(new String[] { "ID", "NAME" });
		ItemsResponseBean listed = list.doWs();
		assertEquals(1, listed.getResultCount());
		assertEquals(String.valueOf(fileId), listed.getItems()[0].getAttributes()[0]);
		assertEquals("p10.txt", listed.getItems()[0].getAttributes()[1]);
	}

	@Test
	public void anAbortedTransactionLeavesNothing() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		MetaDb metaDb = metaDb(login);

		WsBeginTransaction begin = new WsBeginTransaction(login, metaDb);
		begin.setTransactionTimeout(30);
		TransactionResponseBean transaction = begin.doWs();
		String transactionId = transaction.getTransactionId();

		WsCreateFolder folder = new WsCreateFolder(login, transactionId, metaDb);
		folder.setName("p10 aborted");
		folder.setDestinationFolder(byPath("/valdator/roi/Files"));
		assertNull(folder.doWs().getErrorKey());
		WsGetIdFromFullPath inside = new WsGetIdFromFullPath(login, transactionId, metaDb);
		inside.setFullpath("/valdator/roi/Files/p10 aborted");
		assertNotNull(inside.doWs());

		assertNull(new WsAbortTransaction(login, transactionId, metaDb).doWs().getErrorKey());
		WsGetIdFromFullPath after = new WsGetIdFromFullPath(login, null, metaDb);
		after.setFullpath("/valdator/roi/Files/p10 aborted");
		assertNull(after.doWs());
	}

	@Test
	public void aServiceFailingInATransactionFailsAsItDoesWithoutOne() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		MetaDb metaDb = metaDb(login);
		WsBeginTransaction begin = new WsBeginTransaction(login, metaDb);
		begin.setTransactionTimeout(30);
		String transactionId = begin.doWs().getTransactionId();

		DeploymentDescriptorRequestBean without = new DeploymentDescriptorRequestBean();
		without.setServiceName("NoSuchProvider");
		DynaWebservicesException outside = assertThrows(DynaWebservicesException.class,
				() -> new DynaWebservicesCall().getDeploymentDescriptor(login.getWsSessionId(), without));
		DeploymentDescriptorRequestBean within = new DeploymentDescriptorRequestBean();
		within.setServiceName("NoSuchProvider");
		within.setTransactionId(transactionId);
		DynaWebservicesException inside = assertThrows(DynaWebservicesException.class,
				() -> new DynaWebservicesCall().getDeploymentDescriptor(login.getWsSessionId(), within));
		assertEquals(outside.getMessage(), inside.getMessage());
		assertNull(new WsAbortTransaction(login, transactionId, metaDb).doWs().getErrorKey());
	}

	@Test
	public void writesAndReadsAMetaDbProperty() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		MetaDb metaDb = metaDb(login);
		DynaWebservicesCall call = new DynaWebservicesCall();

		CreatePropertyEntryRequestBean create = new CreatePropertyEntryRequestBean();
		MetaDbObjectLookupBean bundle = new MetaDbObjectLookupBean();
		bundle.setPropertyKey("MAIN_MODULE_MANAGEMENT/dynawebservices");
		create.setDestinationFolder(bundle);
		create.setName("P10Setting");
		create.setEntryDataType(1);
		create.setEntryValue(new String[] { "written" });
		CreatePropertyEntryResponseBean created = (CreatePropertyEntryResponseBean) call.callDynamicService(login.getWsSessionId(), metaDb,
				"NgOSMetaDbService", "createPropertyEntry", create);
		assertNull(created.getErrorKey(), created.getLogError());
		assertEquals("written", metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/dynawebservices/P10Setting")[0]);

		UpdatePropertyEntryRequestBean update = new UpdatePropertyEntryRequestBean();
		update.setMetaDbEntryObject(created.getMetaDbObject());
		update.setName("P10Setting");
		update.setEntryDataType(1);
		update.setEntryValue(new String[] { "changed" });
		assertNull(call.callDynamicService(login.getWsSessionId(), metaDb, "NgOSMetaDbService", "updatePropertyEntry", update).getErrorKey());
		GetPropertyValueRequestBean read = new GetPropertyValueRequestBean();
		MetaDbObjectLookupBean entry = new MetaDbObjectLookupBean();
		entry.setPropertyKey("MAIN_MODULE_MANAGEMENT/dynawebservices/P10Setting");
		read.setMetaDbObject(entry);
		read.setNotCached(true);
		GetPropertyValueResponseBean value = (GetPropertyValueResponseBean) call.callDynamicService(login.getWsSessionId(), metaDb,
				"NgOSMetaDbService", "getPropertyValue", read);
		assertEquals("changed", value.getEntryValue()[0]);
	}

	@Test
	public void watchesAnObjectInTheEventAssistance() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		MetaDb metaDb = metaDb(login);
		ObjectLookupBean files = byPath("/valdator/roi/Files");

		WsEventAssistanceCreateUserControlObjects create = new WsEventAssistanceCreateUserControlObjects(login, null, metaDb);
		create.addObjectLookupBean(files);
		assertNull(create.doWs().getErrorKey());
		WsEventAssistanceIsUserControlObject is = new WsEventAssistanceIsUserControlObject(login, null, metaDb);
		is.setObject(files);
		assertTrue(is.doWs().getIsUserControl());
		WsEventAssistanceGetUserControlObjects watched = new WsEventAssistanceGetUserControlObjects(login, null, metaDb);
		watched.setAttributeNames(new String[] { "NAME" });
		assertEquals("Files", watched.doWs().getItems()[0].getAttributes()[0]);

		WsEventAssistanceHasNewItems hasNewItems = new WsEventAssistanceHasNewItems(login, null, metaDb);
		assertNull(hasNewItems.doWs().getErrorKey());
		WsEventAssistanceGetItems items = new WsEventAssistanceGetItems(login, null, metaDb);
		items.setAttributeNames(new String[] { "ID" });
		assertNull(items.doWs().getErrorKey());

		WsEventAssistanceRemoveUserControlObjects remove = new WsEventAssistanceRemoveUserControlObjects(login, null, metaDb);
		remove.addObjectLookupBean(files);
		assertNull(remove.doWs().getErrorKey());
		is = new WsEventAssistanceIsUserControlObject(login, null, metaDb);
		is.setObject(files);
		assertFalse(is.doWs().getIsUserControl());
	}

	@Test
	public void findsAnUploadedFileBySearch() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		MetaDb metaDb = metaDb(login);

		byte[] content = "the word wsfilingzebra is in this file".getBytes("UTF-8");
		WsUploadFile upload = new WsUploadFile(login, null, metaDb);
		WsGetIdFromFullPath filesId = new WsGetIdFromFullPath(login, null, metaDb);
		filesId.setFullpath("/valdator/roi/Files");
		upload.setFolderId(filesId.doWs());
		upload.setFileName("p10search.txt");
		upload.setFileInputStream(new ByteArrayInputStream(content));
		upload.setFileLength(content.length);
		Long fileId = upload.doWs();

		// the text index service indexes the new file in the background (the first index is written
		// seconds after the start; until then the search answers with an error)
		SearchResponseBean found = null;
		for (int i = 0; i < 120 && (found == null || found.getErrorKey() != null || found.getResultCount() == 0); i++)
		{
			Thread.sleep(500);
			WsSearch search = new WsSearch(login, null, metaDb);
			search.setQuery("wsfilingzebra");
			search.setItemsPerRequest(10);
			search.setAttributes(new String[] { "ID", "NAME" });
			found = search.doWs();
		}
		assertNull(found.getErrorKey(), found.getLogError());
		assertEquals(1, found.getResultCount());
		assertEquals(String.valueOf(fileId), found.getItems()[0].getAttributes()[0]);
	}

	// ---- the outlook web service's trial period starts at its first use ----

	@Test
	public void outlookVersionInfoStartsTheTrialAtItsFirstUse() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		DynaWebservicesCall call = new DynaWebservicesCall();
		ValdatorCoreOutlookVersionInfoResponseBean first = (ValdatorCoreOutlookVersionInfoResponseBean) call.callStaticService(
				login.getWsSessionId(), "ValdatorCoreOutlook", "getVersionInfo", ValdatorCoreOutlookVersionInfoResponseBean.class,
				new ValdatorCoreOutlookVersionInfoRequestBean());
		assertEquals(0, first.getErrorCode(), first.getLogError());
		assertEquals("0", first.getVersionKey());
		long stamped = System.currentTimeMillis();
		Thread.sleep(100);
		ValdatorCoreOutlookVersionInfoResponseBean second = (ValdatorCoreOutlookVersionInfoResponseBean) call.callStaticService(
				login.getWsSessionId(), "ValdatorCoreOutlook", "getVersionInfo", ValdatorCoreOutlookVersionInfoResponseBean.class,
				new ValdatorCoreOutlookVersionInfoRequestBean());
		assertEquals(0, second.getErrorCode(), second.getLogError());
		// the milliseconds since the first use, not since 1970
		long since = Long.parseLong(second.getVersionKey());
		assertTrue(since > 0 && since <= System.currentTimeMillis() - stamped + 60000, second.getVersionKey());
	}

	// ---- the outlook web service's context menu ----

	@Test
	public void outlookContextMenuListsTheEntriesOfAFolder() throws Exception
	{
		LoginResponseBean login = login("roi", "roi");
		ContextMenuRequestBean request = new ContextMenuRequestBean();
		request.setFolder(byPath("/valdator/roi"));
		request.setSelObject(byPath("/valdator/roi/Files"));
		ContextMenuResponseBean menu = (ContextMenuResponseBean) new DynaWebservicesCall().callStaticService(login.getWsSessionId(),
				"ValdatorCoreOutlook", "getSimpleContextMenu", ContextMenuResponseBean.class, request);
		assertEquals(0, menu.getErrorCode(), menu.getLogError());
		assertNotNull(menu.getContextMenu());
		assertTrue(menu.getContextMenu().length > 0);
	}
}
