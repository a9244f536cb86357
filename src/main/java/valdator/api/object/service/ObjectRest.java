/*
 * Declares two JAX-RS GET streaming endpoints, each of which binds the query parameters into a
 * StreamRequest bean.
 */
package valdator.api.object.service;

import valdator.api.object.beans.request.StreamRequest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

public interface ObjectRest {
	@GET
	@Path("/stream")
	Response stream(@QueryParam("") StreamRequest streamRequest, @Context Request request);
	
	/**
	 * The optional group matches either nothing or the literal "/timeProperty", so
	 * "/stream/42/content" leaves timeProperty empty.
	 */
	@GET
	@Path("/stream/{id}/{property}{timeProperty: (/timeProperty)?}")
	Response streamRest(@QueryParam("") StreamRequest streamRequest, @PathParam("id") String id, @PathParam("property") String property, @PathParam("timeProperty") String timeProperty, @Context Request request);
}
