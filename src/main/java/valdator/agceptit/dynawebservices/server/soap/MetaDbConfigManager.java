package valdator.agceptit.dynawebservices.server.soap;

import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.TypeMappingBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.soap.Constants;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.server.BaseConfigManager;
import org.apache.soap.server.DOMFaultListener;
import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.TypeMapping;
import org.apache.soap.util.xml.QName;

/**
 * The Apache SOAP config manager of the SOAP router (CustomRPCRouterServlet, named in
 * WEB-INF/soap.xml): the services are the providers registered in the MetaDb under
 * MAIN_MODULE_MANAGEMENT/dynawebservices/providers/&lt;id&gt; (class, methods/&lt;method&gt;,
 * beans/&lt;name&gt;/class); each call's deployment descriptor is built from
 * MetaDb.getDeploymentDescriptor(id), so a provider registered there is served at once. A bean is
 * sent as the type &lt;name&gt; of the namespace &lt;id&gt;, written by Apache SOAP's BeanSerializer
 * (WebServiceSessionBean, which every request carries, as the type WebServiceSessionBean).
 * Descriptors deployed through the service management service are kept in memory only.
 */
public class MetaDbConfigManager extends BaseConfigManager
{
	private static final String PROVIDERS_KEY = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers";

	/**
	 * The key of the MetaDb session of this config manager, null before the first read.
	 */
	private String sessionKey;

	/**
	 * Takes no options: the MetaDb user is one of the DynaWebservicesClientProperties.
	 */
	public void setOptions(Hashtable options)
	{
	}

	/**
	 * Loads nothing: the descriptors are read from the MetaDb when a call asks for them.
	 */
	public void loadRegistry()
	{
	}

	/**
	 * Saves nothing: deployed descriptors are not written to the MetaDb.
	 */
	public void saveRegistry()
	{
	}

	public DeploymentDescriptor query(String id) throws SOAPException
	{
		DeploymentDescriptor dd = (DeploymentDescriptor) this.dds.get(id);
		if (dd == null)
		{
			try
			{
				DeploymentDescriptorBean ddb = this.getMetaDb().getDeploymentDescriptor(id);
				if (ddb != null)
				{
					dd = this.buildDeploymentDescriptor(id, ddb);
				}
			}
			catch (MetaDbException e)
			{
				// not registered: the router answers "service unknown"
				if (e.getErrorCode() != MetaDbException.PROPERTY_NOTFOUND_CODE)
				{
					throw new SOAPException(Constants.FAULT_CODE_SERVER, "Reading the deployment descriptor of " + id + " failed: " + e.getMessage(), e);
				}
			}
		}
		return dd;
	}

	public String[] list() throws SOAPException
	{
		Vector<String> ids = new Vector<String>();
		try
		{
			String[] providers = this.getMetaDb().listSimplePropertyBundle(PROVIDERS_KEY);
			if (providers != null)
			{
				for (int i = 0; i < providers.length; i++)
				{
					ids.add(providers[i]);
				}
			}
		}
		catch (MetaDbException e)
		{
			throw new SOAPException(Constants.FAULT_CODE_SERVER, "Listing " + PROVIDERS_KEY + " failed: " + e.getMessage(), e);
		}
		for (Enumeration e = this.dds.keys(); e.hasMoreElements();)
		{
			String id = (String) e.nextElement();
			if (!ids.contains(id))
			{
				ids.add(id);
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	private DeploymentDescriptor buildDeploymentDescriptor(String id, DeploymentDescriptorBean ddb)
	{
		DeploymentDescriptor dd = new DeploymentDescriptor();
		dd.setID(id);
		// a new provider object for each call
		dd.setScope(DeploymentDescriptor.SCOPE_REQUEST);
		dd.setProviderType(DeploymentDescriptor.PROVIDER_USER_DEFINED);
		dd.setServiceClass(DynaWebservicesJavaProvider.class.getName());
		dd.setProviderClass(ddb.getProviderClass());
		dd.setMethods(ddb.getMethods());
		Vector<TypeMapping> mappings = new Vector<TypeMapping>();
		boolean wsSessionBeanMapped = false;
		TypeMappingBean[] tmbs = ddb.getTypeMappings();
		if (tmbs != null)
		{
			for (int i = 0; i < tmbs.length; i++)
			{
				mappings.add(this.beanMapping(id, tmbs[i].getBeanName(), tmbs[i].getBeanClass()));
				wsSessionBeanMapped |= WebServiceSessionBean.class.getName().equals(tmbs[i].getBeanClass());
			}
		}
		if (!wsSessionBeanMapped)
		{
			// every request (a DynaGenericRequestBean) carries its wsSessionBean, null on the way in
			mappings.add(this.beanMapping(id, WebServiceSessionBean.class.getSimpleName(), WebServiceSessionBean.class.getName()));
		}
		dd.setMappings(mappings.toArray(new TypeMapping[mappings.size()]));
		dd.setFaultListener(new String[] { DOMFaultListener.class.getName() });
		return dd;
	}

	private TypeMapping beanMapping(String id, String beanName, String beanClass)
	{
		return new TypeMapping(Constants.NS_URI_SOAP_ENC, new QName(id, beanName), beanClass, BeanSerializer.class.getName(), BeanSerializer.class.getName());
	}

	/**
	 * The MetaDb, read as the config manager's user of the DynaWebservicesClientProperties through
	 * the accessor of this JVM (the server's own, or the web service accessor of a remote router).
	 */
	private MetaDb getMetaDb() throws MetaDbException
	{
		DynaWebservicesClientProperties props = new DynaWebservicesClientProperties();
		MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
		mdbEnv.setSessionKey(this.sessionKey);
		mdbEnv.setParameter("userName", props.getMetaDbConfigManagerUser());
		mdbEnv.setParameter("passWord", props.getMetaDbConfigManagerPassword());
		mdbEnv.setParameter("webServiceUrl", props.getWebServiceUrl());
		MetaDb mdb = MetaDb.getInstance(mdbEnv);
		this.sessionKey = mdb.getSessionKey();
		return mdb;
	}
}
