/*
 * Declares the event assistance service contract, exposed both as a SOAP web service and as REST
 * resources under one base path. Each method takes one request bean, returns one response bean and
 * may throw ApiException. Monitoring is set up through add and ended through deleteObjects, count
 * reports unread notes, and remove and unRemovePost take notes out of or back into the session
 * user's event list.
 */
package valdator.api.eventassistance.service;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.Category;
import valdator.api.common.exceptions.ApiException;
import valdator.api.eventassistance.beans.request.AddObjectsRequest;
import valdator.api.eventassistance.beans.request.CountRequest;
import valdator.api.eventassistance.beans.request.DeleteRequest;
import valdator.api.eventassistance.beans.request.RemoveRequest;
import valdator.api.eventassistance.beans.response.AddObjectsResponse;
import valdator.api.eventassistance.beans.response.CountResponse;
import valdator.api.eventassistance.beans.response.DeleteResponse;
import valdator.api.eventassistance.beans.response.RemoveResponse;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.xml.ws.BindingType;

/**
 * The binding value selects SOAP 1.2 over HTTP for the web-service side, while the Path sets the
 * REST base path that every method path below is appended to.
 */
@WebService(serviceName = "EventAssistance", targetNamespace = "http://vendor.example/api/service/1.0")
@BindingType(value = "http://www.w3.org/2003/05/soap/bindings/HTTP/")
@Path("/eventAssistance")
public interface EventAssistance {

    /**
     * POST on the base path; the request bean is filled from the submitted form fields rather than
     * from one named parameter, and the nickname identifies this operation in the ApiDoc output.
     */
    @WebMethod
    @POST
    @Path("")
    @ApiDoc(summary = "monitor objects", notes = "Monitor objects to show changes or attached notes, not addressed to the user, of an object and its subobjects in the event assistance list." +
                                                         "Objects can be excluded from monitoring, too. An administrator can set objects to be monitored or excluded from monitoring for a defined user " +
                                                         "with the parameter \"user\".", category = Category.CORE_NOTE, version = "1.0.0", nickname = "addEA")
    AddObjectsResponse add(@FormParam("") AddObjectsRequest bean) throws ApiException;

    /**
     * Shares the base path with add and is told apart only by the HTTP verb, so changing either
     * verb would make the two routes collide.
     */
    @WebMethod
    @DELETE
    @Path("")
    @ApiDoc(summary = "removing objects from event monitoring", notes = "Removing objects from the list of monitored or excluded from monitoring list. Changes and attached notes, not addressed to the user, on former monitored objects and its subobjects will not" +
                                                         " be shown in the event assistance list any more.", category = Category.CORE_NOTE, version = "1.0.0", nickname = "deleteObjectsEA" )
    DeleteResponse deleteObjects(@FormParam("") DeleteRequest bean) throws ApiException;

    /**
     * Unlike the other methods, the bean is bound from query parameters, since a GET carries no
     * form body; the documented result is capped at 100.
     */
    @WebMethod
    @GET
    @Path("/count")
    @ApiDoc(summary = "number of notes",
            notes = "Returns the number of unreaded notes. Only notes where its mainobject is directly accessable by the session user are included. " +
                            "The first 100 unreaded notes are counted accurately. When more than 100 unreaded notes exists, the service stops counting and just returns 100.",
            version = "1.0.0",
            nickname = "countEa",
            category = Category.CORE_NOTE)
    CountResponse count(@QueryParam("") CountRequest bean) throws ApiException;

    /**
     * POST variant of the /remove route, taking the same request and response beans as remove
     * below; it carries no ApiDoc entry.
     */
    @WebMethod
    @POST
    @Path("/remove")
    @Deprecated
    RemoveResponse removePost(@FormParam("") RemoveRequest bean) throws ApiException;

    /**
     * DELETE on /remove; several notes are removed by repeating the eaIdList parameter, once per
     * note id.
     */
    @WebMethod
    @DELETE
    @Path("/remove")
    @ApiDoc(summary = "remove note from the event list",
            notes = "Remove notes from the event list of the session user. In Swagger only one note can be removed. Removing additional notes, for each of the to be removed note, a new \"eaIdList\" as parameter with the id of the note as value must be set. ",
            category = Category.CORE_NOTE,
            version = "1.0.0", nickname = "removeEA")
    RemoveResponse remove(@FormParam("") RemoveRequest bean) throws ApiException;

    /**
     * Reverses remove with the same RemoveRequest and RemoveResponse beans, on its own /unremove
     * path with POST.
     */
    @WebMethod
    @POST
    @Path("/unremove")
    @ApiDoc(summary = "add note from the event list",
            notes = "Un-Remove notes from the event list of the session user. In Swagger only one note can be unremoved. unremoving additional notes, for each of the to be unremoved note, a new \"eaIdList\" as parameter with the id of the note as value must be set. ",
            category = Category.CORE_NOTE,
            version = "1.0.0",
            nickname = "unremoveEA")
    RemoveResponse unRemovePost(@FormParam("") RemoveRequest bean) throws ApiException;

}
