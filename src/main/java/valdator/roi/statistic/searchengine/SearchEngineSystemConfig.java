/*
 * Exposes the text index settings as one shared configuration page under the search engine
 * statistic. getConfig reads the stored values under two key prefixes and builds an ordered map of
 * attributes, passing tmpValues into each editable one. For lucene engines it also works out the
 * disk space an index export needs and re-registers the "index" IO checks for the export
 * directory. setConfig writes submitted values back to the same keys. When export is switched on,
 * it first checks free disk space using the same size formula.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.SystemConfig;
import valdator.commons.statistic.SystemConfigAttribute;
import valdator.commons.statistic.SystemConfigAttribute.ConfigDataType;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.SystemStatisticHelper;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.IOBenchCheck;
import valdator.roi.statistic.IOSizeCheck;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration for the index service
 */
public class SearchEngineSystemConfig extends SystemConfig
{
	/**
	 * Built once when the class loads, under the search engine statistic's own instance;
	 * getInstance always returns this object.
	 */
	private static final SearchEngineSystemConfig instance = new SearchEngineSystemConfig("SearchEngine.Config", SearchEngineStatistic.getInstance());
	private final static String BASE_KEY_SEARCH = "MAIN_MODULE_MANAGEMENT/textindexservice/control";
	/**
	 * Indexer keys sit under the search prefix, in its syncdata/indexer subpath.
	 */
	private final static String BASE_KEY_INDEX = BASE_KEY_SEARCH + "/syncdata/indexer";

	protected SearchEngineSystemConfig(String name, SystemStatistic parent)
	{
		super(name, parent);
	}

	public static SearchEngineSystemConfig getInstance()
	{
		return instance;
	}

	@Override
	public String getDescription()
	{
		return "Index configuration";
	}

	@Override
	public String getShortDescription()
	{
		return "Index configuration";
	}

	@Override
	public void setConfig(Map<String, Object> configData) throws Exception
	{
		// The space check runs before any key is written, so if it throws, the stored
		// configuration is left unchanged. A missing flag counts as off.
		Boolean exportIndex = (Boolean) configData.get("exportIndex");
		if (exportIndex != null && exportIndex)
		{
			// Appending "" turns a missing path into the text "null" instead of throwing.
			String path = configData.get("exportIndexPath") + "";
			long indexSize = 0;
			SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic");
			// The handler is closed as soon as the size has been read. Because this sits outside
			// the try below, a failure here propagates without the path message.
			try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(new DocumentServiceSearchEngineIndexSystemStatistic()))
			{
				indexSize = indexHandler.getIndexSize(sessionController, null);
			}
			try
			{
				// If mkdirs fails, the result is ignored. getFreeSpace returns 0 for a path that
				// names no partition, so the check below then fails.
				File f = new File(path);
				f.mkdirs();
				// twice the index size plus 5 GB headroom
				long minSize = ((indexSize * 2) + (long) (5) * 1024 * 1024 * 1024);
				// Example: for a 3 GB index, minSize is 3*2+5 = 11 GB.
				if (f.getFreeSpace() < minSize)
				{
					// Integer division truncates, so a need of 11.7 GB is reported as 11 GB.
					throw new Exception("Too few disk space at " + f.getAbsolutePath() + ", you need at least " + minSize / 1024 / 1024 / 1024 + " GB");
				}
			}
			catch (Exception e)
			{
				// This also catches the space exception thrown above, so the caller always gets
				// the path message, with the real reason attached as its cause.
				throw new Exception("Could not save configuration, cause the export path is invalid: " + path, e);
			}
		}
		// Values are stored as strings; a key absent from configData is written as "null".
		SystemStatisticHelper.setConfigValueString(BASE_KEY_SEARCH, "textindexenabled", configData.get("indexEnabled") + "");
		SystemStatisticHelper.setConfigValueString(BASE_KEY_SEARCH, "realtimeindexenabled", configData.get("rtIndexEnabled") + "");

		String searchEngine = SystemStatisticHelper.getConfigValue(BASE_KEY_SEARCH + "/SearchEngine", "lucene_1_9");
		// The prefix match ignores case, and lucene_1_9 is assumed when no engine is stored.
		// getConfig uses the same rule to decide which attributes to offer.
		if (searchEngine.toLowerCase().startsWith("lucene_"))
		{
			SystemStatisticHelper.setConfigValueString(BASE_KEY_SEARCH, "realtimeindexenabled", configData.get("rtIndexEnabled") + "");
			SystemStatisticHelper.setConfigValueString(BASE_KEY_INDEX, "DoExportIndexToFS", configData.get("exportIndex") + "");
			// The export directory is stored only when export is on, so turning export off keeps
			// the last saved path.
			if ((Boolean) configData.get("exportIndex"))
			{
				String path = configData.get("exportIndexPath") + "";
				SystemStatisticHelper.setConfigValueString(BASE_KEY_INDEX, "ExportIndexDirectory", path);
			}
		}
		// These indexer limits are written for every engine, not only lucene.
		SystemStatisticHelper.setConfigValueString(BASE_KEY_INDEX, "MaxDocumentsByTransaction", configData.get("documentsPerTransaction") + "");
		SystemStatisticHelper.setConfigValueString(BASE_KEY_INDEX, "WaitTime", configData.get("minWaitTime") + "");
		SystemStatisticHelper.setConfigValueString(BASE_KEY_INDEX, "MaxWaitTime", configData.get("maxWaitTime") + "");
		SystemStatisticHelper.setConfigValueString(BASE_KEY_INDEX, "GetDocumentTextTimeoutInMS", configData.get("docTextTimeout") + "");
		SystemStatisticHelper.setConfigValueString(BASE_KEY_INDEX, "MaxDocumentSizeForContentExtraction", configData.get("maxDocSize") + "");
	}

	@Override
	public Map<String, SystemConfigAttribute> getConfig(Map<String, Object> tmpValues)
	{
		// Insertion order is kept, so attributes are shown in the order they are added below.
		Map<String, SystemConfigAttribute> configTypes = new LinkedHashMap<>();
		// Any exception stops building the map. Attributes added so far are still returned and the
		// error is logged.
		try
		{
			SystemConfigAttribute indexEnabled = new SystemConfigAttribute("indexEnabled", SystemStatisticHelper.getConfigValue(BASE_KEY_SEARCH + "/textindexenabled", true), ConfigDataType.BOOL, tmpValues);
			indexEnabled.setDescription("Enable/Disable index function system wide");
			configTypes.put("indexEnabled", indexEnabled);

			String searchEngine = SystemStatisticHelper.getConfigValue(BASE_KEY_SEARCH + "/SearchEngine", "lucene_1_9");
			String text = "The current search engine is: " + searchEngine;
			SystemLink link = new SystemLink();
			link.setDescription("Switch search engine/recreate index");
			link.setLink("/roiwebui/roiwebui_module/tools/RecreateIndex.jsp");
			// A read-only entry built without tmpValues. It shows the engine name and links to the
			// page that switches the engine or recreates the index.
			SystemConfigAttribute engineInfo = new SystemConfigAttribute("engineInfo", text, ConfigDataType.STATIC);
			engineInfo.setDescription("Search engine information");
			engineInfo.setLink(link);
			configTypes.put("engineInfo", engineInfo);

			// Realtime indexing and export are offered only for engine names starting with
			// lucene_, matching setConfig.
			if (searchEngine.toLowerCase().startsWith("lucene_"))
			{
				SystemConfigAttribute rtIndexEnabled = new SystemConfigAttribute("rtIndexEnabled", SystemStatisticHelper.getConfigValue(BASE_KEY_SEARCH + "/realtimeindexenabled", true), ConfigDataType.BOOL, tmpValues);
				rtIndexEnabled.setDescription("Enable/Disable realtime index function (only for lucene)");
				configTypes.put("rtIndexEnabled", rtIndexEnabled);
				SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic");
				long indexSize = 0;
				try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(new DocumentServiceSearchEngineIndexSystemStatistic()))
				{
					indexSize = indexHandler.getIndexSize(sessionController, null);
				}
				// twice the index size plus 5 GB headroom
				long minSize = ((indexSize * 2) + (long) (5) * 1024 * 1024 * 1024);

				SystemConfigAttribute exportIndex = new SystemConfigAttribute("exportIndex", SystemStatisticHelper.getConfigValue(BASE_KEY_INDEX + "/DoExportIndexToFS", false), ConfigDataType.BOOL, tmpValues);
				// Example: with an empty index the description asks for 0*2+5 = 5 GB.
				exportIndex.setDescription("Export index to file system (improves performance, you need at least " + minSize / 1024 / 1024 / 1024 + " GB)");
				configTypes.put("exportIndex", exportIndex);
				// Any "index" IO checks left from an earlier call are removed first. They are
				// requested again below only when export is on, so the checks follow the current
				// export setting and directory.
				IOBenchCheck bench = IOBenchCheck.getInstance("index", null);
				if (bench != null)
				{
					bench.removeInstance();
				}
				IOSizeCheck size = IOSizeCheck.getInstance("index", null);
				if (size != null)
				{
					size.removeInstance();
				}
				// The attribute value is read after tmpValues has been applied, so the path field
				// depends on that value, not only on the stored flag.
				if ((Boolean) exportIndex.getValue())
				{
					SystemConfigAttribute exportIndexPath = new SystemConfigAttribute("exportIndexPath", SystemStatisticHelper.getConfigValue(BASE_KEY_INDEX + "/ExportIndexDirectory", "/opt/valdator/index/exported_index"), ConfigDataType.STRING, tmpValues);
					exportIndexPath.setDescription("Directory to export the index to (the index export will be done in background)");
					configTypes.put("exportIndexPath", exportIndexPath);
					// Both checks are requested with the export directory, after the removal
					// above; the returned objects are not kept.
					IOBenchCheck.getInstance("index", (String) exportIndexPath.getValue());
					IOSizeCheck.getInstance("index", (String) exportIndexPath.getValue());
				}
			}
			SystemConfigAttribute documentsPerTransaction = new SystemConfigAttribute("documentsPerTransaction", SystemStatisticHelper.getConfigValue(BASE_KEY_INDEX + "/MaxDocumentsByTransaction", 500), ConfigDataType.LONG, tmpValues);
			documentsPerTransaction.setDescription("Amount of documents that should be indexed in one transaction");
			configTypes.put("documentsPerTransaction", documentsPerTransaction);
			SystemConfigAttribute minWaitTime = new SystemConfigAttribute("minWaitTime", SystemStatisticHelper.getConfigValue(BASE_KEY_INDEX + "/WaitTime", 100), ConfigDataType.LONG, tmpValues);
			minWaitTime.setDescription("Minimum time to wait in ms, before starting an indexing run");
			configTypes.put("minWaitTime", minWaitTime);
			SystemConfigAttribute maxWaitTime = new SystemConfigAttribute("maxWaitTime", SystemStatisticHelper.getConfigValue(BASE_KEY_INDEX + "/MaxWaitTime", 60000), ConfigDataType.LONG, tmpValues);
			maxWaitTime.setDescription("Maximum time to wait in ms, before starting an indexing run");
			configTypes.put("maxWaitTime", maxWaitTime);
			SystemConfigAttribute docTextTimeout = new SystemConfigAttribute("docTextTimeout", SystemStatisticHelper.getConfigValue(BASE_KEY_INDEX + "/GetDocumentTextTimeoutInMS", 900000), ConfigDataType.LONG, tmpValues);
			docTextTimeout.setDescription("Timeout in ms for converting documents to text");
			// Only values above 60000 ms (one minute) pass; the default of 900000 ms is 15
			// minutes.
			docTextTimeout.setValidationJs("v > 60000");
			configTypes.put("docTextTimeout", docTextTimeout);
			// The default is 20 * 1024 * 1024 = 20971520 bytes; the trailing L makes it a long.
			SystemConfigAttribute maxDocSize = new SystemConfigAttribute("maxDocSize", SystemStatisticHelper.getConfigValue(BASE_KEY_INDEX + "/MaxDocumentSizeForContentExtraction", 20 * 1024 * 1024L), ConfigDataType.LONG, tmpValues);
			maxDocSize.setDescription("Size limit (in bytes) for documents, where content extraction should be done. Is the file larger, no content will be extracted, to prevent out of memory errors. (-1 means unlimited)");
			configTypes.put("maxDocSize", maxDocSize);
		}
		catch (Exception e)
		{
			// Errors are logged on the parent search engine statistic and never rethrown, so
			// callers always get a map, possibly partial.
			SearchEngineStatistic.getInstance().error("Error loading configuration", null, e);
		}
		return configTypes;
	}

}
