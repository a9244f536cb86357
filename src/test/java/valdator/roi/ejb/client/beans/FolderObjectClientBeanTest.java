package valdator.roi.ejb.client.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Folders and files through the client beans and the session facades, against the database of
 * the started core (own database: -D server.db.url=jdbc:mariadb://localhost:3306/roi_p3b).
 */
public class FolderObjectClientBeanTest {

	private static RoiServer server;
	private static SessionController sc;
	private static FolderObjectClientBean base;

	@BeforeAll
	public static void start() throws Exception {
		server = new RoiServer(RoiServer.loadSettings());
		server.startContainer();
		sc = SessionControllerAdmin.getSessionControllerAdmin("FolderObjectClientBeanTest");
		// the text index is not part of these jobs
		sc.put("doNotIndex", "");
		base = sc.getRootFolder().createPath("P3BeansTest/" + System.currentTimeMillis());
	}

	@AfterAll
	public static void stop() throws Exception {
		if (server != null) {
			server.stopContainer();
		}
	}

	private static FileObjectClientBean createFile(FolderObjectClientBean folder, String name, String content) throws Exception {
		FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(folder);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		facade.setContentStream(new ByteArrayInputStream(content.getBytes("UTF-8")));
		return (FileObjectClientBean) facade.create();
	}

	@Test
	public void fileIsCreatedReadRenamedMovedTrashedAndRestored() throws Exception {
		assertNotNull(sc.getRootFolder().getItems());
		FolderObjectClientBean folder = base.createPath("jobs");
		FileObjectClientBean file = createFile(folder, "a.txt", "hello");
		assertEquals("hello", file.getContentString());
		assertEquals(5L, file.getContentSize());
		assertEquals("txt", file.getFormat().getExtension());

		file.setName("b.txt");
		assertEquals("b.txt", file.getName());
		assertNull(folder.getItem("a.txt"));
		assertEquals(file.getId(), folder.getItem("b.txt").getId());

		FolderObjectClientBean other = base.createPath("other");
		other.addItem(file);
		folder.removeItem(file);
		assertFalse(folder.hasItem("b.txt"));
		assertTrue(other.hasItem("b.txt"));

		file.deleteToRecycling(null);
		assertFalse(other.hasItem("b.txt"));
		GlobalObjectClientBean[] deleted = other.getDeletedItems(null);
		assertEquals(1, deleted.length);
		assertEquals(file.getId(), deleted[0].getId());
		RelationObjectClientBean[] rel = other.getRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME,
				RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, file);
		other.reorgDeletedItems(new FolderDeleteRelationObjectClientBean[] { (FolderDeleteRelationObjectClientBean) rel[0] });
		assertTrue(other.hasItem("b.txt"));
		assertNull(other.getDeletedItems(null));
		assertEquals("hello", ((FileObjectClientBean) other.getItem("b.txt")).getContentString());
	}

	@Test
	public void pathsItemsAndTheirRules() throws Exception {
		FolderObjectClientBean folder = base.createPath("rules/x");
		// createPath finds what is there and makes the rest; names are looked up case insensitive
		assertEquals(folder.getId(), base.createPath("RULES\\X").getId());
		FolderObjectClientBean rules = (FolderObjectClientBean) base.getItem("Rules");
		assertEquals(folder.getId(), sc.findGlobalObjectByPath(rules.getAnyFolderPath() + "/x").getId());
		createFile(rules, "b.txt", "bb");
		createFile(rules, "a.txt", "a");
		assertEquals(3, rules.getItemsCount());
		assertEquals(1, rules.getItemsCountOnlyFolder());
		assertEquals(2, rules.getItemsCountNoFolder());
		assertEquals(2, rules.getItems("%.TXT").length);
		rules.setSortSpecification(new SortSpecification(null, new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE },
				new int[] { SortSpecification.ASCENDING_IGNORECASE }));
		GlobalObjectClientBean[] sorted = rules.getItems();
		assertEquals("a.txt", sorted[0].getName());
		assertEquals("x", sorted[2].getName());
		// sorting by an attribute of a class takes the items of that class (the portal menus read their kinds so)
		rules.setSortSpecification(new SortSpecification(new String[] { "FILEOBJECT" },
				new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE }, new int[] { SortSpecification.DESCENDING }));
		sorted = rules.getItems();
		assertEquals(2, sorted.length);
		assertEquals("b.txt", sorted[0].getName());
		// a folder cannot be put into itself or below itself
		assertThrows(Exception.class, () -> folder.checkCycle(rules));
		rules.checkCycle(createFile(base, "c.txt", "c"));
		// the admin may remove items
		assertTrue(rules.canRemoveItem(sc, folder));
	}

	private static FolderObjectClientBean folderWithAcl(String name, long aclId) throws Exception {
		FolderObjectClientBean folder = base.createPath(name);
		SuperObjectClientBeanDefinition def = folder.getNewDefinition(sc);
		def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(sc.getGlobalObjectById(aclId)));
		folder.update(def);
		return folder;
	}

	@Test
	public void accessBitsDecideWhatAUserMayDoWithItems() throws Exception {
		String name = "p3bUser" + System.currentTimeMillis();
		UserManagerBean umb = new UserManagerBean();
		umb.setUserName(name);
		umb.setPassword("secret");
		sc.createUser(umb);
		CredentialObject credential = new CredentialObject();
		credential.setUserName(name);
		credential.setPassWord("secret");
		credential.setModulInfo("FolderObjectClientBeanTest");
		SessionController us = SessionController.connect(credential);
		us.put("doNotIndex", "");

		// ACL_Protected: read and insert for everybody
		FolderObjectClientBean protectedFolder = folderWithAcl("protected", 12002L);
		FolderObjectClientBean p = (FolderObjectClientBean) us.getGlobalObjectById(protectedFolder.getId());
		assertTrue(p.getMayInsert());
		assertFalse(p.getMayModify());
		assertFalse(p.getMayRemove());
		assertFalse(p.canRemoveItem(us, p));

		// ACL_Public: write, remove included; the folder's system flags can still forbid removing
		FolderObjectClientBean publicFolder = folderWithAcl("public", 12003L);
		FolderObjectClientBean w = (FolderObjectClientBean) us.getGlobalObjectById(publicFolder.getId());
		assertTrue(w.getMayModify());
		assertTrue(w.getMayRemove());
		assertTrue(w.canRemoveItem(us, w));
		publicFolder.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM, GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD);
		w = (FolderObjectClientBean) us.getGlobalObjectById(publicFolder.getId());
		assertTrue(w.getMayRemove());
		assertFalse(w.canRemoveItem(us, w));
		// the flags of the object taken out decide, not those of its folder (a draft out of the Drafts folder)
		FolderObjectClientBean drafts = folderWithAcl("drafts", 12003L);
		drafts.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY, GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD);
		FileObjectClientBean draft = createFile(drafts, "draft.txt", "d");
		FolderObjectClientBean d = (FolderObjectClientBean) us.getGlobalObjectById(drafts.getId());
		assertTrue(d.canRemoveItem(us, us.getGlobalObjectById(draft.getId())));
	}
}
