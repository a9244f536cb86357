package valdator.roi.lucene.ejb.beans;

/**
 * State of the index shared between the searches and the index service: the counter of running
 * searches and the stop flag (both guarded by syncer), which of the two indexes is written, and
 * whether the index is exported to another folder.
 */
public class RoiIndexSyncBean {

	/** lock for the search counter and the stop flag */
	public static Object syncer = new Object();

	/** the index service writes the second index while the first one is searched */
	public static boolean useSecondIndexForIndexing = false;

	/** the index lies in the folder exportedIndexPath instead of the server's folder */
	public static boolean indexExported = false;

	public static String exportedIndexPath = null;

	/** parallel searches allowed when MetaDb sets no MaxParalellSearch; 0 means no limit */
	private static int maxSearchCounter = 0;

	private static int searchCounter = 0;

	private static boolean stopSearch = false;

	public static int getMaxSearchCounter() {
		return maxSearchCounter;
	}

	public static int getSearchCounter() {
		return searchCounter;
	}

	public static void addSearchCounter() {
		searchCounter++;
	}

	public static void removeSearchCounter() {
		searchCounter--;
	}

	public static boolean getStopSearch() {
		return stopSearch;
	}

	public static void setStopSearch(boolean stop) {
		stopSearch = stop;
	}
}
