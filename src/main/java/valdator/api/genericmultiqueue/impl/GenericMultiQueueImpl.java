/*
 * Implements the generic multi queue service by turning an object reference string into a stored
 * object and then creating or deleting queue entries for it. Each call first checks that ident is
 * set, then resolves the id through Objects.find with the request's session controller. It then
 * hands the object's id to a new GenericMultiQueueHelper. Any exception from the helper is
 * rethrown as an ApiException, and the responses carry no data of their own.
 */
package valdator.api.genericmultiqueue.impl;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.utils.Objects;
import valdator.api.genericmultiqueue.beans.request.AddRequest;
import valdator.api.genericmultiqueue.beans.request.RemoveRequest;
import valdator.api.genericmultiqueue.beans.response.AddResponse;
import valdator.api.genericmultiqueue.beans.response.RemoveResponse;
import valdator.api.genericmultiqueue.service.GenericMultiQueue;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.SessionController;

public class GenericMultiQueueImpl extends BaseService implements GenericMultiQueue {

    /**
     * The body is empty, so no state is set up here, and each call builds its own
     * GenericMultiQueueHelper.
     */
    @Override
    public void init(SessionController sessionController, String metaDbPath) throws Exception {
    }

    @Override
    public AddResponse add(AddRequest request, String id) throws ApiException {
        AddResponse response = new AddResponse();

        // The ident check runs before the lookup, so a request without ident fails with a
        // missing-parameter error without resolving the object.
        if (request.getIdent() == null) {
            throw new ApiMissingParameterException("parameter ident is missing");
        }

        // look up the object for the given id
        GlobalObjectClientBean obj = (GlobalObjectClientBean) Objects.find(request.getSessionController(), id);
        try {
            GenericMultiQueueHelper qHelper = new GenericMultiQueueHelper();
            qHelper.createQueueEntry(obj.getId(), request.getIdent(), request.getData());
        } catch (Exception e) {
            // Wrapping keeps the interface's throws clause, so helper failures reach callers as
            // ApiException.
            throw ApiException.get(e);
        }
        return response;
    }

    @Override
    public RemoveResponse remove(RemoveRequest request, String id) throws ApiException {
        RemoveResponse response = new RemoveResponse();
        if (request.getIdent() == null) {
            throw new ApiMissingParameterException("parameter ident is missing");
        }

        // look up the object for the given id
        GlobalObjectClientBean obj = (GlobalObjectClientBean) Objects.find(request.getSessionController(), id);

        try {
            GenericMultiQueueHelper qHelper = new GenericMultiQueueHelper();
            // The argument order here is object id, sort id, ident, which differs from
            // createQueueEntry's order of object id, ident, data.
            qHelper.deleteQueueEntry(obj.getId(), request.getSortId(), request.getIdent());
        } catch (Exception e) {
            throw ApiException.get(e);
        }

        return response;
    }

}
