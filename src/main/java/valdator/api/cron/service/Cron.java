/*
 * Declares the cron endpoints as one contract, published both as a SOAP 1.2 over HTTP web service
 * and as JAX-RS resources under /cron, with start and status each receiving a request bean plus a
 * cron configuration name.
 */
package valdator.api.cron.service;

import valdator.api.common.exceptions.ApiException;
import valdator.api.cron.beans.request.CronStartRequest;
import valdator.api.cron.beans.request.CronStatusRequest;
import valdator.api.cron.beans.response.CronStartResponse;
import valdator.api.cron.beans.response.CronStatusResponse;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.xml.ws.BindingType;

@WebService(
  serviceName = "Cron",
  targetNamespace = "http://valdator.com/api/service/1.0"
)
@BindingType("http://www.w3.org/2003/05/soap/bindings/HTTP/")
@Path("/cron")
public interface Cron {

  /**
   * POST /cron/start/{name}: the request bean is bound from form parameters and the configuration
   * name from the last path segment.
   */
  @WebMethod
  @POST
  @Path("/start/{cronConfigName}")
  public CronStartResponse start(
    @FormParam("") CronStartRequest request
    , @PathParam("cronConfigName") String cronConfigName
  ) throws ApiException; 

  /**
   * GET status: the path pattern accepts either nothing or the literal segment /cronConfigName
   * after /status, and the request bean is bound from query parameters.
   */
  @WebMethod
  @GET
  @Path("/status{cronConfigName: (/cronConfigName)?}")
  public CronStatusResponse status(
    @QueryParam("") CronStatusRequest request
    , @PathParam("cronConfigName") String cronConfigName
  ) throws ApiException; 

}
