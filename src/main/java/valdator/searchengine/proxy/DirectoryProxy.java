package valdator.searchengine.proxy;

import valdator.roi.ejb.common.SessionController;
import valdator.searchengine.common.LuceneUtils;
import valdator.searchengine.proxy.lucene19.Lucene19DirectoryProxy;
import valdator.searchengine.proxy.lucene4.Lucene4DirectoryProxy;

/**
 * Engine-neutral access to an index directory. Each supported Lucene version supplies its own
 * subclass.
 */
public abstract class DirectoryProxy {

	/**
	 * Picks the subclass by the configured engine name, which must match exactly, case included.
	 * Any other name throws, so a new engine needs a branch here and in the other getInstance
	 * factories.
	 */
	public static DirectoryProxy getInstance(SessionController sc) throws Exception {
		DirectoryProxy dp;
		String searchEngine = LuceneUtils.getSearchEngine(sc);
		if (searchEngine.equals("lucene_1_9")) {
			dp = new Lucene19DirectoryProxy();
		} else if (searchEngine.equals("lucene_4_8_1")) {
			dp = new Lucene4DirectoryProxy();
		} else {
			throw new Exception("Given Lucene Version is not supported: " + searchEngine);
		}
		return dp;
	}

	/**
	 * Rounds down to whole seconds by integer division, e.g. 1234567 becomes 1234000. Negative
	 * values round toward zero, so -1500 becomes -1000.
	 */
	protected long cutTime(long time) {
		// cut off the milliseconds, keeping full seconds only
		long timeCutted;
		timeCutted = (time / 1000) * 1000;
		return timeCutted;
	}

	public abstract void optimize(SessionController sessionController) throws Exception;

	public abstract void close() throws Exception;

	/**
	 * for LuceneFsIndex
	 */
	public abstract void openIndexFsDirectory(SessionController sessionController, String LuceIndexName, boolean importIndex) throws Exception;

	/**
	 * for LuceneDbIndex
	 */
	public abstract void openIndexDbDirectory(SessionController sessionController, String LuceIndexName, boolean importIndex,
			boolean debugMode) throws Exception;

	/**
	 * Obtain lock for lucene.
	 * 
	 * @param sessionController
	 * @param indexName
	 * @param fileName
	 * @throws Exception
	 */
	public abstract void lock(SessionController sessionController, String indexName, String fileName) throws Exception;

	public abstract boolean isLocked(SessionController sessionController, String indexName) throws Exception;

	public abstract void unlock(SessionController sessionController, String indexName) throws Exception;

	/**
	 * Returns a new lucene IndexReader.
	 * 
	 * @return IndexReaderProxy
	 */
	public abstract IndexReaderProxy openIndexReader() throws Exception;

	/**
	 * In the Lucene 1.9 writer, create is handed straight to IndexWriter, where true starts a new,
	 * empty index in the directory.
	 */
	public abstract IndexWriterProxy openIndexWriter(SessionController sessionController, boolean create) throws Exception;

	public abstract IndexSearcherProxy openIndexSearcher(SessionController sessionController) throws Exception;

	public abstract String[] list() throws Exception;

	public abstract boolean fileExists(String name) throws Exception;

	public abstract void deleteFile(String name) throws Exception;

	/**
	 * Exports lucene index to the file system
	 * 
	 * @param targetPath
	 *            Path the export will be created at
	 * @throws Exception
	 */
	public abstract void exportIndex(SessionController ec, String targetPath, String indexName, boolean optimize) throws Exception;

	public abstract void exportFsIndex(SessionController ec, String targetPath, String indexName) throws Exception;

	/**
	 * Imports given file into lucene index
	 * 
	 * @param indexPath
	 *            Path and filename of index
	 * @throws Exception
	 */
	public abstract void importIndex(SessionController ec, String indexPath, String indexName, boolean optimize) throws Exception;

	public abstract void flushFsIndex(SessionController ec, String indexName) throws Exception;

	public abstract void unlockFs(SessionController sessionController, String indexName) throws Exception;

	/**
	 * Return the full index size in bytes
	 * 
	 * @param ec
	 * @param idxName
	 *            Name of index to return size
	 * @return bytes of the index
	 */
	public abstract long getIndexSize(SessionController ec, String idxName) throws Exception;

}
