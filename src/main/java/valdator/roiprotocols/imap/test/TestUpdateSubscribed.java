/*
 * Converts each user's stored list of unsubscribed mail folders into one subscribed entry per
 * remaining folder. It connects as user "roi" and loads every application profile entry for
 * application "roiprotocols" with the unsubscribe-list keyword. For each entry it reads the user's
 * /home/<name>/Mail tree through getSubscribedRecursive and creates a profile entry for each
 * folder id not on that list. It then deletes the old entry. All work for all users runs inside
 * one transaction.
 */
package valdator.roiprotocols.imap.test;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TestUpdateSubscribed {

	public void testUpdate() throws Exception {
		CredentialObject co = new CredentialObject();
		co.setUserName("roi");
		co.setPassWord("PASSWORD_PLACEHOLDER");
		co.setModulInfo("TestUpdateSubscribed");
		SessionController sessionController = SessionController.connect(co);

		// Matches profile objects on both the application attribute and APPKEYWORD at once; a null
		// result skips all work.
		SuperObjectClientBean[] appUnsubscribedLists = sessionController
				.getSuperObjectByAttributes(
						sessionController,
						sessionController
								.getClassObject(AppUserProfileObjectClientBean.CLASS_NAME),
						new String[] {
								AppUserProfileObjectClientBean.APPLICATION_ATTRIBUTE,
								"APPKEYWORD" }, new Object[] { "roiprotocols",
								"valdator.roiprotocols.imap.UnSubScribeList" },
						new int[] { 0, 0 }, new boolean[] { true, true },
						new int[] { 1, 1 }, null, null);
		if (appUnsubscribedLists != null) {
			RoiTransactionHandler rth = new RoiTransactionHandler();
			try {
				// rth is set to null only after end() succeeds, so an exception thrown anywhere in
				// the loop makes the finally block abort every user's changes.
				rth.begin();
				int unsubLen = appUnsubscribedLists.length;
				System.out.println("Number of AppUnsubscribedLists: "
						+ unsubLen);
				for (int i = 0; i < unsubLen; i++) {
					AppUserProfileObjectClientBean aupcb = (AppUserProfileObjectClientBean) appUnsubscribedLists[i];
					DirectoryUserObjectClientBean user = aupcb
							.getDirectoryUserObject(sessionController);
					String unsubscribedIds = aupcb.getAppValue();
					ArrayList unsubscribedIdList = new ArrayList();
					// The stored value is a comma list of folder ids, e.g. "12,40" gives [12L,
					// 40L]; a token that is not a number throws and aborts the transaction.
					if (unsubscribedIds != null) {
						StringTokenizer stt = new StringTokenizer(
								unsubscribedIds, ",");
						while(stt.hasMoreElements()) {
							Long id = new Long(stt.nextToken());
							unsubscribedIdList.add(id);
						}
					}
					FolderObjectClientBean mailFolder = (FolderObjectClientBean) sessionController
							.findGlobalObjectByPath("/home/"
									+ user.getName() + "/Mail");
					// If the Mail folder lookup yields null, getSubscribedRecursive returns an
					// empty list and no entries are created.
					ArrayList subscribedIdList = getSubscribedRecursive(mailFolder, unsubscribedIdList);
					int subLen = subscribedIdList.size();
					// One entry per folder id, e.g. id 40 gets keyword
					// "valdator.roiprotocols.imap.SubscribedList_40", value "40" and the user as
					// owner.
					for(int j=0; j<subLen; j++) {
						String id = ""+((Long)subscribedIdList.get(j)).longValue();
						AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
						auposf.setWithTransaction(true);
						auposf.setDirectoryUserObject(user);
						auposf.setApplication("roiprotocols");
						auposf.setKeyword("valdator.roiprotocols.imap.SubscribedList_"+id);
						auposf.setValue(id);
						auposf.setAttribute(AppUserProfileObjectClientBean.OWNER_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(user));
						auposf.create();
					}
					// The old list is deleted only after every subscribed entry for this user has
					// been created.
					aupcb.delete();
				}
				rth.end();
				rth = null;
			} finally {
				if (rth != null) {
					rth.abort();
				}
			}
		}
	}
	
	/**
	 * Depth-first walk returning the ids of every folder below the given one, excluding that
	 * folder itself, each parent before its descendants; children of an unsubscribed folder are
	 * still visited and can be listed.
	 */
	private ArrayList getSubscribedRecursive(FolderObjectClientBean folder, ArrayList unsubscribedIdList) throws Exception  {
		ArrayList subscribedIdList = new ArrayList();
		if(folder != null) {
			GlobalObjectClientBean[] subFolders = folder.getItemsOnlyFolder();
			if(subFolders != null) {
				int folderLen = subFolders.length;
				for(int i=0; i< folderLen; i++) {
					// Items that are not folders are skipped, and so are their contents.
					if(subFolders[i] instanceof FolderObjectClientBean) {
						Long id = subFolders[i].getId();
						// contains compares with Long.equals, so ids match by value.
						if(!unsubscribedIdList.contains(id)) {
							subscribedIdList.add(id);
						}
						ArrayList tmpSubscribedIdList = getSubscribedRecursive((FolderObjectClientBean)subFolders[i], unsubscribedIdList);
						subscribedIdList.addAll(tmpSubscribedIdList);
					}
				}
			}
		}
		return subscribedIdList;
	}

	public static void main(String[] args) {
		TestUpdateSubscribed tus = new TestUpdateSubscribed();
		try {
			// Exceptions are only printed, and System.exit(0) runs either way, so the exit status
			// does not show failure.
			tus.testUpdate();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.exit(0);
	}
}
