/*
 * Implements the MetaDB accessor API by forwarding each request to a remote web service through
 * DynaWebservicesCall. Every request reads the environment parameters "wsSessionId" and
 * "webServiceUrl", then copies the web-service response beans into the metadb client bean types.
 * connect stores the session id returned by login back into the environment, so later calls on
 * that environment send it. Results of getProperty and listPropertyBundle are cached by property
 * key in two maps that checkCache clears together on a time interval. Any failure other than a
 * MetaDbException is wrapped into a MetaDbException with code 4000.
 */
package valdator.agceptit.dynawebservices.client.metadb.interfaces;

import valdator.agceptit.dynawebservices.client.beans.DeploymentDescriptorRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DeploymentDescriptorResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.TypeMappingResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.agceptit.dynawebservices.client.metadb.beans.GetPropertyResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedRequestBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.ListPropertyResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyBundleBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyElementBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyEntryBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.PropertyChangesRequestBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.PropertyChangesResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.PropertyRequestBean;
import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.beans.TypeMappingBean;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements api and configuration backend for web services
 */
public class MetaDbWebServiceAccessorImpl implements
        MetaDbAccessorInterface {
	/**
	 * Keyed by identifier.getPropertyKey(); a cache hit hands back the same GetPropertyBean
	 * instance stored earlier, not a copy.
	 */
	private final Map<String, GetPropertyBean> getCache = new HashMap<>();
	private final Map<String, ListPropertyBean> listCache = new HashMap<>();
	
	/**
	 * Milliseconds, so both caches are emptied at most once per minute.
	 */
	private static final long PURGE_INTERVAL = 60000;
	
	/**
	 * Starts at 0, so the first checkCache call always passes the test and sets the first
	 * deadline.
	 */
	private long nextPurge = 0;
	
	/**
	 * Expiry is for the whole cache, not per entry: with a deadline of 100000, a call at 100001
	 * clears both maps and sets the next deadline to 160001, so an entry cached at 159000 survives
	 * only about one second; a call at exactly the deadline does not purge because the test is
	 * strict.
	 */
	private void checkCache() {
		long now = System.currentTimeMillis();
		if(now > nextPurge) {
			getCache.clear();
			listCache.clear();
			nextPurge = now + PURGE_INTERVAL;
		}
	}

	public PropertyElementBean getElement(PropertyIdentifierBean identifier,
			MetaDbEnvironment mdbEnv) throws MetaDbException {
		throw new UnsupportedOperationException("Not implemented");
	}

	public GetPropertyBean getProperty(PropertyIdentifierBean identifier,
			MetaDbEnvironment mdbEnv) throws MetaDbException {
		checkCache();
		
		// The purge check runs before the lookup, so a stale entry is never returned once the
		// interval has passed.
		GetPropertyBean result = getCache.get(identifier.getPropertyKey());
		if(result != null) {
			return result;
		}
		
		result = new GetPropertyBean();
		try {
			String wsSessionId = (String) mdbEnv
					.getParameter("wsSessionId");
			DynaWebservicesCall call = new DynaWebservicesCall(
					(String) mdbEnv
							.getParameter("webServiceUrl"));
			PropertyRequestBean requestBean = new PropertyRequestBean();
			requestBean.setIdentifier(identifier);
			GetPropertyResponseBean responseBean = call.getProperty(
					wsSessionId, requestBean);

			PropertyEntryBean pebRet = null;

			// The id is copied even when no entry came back; in that case the result carries a
			// null entry, and that null result is cached as well.
			result.setId(responseBean.getId());
			if (responseBean.getPropertyEntry() != null) {
				pebRet = new PropertyEntryBean();
				pebRet.setName(responseBean.getPropertyEntry().getName());
				pebRet.setValue(responseBean.getPropertyEntry().getValue());
				// The key comes from the request identifier, not from the response, so it matches
				// the cache key under which the result is stored.
				pebRet.setKey(identifier.getPropertyKey());
				pebRet.setId(responseBean.getPropertyEntry().getId());
			}
			result.setEntry(pebRet);

		} catch (Throwable t) {
			// Any Throwable, including a missing environment parameter or a failed remote call,
			// ends here, and nothing is cached because the put comes after the try.
			t.printStackTrace(System.err);
			throw new MetaDbException(t.getMessage(),
					"valdator.agceptit.metadb.remote.exception.Unknown", 4000);
		}

		getCache.put(identifier.getPropertyKey(), result);
		return result;
	}

	/**
	 * Logs in and returns the new session id, which is also written into mdbEnv for later calls.
	 */
	public String connect(MetaDbEnvironment mdbEnv) throws MetaDbException {
		try {
			String userName = (String) mdbEnv
					.getParameter("userName");
			String passWord = (String) mdbEnv
					.getParameter("passWord");
			String wsSessionId = (String) mdbEnv
					.getParameter("wsSessionId");

			// if no username and password were committed, try to load it from
			// properties file
			if ((userName == null) && (passWord == null)) {
				try {
					DynaWebservicesClientProperties prop = new DynaWebservicesClientProperties();
					// Errors while loading the properties are swallowed, leaving both credentials
					// null for the login call.
					userName = prop.getMetaDbConfigManagerUser();
					passWord = prop.getMetaDbConfigManagerPassword();
				} catch (Exception e) {
				}
			}

			DynaWebservicesCall call = new DynaWebservicesCall(
					(String) mdbEnv
							.getParameter("webServiceUrl"));
			LoginRequestBean requestBean = new LoginRequestBean();
			requestBean.setUserName(userName);
			requestBean.setPassWord(passWord);
			// The current session id, possibly null before the first login, is sent along with the
			// credentials.
			LoginResponseBean responseBean = call.login(wsSessionId,
					requestBean);
			// A refused login raises code 4003; the catch below rethrows MetaDbException
			// unchanged, so this code reaches the caller instead of 4000.
			if (!responseBean.getConnected())
				throw new MetaDbException(
						"Error at login: Authentification failed.",
						"valdator.agceptit.metadb.remote.exception.AuthentificationFailed",
						4003);

			// set new session id from login response
			mdbEnv.setParameter("wsSessionId",
					responseBean.getWsSessionId());
			return responseBean.getWsSessionId();

		} catch (Throwable t) {
			if (t instanceof MetaDbException) {
				throw (MetaDbException) t;
			} else {
				t.printStackTrace(System.err);
				throw new MetaDbException(t.getMessage(),
						"valdator.agceptit.metadb.remote.exception.Unknown", 4000);
			}
		}
	}

	public ListPropertyBean listPropertyBundle(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException {
		checkCache();
		
		// Uses the same time-based purge as getProperty but its own map, so listing and single
		// lookups for one key are cached separately.
		ListPropertyBean result = listCache.get(identifier.getPropertyKey());
		if(result != null) {
			return result;
		}
		
		result = new ListPropertyBean();
		try {
			log("listPropertyBundle");
			String wsSessionId = (String) mdbEnv
					.getParameter("wsSessionId");
			log("wsSessionId: "+wsSessionId);
			log("wsurl: "+(String) mdbEnv
					.getParameter("webServiceUrl"));

			DynaWebservicesCall call = new DynaWebservicesCall(
					(String) mdbEnv
							.getParameter("webServiceUrl"));

			log("ident: "+identifier.getPropertyKey());
			
			PropertyRequestBean requestBean = new PropertyRequestBean();
			requestBean.setIdentifier(identifier);
			
			ListPropertyResponseBean responseBean = call.listProperties(
					wsSessionId, requestBean);

			log("got response");
			result.setId(responseBean.getId());
			
			PropertyElementBean[] pebRet = null;

			if (responseBean.getPropertyElements() != null) {
				log("got elements");

				MetaDbPropertyElementBean[] mdbPropElements = responseBean.getPropertyElements();

				// Only entry beans are detected explicitly; every other element is cast to a
				// bundle bean in the else branch.
				if(mdbPropElements != null)
				{
					int len = mdbPropElements.length;
					log("amount: "+len);
					pebRet = new PropertyElementBean[len];
					for (int i = 0; i < len; i++)
					{
						if(mdbPropElements[i] instanceof MetaDbPropertyEntryBean)
						{
							MetaDbPropertyEntryBean mdpeb = (MetaDbPropertyEntryBean) mdbPropElements[i];
							pebRet[i] = new PropertyEntryBean();
							((PropertyEntryBean)pebRet[i]).setName(mdpeb.getName());
							((PropertyEntryBean)pebRet[i]).setValue(mdpeb.getValue());
							// Child keys are built from the parent key plus '/' plus the element
							// name, e.g. parent "app/db" and name "url" give "app/db/url".
							pebRet[i].setKey(identifier.getPropertyKey()+'/'+mdpeb.getName());
							pebRet[i].setId(mdpeb.getId());
						}
						else
						{
							MetaDbPropertyBundleBean mdpeb = (MetaDbPropertyBundleBean) mdbPropElements[i];
							pebRet[i] = new PropertyBundleBean();
							((PropertyBundleBean)pebRet[i]).setName(mdpeb.getName());
							((PropertyBundleBean)pebRet[i]).setKey(identifier.getPropertyKey()+'/'+mdpeb.getName());
							pebRet[i].setId(mdpeb.getId());
						}
					}
				}
			} else {
				log("no elements");
			}
			// Stays null when the response has no element array; a zero-length array yields an
			// empty result array.
			result.setElements(pebRet);
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			throw new MetaDbException(t.getMessage(),
					"valdator.agceptit.metadb.remote.exception.Unknown", 4000);
		}

		listCache.put(identifier.getPropertyKey(), result);
		return result;
	}

	/**
	 * Not cached; the changed ids are returned exactly as the service sends them, which may be
	 * null.
	 */
	public String[] getPropertyChanges(MetaDbEnvironment mdbEnv)
			throws MetaDbException {
		String[] propertyKeyChange = null;
		
		try {
			String wsSessionId = (String) mdbEnv.getParameter("wsSessionId");
			DynaWebservicesCall call = new DynaWebservicesCall((String)mdbEnv.getParameter("webServiceUrl"));
			PropertyChangesRequestBean requestBean = new PropertyChangesRequestBean();
			PropertyChangesResponseBean responseBean = call.getPropertyChanges(wsSessionId, requestBean);
			propertyKeyChange = responseBean.getChangedIds();
			
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			throw new MetaDbException(t.getMessage(), "valdator.agceptit.metadb.remote.exception.Unknown", 4000);
		}
		
		return propertyKeyChange;
	}

	/**
	 * Not cached, so each call asks the service; IsConnectedRequestBean reports
	 * getNeedsConnection() as false.
	 */
	public boolean isConnected(MetaDbEnvironment mdbEnv) throws MetaDbException {
		try {
			String wsSessionId = (String) mdbEnv.getParameter("wsSessionId");
			DynaWebservicesCall call = new DynaWebservicesCall((String)mdbEnv.getParameter("webServiceUrl"));
			IsConnectedRequestBean requestBean = new IsConnectedRequestBean();
			IsConnectedResponseBean responseBean = call.isConnected(wsSessionId, requestBean);
			boolean isConn = responseBean.getIsConnected();
			return isConn;
			
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			throw new MetaDbException(t.getMessage(), "valdator.agceptit.metadb.remote.exception.Unknown", 4000);
		}
	}

	/**
	 * Has an empty body, so the log calls in listPropertyBundle have no effect.
	 */
	private void log(String msg) {
	}

	/**
	 * Fetches the descriptor for one service name and copies its methods, provider class and type
	 * mappings into a DeploymentDescriptorBean.
	 */
	public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName, MetaDbEnvironment mdbEnv) throws MetaDbException {
		try {
			String wsSessionId = (String) mdbEnv.getParameter("wsSessionId");
			DynaWebservicesCall call = new DynaWebservicesCall((String)mdbEnv.getParameter("webServiceUrl"));
			DeploymentDescriptorRequestBean requestBean = new DeploymentDescriptorRequestBean();
			requestBean.setServiceName(serviceName);
			
			DeploymentDescriptorResponseBean responseBean = call.getDeploymentDescriptor(wsSessionId, requestBean);
			
			DeploymentDescriptorBean dd = new DeploymentDescriptorBean();
			dd.setMethods(responseBean.getMethods());
			dd.setProviderClass(responseBean.getProviderClass());
			TypeMappingResponseBean[] tmb = responseBean.getTypeMappings();
			// When the response has no type mappings, setTypeMappings is not called and the
			// descriptor keeps its default value.
			TypeMappingBean[] tmbNew = null;
			if (tmb != null)
			{
				int len = tmb.length;
				tmbNew = new TypeMappingBean[len]; 
				for (int i = 0;i < len; i++)
				{
					// Only the bean class and bean name of each mapping are copied, one new
					// TypeMappingBean per response element, in the same order.
					tmbNew[i] = new TypeMappingBean();
					tmbNew[i].setBeanClass(tmb[i].getBeanClass());
					tmbNew[i].setBeanName(tmb[i].getBeanName());
				}
				dd.setTypeMappings(tmbNew);
				
			}
			
			return dd;
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			throw new MetaDbException(t.getMessage(), "valdator.agceptit.metadb.remote.exception.Unknown", 4000);
		}
	}
}
