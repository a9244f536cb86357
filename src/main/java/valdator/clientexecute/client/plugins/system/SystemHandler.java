/*
 * Dispatches "system:" actions received over a client socket to per-action logic, and each handled
 * action answers through ClientExecuteUtils.writeParametersBack with a Hashtable of string values.
 * Every branch works on the single SessionCacheBean given at construction, which carries
 * connection flags, config, server address and the browser client port. Several actions hand work
 * to a SystemHelper built around that same session, and the metadata auto-input check is a web
 * service call to the session's server. An action string that matches no branch gets no reply at
 * all.
 */
package valdator.clientexecute.client.plugins.system;

import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.clientexecute.client.beans.GetMetaDataAutoInputRequestBean;
import valdator.clientexecute.client.beans.GetMetaDataAutoInputResponseBean;
import valdator.clientexecute.client.beans.SessionCacheBean;
import valdator.clientexecute.client.common.ClientExecuteLog;
import valdator.clientexecute.client.common.ClientExecuteProtocolHandler;
import valdator.clientexecute.client.common.ClientExecuteUtils;

import java.io.BufferedReader;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Hashtable;

public class SystemHandler {

    /**
     * Shared session state read and changed by every action, so it has to be non-null before
     * handleCommand runs.
     */
    private SessionCacheBean sessionCacheBean = null;
	
    public SystemHandler(SessionCacheBean sessionCacheBean) {
        super();
        this.sessionCacheBean = sessionCacheBean;
    }

	/**
	 * Actions are matched by exact, case-sensitive string, and a null action throws
	 * NullPointerException. Anything thrown by a branch reaches the caller before
	 * writeParametersBack runs, so that request gets no reply.
	 */
	public void handleCommand(String action, 
			Socket socket, 
			BufferedReader bStream, 
			ClientExecuteUtils clientExecuteUtils,
			Hashtable orgParameters) throws Throwable {
		
        if (action.equals("system:getText")) {
            Hashtable retParams = getText(orgParameters);
            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
            
        } else if (action.equals("system:hasMetaDataAutoInput")) {
            Hashtable retParams = hasMetaDataAutoInput();
            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);

        } else if (action.equals("system:hasParameterAccessIdentifiers")) {
            
            SystemHelper sysHelper = new SystemHelper(sessionCacheBean);
            
            // Identifiers arrive as one comma-separated string, so "a,b" becomes two lookups. A
            // missing "identifiers" key throws NullPointerException.
            String[] idents = ((String)orgParameters.get("identifiers")).split(",");
            boolean[] hasIdents = sysHelper.hasParameterAccessIdentifier(idents);
            
            Hashtable retParams = new Hashtable();
            
            // Make identifier return string
            int len = hasIdents.length;
            String hasIdentsS = "";
            // Joins the flags in request order, so [true, false] becomes "true,false", and an
            // empty result becomes "".
            for (int i = 0; i < len; i++) {
                hasIdentsS += (i > 0) ? "," : "";
                hasIdentsS += hasIdents[i];
            }
            
            retParams.put("hasIdentifiers", hasIdentsS);
            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
        } else if (action.equals("system:shutdown")) {
            Hashtable retParams = new Hashtable();

            // The config is shut down first and the "ok" reply is written afterwards on the same
            // socket.
            sessionCacheBean.getConfig().shutdown();
            
            retParams.put("status", "ok");
            
            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
        } else if (action.equals("system:disconnect")) {
            Hashtable retParams = new Hashtable();
            
            // The session is dropped from the protocol handler before replying, yet the reply
            // still goes out over this socket.
            ClientExecuteProtocolHandler.removeSession(this.sessionCacheBean);
            
            retParams.put("status", "ok");
            
            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
        } else if (action.equals("system:autoConnected")) {
            
            Hashtable retParams = new Hashtable();
            retParams.put("status", "ok");
            retParams.put("autoConnected", "" +  sessionCacheBean.isAutoConnected());
            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
        } else if (action.equals("system:manualReconnect")) {
            
            Hashtable retParams = new Hashtable();
            
            // Deletes the stored user config and sets the manuConn flag before the reply confirms
            // it.
            sessionCacheBean.getConfig().deleteUserConfig();
            sessionCacheBean.setManuConn(true);
            
            retParams.put("status", "ok");

            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
            
        } else if (action.equals("system:isConnected")) {

            // Reply values are strings, so the boolean is turned into "true" or "false".
            String bRet = "false";
            if (sessionCacheBean.getIsConnected()) {
                bRet = "true";
            }
            
            ClientExecuteLog.log("System.isConnected: " + this.sessionCacheBean.hashCode() + ", " + this.sessionCacheBean.getIsConnected());
            Hashtable retParams = new Hashtable();
            
            retParams.put("status", "ok");
            retParams.put("isConnected", bRet);
            
            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
            
        } else if (action.equals("system:startBrowserClient")) {
            
            SystemHelper sysHelper = new SystemHelper(sessionCacheBean);
            ClientExecuteUtils ceu = new ClientExecuteUtils();
            
            String baseUrl = ceu.getCompleteSSOPortalUrl(this.sessionCacheBean);
            
            String url = (String)orgParameters.get("callUrl");
            // The whole callUrl is URL-encoded and added to the SSO portal base, so "/a?b=1" is
            // appended as "%2Fa%3Fb%3D1". A missing callUrl throws NullPointerException in encode.
            url = baseUrl + URLEncoder.encode(url);
            
            // Width, height, title and tabNumber are passed on as raw strings, and any of them is
            // null if the request left it out.
            sysHelper.callBrowserInstance(url, (String)orgParameters.get("width"), 
                                              (String)orgParameters.get("height"), 
                                              (String)orgParameters.get("title"), 
                                              (String)orgParameters.get("tabNumber"));
            
            Hashtable retParams = new Hashtable();
            
            retParams.put("status", "ok");
            
            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
            
        } else if (action.equals("system:registerBrowserClient")) {
            
            new SystemHelper(sessionCacheBean);
            
            String port = (String)orgParameters.get("browserClientPort");
            
            // A missing or non-numeric port makes parseInt throw NumberFormatException, so no port
            // is stored and no reply is sent.
            this.sessionCacheBean.setBrowserClientPort(Integer.parseInt(port));
            
            Hashtable retParams = new Hashtable();
            
            retParams.put("status", "ok");
            
            clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
            
        }
    }
    
    
    /**
     * Asks the server's ClientExecute.getMetaDataAutoInput service, using the session's web
     * service id and the server URL followed by "/dynawebservices/call". Any failure is caught and
     * turned into status "error" rather than thrown.
     */
    public Hashtable hasMetaDataAutoInput() {
        
        boolean bRet = false;
        
        Hashtable params = new Hashtable();
        ClientExecuteLog.log("hasMetaDataAutoInput.1 ");
        
        try {
            
            DynaWebservicesCall call = new DynaWebservicesCall();
            
            GetMetaDataAutoInputResponseBean responseBean 
                    = (GetMetaDataAutoInputResponseBean)call.callStaticService(
                            this.sessionCacheBean.getWsSessionId(), 
                            "ClientExecute", 
                            "getMetaDataAutoInput",
                            this.sessionCacheBean.getServer() + "/dynawebservices/call", 
                            GetMetaDataAutoInputResponseBean.class,
                            new GetMetaDataAutoInputRequestBean());
            
            bRet = responseBean.getHasAutoInput();
            
            params.put("hasAutoInput", ("" + bRet));
            params.put("status", "ok");
            
        } catch (Throwable t) {
            t.printStackTrace(System.err);
            params.put("status", "error");
        }    
        
        // This runs on both paths, so hasAutoInput is always present, and it is "false" after an
        // error because bRet keeps its initial value.
        params.put("hasAutoInput", ("" + bRet).toLowerCase());
        
        return params;
    }
    
    
    public Hashtable getText(Hashtable orgParameters) throws Throwable {
        
        Hashtable params = new Hashtable();
        
        SystemHelper sysHelper = new SystemHelper(sessionCacheBean);
        // textKeys has to be stored as a String[], otherwise the cast throws ClassCastException.
        // The helper's result array goes under "texts" unchanged.
        String[] textKeys = (String[])orgParameters.get("textKeys");
        String[] retKeys = sysHelper.getText(textKeys);
        
        params.put("texts", retKeys);
        params.put("status", "ok");
        
        return params;
    }
}
