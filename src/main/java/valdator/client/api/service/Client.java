package valdator.client.api.service;

import valdator.api.common.exceptions.ApiException;
import valdator.client.api.beans.request.ConfigRequest;
import valdator.client.api.beans.response.ConfigResponse;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

/**
 * Any useful method for client
 */
@Path("/client")
public interface Client {

    /**
     * Gets the application's addons
     *
     * @param request {@link ConfigRequest}
     * @return {@link ConfigResponse}
     * @throws ApiException
     */
    @GET
    @Path("/config")
    ConfigResponse config(@QueryParam("") ConfigRequest request) throws ApiException;

}
