package valdator.desk4web.forum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.desk4web.GroupwareServer;
import valdator.desk4web.forum.ejb.client.beans.D4wAnswerRelationClientBean;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;

/**
 * The forum's job through the web UI against the started server (own database roi_p7_forum): a
 * topic written in the forum folder with the forum's edit mask, then answered with it (the mask
 * opened on the topic, as the topic's view offers it).
 */
public class ForumJobsTest {

	private static RoiServer server;
	private static SessionController sc;

	@BeforeAll
	public static void start() throws Exception {
		server = GroupwareServer.start("roi_p7_forum");
		sc = SessionControllerAdmin.getSessionControllerAdmin("ForumJobsTest");
	}

	@AfterAll
	public static void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	/** saves the forum's edit mask opened on the folder or the forum entry (folderId) */
	private static void post(GroupwareServer.Browser browser, Long folderId, String subject, String text) throws Exception {
		browser.get("/roiwebui/roiwebui_module/genericEditMaskLoadAction.do?editMaskName=D4wForumMask&folderId=" + folderId);
		assertEquals(200, browser.status);
		browser.post("/roiwebui/roiwebui_module/genericEditMaskSaveAction.do", "editMaskName", "D4wForumMask", "folderId", "" + folderId,
				"attribute(subject)", subject, "attribute(text)", text, "attribute(description)", "");
		assertEquals(200, browser.status);
	}

	private static D4wForumClientBean find(String subject) throws Exception {
		SuperObjectClientBean[] found = sc.getSuperObjectByAttribute(sc, "SUBJECT", subject, false, sc.getClassObject(D4wForumClientBean.CLASS_NAME));
		return found == null ? null : (D4wForumClientBean) found[0];
	}

	@Test
	public void topicIsAnswered() throws Exception {
		FolderObjectClientBean forum = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Forum");
		String subject = "Release date " + System.currentTimeMillis();
		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		post(browser, forum.getId(), subject, "When is the\nrelease? a<b");
		D4wForumClientBean topic = find(subject);
		assertNotNull(topic);
		assertNull(topic.getAnswers());
		assertTrue(forum.hasItem(topic.getName()));
		assertEquals("When is the\nrelease? a<b", topic.getContentString());

		// the topic's view offers the answer
		String view = browser.get("/roiwebui/roiwebui_module/genericViewMaskLoadAction.do?viewMaskName=D4wForumViewMask&objectIds=" + topic.getId());
		assertTrue(view.contains("id=\"answer\""), view);
		post(browser, topic.getId(), "Re: " + subject, "Next\nMonday.");
		D4wForumClientBean answer = find("Re: " + subject);
		D4wForumClientBean[] answers = topic.getAnswers();
		assertEquals(1, answers.length);
		assertEquals(answer.getId(), answers[0].getId());
		assertEquals("Next\nMonday.", answers[0].getContentString());
		// the entry's and its answers' text show as written
		view = browser.get("/roiwebui/roiwebui_module/genericViewMaskLoadAction.do?viewMaskName=D4wForumViewMask&objectIds=" + topic.getId());
		assertTrue(view.contains(">When is the<br>release? a&lt;b<") && view.contains(">Next<br>Monday.<"), view);
		assertTrue(answer.getName().matches("D4WFORUM_\\d+\\.txt"), answer.getName());
		// the answer belongs to the topic's thread: its main object, its ACL, the topic it answers
		assertEquals(topic.getId(), answer.getMainObject().getId());
		assertEquals(topic.getAcl().getId(), answer.getAcl().getId());
		GlobalObjectClientBean[] answered = answer.getLeftwardRelationObjects(D4wAnswerRelationClientBean.CLASS_NAME);
		assertEquals(topic.getId(), answered[0].getId());
		assertEquals(1, topic.getMainObjectCount());
	}

	// the forum's mask offers to watch the topic (the event assistance's watch, the user's application
	// profile EventAssistance with the topic's id)

	@Test
	public void theForumMaskSetsAWatchOnTheTopic() throws Exception {
		FolderObjectClientBean forum = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Forum");
		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		String mask = browser.get("/roiwebui/roiwebui_module/genericEditMaskLoadAction.do?editMaskName=D4wForumMask&folderId=" + forum.getId());
		assertTrue(mask.contains("<input type=\"checkbox\" name=\"attribute(toEventAssistance)\""), mask);
		String subject = "Watched " + System.currentTimeMillis();
		browser.post("/roiwebui/roiwebui_module/genericEditMaskSaveAction.do", "editMaskName", "D4wForumMask", "folderId", "" + forum.getId(),
				"attribute(subject)", subject, "attribute(text)", "Watch it", "attribute(description)", "", "attribute(toEventAssistance)", "true");
		D4wForumClientBean topic = find(subject);
		DirectoryUserObjectClientBean roiadmin = (DirectoryUserObjectClientBean) sc.getSuperObjectByAttribute(sc, "NAME", "roiadmin", false,
				sc.getClassObject(DirectoryUserObjectClientBean.CLASS_NAME))[0];
		assertNotNull(roiadmin.getApplicationUserProfile("EventAssistance", "" + topic.getMainObject().getId()));
	}
}
