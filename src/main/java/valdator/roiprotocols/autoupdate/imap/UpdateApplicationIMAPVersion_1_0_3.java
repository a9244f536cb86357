/*
 * Application update step that moves the IMAP keystore path and password entries into the shared
 * keystore control folder between two XML imports, then turns each user's IMAP unsubscribe list
 * into one subscribed-list profile per Mail folder. updateSubscribedLists finds the old profiles;
 * for each user, getSubscribedRecursive walks the Mail folder tree and returns every folder id not
 * on that user's unsubscribed list. Each old profile is deleted once its replacements are created.
 */
package valdator.roiprotocols.autoupdate.imap;

import valdator.roi.autoupdate.common.UpdateApplicationModuleBase;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class UpdateApplicationIMAPVersion_1_0_3 extends UpdateApplicationModuleBase {

	public UpdateApplicationIMAPVersion_1_0_3() {
	}

	public void runUpdate(SessionController sessionController,
											 String deployPath) throws Exception {

		final InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiprotocols_imap/application_version_1_0_3/UpdateKeystoreSettings.xml");

		//move keystore-entries from roiprotocols imap to keystore
		FolderObjectClientBean toFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control/keystore");
		String fromPath = "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control";
		FolderObjectClientBean fromFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(fromPath);
		GlobalObjectClientBean keystorePath = sessionController.findGlobalObjectByPath(fromPath + "/SSLKeyStorePath");
		GlobalObjectClientBean keystorePasword = sessionController.findGlobalObjectByPath(fromPath + "/SSLKeyStorePassword");
		// Both entries are added to the keystore folder before being removed from the IMAP control
		// folder, and are renamed to KeystorePath and KeystorePassword only after the move.
		toFolder.addItem(keystorePath);
		toFolder.addItem(keystorePasword);
		fromFolder.removeItem(keystorePath);
		fromFolder.removeItem(keystorePasword);
		keystorePath.setName("KeystorePath");
		keystorePasword.setName("KeystorePassword");


		// This second settings import runs after the move and before the subscription conversion.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiprotocols_imap/application_version_1_0_3/UpdateImapSettings.xml");
		updateSubscribedLists(sessionController);
	}

	private void updateSubscribedLists(SessionController sessionController) throws Exception {
		// Selects app user profiles whose application is roiprotocols and whose keyword is the
		// UnSubScribeList key; a null result skips the whole conversion.
		SuperObjectClientBean[] appUnsubscribedLists = sessionController.getSuperObjectByAttributes(sessionController,sessionController.getClassObject(AppUserProfileObjectClientBean.CLASS_NAME),
				new String[]{AppUserProfileObjectClientBean.APPLICATION_ATTRIBUTE,"APPKEYWORD"},
				new Object[]{"roiprotocols","valdator.roiprotocols.imap.UnSubScribeList"},
				new int[]{0,0},
				new boolean[]{true,true},
				new int[]{1,1},null,null);
		if(appUnsubscribedLists != null){
			int unsubLen = appUnsubscribedLists.length;
			for (int i=0;i<unsubLen;i++){
				AppUserProfileObjectClientBean aupcb = (AppUserProfileObjectClientBean)appUnsubscribedLists[i];
				DirectoryUserObjectClientBean user = aupcb.getDirectoryUserObject(sessionController);
				String unsubscribedIds = aupcb.getAppValue();
				ArrayList unsubscribedIdList = new ArrayList();
				if(unsubscribedIds != null){
					StringTokenizer stt = new StringTokenizer(unsubscribedIds,",");
					while(stt.hasMoreElements()){
						// The stored value is a comma-separated id list such as "7,12", parsed
						// into Long objects so contains() can match folder ids; a non-numeric
						// token throws and stops the update.
						Long id = new Long(stt.nextToken());
						unsubscribedIdList.add(id);
					}
				}
				// The user's mail root is /home/<user name>/Mail; the root itself is never
				// included, only folders below it.
				FolderObjectClientBean mailFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/home/"+user.getName() + "/Mail");
				ArrayList subscribedIdList = getSubscribedRecursive(mailFolder,unsubscribedIdList);
				//subscribedLists
				int subLen = subscribedIdList.size();
				for (int j=0;j<subLen;j++){
					String id = "" + ((Long)subscribedIdList.get(j)).longValue();
					AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
					auposf.setWithTransaction(true);
					auposf.setDirectoryUserObject(user);
					auposf.setApplication("roiprotocols");
					// Each kept id gets its own profile keyed SubscribedList_<id> with the id as
					// value, created in a transaction and then owned by the user.
					auposf.setKeyword("valdator.roiprotocols.imap.SubscribedList_" + id);
					auposf.setValue(id);
					GlobalObjectClientBean newAupocb = auposf.create();
					newAupocb.setOwner(user);
				}
				// The old profile is deleted even when no folders were found, including a missing
				// Mail folder, which yields an empty list.
				aupcb.delete();
			}
		}
	}

	/**
	 * Depth-first, parent before children: with Mail holding folder 5 (child 7) and folder 9, and
	 * 7 unsubscribed, it returns [5, 9]; children of an unsubscribed folder are still visited.
	 */
	private ArrayList getSubscribedRecursive(FolderObjectClientBean folder, ArrayList unsubscribedIdList) throws Exception {
		ArrayList subscribedIdList = new ArrayList();
		if(folder != null){
			GlobalObjectClientBean [] subFolders = folder.getItemsOnlyFolder();
			if(subFolders != null){
				int folderLen = subFolders.length;
				for (int i=0;i<folderLen;i++){
					if(subFolders[i] instanceof  FolderObjectClientBean){
						Long id = subFolders[i].getId();
						if(!unsubscribedIdList.contains(id)){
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

}
