package valdator.roiwebui.locking.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.LockUtils;

/**
 * Diese Klasse gibt Auskunft über einige Sperrverhältnisse.
 *
 */
public class LockHelper {

    ////////////////////////////////////////
    // öffentliche Methoden
    ////////////////////////////////////////
    public boolean checkObjectEditAccess(GlobalObjectClientBean globalObject) {
        // Admins get true before the access and lock checks run, so they may edit even locked
        // objects.
        try {
            // diese Methode liefert true, wenn ein ROI Administrator angemeldet ist
            if (globalObject.getSessionController().isAdminEnabled()) {
                return true;
            }
            // diese Methode liefert false, wenn der Benutzer keinen Schreibzugriff
            // auf das Objekt hat oder das Objekt gesperrt ist
            LockUtils lu = new LockUtils();
            if (!globalObject.checkEffectiveAccess(2L) || lu.checkIsLocked(globalObject)) {
                return false;
            }
        } catch (Exception ex) {
            // bei Fehlern gilt der Zugriff als nicht erlaubt
            return false;
        }
        // Reached only when the access check passed and no lock was found.
        return true;
    }
}
