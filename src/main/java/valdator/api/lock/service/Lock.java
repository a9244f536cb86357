/*
 * Declares the JAX-RS endpoints of the lock service under /lock. POST /lock/{resource} takes a
 * lock and returns its token, PUT /lock/{token} renews it, and DELETE /lock/{token} releases it.
 * PUT and DELETE share the same path and are told apart only by HTTP method. Callers must keep the
 * token from the POST response, because later calls address the lock by its token, not by the
 * resource name.
 */
package valdator.api.lock.service;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.exceptions.ApiException;
import valdator.api.lock.beans.request.LockRequest;
import valdator.api.lock.beans.request.RefreshRequest;
import valdator.api.lock.beans.request.UnlockRequest;
import valdator.api.lock.beans.response.LockResponse;
import valdator.api.lock.beans.response.RefreshResponse;
import valdator.api.lock.beans.response.UnlockResponse;

import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

@Path("/lock")
public interface Lock {

    /**
     * LockImpl takes the lock's timeout from this request bean, where 0 makes the lock permanent;
     * a resource that is held and not yet expired yields ApiConflictException.
     */
    @ApiDoc(
            nickname = "data",
            summary = "lock a resource",
            notes = "Lock a resource.",
            category = Category.CORE_LOCK,
            version = "1.0.0")
    @ApiDocParams(values=
    @ApiDocParam(name="resource", desc="the to be locked resource")
    )
    @POST
    @Path("/{resource}")
    LockResponse lock(
            @FormParam("") LockRequest request,
            @PathParam("resource") String resource) throws ApiException;

    /**
     * A token that LockImpl does not know yields ApiNotFoundException; the renewal reuses the
     * timeout given when the lock was taken.
     */
    @ApiDoc(
            nickname = "refreshLock",
            summary = "renew a locking",
            notes = "Renew locking of a resource."
                    + "The associated token of a resource must be set (\"token\")"
                    + " to refresh the timeout of an locked resource. "
                    + "Timeout = actual time + set timeout at api post service"
                    + "  /lock/{resource}",
            category = Category.CORE_LOCK,
            version = "1.0.0")
    @ApiDocParams(values=
    @ApiDocParam(name="token", desc="token of the locked resource")
    )
    @PUT
    @Path("/{token}")
    RefreshResponse refresh(
            @QueryParam("") RefreshRequest request,
            @PathParam("token") String token) throws ApiException;

    /**
     * After this call the token is forgotten, so a repeated DELETE with the same token also yields
     * ApiNotFoundException.
     */
    @ApiDoc(
            nickname = "unlock",
            summary = "unlock a resource",
            notes = "Set the assigned token of a resource for unlocking the resource.",
            category = Category.CORE_LOCK,
            version = "1.0.0")
    @ApiDocParams(values=
    @ApiDocParam(name="token", desc="assigned token of the resource", required = true)
    )
    @DELETE
    @Path("/{token}")
    UnlockResponse unlock(
            @QueryParam("") UnlockRequest request,
            @PathParam("token") String token) throws ApiException;

}
