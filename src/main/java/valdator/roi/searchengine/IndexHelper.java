/*
 * Static access point for the search engine. It picks and instantiates the configured
 * IndexHandlerInterface class, and it holds flags for maintenance mode and for realtime indexing
 * within a transaction.
 */
package valdator.roi.searchengine;

import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineIndexSystemStatistic;

public class IndexHelper {

	private static boolean maintenanceMode = false;

	/**
	 * The handler class is loaded on first use and reused. reset clears it so that the next
	 * getIndexHandler reads the MetaDb setting again.
	 */
	private static Class<?> cls = null;

	public static void reset() {
		cls = null;
	}

	/**
	 * Only an admin-enabled session may change the flag. Other sessions get an Exception, and the
	 * flag is left unchanged.
	 */
	public static void maintenanceMode(SessionController sc, boolean yn) throws Exception {
		if (sc.isAdminEnabled()) {
			maintenanceMode = yn;
		} else
			throw new Exception("This can only be done by admin");
	}

	public static boolean isInMaintenanceMode() {
		return maintenanceMode;
	}

	public static void disableRealtimeIndex() {
		// doRealtimeIndex checks only whether this key is present, not its value.
		Transaction.put("NoRealtimeIndex", "");
	}

	public static boolean doRealtimeIndex() {
		return Transaction.get("NoRealtimeIndex") == null;
	}

	@Deprecated
	public static IndexHandlerInterface getIndexHandler() {
		return getIndexHandler(new DefaultDocumentServiceStatisticHolder());
	}

	public static IndexHandlerInterface getIndexHandlerDefault() {
		return getIndexHandler(new DefaultDocumentServiceStatisticHolder());
	}

	public static IndexHandlerInterface getIndexHandler(DocumentServiceStatisticHolder statisticHolder) {
		try {
			// A null holder falls back to the index statistic. Each call still returns a new
			// instance created with newInstance. Any failure, including a class that cannot be
			// found, is rethrown wrapped in RuntimeException.
			if (statisticHolder == null) {
				statisticHolder = new DocumentServiceSearchEngineIndexSystemStatistic();
			}
			if (cls == null) {
				SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("IndexHelper");
				String handler = sc.getMetaDbInstance().getString("MAIN_MODULE_MANAGEMENT/textindexservice/control/IndexHandler");
				if (handler == null) {
					handler = "valdator.searchengine.common.IndexHandler";
				}
				cls = Class.forName(handler);
			}
			IndexHandlerInterface ihi = (IndexHandlerInterface) cls.newInstance();
			ihi.setSystemStatistic(statisticHolder);
			return ihi;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
