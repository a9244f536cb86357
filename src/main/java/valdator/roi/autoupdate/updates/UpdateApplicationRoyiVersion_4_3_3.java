/*
 * For each directory group and each custom ACL object returned by a name-attribute query, writes a
 * system option holding the path of its parent folder relative to a fixed administration base
 * folder. runUpdate runs the Group pass with option GroupMetaDbGroupPath and then the Role pass
 * with AclMetaDbGroupPath. Each pass hands its query result and base folder to updateInternal,
 * which derives the path and writes it through a fresh definition.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

/**
 * Traegt den MetaDbGroupPath fuer Gruppen und Rollen als Systemoption ein.
 *
 */
public class UpdateApplicationRoyiVersion_4_3_3 implements UpdateApplicationModuleInterface {
	
	@Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		// /valdator/roi/Administration/Group
		SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE,
				null, false, sessionController.getClassObject(DirectoryGroupObjectClientBean.CLASS_NAME));
		FolderObjectClientBean baseFolder = (FolderObjectClientBean) sessionController
		                            .findGlobalObjectByPath("/valdator/roi/Administration/Group");
		updateInternal(sessionController, socb, baseFolder, "GroupMetaDbGroupPath");
		
		// /valdator/roi/Administration/Role
		socb = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE,
				null, false, sessionController.getClassObject(CustomAclObjectClientBean.CLASS_NAME));
		baseFolder = (FolderObjectClientBean) sessionController
		                            .findGlobalObjectByPath("/valdator/roi/Administration/Role");
		updateInternal(sessionController, socb, baseFolder, "AclMetaDbGroupPath");
		
	}


	private void updateInternal(SessionController sessionController, SuperObjectClientBean[] socb, FolderObjectClientBean baseFolder, String metaDbSystemOption) throws Exception {
		// A null query result or a missing base folder turns the pass into a no-op.
		if (socb == null || baseFolder == null)
			return;
		GlobalObjectClientBean ro, lo;
		FolderObjectClientBean[] parents;
		SuperObjectClientBeanDefinition def;
		String myGroupPath;
		String[] allPath;
		
		int len = socb.length;
		for (int i = 0; i < len; i++) {
			ro = (GlobalObjectClientBean) socb[i];
			
			parents = ro.getParents();
			if (parents == null)
				continue;
			int lenX = parents.length;
			// Each parent whose path resolves under the base folder triggers its own update, so
			// with several such parents the value from the last one in the array remains.
			for (int j = 0; j < lenX; j++) {
				lo = parents[j];
				// Pfad des Eltern-Ordners relativ zum Basisordner, ohne fuehrenden Schraegstrich
				allPath = lo.getAllFolderPath(baseFolder.getId());
				if (allPath != null) {
					// Only the first returned path is used; "/Sales/North" would become
					// "Sales/North".
					myGroupPath = allPath[0].substring(1);
					System.err.println("executeAfterItemAdded myGroupPath : " + myGroupPath);
					def = ro.getNewDefinition(sessionController);
					def.setSystemOption(metaDbSystemOption, myGroupPath);
					// The current flags are copied into the definition so the update carries them
					// alongside the new option.
					def.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE,
							AttributeValue.newAttributeValueObject(ro.getFlags()));
					ro.update(def);
				}
			}
		}
	}

}
