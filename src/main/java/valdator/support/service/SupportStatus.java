/*
 * Declares the HTTP contract for the support status resource, leaving all behaviour to an
 * implementing class. Status and statistic reads use GET, the remaining operations use POST or
 * DELETE, and every method takes its request bean through an empty-named @QueryParam and declares
 * ApiException. All methods except downloadZip produce JSON and return a PropertyMap.
 */
package valdator.support.service;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.support.beans.request.AbortCheckRequest;
import valdator.support.beans.request.ConfigButtonRequest;
import valdator.support.beans.request.DefaultRequest;
import valdator.support.beans.request.DownloadRequest;
import valdator.support.beans.request.PerformActionRequest;
import valdator.support.beans.request.PerformCheckRequest;
import valdator.support.beans.request.ResetActionsRequest;
import valdator.support.beans.request.ResetChecksRequest;
import valdator.support.beans.request.ResetErrorsRequest;
import valdator.support.beans.request.ResetStatisticRequest;
import valdator.support.beans.request.SetConfigRequest;
import valdator.support.beans.request.StatisticRequest;
import valdator.support.beans.request.ToggleLogSnapshotRequest;
import valdator.support.beans.request.TreeUpdateRequest;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Every method path below is appended to this prefix.
 */
@Path("/support/status")
public interface SupportStatus
{

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/system")
    PropertyMap systemStatus(@QueryParam("") DefaultRequest request) throws ApiException;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/agorumcore")
    PropertyMap agorumcoreStatus(@QueryParam("") DefaultRequest request) throws ApiException;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/core")
    PropertyMap coreStatus(@QueryParam("") DefaultRequest request) throws ApiException;

    /**
     * The empty path puts this method on the bare resource root, /support/status itself.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("")
    PropertyMap supportStatus(@QueryParam("") DefaultRequest request) throws ApiException;

    /**
     * The template variable name may only match the regex (/name)?, which is either nothing or the
     * literal text /name. So GET /support/status/statistic binds name to an empty string,
     * /support/status/statistic/name binds it to "/name", and any other suffix matches no method
     * here. The endpoints below that use the same template behave the same way.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/statistic{name: (/name)?}")
    PropertyMap statistic(@QueryParam("") StatisticRequest request, @PathParam("name") String name)
            throws ApiException;

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/performCheck{name: (/name)?}")
    PropertyMap performCheck(@QueryParam("") PerformCheckRequest request, @PathParam("name") String name)
            throws ApiException;

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/performAction{name: (/name)?}")
    PropertyMap performAction(@QueryParam("") PerformActionRequest request, @PathParam("name") String name)
            throws ApiException;

    /**
     * The unannotated String parameter receives the raw request body as the JAX-RS entity, since a
     * method may have only one parameter without a binding annotation.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/configButton{name: (/name)?}")
    PropertyMap configButton(@QueryParam("") ConfigButtonRequest request, @PathParam("name") String name,
            String configButtonRequest) throws ApiException;

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/toggleLogSnapshot{name: (/name)?}")
    PropertyMap toggleLogSnapshot(@QueryParam("") ToggleLogSnapshotRequest request, @PathParam("name") String name)
            throws ApiException;

    /**
     * This endpoint and the reset endpoints below use DELETE and take no body, so their only input
     * is the request bean and the optional name suffix.
     */
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/abortCheck{name: (/name)?}")
    PropertyMap abortCheck(@QueryParam("") AbortCheckRequest request, @PathParam("name") String name)
            throws ApiException;

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/resetStatistic{name: (/name)?}")
    PropertyMap resetStatistic(@QueryParam("") ResetStatisticRequest request, @PathParam("name") String name)
            throws ApiException;

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/resetErrors{name: (/name)?}")
    PropertyMap resetErrors(@QueryParam("") ResetErrorsRequest request, @PathParam("name") String name)
            throws ApiException;

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/resetChecks{name: (/name)?}")
    PropertyMap resetChecks(@QueryParam("") ResetChecksRequest request, @PathParam("name") String name)
            throws ApiException;

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/resetActions{name: (/name)?}")
    PropertyMap resetActions(@QueryParam("") ResetActionsRequest request, @PathParam("name") String name)
            throws ApiException;

    /**
     * The body arrives as an unparsed String, so turning it into properties is left to the
     * implementation.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/setConfig{name: (/name)?}")
    PropertyMap setConfig(@QueryParam("") SetConfigRequest request, @PathParam("name") String name, String propertyMap)
            throws ApiException;

    /**
     * Uses the same request bean and body form as setConfig and differs only in its path.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/setActionConfig{name: (/name)?}")
    PropertyMap setActionConfig(@QueryParam("") SetConfigRequest request, @PathParam("name") String name,
            String propertyMap) throws ApiException;

    /**
     * There is no name template here, so only the exact /treeUpdate path matches, and the body is
     * again passed through as a raw String.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/treeUpdate")
    PropertyMap treeUpdate(@QueryParam("") TreeUpdateRequest request, String propertyMap) throws ApiException;

    @GET
    @Path("/downloadZip")
    Response downloadZip(@QueryParam("") DownloadRequest request) throws ApiException;
}
