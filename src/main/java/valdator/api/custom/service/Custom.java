/*
 * Declares the JAX-RS contract for script-backed services under /custom/{service}/…, where the
 * first segment names the service and everything after it is passed on as an optional path. The
 * full URI info and the servlet request are injected. POST and PUT read a JSON body into a
 * PropertyMap, GET and DELETE take no body, and all four produce JSON.
 */
package valdator.api.custom.service;

import valdator.api.common.beans.common.PropertyMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

@Path("/custom")
public interface Custom {

  /**
   * The pattern (.+)? also matches further slashes, so /custom/svc/a/b yields path "a/b".
   */
  @POST
  @Path("/{service}/{path: (.+)?}")
  @Consumes({ "application/json" })
  @Produces({ "application/json" })
  public Object post(
    @Context HttpServletRequest httpReq,
    @PathParam("service") String service,
    @PathParam("path") String path/*May be null*/,
    @Context UriInfo uriInfo,
    PropertyMap body
  );
  
  @GET
  @Path("/{service}/{path: (.+)?}")
  @Produces({ "application/json" })
  public Object get(
    @Context HttpServletRequest httpReq,
    @PathParam("service") String service,
    @PathParam("path") String path/*May be null*/,
    @Context UriInfo uriInfo
  );
  
  @PUT
  @Path("/{service}/{path: (.+)?}")
  @Produces({ "application/json" })
  @Consumes({ "application/json" })
  public Object put(
    @Context HttpServletRequest httpReq,
    @PathParam("service") String service,
    @PathParam("path") String path/*May be null*/,
    @Context UriInfo uriInfo,
    PropertyMap body
  );
  
  @DELETE
  @Path("/{service}/{path: (.+)?}")
  @Produces({ "application/json" })
  public Object delete(
    @Context HttpServletRequest httpReq,
    @PathParam("service") String service,
    @PathParam("path") String path/*May be null*/,
    @Context UriInfo uriInfo
  );
  
}
