package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;

/**
 * The objects a user watches in the event assistance: one application profile of his per object
 * ("EventAssistance", keyword the object id) and the objects he excludes from it
 * ("ExcludeFromEventAssistance").
 */
public class EventAssistanceHelper {
	private SessionController sessionController = null;

	public EventAssistanceHelper(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * Puts the object id into the login user's profiles of the application (if it is not there)
	 * and takes it out of those of removeFromApplication (if it is there).
	 */
	public void storeToAppUserProfile(String application, String objectId, String removeFromApplication) throws Exception {
		DirectoryUserObjectClientBean user = sessionController.getLoginUser();
		if (removeFromApplication != null) {
			AppUserProfileObjectClientBean old = user.getApplicationUserProfile(removeFromApplication, objectId);
			if (old != null) {
				old.delete();
			}
		}
		if (user.getApplicationUserProfile(application, objectId) == null) {
			AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
			auposf.setWithTransaction(true);
			auposf.setApplication(application);
			auposf.setKeyword(objectId);
			auposf.setValue("");
			auposf.setDirectoryUserObject(user);
			auposf.create();
		}
	}

	/**
	 * Tells the event assistance that the login user's watched objects changed.
	 */
	public void updateEAService() throws Exception {
		MessageUtils mu = new MessageUtils();
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", sessionController.getLoginUser().getId());
		mb.setObjectProperty("eventType", "eventAssistanceSettingsListener");
		mb.setObjectProperty("className", "");
		mu.publishToTopic("eventAssistanceSettingsListener", mb, true);
	}
}
