/*
 * Dispatches dynamic web-service requests against an NgOS session. invoke gets the web-service
 * session bean and, when the request asks for it, checks that the stored SessionController is
 * still connected. It then looks up a transaction handler stored in that session under the
 * request's transaction id and hands the call to DynaWebserviceTransactionHandler.runService. Any
 * failure during dispatch is rethrown as a DynaWebservicesException. handleException turns a given
 * exception into error key, error code and log fields on the response bean.
 */
package valdator.ngos.dynawebservices.server.services;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.dynawebservices.server.services.DynaWebservicesDefaultHandlerImpl;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.server.common.DynaWebserviceTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

public class DynaWebservicesNgOsHandlerImpl extends DynaWebservicesDefaultHandlerImpl
{
	public DynaGenericResponseBean invoke(DynaGenericRequestBean requestBean, DynaGenericResponseBean responseBean) throws DynaWebservicesException
	{
		try
		{
			// create the starting WebServiceBean
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			// If this attribute is absent and a connection check is requested, the
			// NullPointerException from isConnected is caught below and the session is treated as
			// not connected.
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			boolean connected = true;

			if (requestBean.getNeedsConnection())
			{
				System.err.println("Needs connection check: " + requestBean.getClass().getName() + ", TransId: " + requestBean.getTransactionId());
				try
				{
					// Only an exception thrown here clears connected.
					sessionController.isConnected();
				}
				catch (Exception ex)
				{
					connected = false;
				}
			}
			else
			{
				System.err.println("Needs no connection check: " + requestBean.getClass().getName());
			}

			if (connected)
			{
				// Null when the request has no transaction id or nothing is stored under it;
				// runService receives the handler either way.
				DynaWebserviceTransactionHandler transHandler = this.getTransactionHandler(wsSessionBean, requestBean);
				if (transHandler != null)
				{
					System.err.println("Transhandler: " + transHandler.hashCode());
				}

				// The bean returned by runService replaces the caller's bean, and the session id
				// is set on that returned bean.
				responseBean = DynaWebserviceTransactionHandler.runService(this, requestBean, responseBean, transHandler);
				responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			}
			else
			{
				System.err.println("We are not connected!");
				// No exception is thrown in this case; the caller sees only the error key on the
				// response.
				responseBean.setErrorKey("Not connected");
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.err);
			// Every Throwable, including a ClassCastException from getTransactionHandler, becomes
			// a DynaWebservicesException with the original message and code 0.
			throw new DynaWebservicesException(t.getMessage(), 0);
		}
		return responseBean;
	}

	private DynaWebserviceTransactionHandler getTransactionHandler(WebServiceSessionBean wsSessionBean, DynaGenericRequestBean requestBean)
	{
		if (requestBean.getTransactionId() != null)
		{
			// The transaction id doubles as the attribute key in the web-service session; a stored
			// value of another type fails the cast and lands in invoke's catch.
			Object o = wsSessionBean.getAttribute(requestBean.getTransactionId());
			if (o != null)
			{
				return (DynaWebserviceTransactionHandler) o;
			}
			else
				return null;
		}
		else
			return null;
	}

	/**
	 * Exception -> ResponseBean
	 * 
	 * @param e Exception
	 * @param responseBean Response-Bean
	 */
	@Override
	protected void handleException(Throwable e, DynaGenericResponseBean responseBean)
	{
		// A null e does nothing; a Throwable that is not an Exception is printed but leaves every
		// response field unchanged.
		if (e != null)
		{
			e.printStackTrace(System.err);

			// New text is appended: an existing log "A" becomes "A", a blank line, then the
			// exception text; a null log starts empty.
			String logMessage = responseBean.getLogMessage();
			if (logMessage != null)
				logMessage += "\n\n";
			else
				logMessage = "";

			StringUtils su = new StringUtils();
			logMessage += su.exceptionToString(e);

			// Branches are tested in order and the first match wins; if these types extend
			// Exception, moving the generic branch up would replace their own keys and codes.
			if (e instanceof RoiException)
			{
				responseBean.setErrorKey(((RoiException) e).getErrorKey());
				responseBean.setErrorCode(((RoiException) e).getErrorCode());
				responseBean.setLogError("An NgOS error has occured: " + ((RoiException) e).getErrorMessage());
				responseBean.setLogMessage(logMessage);
			}
			else if (e instanceof MetaDbException)
			{
				responseBean.setErrorKey(((MetaDbException) e).getErrorKey());
				responseBean.setErrorCode(((MetaDbException) e).getErrorCode());
				responseBean.setLogError("An MetaDb error has occured: " + e.getMessage());
				responseBean.setLogMessage(logMessage);
			}
			else if (e instanceof Exception)
			{
				// The message itself becomes the error key; an empty or null message, as from new
				// Exception(""), falls back to the Unknown key, and every generic case gets code
				// 5000.
				String key = ((Exception) e).getMessage();
				if (key == null || key.length() == 0)
					key = "valdator.agceptit.dynawebservices.remote.exception.Unknown";
				responseBean.setErrorKey(key);
				responseBean.setErrorCode(5000);
				responseBean.setLogError("An unknown error has occured: " + ((Exception) e).getLocalizedMessage());
				responseBean.setLogMessage(logMessage);
			}
		}
	}
}
