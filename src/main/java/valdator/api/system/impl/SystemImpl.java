/*
 * Implements the /system endpoints: getVersion answers from a constant, and getDatabase asks the
 * database layer for the database name. init registers VersionRequest with ApiSessionFactory as an
 * unauthenticated request bean; DatabaseRequest is not registered there.
 */
package valdator.api.system.impl;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.system.bean.request.DatabaseRequest;
import valdator.api.system.bean.request.VersionRequest;
import valdator.api.system.bean.response.DatabaseResponse;
import valdator.api.system.bean.response.VersionResponse;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

public class SystemImpl extends BaseService implements valdator.api.system.service.System {
	
	private static final String API_VERSION = "1.0.0";
	
	@Override
	public VersionResponse getVersion(VersionRequest request, String module) throws ApiException {
		VersionResponse response = new VersionResponse();
		// The response carries only the constant API_VERSION; its data map stays empty.
		response.setVersion(API_VERSION);
		return response;
	}

	@Override
	public void init(SessionController sessionController, String metaDbPath) throws Exception {
		ApiSessionFactory.registerUnauthenticatedRequestBean(VersionRequest.class);
	}

	@Override
	public DatabaseResponse getDatabase(DatabaseRequest request) throws ApiException {
		DatabaseResponse resp = new DatabaseResponse();
		try{
			// A new DatabaseUtils is built on each call to obtain the implementation; any
			// exception from that or from getDBName is passed to ApiException.handle.
			DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
			resp.setDatabase(dbi.getDBName());
		}
		catch(Exception e){
			ApiException.handle(e);
		}
		// If ApiException.handle returns without throwing, resp comes back with no database name
		// set.
		return resp;
	}

}
