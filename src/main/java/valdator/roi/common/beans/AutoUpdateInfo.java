package valdator.roi.common.beans;

/**
 * A single process-wide flag shared by every user of this class. It is false until set.
 */
public class AutoUpdateInfo {
    /**
     * Flag das anzeigt das das Update im Gange ist.
     */
    public static boolean inAutoUpdate = false;
}
