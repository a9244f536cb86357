package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;

/**
 * Callback for MetaDb property entries (class METADBPROPERTYENTRYOBJECT): after an entry's value
 * has been changed, the MetaDb cache refreshes the entry's node, as the bundle and group callbacks
 * do for their objects. Reads through the roi MetaDb accessor then see the new value.
 */
public class MetaDbPropertyEntryObjectCallBack extends CustomFileObjectCallBack
{
	@Override
	public void executeAfterUpdate( SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
		MetaDbCache.getInstance().update( ( GlobalObjectClientBean)clientBean);
		super.executeAfterUpdate(sessionController, def, clientBean);
	}
}
