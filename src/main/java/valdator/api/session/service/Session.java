/*
 * Declares the session service contract, exposed both as a SOAP service and as JAX-RS resources
 * under /session. Several operations appear twice under different paths, for example login as POST
 * /session/login and restLogin as POST /session. Request beans are filled from form fields on POST
 * and DELETE and from query parameters on GET. Every method declares ApiException. The @ApiDoc
 * entries cover the REST forms, and their position values order them as login, logout, start
 * transaction, end transaction.
 */
package valdator.api.session.service;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.exceptions.ApiException;
import valdator.api.session.beans.request.AuditRequest;
import valdator.api.session.beans.request.CreateTokenRequest;
import valdator.api.session.beans.request.EndTransactionRequest;
import valdator.api.session.beans.request.HasModuleAccessRequest;
import valdator.api.session.beans.request.InfoRequest;
import valdator.api.session.beans.request.IsConnectedRequest;
import valdator.api.session.beans.request.LegacyRequest;
import valdator.api.session.beans.request.LoginRemoteRequest;
import valdator.api.session.beans.request.LoginRequest;
import valdator.api.session.beans.request.LogoutRequest;
import valdator.api.session.beans.request.StartTransactionRequest;
import valdator.api.session.beans.response.AuditResponse;
import valdator.api.session.beans.response.CreateTokenResponse;
import valdator.api.session.beans.response.EndTransactionResponse;
import valdator.api.session.beans.response.HasModuleAccessResponse;
import valdator.api.session.beans.response.InfoResponse;
import valdator.api.session.beans.response.IsConnectedResponse;
import valdator.api.session.beans.response.LegacyResponse;
import valdator.api.session.beans.response.LoginResponse;
import valdator.api.session.beans.response.LogoutResponse;
import valdator.api.session.beans.response.StartTransactionResponse;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.xml.ws.BindingType;

/**
 * Services to implement the authentication on valdator core and another server,
 * like a remote server. There are different ways of authentication. One of them
 * is the use of an username/password combination. A another one is to login at
 * valdator core with an administrator, generate a token, set a delegation
 * (username delegated as), and login at valdator core with this token.
 */
@WebService(serviceName = "Session", targetNamespace = "http://valdator.com/api/service/1.0")
@BindingType(value = "http://www.w3.org/2003/05/soap/bindings/HTTP/")
@Path("/session")
public interface Session {

	/**
	 * SOAP operation also mapped to POST /session/login; restLogin takes the same LoginRequest and
	 * returns the same LoginResponse on POST /session.
	 */
	@WebMethod
	@POST
	@Path("/login")
	LoginResponse login(@FormParam("") LoginRequest request) throws ApiException;

	/**
	 * POST /session/logout; restLogout is the DELETE /session form with the same request and
	 * response types.
	 */
	@WebMethod
	@POST
	@Path("/logout")
	LogoutResponse logout(@FormParam("") LogoutRequest request)
			throws ApiException;

	/**
	 * POST /session/startTransaction; restStartTransaction offers the same call as POST
	 * /session/transaction.
	 */
	@WebMethod
	@POST
	@Path("/startTransaction")
	StartTransactionResponse startTransaction(
			@FormParam("") StartTransactionRequest request)
			throws ApiException;

	/**
	 * POST /session/endTransaction, taking no path id, unlike restEndTransaction.
	 */
	@WebMethod
	@POST
	@Path("/endTransaction")
	EndTransactionResponse endTransaction(
			@FormParam("") EndTransactionRequest request) throws ApiException;

	/**
	 * GET, so the IsConnectedRequest fields come from the query string rather than a form body.
	 */
	@WebMethod
	@GET
	@Path("/isConnected")
	IsConnectedResponse isConnected(@QueryParam("") IsConnectedRequest request)
			throws ApiException;

	/**
	 * GET /session/info; restInfo serves the same InfoRequest on GET /session.
	 */
	@WebMethod
	@GET
	@Path("/info")
	InfoResponse info(@QueryParam("") InfoRequest request) throws ApiException;

	/**
	 * GET /session/generateLegacySession; legacy exposes the same request and response types on
	 * /session/legacy.
	 */
	@WebMethod
	@GET
	@Path("/generateLegacySession")
	LegacyResponse generateLegacySession(@QueryParam("") LegacyRequest request)
			throws ApiException;

	/**
	 * GET /session/hasModuleAccess; unlike the paired operations it has no second form on another
	 * path.
	 */
	@WebMethod
	@GET
	@Path("/hasModuleAccess")
	HasModuleAccessResponse hasModuleAccess(
			@QueryParam("") HasModuleAccessRequest request) throws ApiException;

	/**
	 * POST /session/token; of the documented operations it alone has no position value.
	 */
	@ApiDoc(nickname = "createToken", version = "1.0.0", summary = "create a token", notes = 
			"An administrator can generate tokens. With the value of parameter \"doAs\" the administrator defines,"
			+ " which users access permission a user gets granted when she use the token as login credential.", category = Category.CORE_SESSSION)
	@POST
	@Path("/token")
	CreateTokenResponse createToken(@FormParam("") CreateTokenRequest request)
			throws ApiException;
	
	/**
	 * POST on the /session base path itself, shared with restLogout and restInfo and told apart
	 * only by HTTP verb; the sessionId and transactionId types are excluded from its documentation
	 * entry.
	 */
	@ApiDoc(nickname = "sessionLogin", version = "1.0.0", summary = "login to valdator core", notes					= 
			"For the use of most of valdator api services, you need to be in a user context. Therefore you need to login to"
			+ " get access permission. You can login with your username and password. If your login is successful, a sessionId will"
			+ " be returned. This sessionId must be added as parameter value of the parameter \"sesionId\" of most api services for"
			+ " user context mapping of the services.<br />Instead of using a user name and password as login credentials, a token"
			+ " can be used. A token can be added manually in metadb or created with the api service /session/token (POST). <br />"
			+ "After an inactivity of ten minutes (no using of any services) the system will terminate the session. An easy way of "
			+ "revalidating a session is to execute this services after a time period < 10 minutes. So the session will be refreshed.", 
		category = Category.CORE_SESSSION, position = 1)
	@ApiDocExclude(types = {"sessionId","transactionId"})
	@POST
	@Path("")
	LoginResponse restLogin(@FormParam("") LoginRequest request)
			throws ApiException;
	
	/**
	 * POST /session/remote takes a LoginRemoteRequest but answers with the same LoginResponse type
	 * as a local login.
	 */
	@POST
	@Path("/remote")
	LoginResponse remoteLogin(@FormParam("") LoginRemoteRequest request)
			throws ApiException;
	
	/**
	 * DELETE on the base path, distinguished from restLogin and restInfo by verb alone.
	 */
	@ApiDoc(nickname = "sessionLogout", version = "1.0.0", summary = "logout from valdator core", notes					= 
		"Terminate the session.", category = Category.CORE_SESSSION, position = 2)
	@ApiDocExclude(types = "transactionId")
	@DELETE
	@Path("")
	LogoutResponse restLogout(@FormParam("") LogoutRequest request) throws ApiException;

	/**
	 * POST /session/transaction; position 3 places it between logout and endTransaction in the
	 * documentation.
	 */
	@ApiDoc(nickname = "startTransaction", version = "1.0.0", summary = "start a transaction", notes					= 
		"Start a transaction. Returns a transactionId, that can be set as value of the \"transactionId\" parameter of api services."
		+ " All api services with the same transactionId will be executed in calling order, when the transaction is commited through"
		+ " the api service /session/transaction/{id} (Delete). All api service calls, where the transactionId is set as parameter "
		+ "value, will be rolled back, when a transaction timed out.", category = Category.CORE_SESSSION, position = 3)
	@ApiDocExclude(types = "transactionId")
	@POST
	@Path("/transaction")
	StartTransactionResponse restStartTransaction(
			@FormParam("") StartTransactionRequest request)
			throws ApiException;
	
	/**
	 * Deprecated POST /session/audit, kept without documentation metadata.
	 */
	@POST
	@Path("/audit")
	@Deprecated
	AuditResponse setAuditFlag(@FormParam("") AuditRequest request) throws ApiException;
	
	/**
	 * DELETE on /session/transaction; the id arrives as a path parameter next to the form-bound
	 * EndTransactionRequest, and position 4 makes it the last documented session entry.
	 */
	@ApiDoc(nickname = "endTransaction", version = "1.0.0", summary = "end a transaction", notes					= 
		"Commit or rollback all api service calls, where this transaction id was set as value of the \"transactionId\" parameter."
		+ " Api service calls will be rollbacked, when parameter \"rollback\" is set to true or the transaction is timed out.", 
		category = Category.CORE_SESSSION, position = 4)
	@ApiDocParams(values = {
            @ApiDocParam(name = "id", desc = "id of the to be closed transaction")})
	@ApiDocExclude(types = "transactionId")
	@DELETE
	@Path("/transaction{id: (/id)?}")
	EndTransactionResponse restEndTransaction(
			@FormParam("") EndTransactionRequest request, @PathParam("id") String id) throws ApiException;
	
	/**
	 * GET on the base path, the REST form of info.
	 */
	@GET
	@Path("")
	InfoResponse restInfo(@QueryParam("") InfoRequest request) throws ApiException;
	
	@WebMethod
	@GET
	@Path("/legacy")
	LegacyResponse legacy(@QueryParam("") LegacyRequest request) throws ApiException;
	
}
