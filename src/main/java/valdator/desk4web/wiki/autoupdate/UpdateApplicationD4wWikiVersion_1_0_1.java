/*
 * Update step that looks up folders named .media and, for each one whose first parent is a wiki
 * mount point, sets the folder's ACL attribute from that mount point's ACL. Each change is built
 * on a fresh definition, marked with the doNotEA system option, then applied with update, and
 * progress is written to standard error.
 */
package valdator.desk4web.wiki.autoupdate;

import valdator.desk4web.wiki.ejb.client.beans.D4wWikiMountPointClientBean;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationD4wWikiVersion_1_0_1 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		new InstallUtil();

		// copy the mountpoint ACL to every .media folder directly below a wiki mountpoint and mark it as doNotEA
		SuperObjectClientBean[] allMedias = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, ".media", true,
				sessionController.getClassObject(FolderObjectClientBean.CLASS_NAME));
		// A null search result means nothing is updated; the loop runs only on a returned array.
		if (allMedias != null) {
			for (int i = 0, len = allMedias.length; i < len; i++) {
				GlobalObjectClientBean oneMedia = (GlobalObjectClientBean) (Object) allMedias[i];
				GlobalObjectClientBean[] parents = oneMedia.getParents();
				// Folders without parents are skipped, and only the first parent is tested, so a
				// .media folder elsewhere is left unchanged.
				if ((parents != null) && (parents.length > 0)) {
					if ((Object) parents[0] instanceof D4wWikiMountPointClientBean) {
						// get ACL from the mountpoint
						// will be set to the .media folder
						System.err.println("Wiki, Updateing ACL of: " + oneMedia.getAnyFolderPath() + " (" + i + "/" + len + ")");
						// Changes are collected on this definition and take effect only when
						// update is called with it below.
						SuperObjectClientBeanDefinition def = oneMedia.getNewDefinition(sessionController);
						def.setSystemOption("doNotEA", "true");
						def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(parents[0].getAcl()));
						oneMedia.update(def);
					}
				}
			}
		}
	}

}
