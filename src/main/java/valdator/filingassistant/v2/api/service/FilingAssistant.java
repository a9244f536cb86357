/*
 * Declares the JAX-RS resource for version 2 of the filing assistant under /filingAssistant/v2,
 * with one method per endpoint. GET endpoints bind their request bean from the query string. The
 * remaining calls use POST with form-encoded bodies, except chdir, which uses PUT, and upload,
 * which is multipart. The empty name in @QueryParam("") and @FormParam("") asks the CXF runtime to
 * fill the bean's properties from parameters of the same names. Every endpoint except env declares
 * ApiException.
 */
package valdator.filingassistant.v2.api.service;

import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.beans.response.BaseResponse;
import valdator.api.common.exceptions.ApiException;
import valdator.filingassistant.api.beans.response.ActionsResponse;
import valdator.filingassistant.api.beans.response.RootFoldersResponse;
import valdator.filingassistant.v2.api.beans.request.ActionRequest;
import valdator.filingassistant.v2.api.beans.request.ChdirRequest;
import valdator.filingassistant.v2.api.beans.request.ConfigRequest;
import valdator.filingassistant.v2.api.beans.request.CreateRequest;
import valdator.filingassistant.v2.api.beans.request.FileRequest;
import valdator.filingassistant.v2.api.beans.request.FilingAssistantRequest;
import valdator.filingassistant.v2.api.beans.request.InfoRequest;
import valdator.filingassistant.v2.api.beans.request.InfosRequest;
import valdator.filingassistant.v2.api.beans.request.InitRequest;
import valdator.filingassistant.v2.api.beans.request.PrepareRequest;
import valdator.filingassistant.v2.api.beans.request.UploadRequest;
import valdator.filingassistant.v2.api.beans.response.ActionResponse;
import valdator.filingassistant.v2.api.beans.response.ClipboardResponse;
import valdator.filingassistant.v2.api.beans.response.ConfigResponse;
import valdator.filingassistant.v2.api.beans.response.CreateResponse;
import valdator.filingassistant.v2.api.beans.response.EnvResponse;
import valdator.filingassistant.v2.api.beans.response.FileResponse;
import valdator.filingassistant.v2.api.beans.response.FilingResponse;
import valdator.filingassistant.v2.api.beans.response.InfoResponse;
import valdator.filingassistant.v2.api.beans.response.InfosResponse;
import valdator.filingassistant.v2.api.beans.response.InitResponse;
import valdator.filingassistant.v2.api.beans.response.ListsResponse;
import valdator.filingassistant.v2.api.beans.response.PrepareResponse;
import valdator.filingassistant.v2.api.beans.response.SearchResponse;
import valdator.filingassistant.v2.api.beans.response.StructureResponse;
import valdator.filingassistant.v2.api.beans.response.TempResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;

/**
 * This interface describes the ROI Filing Assistant API V2.
 */
@Path("/filingAssistant/v2")
public interface FilingAssistant {

	/**
	 * Takes only the base request bean and, unlike every other endpoint, declares no checked API
	 * exception.
	 */
	@GET
	@Path("/env")
	EnvResponse env(@QueryParam("") BaseRequest request);

	@GET
	@Path("/config")
	ConfigResponse config(@QueryParam("") ConfigRequest request) throws ApiException;

	/**
	 * The response type comes from the version 1 beans package, as does the one for actions.
	 */
	@GET
	@Path("/roots")
	RootFoldersResponse roots(@QueryParam("") BaseRequest request) throws ApiException;

	/**
	 * This request bean is shared by actions, lists, clipboard, filing, search and structure, so
	 * these GET endpoints accept the same set of query parameters.
	 */
	@GET
	@Path("/actions")
	ActionsResponse actions(@QueryParam("") FilingAssistantRequest request) throws ApiException;

	@GET
	@Path("/lists")
	ListsResponse lists(@QueryParam("") FilingAssistantRequest request) throws ApiException;

	@GET
	@Path("/clipboard")
	ClipboardResponse clipboard(@QueryParam("") FilingAssistantRequest request) throws ApiException;

	@GET
	@Path("/filing")
	FilingResponse filing(@QueryParam("") FilingAssistantRequest request) throws ApiException;

	@GET
	@Path("/search")
	SearchResponse search(@QueryParam("") FilingAssistantRequest request) throws ApiException;

	@GET
	@Path("/structure")
	StructureResponse structure(@QueryParam("") FilingAssistantRequest request) throws ApiException;

	@GET
	@Path("/info")
	InfoResponse info(@QueryParam("") InfoRequest request) throws ApiException;

	/**
	 * Unlike info, binds its bean from a POST form body rather than the query string.
	 */
	@POST
	@Path("/infos")
	InfosResponse infos(@FormParam("") InfosRequest request) throws ApiException;

	@POST
	@Path("/init")
	InitResponse init(@FormParam("") InitRequest request) throws ApiException;

	@POST
	@Path("/file")
	FileResponse file(@FormParam("") FileRequest request) throws ApiException;

	@POST
	@Path("/create")
	CreateResponse create(@FormParam("") CreateRequest request) throws ApiException;

	@POST
	@Path("/action")
	ActionResponse action(@FormParam("") ActionRequest request) throws ApiException;

	@POST
	@Path("/prepare")
	PrepareResponse prepare(@FormParam("") PrepareRequest request) throws ApiException;

	/**
	 * Request fields come from the query string, while the file content arrives as multipart
	 * parts. The return is a raw JAX-RS Response rather than a typed bean, so the implementation
	 * builds the status and body.
	 */
	@POST
	@Path("/upload")
	@Consumes({ MediaType.MULTIPART_FORM_DATA })
	Response upload(@QueryParam("") UploadRequest request, @Multipart MultipartBody bodyParts) throws ApiException;

	/**
	 * The only PUT endpoint; it returns the plain base response with no call-specific fields.
	 */
	@PUT
	@Path("/chdir")
	BaseResponse chdir(@FormParam("") ChdirRequest request) throws ApiException;

	/**
	 * Takes only the base request bean, like env and roots, but binds it from a POST form.
	 */
	@POST
	@Path("/temp")
	TempResponse temp(@FormParam("") BaseRequest request) throws ApiException;
}
