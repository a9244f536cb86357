/*
 * Runs a service that is named in the MetaDb under the services key and returns its result as a
 * string map. The MetaDb comes from the shared instance in DocumentServiceClientUtils. The
 * implementing class is read from the service's "/class" entry, created by reflection and called
 * with the configured and the caller's parameters. Any exception the service throws is turned into
 * a result map.
 */
package valdator.documentservice.server.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringConverterUtils;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.util.HashMap;
import java.util.Map;

public class DocumentServiceEngine {
	private DocumentServiceStatisticHolder systemStatistic;

	public static final String SYSTEM_STATISTIC_ERROR = "SystemStatisticError";
	public static final String SYSTEM_STATISTIC_OUTPUT = "SystemStatisticOutput";

	@Deprecated
	public DocumentServiceEngine() {

	}

	public DocumentServiceEngine(DocumentServiceStatisticHolder systemStatistic) {
		this.systemStatistic = systemStatistic;
	}

	/**
	 *    Diese Methode führt den angegebenen
	 *    Service aus und gibt das Ergebnis der Abfrage zurück.
	 *
	 *    @param serviceName
	 *    @param callerParameters
	 *    @return   Map&lt;String,String&gt;
	 *    @throws Exception
	 */
	public Map<String, String> callDocumentService(String serviceName, Map<String, String> callerParameters) throws Exception {
		String key = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/" + serviceName;
		MetaDb metaDb = DocumentServiceClientUtils.getMetaDbInstance();
		String serviceClass = null;
		try {
			// If the class entry is missing or cannot be read, the exception is swallowed and
			// serviceClass stays null. The branches below rely on that null.
			serviceClass = metaDb.getSimplePropertyValue(key + "/class")[0];
		} catch (Exception e) {
		}
		// The probe key only has to be present; its value is ignored. The probe answers before any
		// class is loaded and puts exactly one flag in the map.
		if (callerParameters.containsKey("checkServiceAvailable")) {
			Map<String, String> retParams = new HashMap<String, String>();
			if (serviceClass == null) {
				retParams.put("ServiceIsNotAvailable", "true");
			} else {
				retParams.put("ServiceIsAvailable", "true");
			}
			return retParams;
		}
		if (serviceClass == null) {
			System.err.println("No Service defined for: " + serviceName);
			return new HashMap<String, String>();
		}

		String[] parameterNames = metaDb.getSimplePropertyValue(key + "/ParameterNames");
		String[] parameterValues = metaDb.getSimplePropertyValue(key + "/ParameterValues");
		DocumentServiceInterface dService = (DocumentServiceInterface) Class.forName(serviceClass).newInstance();
		Map<String, String> serviceParameters = new HashMap<String, String>();
		if (parameterNames != null) {
			int len = parameterNames.length;
			for (int i = 0; i < len; i++) {
				// Names and values are paired by position, so the values entry must have at least
				// as many entries as the names entry. For example, names [a,b] with values [1,2]
				// give {a=1,b=2}.
				serviceParameters.put(parameterNames[i], parameterValues[i]);
			}
		}
		Map<String, String> returnParameters = new HashMap<String, String>();
		try {
			returnParameters = dService.callDocumentService(systemStatistic, metaDb, serviceParameters, callerParameters);
		} catch (Exception e) {
			// systemStatistic is null after the deprecated no-argument constructor, so logging is
			// skipped in that case.
			if (systemStatistic != null) {
				systemStatistic.create.error("Error converting", null, e);
			}
			// When the call throws, returnParameters is still the empty map created above, so the
			// result holds only these two keys.
			returnParameters.put("failed", "true");
			returnParameters.put(SYSTEM_STATISTIC_ERROR, StringConverterUtils.toString(e));
		}

		return returnParameters;
	}  //  callDocumentService
}  //  class DocumentServiceEngine
