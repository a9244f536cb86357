/*
 * Answers metadata lookups from the shared MetaDbCache and turns cached nodes into the client
 * beans the MetaDb accessor interface returns: bundles become PropertyBundleBean, and entries
 * become PropertyEntryBean with keyword substitution applied to their values. connect stores a
 * SessionController in the environment under "sessionController". The lookup and deployment
 * methods read it back from there, so connect must run before them. getDeploymentDescriptor does
 * not use the cache; it reads provider settings from fixed keys through the session's MetaDb
 * instance.
 */
package valdator.roi.metadb.interfaces;

import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.beans.TypeMappingBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.metadb.cache.beans.BundleBean;
import valdator.roi.metadb.cache.beans.EntryBean;
import valdator.roi.metadb.cache.beans.NodeBean;
import valdator.roi.metadb.common.MetaDbEntryUtils;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.ArrayList;
import java.util.List;

public class MetaDbRoiAccessorImpl implements MetaDbAccessorInterface
{
   /**
    * One cache instance is fetched once and shared by every accessor; each lookup method returns
    * null when it is null.
    */
   private static final MetaDbCache cache      = MetaDbCache.getInstance();

	
	/**
	 * Returns a bundle or an entry depending on the node's runtime type, or null when the key is
	 * absent or the node is neither type; any failure inside cache.get is wrapped in
	 * MetaDbException.
	 */
	public PropertyElementBean getElement(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException
	{
		if (cache == null)
		{
			return null;
		}
		String key = identifier.getPropertyKey();
		NodeBean nodeBean;
		try
		{
			nodeBean = cache.get(key);
		}
		catch (Exception e)
		{
			throw new MetaDbException(e);
		}
		if (nodeBean instanceof BundleBean)
		{
			BundleBean bundleBean = (BundleBean)nodeBean;
			
			PropertyBundleBean bundle = new PropertyBundleBean();
			bundle.setId(bundleBean.getId().toString());
			bundle.setName(bundleBean.getName());
			bundle.setKey(key);
			
			return bundle;
		}
		else if (nodeBean instanceof EntryBean)
		{
			// The utilities are built only on the entry branch, because bundles carry no values to
			// substitute.
			MetaDbEntryUtils mdbeu = new MetaDbEntryUtils((SessionController)mdbEnv.getParameter("sessionController"));
			
			EntryBean entryBean = (EntryBean)nodeBean;
			
			PropertyEntryBean entry = new PropertyEntryBean();
			entry.setId(entryBean.getId().toString());
			entry.setName(entryBean.getName());
			entry.setKey(key);
			entry.setValue(replace(mdbeu, entryBean.getValue()));
			
			return entry;
		}
		else
		{
			return null;
		}
	}

	/**
	 * The cast runs inside the try, so a key naming a bundle raises a ClassCastException that ends
	 * up wrapped in MetaDbException rather than returning null.
	 */
	public GetPropertyBean getProperty(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException
	{
		if (cache == null)
		{
			return null;
		}
		String key = identifier.getPropertyKey();
		EntryBean entryBean;
		try
		{
			entryBean = (EntryBean)cache.get(key);
		}
		catch (Exception e)
		{
			throw new MetaDbException(e);
		}
		if (entryBean == null)
		{
			return null;
		}
		MetaDbEntryUtils mdbeu = new MetaDbEntryUtils((SessionController)mdbEnv.getParameter("sessionController"));
		
		PropertyEntryBean entry = new PropertyEntryBean();
		entry.setId(entryBean.getId().toString());
		entry.setName(entryBean.getName());
		entry.setKey(key);
		entry.setValue(replace(mdbeu, entryBean.getValue()));
		
		GetPropertyBean result = new GetPropertyBean();
		// The result id is the requested key, while the entry keeps the node id.
		result.setId(key);
		result.setEntry(entry);
		
		return result;
	}

	/**
	 * Checks that the key is a bundle (a non-bundle node fails the cast and is wrapped like any
	 * cache error), then converts its direct children; children that are neither bundles nor
	 * entries are dropped.
	 */
	public ListPropertyBean listPropertyBundle(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException
	{
		if (cache == null)
		{
			return null;
		}
		String key = identifier.getPropertyKey();
		BundleBean bundleBean;
		try
		{
			bundleBean = (BundleBean)cache.get(key);
		}
		catch (Exception e)
		{
			throw new MetaDbException(e);
		}
		if (bundleBean == null)
		{
			return null;
		}
		List<NodeBean> beans;
		try
		{
			beans = cache.list(key, null);
		}
		catch (Exception e)
		{
			throw new MetaDbException(e);
		}
		List<PropertyElementBean> elements = new ArrayList<PropertyElementBean>(beans.size());
		MetaDbEntryUtils mdbeu = new MetaDbEntryUtils((SessionController)mdbEnv.getParameter("sessionController"));
		
		for (NodeBean bean : beans)
		{
			if (bean instanceof BundleBean)
			{
				PropertyBundleBean bundle = new PropertyBundleBean();
				bundle.setId(bean.getId().toString());
				// Child keys are the parent key plus "/" plus the child name, e.g. key "A/B" with
				// child "c" gives "A/B/c".
				bundle.setKey(key + "/" + bean.getName());
				bundle.setName(bean.getName());
				elements.add(bundle);
			}
			else if (bean instanceof EntryBean)
			{
				EntryBean entryBean = (EntryBean)bean;
				PropertyEntryBean entry = new PropertyEntryBean();
				entry.setId(bean.getId().toString());
				entry.setKey(key + "/" + bean.getName());
				entry.setName(bean.getName());
				entry.setValue(replace(mdbeu, entryBean.getValue()));
				elements.add(entry);
			}
		}
		
		ListPropertyBean result = new ListPropertyBean();
		// Unlike getProperty, the list result is identified by the bundle's id, not its key.
		result.setId(bundleBean.getId().toString());
		result.setElements(elements.toArray(new PropertyElementBean[elements.size()]));
		
		return result;
	}

	/**
	 * Logs in with the "userName" and "passWord" parameters when no controller is stored yet, and
	 * caches the new controller in the environment; otherwise reuses the stored one after
	 * reconnecting if needed.
	 */
	public String connect(MetaDbEnvironment mdbEnv) throws MetaDbException
	{
		try
		{
			SessionController sessionController = (SessionController)mdbEnv.getParameter("sessionController");
			
			if (sessionController == null)
			{
				String userName = (String)mdbEnv.getParameter("userName");
				String passWord = (String)mdbEnv.getParameter("passWord");
				CredentialObject credentialObject = new CredentialObject();
				credentialObject.setUserName(userName);
				credentialObject.setPassWord(passWord);
				credentialObject.setModulInfo("MetaDbRoiAccessorImpl");
				sessionController = SessionController.connect(credentialObject);
				mdbEnv.setParameter("sessionController", sessionController);
			}
			else
			{
				sessionController.reconnectIfNeeded();
			}
			try
			{
				// Only an exception from this check counts as failure and becomes error 4003; its
				// return value is not examined.
				sessionController.isConnected();
			}
			catch (Exception e)
			{
				throw new MetaDbException("MetaDb authentification failed", "valdator.agceptit.metadb.remote.exception.AuthentificationFailed", 4003);
			}
			// The session id is returned as text via string concatenation.
			return ""+sessionController.getSessionId();
		}
		catch (Throwable t)
		{
			// MetaDbExceptions, including the 4003 above, pass through unchanged; anything else is
			// printed and rewrapped as 4000 with the original message.
			if (t instanceof MetaDbException)
			{
				throw (MetaDbException)t;
			}
			else
			{
				t.printStackTrace(System.err);
				throw new MetaDbException(t.getMessage(), "valdator.agceptit.metadb.remote.exception.Unknown", 4000);
			}
		}
	}

	/**
	 * Reports true unless the check throws; a missing controller also gives false, because the
	 * resulting exception is caught here.
	 */
	public boolean isConnected(MetaDbEnvironment mdbEnv) throws MetaDbException
	{
		
		SessionController sessionController = (SessionController)mdbEnv.getParameter("sessionController");
		boolean bRet = true;
		try
		{
			sessionController.isConnected();
		}
		catch (Exception e)
		{
			bRet=false;
		}
		return bRet;
	}

	/**
	 * Builds the descriptor from keys under
	 * "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/<serviceName>". The provider bundle, its
	 * methods bundle and its class entry must all exist, otherwise error 4001 is raised; bean type
	 * mappings are optional.
	 */
	public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName, MetaDbEnvironment mdbEnv)
			throws MetaDbException
	{
		SessionController sessionController = (SessionController)mdbEnv.getParameter("sessionController");
		DeploymentDescriptorBean dd = new DeploymentDescriptorBean();
		try{
			MetaDb mdb = sessionController.getMetaDbInstance();
			String testKey = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/"+serviceName;
			String[] test = mdb.listSimplePropertyBundle(testKey);
			if(test == null) {   // check for existence of the provider in the database
				String msg = "Provider not found: "+serviceName + "\n"
				+"look for key: "+testKey;
				System.err.println(msg);
				throw new MetaDbException(msg, "valdator.agceptit.metadb.remote.exception.PropertyNotFound" ,4001);
			}
			String key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/"+serviceName+"/beans";
			String[] beanNames = mdb.listSimplePropertyBundle(key);
			TypeMappingBean[] tms = null;
			// With no beans bundle the type mappings stay null rather than an empty array.
			if(beanNames!=null) {
				int len = beanNames.length;
				tms = new TypeMappingBean[len];
				for (int i = 0; i < len; i++){
					String beanClass = null;
					key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/"+serviceName+"/beans/"+beanNames[i]+"/class";
					try
					{
						// Any exception here, such as an empty value array, is swallowed and
						// leaves beanClass null, so it is reported as the 4001 below; e.g. service
						// "Orders" and bean "Item" read ".../providers/Orders/beans/Item/class".
						beanClass = mdb.getSimplePropertyValue(key)[0];
					}
					catch (Exception e)
					{}
					if(beanClass == null) { // check for not available class definition for the bean
						String msg = "Class for bean "+beanNames[i]+" not defined\n"
						+"look for key: \""+key+"\"";
						System.err.println(msg);
						throw new MetaDbException(msg, "valdator.agceptit.metadb.remote.exception.PropertyNotFound", 4001);
					}
					tms[i] = new TypeMappingBean();
					tms[i].setBeanName(beanNames[i]);
					tms[i].setBeanClass(beanClass);
				}
			}
			dd.setTypeMappings(tms);
			key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/"+serviceName+"/methods";
			String[] methods = mdb.listSimplePropertyBundle(key);
			if(methods == null) { // check if there are any methods defined for the provider
				String msg = "Provider "+serviceName+" has no methods defined\n"
				+"look for key: \""+key+"\"";
				System.err.println(msg);
				throw new MetaDbException(msg, "valdator.agceptit.metadb.remote.exception.PropertyNotFound", 4001);
			}
			dd.setMethods(methods);
			String providerClass = null;
			key ="MAIN_MODULE_MANAGEMENT/dynawebservices/providers/"+serviceName+"/class";
			try
			{
				providerClass = mdb.getSimplePropertyValue(key)[0];
			}
			catch (Exception e)
			{}
			if(providerClass == null) { // check for not available class definition for the provider
				String msg = "Class definition for Provider "+serviceName+" is not defined\n"
				+"look for key: \""+key+"\"";
				System.err.println(msg);
				throw new MetaDbException(msg, "valdator.agceptit.metadb.remote.exception.PropertyNotFound", 4001);
			}
			dd.setProviderClass(providerClass);
		}catch(Throwable e) {
			e.printStackTrace(System.err);
			if (e instanceof MetaDbException)
				throw (MetaDbException) e;
			throw new MetaDbException(e.getMessage(), "valdator.agceptit.metadb.remote.exception.Unknown", 4000);
		}
		return dd;
	}

	/**
	 * A single shared array is returned on every call, so callers always see the one value "all".
	 */
	private static final String[] changes = {"all"};

	public String[] getPropertyChanges(MetaDbEnvironment mdbEnv) throws MetaDbException
	{
		return changes;
	}
	
	/**
	 * Copies the values before substitution so that in-place replacement works on the copy, not on
	 * the array from the cache entry. A null array is passed on to the basic keyword step as null.
	 * Basic keywords are replaced first, then the advanced pass updates the array in place.
	 */
	private String[] replace(MetaDbEntryUtils mdbeu, String[] values)
	{
		if (values != null)
		{
			values = values.clone();
		}
		values = mdbeu.replaceBasicKeywords(values);
		MetaDbUtils.replaceAdvanced(values);
		return values;
	}

}
