package valdator.roiprotocols.cmis.server;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roiprotocols.cmis.repository.ValdatorRepository;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.chemistry.opencmis.commons.impl.server.AbstractServiceFactory;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.server.CmisService;

/**
 * The service factory OpenCMIS's servlets use (repository.properties names it): the repositories
 * are those of the MetaDb settings MAIN_MODULE_MANAGEMENT/roiprotocols/cmis/control/Repositories/
 * &lt;id&gt; (StartFolder, Name, Description), made with the admin session on the first call; each
 * call gets a ValdatorCmisService in the caller's session.
 */
public class ValdatorCmisServiceFactory extends AbstractServiceFactory {

	public static final String METADB_REPOSITORIES = "MAIN_MODULE_MANAGEMENT/roiprotocols/cmis/control/Repositories";

	private Map<String, ValdatorRepository> repositories = null;

	@Override
	public CmisService getService(CallContext context) {
		ValdatorCmisService service = new ValdatorCmisService(getRepositories());
		service.setCallContext(context);
		return service;
	}

	private synchronized Map<String, ValdatorRepository> getRepositories() {
		if (repositories == null || repositories.isEmpty()) {
			Map<String, ValdatorRepository> found = new LinkedHashMap<String, ValdatorRepository>();
			try {
				SessionController sessionControllerAdmin = SessionControllerAdmin.getSessionControllerAdmin("CMIS");
				MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
				String[] repIds = metaDb.listSimplePropertyBundle(METADB_REPOSITORIES);
				if (repIds != null) {
					for (String repId : repIds) {
						found.put(repId, new ValdatorRepository(sessionControllerAdmin, METADB_REPOSITORIES + "/" + repId + "/", repId));
					}
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			repositories = found;
		}
		return repositories;
	}
}
