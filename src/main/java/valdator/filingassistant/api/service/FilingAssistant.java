/*
 * Declares the filing assistant service contract, exposed both as a SOAP 1.2 web service and as
 * JAX-RS resources under /filingAssistant. GET operations read metadata such as config, models,
 * lists, forms, areas, actions and placeholders, with the request bean's fields filled from query
 * parameters. POST operations take their fields from form parameters. The upload operation reads a
 * multipart body, and deleteUploads uses DELETE with form parameters.
 */
package valdator.filingassistant.api.service;

import valdator.api.common.exceptions.ApiException;
import valdator.filingassistant.api.beans.request.ActionRequest;
import valdator.filingassistant.api.beans.request.ConfigRequest;
import valdator.filingassistant.api.beans.request.CreateRequest;
import valdator.filingassistant.api.beans.request.DeleteUploadsRequest;
import valdator.filingassistant.api.beans.request.FileRequest;
import valdator.filingassistant.api.beans.request.FilingAssistantRequest;
import valdator.filingassistant.api.beans.request.PrepareUploadRequest;
import valdator.filingassistant.api.beans.request.UploadRequest;
import valdator.filingassistant.api.beans.response.ActionResponse;
import valdator.filingassistant.api.beans.response.ActionsResponse;
import valdator.filingassistant.api.beans.response.AreasResponse;
import valdator.filingassistant.api.beans.response.ConfigResponse;
import valdator.filingassistant.api.beans.response.CreateResponse;
import valdator.filingassistant.api.beans.response.DeleteUploadsResponse;
import valdator.filingassistant.api.beans.response.FileResponse;
import valdator.filingassistant.api.beans.response.ModelsResponse;
import valdator.filingassistant.api.beans.response.PlaceholdersResponse;
import valdator.filingassistant.api.beans.response.PrepareUploadResponse;
import valdator.filingassistant.v2.api.beans.response.FormsResponse;
import valdator.filingassistant.v2.api.beans.response.ListsResponse;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.xml.ws.BindingType;

import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;

@WebService(serviceName = "FilingAssistant", targetNamespace = "http://valdator.com/api/service/1.0")
@BindingType(value = "http://www.w3.org/2003/05/soap/bindings/HTTP/")
@Path("/filingAssistant")
public interface FilingAssistant {
    
    @WebMethod
    @GET
    @Path("/config")
    ConfigResponse config(@QueryParam("") ConfigRequest req) throws ApiException;
    
    @GET
    @Path("/models")
    ModelsResponse models(@QueryParam("") FilingAssistantRequest req) throws ApiException;
    
    @GET
    @Path("/lists")
    ListsResponse lists(@QueryParam("") FilingAssistantRequest req) throws ApiException;
    
    @GET
    @Path("/forms")
    FormsResponse forms(@QueryParam("") FilingAssistantRequest req) throws ApiException;
    
    @GET
    @Path("/areas")
    AreasResponse areas(@QueryParam("") FilingAssistantRequest req) throws ApiException;
    
    @GET
    @Path("/actions")
    ActionsResponse actions(@QueryParam("") FilingAssistantRequest req) throws ApiException;
    
    @GET
    @Path("/placeholders")
    PlaceholdersResponse placeholders(@QueryParam("") FilingAssistantRequest req) throws ApiException;

    @POST
    @Path("/file")
    FileResponse file(@FormParam("") FileRequest req) throws ApiException;

    @POST
    @Path("/create")
    CreateResponse create(@FormParam("") CreateRequest req) throws ApiException;

    @POST
    @Path("/action/{type}")
    ActionResponse action(@FormParam("") ActionRequest req, @PathParam("type") String type) throws ApiException;
    
    @POST
    @Path("/prepareupload")
    PrepareUploadResponse prepareUpload(@FormParam("") PrepareUploadRequest req) throws ApiException;
    
    @POST
    @Path("/upload")
    @Consumes({"multipart/form-data"})
    Response upload(@QueryParam("") UploadRequest req, @Multipart MultipartBody body) throws ApiException;

    @DELETE
    @Path("/uploads")
    DeleteUploadsResponse deleteUploads(@FormParam("") DeleteUploadsRequest req) throws ApiException;
}
