package valdator.agceptit.dynawebservices.server.services;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.commons.cache.GenericCache;
import valdator.commons.string.StringUtils;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the dynamic web service providers. A provider's method passes its request and an empty
 * response to invoke, which runs the provider's &lt;serviceMethod&gt;Impl(request, wsSessionBean) in
 * the web service session the request names.
 */
public class DynaWebservicesDefaultHandlerImpl
{
	/**
	 * The web service sessions by id; the same cache SessionController and ApiSessionFactory keep
	 * theirs in.
	 */
	private static final String SESSION_CACHE = "WebServiceSessions";
	private static final int SESSION_CACHE_TIMEOUT = 10 * 60 * 1000;

	/**
	 * The HTTP request of this call; the provider instance lives for one request.
	 */
	private HttpServletRequest request;

	public DynaGenericResponseBean invoke(DynaGenericRequestBean requestBean, DynaGenericResponseBean responseBean) throws DynaWebservicesException
	{
		try
		{
			WebServiceSessionBean wsSessionBean = this.initWebService(requestBean);
			Method method = this.getClass().getMethod(requestBean.getServiceMethod() + "Impl", ((Object) requestBean).getClass(), WebServiceSessionBean.class);
			try
			{
				responseBean = (DynaGenericResponseBean) method.invoke(this, requestBean, wsSessionBean);
			}
			catch (InvocationTargetException e)
			{
				// the service failed: the error goes back in the response
				this.handleException(e.getTargetException(), responseBean);
			}
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.err);
			throw new DynaWebservicesException(t.getMessage(), DynaWebservicesException.UNKNOWN_CODE);
		}
		return responseBean;
	}

	/**
	 * Finds the web service session the request names, or opens a new one, and hands it the HTTP
	 * request of this call (and that request's web session its session controller).
	 * 
	 * @return the web service session, also set on the request bean
	 */
	protected WebServiceSessionBean initWebService(DynaGenericRequestBean requestBean) throws Exception
	{
		GenericCache cache = GenericCache.getInstance(SESSION_CACHE, Integer.MAX_VALUE, 5000, SESSION_CACHE_TIMEOUT);
		WebServiceSessionBean wsSessionBean = null;
		if (requestBean.getWsSessionId() != null)
		{
			wsSessionBean = (WebServiceSessionBean) cache.get(requestBean.getWsSessionId());
		}
		if (wsSessionBean == null)
		{
			wsSessionBean = new WebServiceSessionBean();
			wsSessionBean.setWsSessionId("WSSID_" + UUID.randomUUID().toString());
			cache.put(wsSessionBean.getWsSessionId(), wsSessionBean);
		}
		wsSessionBean.setRequest(this.request);
		// the web session of this call holds the session's controller, where the code of the web UI
		// the services call (menus, configurations) reads it
		if (this.request != null && wsSessionBean.getAttribute("SessionController") != null)
		{
			WebSessionHelper.setSessionController(this.request, wsSessionBean.getAttribute("SessionController"));
		}
		requestBean.setWsSessionBean(wsSessionBean);
		return wsSessionBean;
	}

	/**
	 * Exception -> ResponseBean
	 * 
	 * @param e the exception the service ended with
	 * @param responseBean the response to carry it
	 */
	protected void handleException(Throwable e, DynaGenericResponseBean responseBean)
	{
		if (e != null)
		{
			e.printStackTrace(System.err);
			String key = e.getMessage();
			if (key == null || key.length() == 0)
			{
				key = DynaWebservicesException.UNKNOWN;
			}
			int code = DynaWebservicesException.UNKNOWN_CODE;
			if (e instanceof DynaWebservicesException)
			{
				code = ((DynaWebservicesException) e).getErrorCode();
			}
			responseBean.setErrorKey(key);
			responseBean.setErrorCode(code);
			responseBean.setLogError("An error has occured: " + e.getMessage());
			responseBean.setLogMessage(new StringUtils().exceptionToString(e));
		}
	}

	/**
	 * Sets the HTTP request of this call (DynaWebservicesJavaProvider does so before the provider's
	 * method runs).
	 */
	public void setHttpServletRequest(HttpServletRequest request)
	{
		this.request = request;
	}
}
