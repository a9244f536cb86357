package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Callback of the class for folders; the hooks are those of GlobalObjectCallBack, and the callbacks of the
 * subclasses extend this one. A folder is created as a folder (ISFOLDER) unless the definition says
 * otherwise.
 */
public class CustomFolderObjectCallBack extends GlobalObjectCallBack {

	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		GlobalObjectClientBeanDefinition gDef = (GlobalObjectClientBeanDefinition) def;
		if (gDef.getIsFolderAV() == null) {
			gDef.setIsFolder(true);
		}
		super.executeBeforeCreate(sessionController, def);
	}
}
