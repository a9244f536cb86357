/*
 * Declares the JAX-RS contract for the /system resource, with GET operations for the API version
 * and the database name, each binding its request bean from query parameters.
 */
package valdator.api.system.service;

import valdator.api.common.exceptions.ApiException;
import valdator.api.system.bean.request.DatabaseRequest;
import valdator.api.system.bean.request.VersionRequest;
import valdator.api.system.bean.response.DatabaseResponse;
import valdator.api.system.bean.response.VersionResponse;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

@Path("/system")
public interface System {
	
	@GET
	@Path("/version{module: (/module)?}")
	VersionResponse getVersion(@QueryParam("") VersionRequest request, @PathParam("module") String module) throws ApiException;
	
	@GET
	@Path("/database")
	DatabaseResponse getDatabase(@QueryParam("") DatabaseRequest request) throws ApiException;

}
