/*
 * Declares the object service contract, which can be published both as a SOAP 1.2 web service
 * through the JAX-WS annotations and as REST resources under /object through the JAX-RS
 * annotations. Each operation takes a request bean that CXF fills from form or query fields, and
 * many also take identifiers from URL path segments; an implementing class supplies the behaviour.
 * Several operations come in pairs: an action-named route such as /create or /read, and a
 * resource-style route on the bare path or on /{id}. JAX-RS tells these apart by HTTP method and
 * by how many literal characters each template holds.
 */
package valdator.api.object.service;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocExtend;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.ApiDocSpecException;
import valdator.api.common.apidoc.ApiDocSpecExceptions;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.response.BaseResponse;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.object.beans.request.AttachRequest;
import valdator.api.object.beans.request.CancelCheckoutRequest;
import valdator.api.object.beans.request.CheckinRequest;
import valdator.api.object.beans.request.CheckoutRequest;
import valdator.api.object.beans.request.CopyContentRequest;
import valdator.api.object.beans.request.CopyRequest;
import valdator.api.object.beans.request.CreateDownloadTicketRequest;
import valdator.api.object.beans.request.CreateDownloadTicketResponse;
import valdator.api.object.beans.request.CreateRequest;
import valdator.api.object.beans.request.DeleteRequest;
import valdator.api.object.beans.request.DownloadRequest;
import valdator.api.object.beans.request.DownloadTicketRequest;
import valdator.api.object.beans.request.EmbedRequest;
import valdator.api.object.beans.request.GetRequest;
import valdator.api.object.beans.request.LinkRequest;
import valdator.api.object.beans.request.MoveRequest;
import valdator.api.object.beans.request.PreviewRequest;
import valdator.api.object.beans.request.ReadRequest;
import valdator.api.object.beans.request.RelateRequest;
import valdator.api.object.beans.request.Restore2Request;
import valdator.api.object.beans.request.RestoreRequest;
import valdator.api.object.beans.request.TreeRequest;
import valdator.api.object.beans.request.UnRelateRequest;
import valdator.api.object.beans.request.UpdateRequest;
import valdator.api.object.beans.request.UploadRequest;
import valdator.api.object.beans.request.UploadTicketRequest;
import valdator.api.object.beans.request.WriteRequest;
import valdator.api.object.beans.response.AttachResponse;
import valdator.api.object.beans.response.CancelCheckoutResponse;
import valdator.api.object.beans.response.CheckinResponse;
import valdator.api.object.beans.response.CheckoutResponse;
import valdator.api.object.beans.response.CopyResponse;
import valdator.api.object.beans.response.CreateResponse;
import valdator.api.object.beans.response.DeleteResponse;
import valdator.api.object.beans.response.GetResponse;
import valdator.api.object.beans.response.LinkResponse;
import valdator.api.object.beans.response.MoveResponse;
import valdator.api.object.beans.response.ReadResponse;
import valdator.api.object.beans.response.RelateResponse;
import valdator.api.object.beans.response.Restore2Response;
import valdator.api.object.beans.response.RestoreResponse;
import valdator.api.object.beans.response.TreeResponse;
import valdator.api.object.beans.response.UnRelateResponse;
import valdator.api.object.beans.response.UpdateResponse;
import valdator.api.object.beans.response.WriteResponse;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.ws.BindingType;

import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;

/**
 * Both binding styles sit on one interface, so a signature change here alters the SOAP contract in
 * this target namespace and the REST routes at the same time. The binding type fixes SOAP 1.2 over
 * HTTP instead of the JAX-WS default of SOAP 1.1.
 */
@WebService(serviceName = "Object", targetNamespace = "http://valdator.com/api/service/1.0")
@BindingType(value = javax.xml.ws.soap.SOAPBinding.SOAP12HTTP_BINDING)
@Path("/object")
public interface Object
{
    @WebMethod
    @POST
    @Path("/create")
    public CreateResponse create(@FormParam("") CreateRequest request);

    @WebMethod
    @GET
    @Path("/get")
    public GetResponse get(@QueryParam("") GetRequest request);

    /**
     * Same literal-wins rule as get: a bare segment read always reaches this method, never
     * restGet, even though "/{id}" would also match it.
     */
    @WebMethod
    @GET
    @Path("/read")
    public ReadResponse read(@QueryParam("") ReadRequest request);

    /**
     * Unlike restTree, this path has no template variable, so the root of the tree can only come
     * from TreeRequest's query fields.
     */
    @WebMethod
    @GET
    @Path("/tree")
    public TreeResponse tree(@QueryParam("") TreeRequest request);

    @WebMethod
    @PUT
    @Path("/update")
    public UpdateResponse update(@FormParam("") UpdateRequest request);

    /**
     * Routed as PUT /object/write, with the request bean bound from the form body in the same way
     * as update.
     */
    @PUT
    @Path("/write")
    public WriteResponse write(@FormParam("") WriteRequest request);
    
    /**
     * A DELETE whose parameters come from form fields, so the bean is filled only when the client
     * sends a form-encoded body with the DELETE; a query string is not consulted.
     */
    @WebMethod
    @DELETE
    @Path("/delete")
    public DeleteResponse delete(@FormParam("") DeleteRequest request);

    /**
     * Action-style counterpart of restRelate. No path segment is taken here, so everything the
     * call needs comes from RelateRequest's form fields.
     */
    @WebMethod
    @POST
    @Path("/relate") 
    public RelateResponse relate(@FormParam("") RelateRequest request);

    /**
     * Action-style counterpart of restUnRelate. As with relate, all input comes from the
     * form-bound UnRelateRequest.
     */
    @WebMethod
    @POST
    @Path("/unrelate")
    public UnRelateResponse unrelate(@FormParam("") UnRelateRequest request);

    /**
     * The template {id: (/id)?} attaches an optional regular-expression group directly after
     * checkin. A POST to /object/checkin with nothing further therefore also matches, and id is
     * injected from that group. The same route shape recurs on the single-object actions below.
     */
    @POST
    @Path("/checkin{id: (/id)?}")
    @ApiDoc(nickname = "checkin", notes = "Check in the given object (or private working copy), it has to be checked out by this user, to check it in", summary = "check in document", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = true)} )
    public CheckinResponse checkin(@FormParam("") CheckinRequest request, @PathParam("id") String id);

    /**
     * The doc notes tie this to checkin and cancelCheckout. The object must not already be checked
     * out when this is called, and the other two act on an object that is checked out, so checkout
     * comes first in that sequence.
     */
    @POST
    @Path("/checkout{id: (/id)?}")
    @ApiDoc(nickname = "checkout", notes = "Check out the given object (a private working copy is created), it may not be checked out before", summary = "check out document", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = true)} )
    public CheckoutResponse checkout(@FormParam("") CheckoutRequest request, @PathParam("id") String id);

    /**
     * Uses the same optional-id template and form-bound bean as checkout; the two differ only in
     * route and request type.
     */
    @POST
    @Path("/cancelCheckout{id: (/id)?}")
    @ApiDoc(nickname = "cancelCheckout", notes = "Cancel a checked out document (delete the private working copy)", summary = "cancel check out document", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = true)} )
    public CancelCheckoutResponse cancelCheckout(@FormParam("") CancelCheckoutRequest request,  @PathParam("id") String id);

    @POST
    @Path("/copy{id: (/id)?}")
	@ApiDocExtend(group = Groups.OBJECT_COPY)
    public CopyResponse copy(@FormParam("") CopyRequest request, @PathParam("id") String id);

    /**
     * Declared with BaseResponse as its return type rather than a dedicated response bean. The doc
     * notes put the source object in the path id and the destination in a form field named target.
     */
    @POST
    @Path("/copyContent{id: (/id)?}")
    @ApiDoc(nickname = "copyContent", 
            notes = "Copy content from a source object, whose id is set as value of the parameter \"id\", to another object, whose id is set as value of the parameter \"target\". " +
                    "FileObjects or objects implementing the ContentInterface interface have copyable content. " +
                    "You can use the forceHistory/preventHistory boolean parameters to control history creation.", 
            summary="copy content", category=Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the source object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = true)} )
    public BaseResponse copyContent(@FormParam("") CopyContentRequest request, @PathParam("id") String id);

    /**
     * Same optional-id route shape as copy, with documentation drawn from the Groups.OBJECT_MOVE
     * group.
     */
    @POST
    @Path("/move{id: (/id)?}")
	@ApiDocExtend(group = Groups.OBJECT_MOVE)
	public MoveResponse move(@FormParam("") MoveRequest request, @PathParam("id") String id);

    /**
     * Per the doc notes, extra folders are given by repeating a form field named id, while the
     * optional path id names the object. The one name id is thus read from two places in a single
     * request: the form body through LinkRequest, and the path through the id argument.
     */
    @POST
    @Path("/link{id: (/id)?}")
    @ApiDoc(nickname = "linkObject", notes = "Link an object to one or more folders. In swagger only one id of an folder can be set. Adding additional folders, "
    															+ "additional \"id\" parameters with the id of a folder as parameter value must be added. "
            													+ "The parameter type of these \"id\" parameters is form parameter. "
            													+ "Setting an id of an object as path parameter is optional.",
            summary = "link an object", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = false)} )
    public LinkResponse link(@FormParam("") LinkRequest request, @PathParam("id") String id);

    /**
     * Per the notes, restoring into the folder the object was deleted from clears the deletion
     * record, while restoring elsewhere keeps it. A deleted folder structure comes back whole.
     */
    @POST
    @Path("/restore{id: (/id)?}")
    @ApiDoc(nickname = "restoreObject", notes = "Restore a deleted object to one folder. If the target folder is the folder where the object has been deleted before, the information, "
            + "that it has been deleted there is removed. If the object is restored to another folder, the information about the "
            + "previous deletion remains. In both cases the expiration date is reseted. If a complete folder structure has been deleted, "
            + "it will be completely restored.",
            summary = "restore an object", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = false)} )
    public RestoreResponse restore(@FormParam("") RestoreRequest request, @PathParam("id") String id);

    /**
     * Unlike restore, the path id here names the FolderDeleteRelationObject. Without a target the
     * object goes back to its original place, and on a conflict the call stops unless a solve
     * parameter is set.
     */
    @POST
    @Path("/restore2{id: (/id)?}")
    @ApiDoc(nickname = "restore2Object", notes = "Restore a deleted object to either the original place or to a specified folder. If the target folder is given, "
            + "the object is restored to that new target folder. If no target is given, the object will be restored to its original place (if possible). If a "
            + "conflict is arising, the restore process stops, when no solve parameter is set. (See solve parameter for details)",
            summary = "restore an object (new version)", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the FolderDeleteRelationObject<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = true)} )
    @ApiDocSpecExceptions({
    	// Both documented failures use ApiConflictException, so a client tells them apart only by
    	// error key: 1001 when the parent folder structure could not be recreated, 1002 when no
    	// solve strategy was chosen.
    	@ApiDocSpecException(errorKey = 1001, exceptionType = ApiConflictException.class, description = "Parent folder structure could not be recreated"),
    	@ApiDocSpecException(errorKey = 1002, exceptionType = ApiConflictException.class, description = "No solve strategy chosen")})
    public Restore2Response restore2(@FormParam("") Restore2Request request, @PathParam("id") String id);

    /**
     * Carries no documentation annotations; it takes the same optional-id route shape and
     * form-bound bean as the other object actions.
     */
    @POST
    @Path("/attach{id: (/id)?}")
    public AttachResponse attach(@FormParam("") AttachRequest request, @PathParam("id") String id);

    /**
     * Returns a raw JAX-RS Response instead of a response bean, so the implementation sets status,
     * headers and entity itself; one signature can therefore yield a single file or a zip of
     * several. {id} uses the default template pattern of one segment without slashes, so GET
     * /object/download/123 injects id = "123".
     */
    @GET
    @Path("/download/{id}{extension: (/extension)?}")
    @ApiDoc(nickname = "download",
            notes = "Download one file, set as path parameter or more files, set as values of the \"id\" path paramter and the  \"ids\" parameter. "
                    + "For each additional to be downloaded object a new \"ids\" parameter and the id of the object as value must be set. "
                    + "<br />Two or more to be downloaded objects will be packed into a zip file. When the id path parameter is set only, "
                    + "the file format of the to be downloaded object can be defined with the path parameter \"extension\". "
                    + "From some files the format can be converted. <a href=\"https://wiki.example/index.php/Dokumentenformate\" target=\"_blank\">Here</a> you will find the possible convert options."
                    + "<br />Downloading of files is with Swagger not possible. It is only possible to get txt content, content of other file types (e.g. docx, doc)"
                    + " will not be shown. Instead it shows a \"200\" response code for a successful"
					+ " service call.",
            summary = "download objects", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object", required = false), 
                             @ApiDocParam(name = "extension", desc = "the extension of the downloadable file", required = false)} )
    @ApiDocExclude(types = {"transactionId"})
    public Response download(@QueryParam("") DownloadRequest request, @PathParam("id") String id, @PathParam("extension") String extension);

    /**
     * Query-only variant of download. GET /object/download with no segment after it cannot match
     * download, whose template needs "/" plus an id, so it lands here, and every object to fetch
     * must come from DownloadRequest's query fields.
     */
    @GET
    @Path("/download{extension: (/extension)?}")
    public Response downloadQuery(@QueryParam("") DownloadRequest request, @PathParam("extension") String extension);

    /**
     * POST /object/downloadticket lands here and returns a typed response bean. A GET with a
     * ticket segment after it lands on downloadTicket, so the two share the prefix and are split
     * by verb and template.
     */
    @POST
    @Path("/downloadticket")
    public CreateDownloadTicketResponse createDownloadTicket(@FormParam("") CreateDownloadTicketRequest request);

    /**
     * Returns a raw Response like download. ticketId is one segment under the default pattern, and
     * the request bean still comes from the query string.
     */
    @GET
    @Path("/downloadticket/{ticketId}{format: (/format)?}")
    public Response downloadTicket(@QueryParam("") DownloadTicketRequest request, @PathParam("ticketId") String ticketId, @PathParam("format") String format);

    /**
     * Same shape as download but with a format segment and an EmbedRequest bean; the summary marks
     * it as the inline form of a download. The raw Response leaves headers and entity to the
     * implementation.
     */
    @GET
    @Path("/embed/{id}{format: (/format)?}")
    @ApiDoc(nickname = "download", notes = "Download one file, set as path parameter or more files, set as values of the \"id\" path paramter and the  \"ids\" parameter. "
                    + "For each additional to be downloaded object a new \"ids\" parameter and the id of the object as value must be set. "
                    + "<br />Two or more to be downloaded objects will be packed into a zip file. When the id path parameter is set only, "
                    + "the file format of the to be downloaded object can be defined with the path parameter \"extension\". "
                    + "From some files the format can be converted. <a href=\"https://wiki.example/index.php/Dokumentenformate\" target=\"_blank\">Here</a> you will find the possible convert options."
                    + "<br />Downloading of files is with Swagger not possible. It is only possible to get txt content, content of other file types (e.g. docx, doc)"
                    + " will not be shown. Instead it shows a \"200\" response code for a successful"
					+ " service call.",
            summary = "download objects inline", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object", required = false),
    						 @ApiDocParam(name = "format", desc = "the format of the downloadable file", required = false)} )
    @ApiDocExclude(types = {"transactionId"})
    public Response embed(@QueryParam("") EmbedRequest request, @PathParam("id") String id, @PathParam("format") String format);

    /**
     * The ticket value keeps its extension: GET /object/preview/abc.png injects ticket =
     * "abc.png", because the default template pattern stops only at a slash. Any split of the jpg,
     * jpeg or png suffix happens after injection.
     */
    @ApiDoc(nickname = "preview", notes = "Downloading a generated preview image. You need the ticket id of the downloadable preview image. "
	        								+ "Ticket ids can be generate with the API serivce /object of the preview category.",
           summary = "download a preview image", category = Category.CORE_PREVIEW, version = "1.0.0")
	@GET
	@Path("/preview/{ticket}")
	@ApiDocParams(values = { @ApiDocParam(name = "ticket", desc = "preview ticket id + \".\" + extension (jpg, jpeg or png)")} )
    public Response preview(@QueryParam("") PreviewRequest request, @PathParam("ticket") String ticket);

    /**
     * The body is consumed as multipart/form-data through CXF's MultipartBody, so the request bean
     * is bound from the query string rather than from form fields. The file travels as a part of
     * body, and the object to update comes from the {id} segment.
     */
    @ApiDoc(nickname = "objectUpload", notes = "Uploading a file and updating an existing object. "
					+ "When an id of an object is defined as value of the parameter \"id\", "
					+ "the uploaded file will be the newest version of this object."
					+ "The file must be added as a value of the parameter \"body\". "
					+ "The data type of the parameter \"body\" is a multipart/form-data and the parameter type is form."
					+ "<br /><b> This api service is not executable in swagger.</b>",
					summary = "upload a file", category=Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "body", desc = "the to be uploaded file it is a multipart/form-data"),
    						 @ApiDocParam(name = "id", desc = "id of the to be updated object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>")} )
    @POST
    @Path("/upload/{id}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response upload(@QueryParam("") UploadRequest request, @Multipart MultipartBody body, @PathParam("id") String id);

    /**
     * Same multipart handling as upload but without an {id} segment. Per the doc notes the file
     * lands as a new child of a target folder, which UploadRequest's query fields must identify.
     */
    @ApiDoc(nickname = "uploadFile", notes = "Uploading a new file into a target folder. "
					+ "After a successful upload the file exists as an child object of the target folder. "
					+ "The file must be added as a value of the parameter \"body\". "
					+ "The data type of this parameter is  \"multipart/form-data\" and the parameter type is form."
					+ "<br /><b> This api service is not executable in swagger.</b>",
					summary = "upload a new file", category=Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
    @ApiDocParams(values = { @ApiDocParam(name = "body", desc = "the to be uploaded file it is a multipart/form-data") } )
    @POST
    @Path("/upload")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response uploadQuery(@QueryParam("") UploadRequest request, @Multipart MultipartBody body);

    /**
     * Multipart like the other uploads, returning a raw Response and taking no path segment, so
     * UploadTicketRequest's query fields carry everything besides the multipart body.
     */
    @POST
    @Path("/uploadticket")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response uploadTicket(@QueryParam("") UploadTicketRequest request, @Multipart MultipartBody body);

	/**
	 * The empty path makes POST /object itself a create route. createhandler is read as a separate
	 * form field and is null when the client omits it, since JAX-RS injects null for an absent
	 * String parameter that has no default.
	 */
	@ApiDocExtend(group = Groups.OBJECT_CREATE)
    @POST
    @Path("")
    public CreateResponse restCreate(@FormParam("") CreateRequest request, @FormParam("createhandler") String createHandler);

	/**
	 * GET /object with nothing after it arrives here and not at restGet, because "/{id}" needs at
	 * least one character after the slash. provider is an extra query parameter, null when absent.
	 */
	@ApiDocExtend(group = Groups.OBJECT)
    @GET
    @Path("")
    public ReadResponse restRead(@QueryParam("") ReadRequest request, @QueryParam("provider") String provider);

    /**
     * {source} matches a single path segment, so /object/tree/123 gives source = "123", while
     * /object/tree alone still goes to tree. This method also wins over restGet for
     * /object/tree/123, because "/{id}" on a resource method cannot span two segments.
     */
    @WebMethod
    @GET
    @Path("/tree/{source}")
    @ApiDoc(nickname = "tree", notes = "Get the in \"source\" defined folder as root node and child objects recursivley as child nodes till a in \"depth\" "
	                                    + "defined tree depth. For each node you will get the node path, its children and if it is a leaf. "
					                    + "In swagger only one value can be set.", 
            summary = "list a folder tree", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0", position=3)
    @ApiDocParams(values = { @ApiDocParam(name = "source", desc = "id of the obejct<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>")} )
    public TreeResponse restTree(@QueryParam("") TreeRequest request, @PathParam("source") String source);

    /**
     * The catch-all GET for one segment: anything not claimed by a literal route such as /get,
     * /read or /tree lands here, so GET /object/123 gives id = "123". gethandler is a separate
     * query parameter and is null when omitted.
     */
    @GET
    @Path("/{id}")
    @ApiDoc(nickname = "getObject", notes = "Get properties of requested object.", summary = "get an object", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0", position=3)
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>")})
	@ApiDocExtend(group = Groups.OBJECT_GET)
    public GetResponse restGet(@QueryParam("") GetRequest request, @QueryParam("gethandler") String getHandler, @PathParam("id") String id);

    /**
     * PUT /object/{id} shares its template with restGet and restDelete, and JAX-RS picks among the
     * three by HTTP verb. updatehandler and the bean both come from the form-encoded body.
     */
    @PUT
    @Path("/{id}")
	@ApiDocExtend(group = Groups.OBJECT_UPDATE)
	public UpdateResponse restUpdate(@FormParam("") UpdateRequest request, @FormParam("updatehandler") String updateHandler, @PathParam("id") String id);

    /**
     * As with delete, the bean and deletehandler are read from a form-encoded body, so a DELETE
     * sent without one yields a null handler.
     */
    @DELETE
    @Path("/{id}")
	@ApiDocExtend(group = Groups.OBJECT_DELETE)
    public DeleteResponse restDelete(@FormParam("") DeleteRequest request, @FormParam("deletehandler") String deleteHandler, @PathParam("id") String id);

    /**
     * The literal relate segment plus {id} keeps this apart from the bare /relate route, which
     * reaches relate. The id arrives from the path, and the rest comes from RelateRequest's form
     * fields.
     */
    @POST
    @Path("/relate/{id}") 
	@ApiDocExtend(group = Groups.OBJECT_RELATE)
	public RelateResponse restRelate(@FormParam("") RelateRequest request, @PathParam("id") String id);

    /**
     * Paired with unrelate in the same way restRelate is paired with relate: POST
     * /object/unrelate/456 injects id = "456", and the rest is bound from the form body.
     */
    @POST
    @Path("/unrelate/{id}")
	@ApiDocExtend(group = Groups.OBJECT_UNRELATE)
    public UnRelateResponse restUnRelate(@FormParam("") UnRelateRequest request, @PathParam("id") String id);
}
