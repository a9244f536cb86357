/*
 * Serves transaction and session-information requests; each public method passes its request and a
 * new response bean to the inherited invoke, while the Impl methods take the same request plus the
 * session beans. Starting a transaction builds an id from the session id and the current time,
 * creates a DynaWebserviceTransactionHandler for it, stores the handler in the request's
 * web-service session under that id and returns the id. Session info is found by querying
 * SessionInfo objects for a user and active flag, optionally narrowed by module info. The first
 * match not excluded as the caller's own session or client is copied into the response.
 */
package valdator.ngos.dynawebservices.server.services.system;

import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.ngos.dynawebservices.client.beans.AbortTransactionRequestBean;
import valdator.ngos.dynawebservices.client.beans.BeginTransactionRequestBean;
import valdator.ngos.dynawebservices.client.beans.EndTransactionRequestBean;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.system.GetSessionInfoRequestBean;
import valdator.ngos.dynawebservices.client.beans.system.GetSessionInfoResponseBean;
import valdator.ngos.dynawebservices.server.common.DynaWebserviceTransactionHandler;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.StringTokenizer;

public class SystemService extends DynaWebservicesNgOsHandlerImpl {

    public TransactionResponseBean beginTransaction(BeginTransactionRequestBean requestBean) throws DynaWebservicesException {
        return (TransactionResponseBean) super.invoke(requestBean, new TransactionResponseBean());
    }

    public GetSessionInfoResponseBean getSessionInfo(GetSessionInfoRequestBean requestBean) throws DynaWebservicesException {
        return (GetSessionInfoResponseBean) super.invoke(requestBean, new GetSessionInfoResponseBean());
    }

    public TransactionResponseBean endTransaction(EndTransactionRequestBean requestBean) throws DynaWebservicesException {
        return (TransactionResponseBean) super.invoke(requestBean, new TransactionResponseBean());
    }

    public TransactionResponseBean abortTransaction(AbortTransactionRequestBean requestBean) throws DynaWebservicesException {
        return (TransactionResponseBean) super.invoke(requestBean, new TransactionResponseBean());
    }

    public TransactionResponseBean beginTransactionImpl(BeginTransactionRequestBean requestBean, WebServiceSessionBean wsSessionBean,
            SessionController sessionController) throws DynaWebservicesException {
        TransactionResponseBean responseBean = new TransactionResponseBean();
        // The id joins the session id and the current milliseconds; for example, session 42 at
        // time 5000 gives WS_TSID_42_5000.
        String transId = "WS_TSID_" + sessionController.getSessionId() + "_" + System.currentTimeMillis();
        // There is no try/catch here, so a failure while beginning the handler propagates to the
        // caller instead of going through handleException.
        DynaWebserviceTransactionHandler wth = DynaWebserviceTransactionHandler.beginTransaction(requestBean, transId);
        responseBean.setTransactionId(transId);
        // The handler is stored in the session bean taken from the request, keyed by the same id
        // that is sent back in the response.
        requestBean.getWsSessionBean().setAttribute(transId, wth);
        return responseBean;
    }

    public GetSessionInfoResponseBean getSessionInfoImpl(GetSessionInfoRequestBean requestBean, WebServiceSessionBean wsSessionBean,
            SessionController sessionController) throws DynaWebservicesException {
        GetSessionInfoResponseBean responseBean = new GetSessionInfoResponseBean();
        try {
            // The user id is the value matched against SILOGINUSER in both query variants below.
            Long userId = sessionController.getUserByName(requestBean.getUserName()).getId();
            String attributes[] = null;
            Object values[] = null;
            boolean ignoreCase[] = null;
            int qualifiers[] = null;
            int clause[] = null;
            String clientInfo = null;
            // With module info, the query adds a third attribute; without it, only the login user
            // and the active flag are matched.
            if (requestBean.getModuleInfo() != null) {
                String modulInfo = requestBean.getModuleInfo();
                // module info may carry client info in the form "module|client"
                if (modulInfo.indexOf("|") != -1) {
                    // Only the first two tokens are read, so "mod|cli|x" gives module "mod" and
                    // client "cli". StringTokenizer skips empty tokens, so "|cli" yields one
                    // token, and the second nextElement throws into the catch below.
                    StringTokenizer stt = new StringTokenizer(modulInfo, "|");
                    modulInfo = (String) stt.nextElement();
                    clientInfo = (String) stt.nextElement();
                }
                attributes = new String[] { "SILOGINUSER",
                        "SIACTIVE",
                        "SIMODULINFO" };
                values = new Object[] { userId, Boolean.valueOf(requestBean.getActive()), modulInfo, clientInfo };
                ignoreCase = new boolean[] { true, true, true };
                qualifiers = new int[] { 0, 0, 0,
                        5 };
                clause = new int[] { 1, 1,
                        1 };
            } else {
                attributes = new String[] { "SILOGINUSER",
                        "SIACTIVE", };
                values = new Object[] { userId, Boolean.valueOf(requestBean.getActive()) };
                ignoreCase = new boolean[] { true, true, };
                qualifiers = new int[] { 0, 0 };
                clause = new int[] { 1, 1 };
            }
            // The attribute, value, qualifier, ignore-case and clause arrays are passed together
            // as parallel lists to a search over SessionInfo class objects.
            SuperObjectClientBean[] sessionInfoItems = sessionController.getSuperObjectByAttributes(sessionController,
                    sessionController.getClassObject(SessionInfoObjectClientBean.CLASS_NAME), attributes, values, qualifiers,
                    ignoreCase, clause, null, null);
            if (sessionInfoItems != null) {
                for (SuperObjectClientBean sObject : sessionInfoItems) {
                    SessionInfoObjectClientBean siObject = (SessionInfoObjectClientBean) sObject;

                    boolean sameSession = siObject.getSiSessionId() == sessionController.getSessionId();
                    // sameClient can be true only when the module info carried a client part after
                    // the separator.
                    boolean sameClient = clientInfo != null && clientInfo.equals(siObject.getSiClientInfo());
                    // skip the caller's own session or client, only noting whether a win client exists
                    if (requestBean.getIgnoreActiveSession() && (sameSession || sameClient)) {
                        // This lookup does not depend on the skipped item, so any skipped item
                        // sets hasWinClient whenever a ClientExecute access identifier exists.
                        ClassObjectClientBean classObject = sessionController.getClassObject("PARAMETERACCESSIDENTIFIER");
                        SuperObjectClientBean accessIdentifiers[] = sessionController.getSuperObjectByAttribute(sessionController,
                                GlobalObjectClientBean.NAME_ATTRIBUTE, "ClientExecute", false, classObject);
                        if (accessIdentifiers != null && accessIdentifiers.length > 0) {
                            responseBean.setHasWinClient(true);
                        }
                        continue;
                    } else {
                        // The first item not skipped fills the response and ends the loop. If
                        // every item is skipped or none is found, only hasWinClient may have been
                        // set.
                        responseBean.setActive(siObject.getSiActive());
                        responseBean.setClientInfo(siObject.getSiClientInfo());
                        responseBean.setId(siObject.getId());
                        responseBean.setLoginDate(siObject.getSiLoginDate().getTime());
                        responseBean.setLoginUser(siObject.getSiLoginUser().getId());
                        responseBean.setModuleInfo(siObject.getSiModulInfo());
                        responseBean.setSessionId(siObject.getSiSessionId());
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // Errors, including a failed lookup or cast, go to handleException with the partly
            // filled response, which is still returned.
            handleException(e, responseBean);
        }
        return responseBean;
    }
}
