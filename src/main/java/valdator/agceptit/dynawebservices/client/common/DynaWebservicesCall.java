package valdator.agceptit.dynawebservices.client.common;

import valdator.agceptit.dynawebservices.client.beans.DeploymentDescriptorRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DeploymentDescriptorResponseBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.beans.ExtendedLoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.ExtendedLoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.GetTextRequestBean;
import valdator.agceptit.dynawebservices.client.beans.GetTextResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.GetPropertyResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedRequestBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.ListPropertyResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.PropertyChangesRequestBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.PropertyChangesResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.PropertyRequestBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.webcomponents.webservices.common.WebServiceUtils;

import java.util.Vector;

/**
 * Class for calling the DynaWebService with a given provider and method.
 */
public class DynaWebservicesCall {

	/**
	 * When this is null, the URL comes from the client properties. It is only consulted by the
	 * five-argument callStaticService.
	 */
	private String webServiceUrl = null;
	private StringBuffer logError = null;
	private StringBuffer logMessage = null;
    private boolean useSoapAction = false;
    /**
     * Passed as-is to WebServiceUtils; what 0 means is decided there.
     */
    private int timeout = 0;
	
	/**
	 * Leaves webServiceUrl null, so static calls use the client properties URL.
	 */
	public DynaWebservicesCall() {
		
	}
	
	public DynaWebservicesCall(String serviceUrl) {
		this.webServiceUrl = serviceUrl;
	}
	
	/**
	 * Calls a dynamic provider. The out-bean class and the URL of the provider are read from the meta-db.
	 * 
	 * @param wsSessionId the webservice sessionId
	 * @param metaDb a connection to the meta db
	 * @param providerName the name of the provider
	 * @param serviceMethod the method to call in the provider
	 * @param reqBean the request bean
	 * @return the response bean
	 * @throws DynaWebservicesException
	 */
	public DynaGenericResponseBean callDynamicService(
										String wsSessionId,
										MetaDb metaDb,	
										String providerName,
										String serviceMethod,
										DynaGenericRequestBean reqBean) throws DynaWebservicesException {
		// ok - do some checks for the method given and get the needed out-beans
		

		try {
			// 0.) try to get outbean from metaDb
			String outBeanClass = null;
			// Example key for provider "P" and method "m":
			// MAIN_MODULE_MANAGEMENT/dynawebservices/providers/P/methods/m/outBean/class. A null
			// name is concatenated as the text "null".
			String key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + providerName + "/methods/" + serviceMethod + "/outBean/class";
			try {
				// Any failure here, including an empty result array, is swallowed and leaves
				// outBeanClass null, so a missing entry and an unreadable meta-db both end in the
				// config error below.
				outBeanClass = metaDb.getSimplePropertyValue(key)[0];
			} catch (Exception e) {
			}
			if (outBeanClass == null) {
				throw new DynaWebservicesException("Error getting outBeanClass: \n"+key, DynaWebservicesException.CONFIGERROR_CODE);
			}
			Class beanClass = null;
			try {
				// A class that cannot be found or loaded is also reported as a config error, with
				// the class name in the message.
				beanClass = Class.forName(outBeanClass);
			} catch (Exception e) {
			}
			if (beanClass == null) {
				throw new DynaWebservicesException("Error instantiating outBeanClass: (class not found: "+outBeanClass+")", DynaWebservicesException.CONFIGERROR_CODE);
			}
			
			
			
			
			
			// 1.) First try to get service URL
			String serviceUrl = null;
			try {
				// This URL goes straight to the six-argument overload, so neither webServiceUrl
				// nor the client properties are used for dynamic providers.
				serviceUrl = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + providerName + "/url")[0];
			} catch (Exception e) {
			}
			if (serviceUrl == null) {
				throw new DynaWebservicesException("Error getting service URL: MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + providerName + "/url", DynaWebservicesException.CONFIGERROR_CODE);
			}
			
			return callStaticService(wsSessionId, providerName, serviceMethod, serviceUrl, beanClass, reqBean);			
		} catch (Throwable t) {
			if (t instanceof DynaWebservicesException) {
				throw (DynaWebservicesException) t;
			}
			t.printStackTrace(System.err);
			throw new DynaWebservicesException(t.getMessage(), DynaWebservicesException.UNKNOWN_CODE, t);
		}
	}

	/**
	 * Calls a static provider, there must be a valid response class to return a valid response-bean.
	 * 
	 * @param wsSessionId the webservices session id
	 * @param providerName the name of the provider
	 * @param serviceMethod the method to call in the provider
	 * @param responseClass the class of the response bean
	 * @param reqBean the request bean
	 * @return the response bean
	 * @throws DynaWebservicesException
	 */
    public DynaGenericResponseBean callStaticService(
			    						String wsSessionId,
			    						String providerName, 
			    						String serviceMethod, 
			    						Class responseClass,
			    						DynaGenericRequestBean reqBean) throws DynaWebservicesException {
    	// A URL set through the constructor overrides the client properties. Without one, a new
    	// properties object is created on each call.
    	String url = null;
    	// hard-coded values take precedent
    	if (webServiceUrl == null) {
			DynaWebservicesClientProperties wsProps = new DynaWebservicesClientProperties();
			url = wsProps.getWebServiceUrl();    		
    	} else {
    		url = webServiceUrl;
    	}
		return callStaticService(wsSessionId, providerName, serviceMethod, url, responseClass, reqBean);	
    }
    
    /**
     * Checks run in this order: serviceMethod, providerName, serviceUrl, responseClass, reqBean.
     * The first null wins. wsSessionId is not checked and is passed on as given.
     */
    public DynaGenericResponseBean callStaticService(
		    						String wsSessionId,
		    						String providerName, 
		    						String serviceMethod, 
		    						String serviceUrl,
		    						Class responseClass,
		    						DynaGenericRequestBean reqBean) throws DynaWebservicesException {


		try {

			if (serviceMethod == null) {
				throw new DynaWebservicesException("Error in calling webservice (not serviceMethod defined)", DynaWebservicesException.CONFIGERROR_CODE);
			}
			if (providerName == null) {
				throw new DynaWebservicesException("Error in calling webservice (not providerName defined)", DynaWebservicesException.CONFIGERROR_CODE);
			}
			if (serviceUrl == null) {
				throw new DynaWebservicesException("Error in calling webservice (not serviceUrl defined)", DynaWebservicesException.CONFIGERROR_CODE);
			}
			if (responseClass == null) {
				throw new DynaWebservicesException("Error in calling webservice (not responseClass defined)", DynaWebservicesException.CONFIGERROR_CODE);
			}
			if (reqBean == null) {
				throw new DynaWebservicesException("Error in calling webservice (not requestBean defined)", DynaWebservicesException.CONFIGERROR_CODE);
			}
			// set the method to call on the request bean
			reqBean.setServiceMethod(serviceMethod);
			
			// Fault and log state are read back from this instance, so a new one is created for
			// every call. Note that reqBean was changed above: its service method is now
			// overwritten with serviceMethod.
			WebServiceUtils wsu = new WebServiceUtils();
			wsu.setUseSoapAction(this.useSoapAction);
            wsu.setTimeout(this.timeout);
			// Dynamic Service to call
			DynaGenericResponseBean responseBean = (DynaGenericResponseBean)
														wsu.callWebService(
														    wsSessionId,
															serviceUrl, 
															reqBean, 
															providerName,
															serviceMethod,
															responseClass);
			
			// The log buffers are replaced only when callWebService returns, and this happens even
			// if a fault follows. If callWebService throws, the buffers keep the values from the
			// previous call.
			logError = wsu.getLogError();
			logMessage = wsu.getLogMessage();
			
			// The fault code is a remote exception name. The String constructor maps it to a
			// numeric code, and unknown names give UNKNOWN_CODE. The response bean is discarded.
			if (wsu.getFaultCode() != null) {
				throw new DynaWebservicesException(wsu.getFaultString(), wsu.getFaultCode());
			}
			
			
			return responseBean;
			
			
		} catch (Throwable t) {
			// DynaWebservicesException passes through unchanged, so validation and fault codes
			// survive. Anything else becomes UNKNOWN_CODE with the cause attached.
			if (t instanceof DynaWebservicesException) {
				throw (DynaWebservicesException) t;
			} else {
				t.printStackTrace(System.err);
				throw new DynaWebservicesException(t.getMessage(), DynaWebservicesException.UNKNOWN_CODE, t);
			}
		}
    	
    }
    
    /**
     * Only the provider, method and URL are checked. parameterBeans, registerTypes and soapAction
     * are passed on unchecked, and the raw response object is returned uncast.
     */
    public Object callServiceWithParameter(
		    						String providerName, 
		    						String serviceMethod, 
		    						String serviceUrl,
		    						Vector parameterBeans,
		    						Vector registerTypes,
		    						String soapAction) throws DynaWebservicesException {


		try {

			if (serviceMethod == null) {
				throw new DynaWebservicesException("Error in calling webservice (not serviceMethod defined)", DynaWebservicesException.CONFIGERROR_CODE);
			}
			if (providerName == null) {
				throw new DynaWebservicesException("Error in calling webservice (not providerName defined)", DynaWebservicesException.CONFIGERROR_CODE);
			}
			if (serviceUrl == null) {
				throw new DynaWebservicesException("Error in calling webservice (not serviceUrl defined)", DynaWebservicesException.CONFIGERROR_CODE);
			}

			WebServiceUtils wsu = new WebServiceUtils();
            // Timeout and soap-action settings are applied to every call, in either order, before
            // the request is sent.
            wsu.setTimeout(this.timeout);
			wsu.setUseSoapAction(this.useSoapAction);
			// Service to call
			Object response = wsu.callWebServiceWithParameters(
																serviceUrl, 
																providerName,
																serviceMethod,
																parameterBeans,
																registerTypes,
																soapAction);
			
			logError = wsu.getLogError();
			logMessage = wsu.getLogMessage();
			
			if (wsu.getFaultCode() != null) {
				throw new DynaWebservicesException(wsu.getFaultString(), wsu.getFaultCode());
			}
			
			
			return response;
			
			
		} catch (Throwable t) {
			if (t instanceof DynaWebservicesException) {
				throw (DynaWebservicesException) t;
			} else {
				t.printStackTrace(System.err);
				throw new DynaWebservicesException(t.getMessage(), DynaWebservicesException.UNKNOWN_CODE, t);
			}
		}
    	
    }
    
    
	/**
	 * Do a login to the static NgOS provider
	 *  
	 * @param wsSessionId the wsSessionId
	 * @param requestBean request Bean with the login data
	 * @return LoginResponseBean with the result of the login
	 * @throws DynaWebservicesException
	 */
	public LoginResponseBean login(String wsSessionId, LoginRequestBean requestBean) throws DynaWebservicesException {
		// All static calls go to the provider named StaticNgOsService at the URL chosen by the
		// five-argument overload. The cast holds because the same class is passed as the response
		// class.
		return (LoginResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "login", LoginResponseBean.class, requestBean);
	}

	/**
	 * Do an extended login to the static NgOS provider
	 *  
	 * @param wsSessionId the wsSessionId
	 * @param requestBean request Bean with the login data
	 * @return ExtendedLoginResponseBean with the result of the login
	 * @throws DynaWebservicesException
	 */
	public ExtendedLoginResponseBean extendedLogin(String wsSessionId, ExtendedLoginRequestBean requestBean) throws DynaWebservicesException {
		return (ExtendedLoginResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "extendedLogin", ExtendedLoginResponseBean.class, requestBean);
	}

	/**
	 * Do a logout from the static NgOS provider
	 *  
	 * @param wsSessionId the wsSessionId
	 * @param requestBean request Bean for the logout
	 * @return LogoutResponseBean with the result of the logout
	 * @throws DynaWebservicesException
	 */
	public LogoutResponseBean logout(String wsSessionId, LogoutRequestBean requestBean) throws DynaWebservicesException {
		return (LogoutResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "logout", LogoutResponseBean.class, requestBean);
	}
	
	/**
	 * Calls the StaticNgOsService getProperty method.
	 * 
	 * @param wsSessionId the wsSessionId
	 * @param requestBean the property request
	 * @return the properties as GetPropertyResponseBean
	 * @throws DynaWebservicesException
	 */
	public GetPropertyResponseBean getProperty(String wsSessionId, PropertyRequestBean requestBean) throws DynaWebservicesException {
		return (GetPropertyResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "getProperty", GetPropertyResponseBean.class, requestBean);
	}

	/**
	 * Calls the StaticNgOsService listProperties method.
	 * 
	 * @param wsSessionId the wsSessionId
	 * @param requestBean the property request
	 * @return the listed properties as ListPropertyResponseBean
	 * @throws DynaWebservicesException
	 */
	public ListPropertyResponseBean listProperties(String wsSessionId, PropertyRequestBean requestBean) throws DynaWebservicesException {
		return (ListPropertyResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "listProperties", ListPropertyResponseBean.class, requestBean);
	}
	
	public PropertyChangesResponseBean getPropertyChanges(String wsSessionId, PropertyChangesRequestBean requestBean) throws DynaWebservicesException {
		return (PropertyChangesResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "getPropertyChanges", PropertyChangesResponseBean.class, requestBean);
	}
	
	/**
	 * check if this wsSessionId is still connected to this instance. 
	 *  
	 * @param wsSessionId the identifier obtained from a login
	 * @param requestBean the request bean
	 * @return an IsConnectedResponseBean identifying that the connection is alive or not
	 * @throws DynaWebservicesException if there is any problem
	 */
	public IsConnectedResponseBean isConnected(String wsSessionId, IsConnectedRequestBean requestBean) throws DynaWebservicesException {
		return (IsConnectedResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "isConnected", IsConnectedResponseBean.class, requestBean);
	}
	
	/**
	 * Calls the StaticNgOsService getText method.
	 * 
	 * @param wsSessionId the identifier obtained from a login
	 * @param requestBean the text request
	 * @return the GetTextResponseBean
	 * @throws DynaWebservicesException if there is any problem
	 */
	public GetTextResponseBean getText(String wsSessionId, GetTextRequestBean requestBean) throws DynaWebservicesException {
		return (GetTextResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "getText", GetTextResponseBean.class, requestBean);
	}
	
	/**
	 * Calls the StaticNgOsService getDeploymentDescriptor method.
	 * 
	 * @param wsSessionId the identifier obtained from a login
	 * @param requestBean the deployment descriptor request
	 * @return the DeploymentDescriptorResponseBean
	 * @throws DynaWebservicesException if there is any problem
	 */
	public DeploymentDescriptorResponseBean getDeploymentDescriptor(String wsSessionId, DeploymentDescriptorRequestBean requestBean) throws DynaWebservicesException {
		return (DeploymentDescriptorResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "getDeploymentDescriptor", DeploymentDescriptorResponseBean.class, requestBean);
	}

	
	/**
	 * Null until the first call gets a result back from the web service. Values set through the
	 * setters are replaced by the next call.
	 */
	public StringBuffer getLogError() {
		return logError;
	}

	public void setLogError(StringBuffer logError) {
		this.logError = logError;
	}

	public StringBuffer getLogMessage() {
		return logMessage;
	}

	public void setLogMessage(StringBuffer logMessage) {
		this.logMessage = logMessage;
	}

    /**
     * Whether the WebServiceUtils call the soap-server with a soap-action
     * @return true if a soap-action is used
     */
    public boolean getUseSoapAction() {
        return useSoapAction;
    }
    
    public void setUseSoapAction(boolean useSoapAction) {
        this.useSoapAction = useSoapAction;
    }

    /**
     * The timeout passed to the WebServiceUtils
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
