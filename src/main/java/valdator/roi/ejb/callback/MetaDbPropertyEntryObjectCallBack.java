package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;

/**
 * Callback for MetaDb property entries (class METADBPROPERTYENTRYOBJECT): after an entry's value
 * has been changed, the MetaDb cache refreshes the entry's node, as the bundle and group callbacks
 * do for their objects. Reads through the roi MetaDb accessor then see the new value. MetaDbSuperCache
 * forgets what it kept (also when an entry is made: a key it remembered as missing may exist now).
 */
public class MetaDbPropertyEntryObjectCallBack extends CustomFileObjectCallBack
{
	@Override
	public void executeAfterUpdate( SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
		MetaDbCache.getInstance().update( ( GlobalObjectClientBean)clientBean);
		MetaDbSuperCache.invalidateAll();
		super.executeAfterUpdate(sessionController, def, clientBean);
	}

	/** a new entry may answer a key MetaDbSuperCache remembered as missing */
	@Override
	public void executeAfterCreate( SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
		MetaDbSuperCache.invalidateAll();
		super.executeAfterCreate(sessionController, def, clientBean);
	}
}
