/*
 * Handles a meta-db property bundle, treated as a folder. It sets the area name to
 * "MetaDbProperty" on create, runs a duplicate-entry check before an item is added, and passes
 * each update and each added item on to the shared MetaDbCache singleton.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.metadb.common.MetaDbUtils;

public class MetaDbPropertyBundleObjectCallBack extends CustomFolderObjectCallBack
{

	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception
	{
		// Any area name in the definition is replaced with "MetaDbProperty".
		def.setAttribute( FolderObjectClientBean.AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject( "MetaDbProperty"));
		super.executeBeforeCreate(sessionController, def);
	}



	@Override
	public void executeBeforeAddItem( SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception
	{
	    MetaDbUtils mdbu = new MetaDbUtils( sessionController);
	    // The check runs before the parent hook, so an exception it throws stops the add.
	    mdbu.hasDuplicatEntry( ( GlobalObjectClientBean)lo, ( GlobalObjectClientBean)ro);
		super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
	}



	@Override
	public void executeAfterUpdate( SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
	    // The cache is refreshed before the parent after-update hook runs.
	    MetaDbCache.getInstance().update( ( GlobalObjectClientBean)clientBean);
	    
		super.executeAfterUpdate(sessionController, def, clientBean);
	}



	@Override
	public void executeAfterAddItem( SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception
	{
	    // Both objects are cast to GlobalObjectClientBean, and the pair is added to the cache
	    // before the parent hook runs.
	    MetaDbCache.getInstance().addItem( ( GlobalObjectClientBean)lo,  ( GlobalObjectClientBean)ro);
		super.executeAfterAddItem(sessionController, def, lo, ro);
	}
}
