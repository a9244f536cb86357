package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ejb.client.beans.ParameterAccessIdentifierClientBean;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Hilfe-Klasse fuer die ParameterAccessIdentifier
 */
public class ParameterAccessIdentifierHelper {
    private SessionController sessionController = null;

    private HttpSession httpSession = null;

    /**
     * Keys are stored in lower case, so getHasIdentifier matches names regardless of case.
     */
    private Set<String> accessKeys = new HashSet<>();

    /**
     * Gibt ein ParameterAccessIdentifierClientBean Objekt mit den uebergebenen Parametern zurueck
     *
     * @param sessionController
     * @param paiName
     * @return Das ParameterAccessIdentifierClientBean Objekt mit den uebergebenen Parametern
     * @throws Exception
     */
    public static ParameterAccessIdentifierClientBean getParameterAccessIdentifier(SessionController sessionController,
            String paiName) throws Exception {
        ClassObjectClientBean classObject =
                sessionController.getClassObject(ParameterAccessIdentifierClientBean.CLASS_NAME);
        SuperObjectClientBean[] accessIdentifiers =
                sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE,
                        paiName,
                        true,
                        classObject);

        // Only the first hit is returned. Null means no identifier with this name was found.
        if (accessIdentifiers != null && accessIdentifiers.length > 0) {
            return (ParameterAccessIdentifierClientBean) (Object) accessIdentifiers[0];
        }
        return null;
    }

    /**
     * Public-Konstruktor mit folgenden Parametern
     *
     * @param sessionController
     * @param httpSession
     */
    public ParameterAccessIdentifierHelper(SessionController sessionController, HttpSession httpSession) {
        this.httpSession = httpSession;
        this.sessionController = sessionController;
    }

    /**
     * Public-Konstruktor mit folgendem Parameter
     *
     * @param sessionController
     */
    public ParameterAccessIdentifierHelper(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * Laedt die ParameterAccessIdentifier, auf die der Benutzer Zugriff hat
     * 
     * @throws Exception
     */
    public void init() throws Exception {
        ClassObjectClientBean classObject =
                this.sessionController.getClassObject(ParameterAccessIdentifierClientBean.CLASS_NAME);
        SuperObjectClientBean[] accessIdentifiers =
                this.sessionController.getSuperObjectByAttribute(this.sessionController,
                        GlobalObjectClientBean.NAME_ATTRIBUTE, null,
                        false,
                        classObject);

        Hashtable naSettings = this.sessionController.getNetworkAccessSettings();
        Object paiGroup = null;
        // The group setting may hold a group name or a group object. Both a missing setting and a
        // null value leave paiGroup null.
        if (naSettings != null && naSettings.containsKey("ParameterAccessIdentifierGroup")
                && naSettings.get("ParameterAccessIdentifierGroup") != null) {
            paiGroup = naSettings.get("ParameterAccessIdentifierGroup");
            if (paiGroup instanceof String) {
                // A name is resolved once and written back into the network access settings, so
                // later init calls find the group object directly.
                paiGroup = this.sessionController.getGroupByName((String) paiGroup);
                naSettings.remove("ParameterAccessIdentifierGroup");
                naSettings.put("ParameterAccessIdentifierGroup", paiGroup);
                this.sessionController.setNetworkAccessSettings(naSettings);
            } else if (!(paiGroup instanceof DirectoryObjectClientBean)) {
                // Any other type is ignored, which turns the group filter off.
                paiGroup = null;
            }
        }

        if (accessIdentifiers != null) {
            for (int i = 0, len = accessIdentifiers.length; i < len; i++) {
                ParameterAccessIdentifierClientBean paiBean =
                        (ParameterAccessIdentifierClientBean) (Object) accessIdentifiers[i];
                String key = paiBean.getName();
                // With a group, only identifiers the group has effective access to (checked with
                // 1L) are kept. Without a group, every identifier is kept.
                if (paiGroup != null) {
                    if (paiBean.checkEffectiveAccess((DirectoryObjectClientBean) paiGroup, 1L)) {
                        this.accessKeys.add(key.toLowerCase());
                    }
                } else {
                    this.accessKeys.add(key.toLowerCase());
                }
            }
        }

        if (this.httpSession != null) {
            // This runs only after loading succeeded, under the key that getInstance(HttpSession)
            // reads, so later requests reuse this instance.
            this.httpSession.setAttribute("ParameterAccessIdentifierHelper", this);
        }
    }

    /**
     * Diese Methode erzeugt eine Instanz der ParameterAccessIdentifierHelper-Klasse
     * oder holt sie aus der aktuellen HTTP-Session (wenn sie schon erzeugt wurde)
     *
     * @param httpSession
     * @return Eine Instanz der ParameterAccessIdentifierHelper-Klasse
     */
    public static ParameterAccessIdentifierHelper getInstance(HttpSession httpSession) {
        // The session attribute is read and written outside any lock.
        ParameterAccessIdentifierHelper paih =
                (ParameterAccessIdentifierHelper) httpSession.getAttribute("ParameterAccessIdentifierHelper");
        if (paih == null) {
            SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(httpSession);
            paih = new ParameterAccessIdentifierHelper(sessionController, httpSession);
            try {
                paih.init();
            } catch (Exception e) {
                e.printStackTrace(System.err);
                // If init fails, null is returned and nothing is stored, so the next call tries
                // again. Callers must expect null.
                paih = null;
            }
        }
        return paih;
    }

    /**
     * Diese Methode erzeugt eine Instanz der ParameterAccessIdentifierHelper-Klasse
     * oder holt sie aus dem SessionController Cache (wenn sie schon erzeugt wurde)
     *
     * @param sessionController
     * @return Eine Instanz der ParameterAccessIdentifierHelper-Klasse
     * @throws Exception
     */
    public static ParameterAccessIdentifierHelper getInstance(SessionController sessionController) throws Exception {
        ParameterAccessIdentifierHelper paiH = null;
        Map<String, Object> cache = sessionController.getSessionObjectCache();
        // Locking the cache means a single instance is built per cache. init runs inside the lock.
        // If it throws, nothing is cached and the exception reaches the caller.
        synchronized (cache) {
            String key = "ParameterAccessIdentifierHelper";
            if (cache.containsKey(key)) {
                paiH = (ParameterAccessIdentifierHelper) cache.get(key);
                return paiH;
            }

            // This instance has no HTTP session, so init stores it only in this cache.
            paiH = new ParameterAccessIdentifierHelper(sessionController);
            paiH.init();
            cache.put(key, paiH);
        }
        return paiH;
    }

    /**
     * Diese Methode erzeugt eine Instanz der ParameterAccessIdentifierHelper-Klasse
     * oder holt sie aus der Session des HTTP-Requests (wenn sie schon erzeugt wurde)
     *
     * @param request
     * @return Eine Instanz der ParameterAccessIdentifierHelper-Klasse
     */
    public static ParameterAccessIdentifierHelper getInstance(HttpServletRequest request) {
        return getInstance(WebHelper.getSession(request));
    }


    /**
     * Hilft, um festzustellen, ob der aktuelle Benutzer Zugriff zu
     * bestimmten Link auf Webseiten hat
     *
     * @param key
     * @return Boolean ob Zugriff vorhanden
     */
    public boolean getHasIdentifier(String key) {
        // A null key counts as granted. Other keys are compared in lower case.
        if (key != null) {
            return this.accessKeys.contains(key.toLowerCase());
        }
        return true;
    }

}
