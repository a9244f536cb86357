/*
 * Declares the REST contract under /home, which Apache CXF maps to an implementation through
 * JAX-RS annotations. Each request bean is filled by @QueryParam with an empty name, which CXF
 * uses to set the bean's properties from the query parameters of the same names; app and ticket
 * identifiers come from the path instead. Several methods share a name and differ only in HTTP
 * verb and path, so the verb of a call decides which one serves it.
 */
package valdator.home.api.service;

import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.exceptions.ApiException;
import valdator.home.api.beans.request.DetailsRequest;
import valdator.home.api.beans.request.GetLinkRequest;
import valdator.home.api.beans.request.GetLinksRequest;
import valdator.home.api.beans.request.LinkInfoRequest;
import valdator.home.api.beans.request.PostLinkRequest;
import valdator.home.api.beans.request.PutLinkRequest;
import valdator.home.api.beans.request.PutLinksRequest;
import valdator.home.api.beans.response.AppResponse;
import valdator.home.api.beans.response.AppsResponse;
import valdator.home.api.beans.response.CategoriesResponse;
import valdator.home.api.beans.response.ConfigResponse;
import valdator.home.api.beans.response.DetailsResponse;
import valdator.home.api.beans.response.FolderInfoResponse;
import valdator.home.api.beans.response.GetLinksResponse;
import valdator.home.api.beans.response.LinkConfigResponse;
import valdator.home.api.beans.response.LinkInfoResponse;
import valdator.home.api.beans.response.PutLinkResponse;
import valdator.home.api.beans.response.PutLinksResponse;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;

@Path("/home")
public interface Home
{
  @GET
  @Path("/categories")
  public CategoriesResponse categories(
      @QueryParam("") BaseRequest request) throws ApiException;

  @GET
  @Path("/apps")
  @SuppressWarnings("javadoc")
  public AppsResponse apps(
      @QueryParam("") BaseRequest request) throws ApiException;

  @GET
  @Path("/apps/{app}")
  @SuppressWarnings("javadoc")
  public AppResponse app(
      @QueryParam("") BaseRequest request,
      @PathParam("app") String id) throws ApiException;

  @GET
  @Path("/config")
  @SuppressWarnings("javadoc")
  public ConfigResponse config(
      @QueryParam("") BaseRequest request);

  @GET
  @Path("/folder/info")
	public FolderInfoResponse info(@QueryParam("") BaseRequest request) throws ApiException;

  @GET
  @Path("/links")
  public GetLinksResponse links(
      @QueryParam("") GetLinksRequest request) throws ApiException;

  /**
   * Unlike a typical update, this PUT also reads its bean from query parameters and not from a
   * request body, just like the GET on the same path.
   */
  @PUT
  @Path("/links")
  public PutLinksResponse links(
      @QueryParam("") PutLinksRequest request) throws ApiException;

  /**
   * The bean for this update is filled from form fields instead of the query string, so the
   * request body must be form encoded.
   */
  @PUT
  @Path("/link")
  @SuppressWarnings("javadoc")
  public PutLinkResponse link(
      @FormParam("") PutLinkRequest request) throws ApiException;

  /**
   * Takes query parameters and a multipart body together; returning a raw Response lets the
   * implementation set the status and content itself.
   */
  @POST
  @Path("/link/{ticket}")
  @SuppressWarnings("javadoc")
  public Response link(
      @QueryParam("") PostLinkRequest request,
      @Multipart MultipartBody form,
      @PathParam("ticket") String ticket) throws ApiException;

  @GET
  @Path("/link/{ticket}")
  @SuppressWarnings("javadoc")
  public Response link(
      @QueryParam("") GetLinkRequest request,
      @PathParam("ticket") String ticket) throws ApiException;

  @GET
  @Path("/linkInfo/{ticket}")
  @SuppressWarnings("javadoc")
  public LinkInfoResponse linkInfo(
      @QueryParam("") LinkInfoRequest request,
      @PathParam("ticket") String ticket) throws ApiException;

  @GET
  @Path("/linkConfig")
  @SuppressWarnings("javadoc")
  public LinkConfigResponse linkConfig(
      @QueryParam("") BaseRequest request) throws ApiException;

  /**
   * The template regex makes the suffix optional: /home/details gives an empty id, while
   * /home/details/id gives the literal string /id, so no other value can reach the id parameter.
   */
  @GET
  @Path("/details{id: (/id)?}")
  @SuppressWarnings("javadoc")
  public DetailsResponse details(
      @QueryParam("") DetailsRequest request,
      @PathParam("id") String id) throws ApiException;
}
