/*
 * Declares the parse service both as a SOAP 1.2 over HTTP web service and as REST resources under
 * /parse. XML and script input each have a plain POST path and a /{target} variant whose path
 * segment names the target folder.
 */
package valdator.api.parse.service;

import valdator.api.common.exceptions.ApiException;
import valdator.api.parse.beans.request.JsRequest;
import valdator.api.parse.beans.request.XmlRequest;
import valdator.api.parse.beans.response.JsResponse;
import valdator.api.parse.beans.response.XmlResponse;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.xml.ws.BindingType;

@WebService(serviceName = "Parse", targetNamespace = "http://valdator.com/api/service/1.0")
@BindingType(value = "http://www.w3.org/2003/05/soap/bindings/HTTP/")
@Path("/parse")
public interface Parse {

	@WebMethod
	@POST
	@Path("/xml")
	XmlResponse xml(@FormParam("") XmlRequest request) throws ApiException;

	/**
	 * The target comes from the URL segment, for example /parse/xml/{target}.
	 */
	@POST
	@Path("/xml/{target}")
	XmlResponse restXml(@FormParam("") XmlRequest request, @PathParam("target") String target) throws ApiException;

	@WebMethod
	@POST
	@Path("/js")
	JsResponse js(@FormParam("") JsRequest request) throws ApiException;

	@WebMethod
	@POST
	@Path("/js/{target}")
	JsResponse restJs(@FormParam("") JsRequest request, @PathParam("target") String target) throws ApiException;

}
