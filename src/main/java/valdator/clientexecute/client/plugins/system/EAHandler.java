/*
 * Answers two event-assistance requests from the client by calling NgOSEventAssistanceService on
 * the session's server and writing the result back as parameters. handleCommand dispatches
 * ea:hasEAMessages and ea:setEARead, and any other action gets no reply. Both calls use the web
 * service session id and server address held by the shared SessionCacheBean.
 */
package valdator.clientexecute.client.plugins.system;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.clientexecute.client.beans.SessionCacheBean;
import valdator.clientexecute.client.common.ClientExecuteLog;
import valdator.clientexecute.client.common.ClientExecuteUtils;
import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceHasNewItemsExtendedResponseBean;

import java.io.BufferedReader;
import java.net.Socket;
import java.util.Hashtable;

public class EAHandler {
    
	private SessionCacheBean sessionCacheBean = null;

    public EAHandler(SessionCacheBean sessionCacheBean) {
		this.sessionCacheBean = sessionCacheBean;
    }

    public void handleCommand(String action, Socket socket, BufferedReader bStream, ClientExecuteUtils clientExecuteUtils) throws Throwable {

        if (action.equals("ea:hasEAMessages")) {
			Hashtable retParams = hasEAMessages();
			clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
        } else if (action.equals("ea:setEARead")) {
        	Hashtable retParams = setEARead();
			clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
        }
	}

    public Hashtable hasEAMessages() {
		boolean bRet = false;
		Hashtable params = new Hashtable();
		try {
			DynaWebservicesCall call = new DynaWebservicesCall();
			EventAssistanceHasNewItemsExtendedResponseBean responseBean = (EventAssistanceHasNewItemsExtendedResponseBean) call
					.callStaticService(sessionCacheBean.getWsSessionId(), "NgOSEventAssistanceService", "eventAssistanceHasNewItemsExtended",
							sessionCacheBean.getServer() + "/dynawebservices/call",
							EventAssistanceHasNewItemsExtendedResponseBean.class, new DynaGenericRequestBean());
			// Detail fields are added only when new items exist. notNull turns null strings into
			// empty ones, since Hashtable rejects null values, and the time and mail flag become
			// text through concatenation.
			bRet = responseBean.getHasNewItems();
			ClientExecuteLog.log("HasEAMessages: " + bRet);
			if (bRet) {
				params.put("actionText", this.notNull(responseBean.getActionText()));
				params.put("lastItemObjectText", this.notNull(responseBean.getLastItemObjectText()));
				params.put("lastItemText", this.notNull(responseBean.getLastItemText()));
				params.put("lastItemTime", "" + responseBean.getLastItemTime());
				params.put("who", this.notNull(responseBean.getWho()));
				params.put("isMail", "" + responseBean.getIsMail());
			}
			params.put("status", "ok");
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			params.put("status", "error");
		}
		
		// This key is added on every path, so the reply always holds hasNewEAMessages as "true" or
		// "false". After a failure it stays "false" unless the flag had already been read.
		params.put("hasNewEAMessages", ("" + bRet).toLowerCase());

		return params;
	}
	
	private String notNull(String value) {
		return value == null ? "" : value;
	}

	public Hashtable setEARead() {
		boolean bRet = false;
		Hashtable params = new Hashtable();
		try {
			// getting an item should set read
			DynaWebservicesCall call = new DynaWebservicesCall();
			BaseItemsRequestBean reqBean = new BaseItemsRequestBean();
			// Asks for a single item from position 0 with only its ID attribute, and the response
			// is not read.
			reqBean.setRequestAttributes(new String[] {"ID"});
			reqBean.setStartItem(0);
			reqBean.setItemsPerRequest(1);
			EventAssistanceGetItemsResponseBean bean = (EventAssistanceGetItemsResponseBean) call.callStaticService(
					sessionCacheBean.getWsSessionId(), "NgOSEventAssistanceService", "eventAssistanceGetItems",
					sessionCacheBean.getServer() + "/dynawebservices/call", EventAssistanceGetItemsResponseBean.class, reqBean);
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
		// status is "ok" even when the call failed, because the catch only prints the trace.
		params.put("status", "ok");

		return params;
	}
	
}
