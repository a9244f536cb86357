/*
 * Provides a document conversion web service with login, call and logout operations that share
 * login state through the web service session. Each public operation only passes its request and a
 * fresh response bean to the inherited invoke, while its Impl counterpart does the work with a
 * WebServiceSessionBean. Login sets the session attribute userIsLoggedIn and logout removes it.
 * callDocumentServiceImpl runs the engine only while that attribute is present, so a login must
 * come before calls in the same session.
 */
package valdator.documentservice.server.dynawebservice;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.dynawebservices.server.services.DynaWebservicesDefaultHandlerImpl;
import valdator.documentservice.client.beans.DocumentServiceLoginRequestBean;
import valdator.documentservice.client.beans.DocumentServiceLoginResponseBean;
import valdator.documentservice.client.beans.DocumentServiceRequestBean;
import valdator.documentservice.client.beans.DocumentServiceResponseBean;
import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceEngine;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Webservice Beschreibungsdatei
 * 
 * 
 */
public class DocumentServiceWebService extends DynaWebservicesDefaultHandlerImpl {
  public DocumentServiceResponseBean callDocumentService(DocumentServiceRequestBean a_request) throws DynaWebservicesException {
    return (DocumentServiceResponseBean) super.invoke(a_request, new DocumentServiceResponseBean());
  }

  /**
   * Copies the request's parallel name and value arrays into a map, runs the named service through
   * DocumentServiceEngine and copies the result map back into parallel arrays on the response. Any
   * Throwable is logged, not rethrown, so the caller then gets a response without parameters.
   */
  public DocumentServiceResponseBean callDocumentServiceImpl(DocumentServiceRequestBean a_requestBean, WebServiceSessionBean wsSessionBean) throws DynaWebservicesException {
    DocumentServiceResponseBean respBean = new DocumentServiceResponseBean();
    // The default holder is used for logging and given to the engine unless a StatisticHolder
    // parameter names a class that loads.
    DocumentServiceStatisticHolder systemStatistic = new DefaultDocumentServiceStatisticHolder();
    try {
      // Pruefen, ob ein User angemeldet ist
      if (wsSessionBean.getAttribute("userIsLoggedIn") != null) {
        Map<String, String> callerParameters = new HashMap<String, String>();

        // Values are read at the index of the names array, so getParameterValues must be at least
        // as long as getParameterNames; a repeated name keeps its last value, e.g. names [a, a]
        // with values [1, 2] give a=2.
        if (a_requestBean.getParameterNames() != null) {
          int len = a_requestBean.getParameterNames().length;
          for (int i = 0; i < len; i++) {
            callerParameters.put(a_requestBean.getParameterNames()[i], a_requestBean.getParameterValues()[i]);
            
            // Eigene Statistik-Klasse des Aufrufers
            if (a_requestBean.getParameterNames()[i].equals("StatisticHolder")) {
              // The StatisticHolder entry also stays in callerParameters, and if several are
              // given, the last one that loads replaces the holder.
              String clazz = a_requestBean.getParameterValues()[i];  
                try {
                  // nur Klassen instanziieren, die tatsaechlich ein StatisticHolder sind
                  Class<?> statClass = Class.forName(clazz, false, DocumentServiceWebService.class.getClassLoader());
                  // forName runs with initialize false, so the class is only initialized after it
                  // passes this type check and newInstance is called.
                  if (!DocumentServiceStatisticHolder.class.isAssignableFrom(statClass)) {
                    throw new ClassCastException(clazz);
                  }
                  // On any failure here the exception is caught below and the previous holder
                  // stays in use.
                  systemStatistic = (DocumentServiceStatisticHolder)statClass.newInstance();
                } catch (Exception e) { 
                  // kein eigener StatHolder oder keine Klasse?
                  System.err.println("Warning loading systemStatistic class, falling back: "  + clazz);
                }
            }
          }
        }

        DocumentServiceEngine engine = new DocumentServiceEngine(systemStatistic);
        Map<String, String> retValues = engine.callDocumentService(a_requestBean.getServiceName(), callerParameters);
        int len = retValues.size();
        String[] parNames = new String[len];
        String[] parValues = new String[len];
        int i = 0;
        // Names and values are filled at the same index from each entry, so they stay paired
        // whatever order the map yields; an empty result gives two empty arrays.
        for (java.util.Map.Entry<String, String> entry : retValues.entrySet()) {
          parNames[i] = entry.getKey();
          parValues[i] = entry.getValue();
          i++;
        }
        respBean.setParameterNames(parNames);
        respBean.setParameterValues(parValues);
      } else {
        systemStatistic.create.warn("user is not connected", null, null);
      }
    } catch (Throwable e) {
      systemStatistic.create.error("error in conversion", null, e);
    }
    return respBean;
  }

  public DocumentServiceLoginResponseBean documentServiceLogin(DocumentServiceLoginRequestBean requestBean) throws DynaWebservicesException {
    return (DocumentServiceLoginResponseBean) super.invoke(requestBean, new DocumentServiceLoginResponseBean());
  }

  /**
   * Accepts every request without reading the request bean: it marks the session as logged in and
   * reports connected.
   */
  public DocumentServiceLoginResponseBean documentServiceLoginImpl(DocumentServiceLoginRequestBean requestBean, WebServiceSessionBean wsSessionBean) throws DynaWebservicesException {
    DocumentServiceStatisticHolder systemStatistic = new DefaultDocumentServiceStatisticHolder();
    DocumentServiceLoginResponseBean respBean = new DocumentServiceLoginResponseBean();
    try {
      // Login / Logout ist hier ein Dummie - man koennte hier einen user/Passwort Check durchfuehren
      // und die WS-Session umentsprechend behandeln
      wsSessionBean.setAttribute("userIsLoggedIn", "true");
      respBean.setConnected(true);
    } catch (Throwable e) {
      systemStatistic.create.error("error in conversion", null, e);
    }
    return respBean;
  }

  public DynaGenericResponseBean documentServiceLogout(DynaGenericRequestBean requestBean) throws DynaWebservicesException {
    return super.invoke(requestBean, new DynaGenericResponseBean());
  }

  public DynaGenericResponseBean documentServiceLogoutImpl(DynaGenericRequestBean requestBean, WebServiceSessionBean wsSessionBean) throws DynaWebservicesException {
    // Login / Logout ist hier ein Dummie - man koennte hier einen user/Passwort Check durchfuehren
    // und die WS-Session umentsprechend behandeln

    DocumentServiceStatisticHolder systemStatistic = new DefaultDocumentServiceStatisticHolder();

    try {
      // Once the attribute is gone, later callDocumentServiceImpl calls in this session only log
      // the not-connected warning.
      wsSessionBean.removeAttribute("userIsLoggedIn");
    } catch (Throwable e) {
      systemStatistic.create.error("error in logout", null, e);
    }
    return new DynaGenericResponseBean();
  }

}
