/*
 * Makes a SessionInfoObjectEntryBean from a SessionInfoObjectClientBean, filling only the login
 * user's display name and the session object's id.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roiwebui.list.entrybeans.SessionInfoObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class SessionInfoObjectEntryController implements ListEntryControllerInterface {
	
	public SessionInfoObjectEntryController() {
	}

	@Override
	public ListEntryBean fillEntryBean(WebContext context,	Object object) throws Exception {
		SessionInfoObjectClientBean sio= (SessionInfoObjectClientBean) object;
		SessionInfoObjectEntryBean fileBean= new SessionInfoObjectEntryBean(object);
		// The user name comes from the session's login user object; if getSiLoginUser returns
		// null, the next line throws a NullPointerException, which fillEntryBean passes on.
		DirectoryUserObjectClientBean dio=sio.getSiLoginUser();
		fileBean.setUserName(dio.getDisplayName());	
		fileBean.setId(""+sio.getId());
		return fileBean;
	}

}
