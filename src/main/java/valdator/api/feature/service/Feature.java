/*
 * Declares the REST contract for reading and changing feature state under /feature, which the
 * JAX-RS runtime maps onto whatever class implements this interface. The paths share templates and
 * are told apart by HTTP method. POST and DELETE on /{feature} enable and disable a feature, and
 * on /{feature}/{directoryobject} they add or remove a user or group. GET methods take their
 * request bean from the query string, while POST and DELETE take theirs from form parameters. Each
 * method's ApiDoc annotations feed the generated API documentation under the core feature
 * category, and all failures surface as ApiException.
 */
package valdator.api.feature.service;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.exceptions.ApiException;
import valdator.api.feature.beans.request.AddDirectoryObjectRequest;
import valdator.api.feature.beans.request.DisableFeatureRequest;
import valdator.api.feature.beans.request.EnableFeatureRequest;
import valdator.api.feature.beans.request.GetRequest;
import valdator.api.feature.beans.request.ReadRequest;
import valdator.api.feature.beans.request.RemoveDirectoryObjectRequest;
import valdator.api.feature.beans.response.AddDirectoryObjectResponse;
import valdator.api.feature.beans.response.DisableFeatureResponse;
import valdator.api.feature.beans.response.EnableFeatureResponse;
import valdator.api.feature.beans.response.GetFeatureResponse;
import valdator.api.feature.beans.response.ReadResponse;
import valdator.api.feature.beans.response.RemoveDirectoryObjectResponse;

import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

/**
 * Every method path below is relative to this root, so for example getFeature answers GET
 * /feature/{feature}.
 */
@Path("/feature")
public interface Feature {

	/**
	 * GET /feature/list/x also fits the template /{feature}/{directoryobject}, but that template
	 * has no GET method here, and JAX-RS prefers the template with more literal characters, so the
	 * request reaches this method.
	 */
	@ApiDoc(nickname = "moduleFeatures", version = "1.0.0", summary = "list features of a module", notes = "Returns all features of a module and wheather a feature is available or is disabled for a user."
			+ " The metadb property bundle name of the module is the module name. Modules can be found in metadb under /Main_Module_Management/features.", category = Category.CORE_FEATURE)
	@ApiDocParams(values = { @ApiDocParam(name = "module", desc = "name of the module", required = false) })
	@GET
	@Path("/list/{module}")
	public ReadResponse getModuleFeatures(@QueryParam("") ReadRequest request,
			@PathParam("module") String moduleName) throws ApiException;

	/**
	 * Shares its path with removeDirectoryObject, and only POST versus DELETE decides which of the
	 * two runs; the second path segment may be a user or group name or an id.
	 */
	@ApiDoc(nickname = "addDirectoryObject", version = "1.0.0", summary = "add user/group to a feature", notes = "Add a user or a group to a feature."
			+ " After the execution of this service, the user/group can use the feature.", category = Category.CORE_FEATURE)
	@ApiDocParams(values = { @ApiDocParam(name = "feature", desc = "name of the feature"),
			@ApiDocParam(name = "directoryobject", desc = "user/group name or id") })
	@POST
	@Path("/{feature}/{directoryobject}")
	public AddDirectoryObjectResponse addDirectoryObject(@FormParam("") AddDirectoryObjectRequest request,
			@PathParam("feature") String name, @PathParam("directoryobject") String id) throws ApiException;

	/**
	 * The request bean is bound from form parameters even though the method is DELETE, so clients
	 * must send form-encoded fields with the delete.
	 */
	@ApiDoc(nickname = "removeDirectoryObject", version = "1.0.0", summary = "remove a user/group from a feature", notes = "Remove a user/group from a feature."
			+ " After the execution of this service, the user/group can not us the feature.", category = Category.CORE_FEATURE)
	@ApiDocParams(values = { @ApiDocParam(name = "feature", desc = "name of the feature"),
			@ApiDocParam(name = "directoryobject", desc = "user/group name or id") })
	@DELETE
	@Path("/{feature}/{directoryobject}")
	public RemoveDirectoryObjectResponse removeDirectoryObject(@FormParam("") RemoveDirectoryObjectRequest request,
			@PathParam("feature") String name, @PathParam("directoryobject") String id) throws ApiException;

	/**
	 * A single path segment with GET lands here; the same segment with POST or DELETE goes to
	 * enableFeature or disableFeature instead.
	 */
	@ApiDoc(nickname = "feature", version = "1.0.0", summary = "list state of a feature for a user", notes = "Returns whether a feature is available or is disabled for a user.", category = Category.CORE_FEATURE)
	@ApiDocParams(values = { @ApiDocParam(name = "feature", desc = "name of the feature pai") })
	@GET
	@Path("/{feature}")
	public GetFeatureResponse getFeature(@QueryParam("") GetRequest request, @PathParam("feature") String name)
			throws ApiException;

	/**
	 * POST on the bare feature path; unlike addDirectoryObject it takes no user or group segment,
	 * so it acts on the feature itself.
	 */
	@ApiDoc(nickname = "enableFeature", version = "1.0.0", summary = "enable a feature", notes = "Enable an existing feature.", category = Category.CORE_FEATURE)
	@ApiDocParams(values = { @ApiDocParam(name = "feature", desc = "name of the feature") })
	@POST
	@Path("/{feature}")
	public EnableFeatureResponse enableFeature(@FormParam("") EnableFeatureRequest request,
			@PathParam("feature") String name) throws ApiException;

	/**
	 * Counterpart of enableFeature on the same path, chosen only by the DELETE method, with its
	 * request bean read from the form body.
	 */
	@ApiDoc(nickname = "disableFeature", version = "1.0.0", summary = "disable a feature", notes = "Disable an existing feature.", category = Category.CORE_FEATURE)
	@ApiDocParams(values = { @ApiDocParam(name = "feature", desc = "name of the feature") })
	@DELETE
	@Path("/{feature}")
	public DisableFeatureResponse disableFeature(@FormParam("") DisableFeatureRequest request,
			@PathParam("feature") String name) throws ApiException;
}
