package valdator.api.translate.service;

import valdator.api.common.exceptions.ApiException;
import valdator.api.translate.beans.request.TranslateRequest;
import valdator.api.translate.beans.response.TranslateResponse;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

/**
 * Declares a single endpoint, GET /translate/{namespace}, where the namespace is the path segment
 * after /translate and the other request details arrive as query parameters.
 */
@Path( "/translate" )
public interface Translate
{
    /**
     * Liest Übersetzungen zu den spezifischen Übersetzungsnamensräumen.
     *
     * @param request Die Übersetzungsserviceinformationen.
     * @param namespace Der abzufragende Namespace.
     * @return Eine Instanz der Beantwortung des Übersetzungsservice.
     * @throws ApiException Wird geworfen, wenn ein unerwarteter Fehler auftritt.
     */
    @GET
    @Path( "/{namespace}" )
    public TranslateResponse get( @QueryParam( "" ) TranslateRequest request, @PathParam( "namespace" ) String namespace ) throws ApiException;
}
