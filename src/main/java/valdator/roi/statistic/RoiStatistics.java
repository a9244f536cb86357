/*
 * Starts the ROI statistics subsystem. getInstance starts a support-status save timer on its first
 * call, then touches a series of check, config, action and statistic singletons so each static
 * instance gets built and attached to its parent. It then registers I/O benchmark and size checks
 * for the core directory, for an exported text index directory when one is configured, and for any
 * numbered extra I/O paths read from meta database properties. percent returns a truncated
 * absolute percentage.
 */
package valdator.roi.statistic;

import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.Timer;

public class RoiStatistics {

  /**
   * Stays null until the first getInstance call; later calls see it set and skip creating another
   * timer.
   */
  static private Timer saveConfigTimer = null;

  public static void getInstance() throws Exception {

    if (saveConfigTimer == null) {
      saveConfigTimer = new Timer();
      // The first run comes after one minute, then one runs every minute; the no-argument Timer
      // uses a non-daemon thread.
      saveConfigTimer.schedule(new SaveConfigTimerTask(), 60000L, 60000L);

    }

    // These calls only force each class to load and build its static instance; the returned
    // objects are discarded.
    CoreSystemStatistic.getInstance();
    LogDownloadAction.getInstance();
    CPUCoresCheck.getInstance();
    CPUSpeedCheck.getInstance();
    SuperObjectCacheCheck.getInstance();
    DBDriverCheck.getInstance();
    MemoryCheck.getInstance();
    CPUBenchCheck.getInstance();
    MemoryBenchCheck.getInstance();
    DBBenchCheck.getInstance();
    CoreStatistic.getInstance();
    ObjectCreateStatistic.getInstance();
    ObjectUpdateStatistic.getInstance();
    ObjectDeleteStatistic.getInstance();
    JavaScriptAction.getInstance(null);
    JavaScriptAction.initJSActions();
    CoreLoggingConfig.getInstance();
    JMSCheck.getInstance();
    ValdatorCoreBenchCheck.getInstance();

    SuperObjectCacheConfig.getInstance();

    IOBenchConfig.getInstance();

    IOBenchCheck.getInstance("core", System.getProperty("jboss.home.dir") + "/benchmark");
    IOSizeCheck.getInstance("core", System.getProperty("jboss.home.dir"));

    SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("RoiStatistics");

    // Parses the property with a default of "false", so a missing property skips the index checks;
    // only the text "true", in any letter case, enables them.
    boolean indexExported = Boolean
            .parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/DoExportIndexToFS", "false"));
    if (indexExported) {
      String indexPath = MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/ExportIndexDirectory", null);
      if (indexPath != null) {
        IOBenchCheck.getInstance("index", indexPath + "/benchmark");
        IOSizeCheck.getInstance("index", indexPath);
      }
    }

    String baseKey = "MAIN_MODULE_MANAGEMENT/roi/control/statistic/io";
    int counter = 1;
    // Scans ioBench_1, ioBench_2 and so on, stopping at the first entry that lacks Ident or Path.
    // If ioBench_2 is incomplete, ioBench_3 is never read.
    while (true) {
      String io = baseKey + "/ioBench_" + counter;
      String ident = MetaDbSuperCache.getSimplePropertyValue(sc, io + "/Ident", null);
      String path = MetaDbSuperCache.getSimplePropertyValue(sc, io + "/Path", null);
      if ((path == null) || (ident == null)) {
        break;
      }
      IOBenchCheck.getInstance(ident, path);
      IOSizeCheck.getInstance(ident, path);
      counter++;

    }

  }

  /**
   * Computes |100 / curValue * changedValue| and truncates it to int, so changed 25 and cur 200
   * gives 12.5, returned as 12. If curValue is 0, the result is Infinity (cast to
   * Integer.MAX_VALUE) or, when changedValue is also 0, NaN (cast to 0).
   */
  public static int percent(double changedValue, double curValue) {
    return (int) Math.abs(100 / (curValue) * (changedValue));
  }

}
