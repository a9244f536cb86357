/*
 * Declares the REST endpoints under /config: a GET that lists handlers, and a GET and POST on one
 * handler that load and save its data.
 */
package valdator.api.config.service;

import valdator.api.common.exceptions.ApiException;
import valdator.api.config.beans.request.ListRequest;
import valdator.api.config.beans.request.LoadRequest;
import valdator.api.config.beans.request.SaveRequest;
import valdator.api.config.beans.response.ListResponse;
import valdator.api.config.beans.response.LoadResponse;
import valdator.api.config.beans.response.SaveResponse;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

@Path("/config")
public interface Config {

	@GET
	@Path("")
	public ListResponse list(@QueryParam("") ListRequest request)
			throws ApiException;

	/**
	 * The node variable's pattern matches either nothing or exactly "/node", so node arrives as
	 * empty or "/node".
	 */
	@GET
	@Path("/{handler}{node: (/node)?}")
	public LoadResponse load(@QueryParam("") LoadRequest request,
			@PathParam("handler") String handler,
			@PathParam("node") String node) throws ApiException;

	@POST
	@Path("/{handler}{node: (/node)?}")
	public SaveResponse save(@FormParam("") SaveRequest request,
			@PathParam("handler") String handler,
			@PathParam("node") String node) throws ApiException;
}
