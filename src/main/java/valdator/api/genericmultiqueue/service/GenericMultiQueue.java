/*
 * Declares the REST contract for the generic multi queue under /genericMultiQueue, with one method
 * to add an entry and one to remove entries for an object. Both read their request bean from form
 * parameters and take the object reference from the last path segment. GenericMultiQueueImpl
 * resolves that reference to a stored object before calling the queue helper. The ApiDoc
 * annotations feed the API documentation under the generic multi queue category and list the
 * accepted id forms.
 */
package valdator.api.genericmultiqueue.service;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.exceptions.ApiException;
import valdator.api.genericmultiqueue.beans.request.AddRequest;
import valdator.api.genericmultiqueue.beans.request.RemoveRequest;
import valdator.api.genericmultiqueue.beans.response.AddResponse;
import valdator.api.genericmultiqueue.beans.response.RemoveResponse;

import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

/**
 * Both method paths hang below this root, giving /genericMultiQueue/add/{id} and
 * /genericMultiQueue/remove/{id}.
 */
@Path("/genericMultiQueue")
public interface GenericMultiQueue {

    /**
     * For example, POST /genericMultiQueue/add/123456 with an ident form field creates a queue
     * entry for object 123456 under that ident, together with the request's data.
     */
    @ApiDoc(version = "1.0.0", category = Category.CORE_GENERIC_MULTIQUEUE, summary = "add an object to the generic multi queue", notes = "Add an object to the generic multi queue.", nickname = "add")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object that should be added to the queue<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = true) })
    @POST
    @Path("/add/{id}")
    public AddResponse add(@FormParam("") AddRequest request, @PathParam("id") String id) throws ApiException;

    /**
     * The paths use separate add and remove segments, so the HTTP method is not the only thing
     * that tells these two apart, and the remove request bean is still read from form parameters
     * under DELETE.
     */
    @ApiDoc(version = "1.0.0", category = Category.CORE_GENERIC_MULTIQUEUE, summary = "remove an object to the generic multi queue", notes = "Remove an object to the generic multi queue.", nickname = "remove")
    @ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the object that should be added to the queue<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = true) })
    @DELETE
    @Path("/remove/{id}")
    public RemoveResponse remove(@FormParam("") RemoveRequest request, @PathParam("id") String id) throws ApiException;
}
