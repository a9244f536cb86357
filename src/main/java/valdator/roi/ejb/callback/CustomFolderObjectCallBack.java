package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;

/**
 * Callback of the class for folders; the hooks are those of GlobalObjectCallBack, and the callbacks of the
 * subclasses extend this one. A folder is created as a folder (ISFOLDER) unless the definition says
 * otherwise. The MetaDb root folder (/valdator/ngos/MetaDb, a plain folder) tells the MetaDb cache
 * of the bundles added to it, as the bundle and group callbacks do for theirs; the cache is told of
 * the items taken out of any of them.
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

	@Override
	public void executeAfterAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
		if (isMetaDbRoot(lo) && ro instanceof GlobalObjectClientBean) {
			MetaDbCache.getInstance().addItem((GlobalObjectClientBean) lo, (GlobalObjectClientBean) ro);
		}
		super.executeAfterAddItem(sessionController, def, lo, ro);
	}

	/** a bundle, group or the MetaDb root tells the MetaDb cache of the item taken out of it */
	@Override
	public void executeBeforeDeleteRelation(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
		if ((lo instanceof MetaDbPropertyBundleObjectClientBean || lo instanceof MetaDbPropertyGroupObjectClientBean || isMetaDbRoot(lo))
				&& ro instanceof GlobalObjectClientBean) {
			MetaDbCache.getInstance().removeItem((GlobalObjectClientBean) lo, ((GlobalObjectClientBean) ro).getName());
		}
		super.executeBeforeDeleteRelation(sessionController, def, lo, ro);
	}

	/** the name is compared first, so the cache is not built for the adds to other folders */
	private static boolean isMetaDbRoot(SuperObjectClientBean lo) throws Exception {
		if (!(lo instanceof GlobalObjectClientBean) || !"MetaDb".equalsIgnoreCase(((GlobalObjectClientBean) lo).getName())) {
			return false;
		}
		return lo.getId() != null && lo.getId().equals(MetaDbCache.getInstance().getRootId());
	}
}
