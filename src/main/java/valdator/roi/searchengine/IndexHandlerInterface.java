/*
 * Contract for a pluggable search-engine implementation. IndexHelper loads the implementing class
 * by name and creates it through a no-argument constructor, so implementations need one.
 * AdvancedSearchQuery uses it in a fixed order: openForSearch with the session, then
 * advancedSearch with the query, then close. Extending AutoCloseable adds a close() that may throw
 * Exception and allows try-with-resources. Most methods declare Exception, so callers must handle
 * checked failures.
 */
package valdator.roi.searchengine;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.lucene.ejb.common.LuceneResultBean;

import java.io.File;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public interface IndexHandlerInterface extends AutoCloseable {

	public void openForIndexing(SessionController sc, String dir) throws Exception;

	public List<IndexObjectHolder> deleteOrGetIndexFromList(SessionController sc, int objectType, String dir, String mode, boolean cleanup) throws Exception;

	public void prepareWrite(SessionController sc, boolean cursorLocking) throws Exception;

	public void buildIndexFromList(SessionController sc, List<IndexObjectHolder> indexObjectHolder, String mode, String indexLockId, int step) throws Exception;

	public boolean hasMoreDocuments();

	public boolean doIndexing(SessionController sc, String indexLockId) throws Exception;

	public void exportIndex(SessionController sc, String indexLockId, boolean force) throws Exception;

	public void exportFsIndex(SessionController sc, boolean force) throws Exception;

	public void importIndex(SessionController sc, String indexLockId, boolean force) throws Exception;

	public void closeGlobalIndexSearch();

	public boolean optimize(SessionController sc, String indexLockId) throws Exception;

	public void cleanUp();

	/**
	 * Must precede advancedSearch. AdvancedSearchQuery.search calls it and always pairs it with
	 * close in a finally block.
	 */
	public void openForSearch(SessionController sc) throws Exception;

	public List<LuceneResultBean> search(SessionController sc, String queryString, int displayDocCnt) throws Exception;

	public long getHitCount();

	public String changeQueryString(SessionController sc, String queryString);

	public File getContent(SessionController sc, GlobalObjectClientBean objectClient, Long version, String indexLockId, Hashtable<String, String> queryTerms)
			throws Exception;

	public File getContentStep1(SessionController sc, GlobalObjectClientBean objectClient, Long version, String mode, Hashtable<String, String> queryTerms,
			Map<String, Object> attributeMap) throws Exception;

	public File getContentStep2(SessionController sc, GlobalObjectClientBean objectClient, Long version, String mode, Hashtable<String, String> queryTerms)
			throws Exception;

	public String buildHighlighting(SessionController sc, String mode, String html, boolean replaceBrInNl) throws Exception;

	public boolean supportsIndexReaderDelete();

	public void loadIndexExportSettings(SessionController sc) throws Exception;

	public void flushExportedIndexes(SessionController sc) throws Exception;

	public void unlockAll(SessionController sc) throws Exception;

	public List<String> getTerms(SessionController sc, String query, String fieldName, int displayDocCnt) throws Exception;

	public void preIndex(String indexMode, Object context, Object source) throws Exception;

	public void initPostIndex();

	public void flushPostIndex();

	public void indexNewDocument(SessionController sessionController, GlobalObjectClientBean clientBean, int pass) throws Exception;

	public boolean isExternalEngine();

	public String getIndexSettings(SessionController sc, String settingName, String defaultValue);

	public String[] getIndexSettingsArray(SessionController sc, String settingName);

	public boolean supportsTextConversion();

	public String convertText(InputStream stream, String id, long col, String encoding) throws Exception;

	public boolean supportsAdvancedSearch();

	/**
	 * Receives the query object itself. Its getters expose the options, and getProperties is
	 * filled in just before this call.
	 */
	public AdvancedSearchResult advancedSearch(AdvancedSearchQuery advancedSearchQuery) throws Exception;

	public void directQueueUpdate(Long id) throws Exception;

	/**
	 * Members declared without public are still public, as every interface method is.
	 */
	void update(String id, Map<String, Object> values, Map<String, Object> storedValues, Map<String, Object> analyzedValues, Map<String, Object> rawValues, Map<String, Number> boosts)
			throws Exception;

	void commit() throws Exception;

	public Object getHandle(SessionController sc) throws Exception;

	public Map<String, String> getInternalFields();

	public String normalize(String value);

	public String escape(String value);

	boolean shouldIndex(boolean isCreate, String objectTypeFqn);

	/**
	 * IndexHelper calls this right after instantiation, before the handler is returned to its
	 * caller.
	 */
	public void setSystemStatistic(DocumentServiceStatisticHolder statisticHolder);

	/**
	 * RemoteException is declared alongside Exception, so handling Exception covers both.
	 */
	long getIndexSize(SessionController sc, String key) throws RemoteException, Exception;

	boolean isObjectValidForIndexAndContentExtraction(SessionController sessionController, GlobalObjectClientBean object);

}
