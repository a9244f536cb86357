/*
 * Caches one ReloadablePropertyResourceBundle in static fields, and each getter maps a key to an
 * int with a fallback. The bundle is loaded only through the constructor, so until some instance
 * is created every getter returns its default. After that, each construction reloads at most once
 * per timerOffset window. All getters share getValueWithDefault, which turns a missing bundle, a
 * null value or a MissingResourceException into the fallback.
 */
package valdator.roi.ejb.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

import java.util.MissingResourceException;

/**
 * Reads integer transaction timeouts from the bundle "valdator.roi.properties.Transaction", falling
 * back to fixed defaults.
 */
public class TransactionProperties {
    /**
     * Null before the first load or after a failed one; getters then return their defaults.
     */
    private static ReloadablePropertyResourceBundle property = null;
    /**
     * Holds the earliest time at which the next reload is allowed, not the time of the last load.
     */
    private static long lastLoadTime = 0L;
    private static long timerOffset = 20000L;

    public TransactionProperties() {
        init();
    }

    private static synchronized void init() {
        long currentTime = System.currentTimeMillis();
        if (lastLoadTime < currentTime) {
            // Example: a load at time 1000 stores 21000, so any construction before 21000 reuses
            // the cached bundle.
            lastLoadTime = currentTime + timerOffset;
            try {
                // Any exception here, including a failed cast, leaves property null instead of
                // failing construction.
                property = (ReloadablePropertyResourceBundle)ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Transaction");
            } catch (Exception e) {
                property = null;
            }
        }
    }

    public static int getDefaultTransactionTimeout() {
        // Falls back to 3600 if the key or bundle is missing; most other getters fall back to 0.
        return getValueWithDefault("valdator.roi.system.transaction.DefaultTransactionTimeout", 3600);
    }

    public static int getAutoupdateTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.AutoupdateTransactionTimeout", 0);
    }

    public static int getBuildIndexTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.BuildIndexTransactionTimeout", 0);
    }

    public static int getBuildPreviewTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.BuildPreviewTransactionTimeout", 0);
    }

    public static int getFTPTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.FTPTransactionTimeout", 0);
    }

    public static int getIMAPTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.IMAPTransactionTimeout", 300);
    }

    public static int getSyncTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.SyncTransactionTimeout", 21600);
    }

    public static int getAdminSyncTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.AdminSyncTransactionTimeout", 0);
    }

    public static int getDeleteTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.DeleteTransactionTimeout", 0);
    }

    public static int getTimePhasedActionTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.TimePhasedActionTransactionTimeout", 0);
    }

    public static int getWorkflowTransactionTimeout() {
        return getValueWithDefault("valdator.roi.system.transaction.WorkflowTransactionTimeout", 0);
    }

    private static int getValueWithDefault(String key, int def) {
        try {
            if (property == null)
                return def;
            String s = property.getString(key);
            if (s == null)
                return def;
            // Only MissingResourceException is caught, so a value that Integer.parseInt rejects
            // propagates as NumberFormatException.
            return Integer.parseInt(s);
        } catch (MissingResourceException e) {
            return def;
        }
    }
}
