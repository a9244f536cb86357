/*
 * Default ObjectHandler in which every operation throws ApiNotImplementedException, so a subclass
 * overrides only the operations it supports and any other call reaches the client as a
 * not-implemented error. Besides the defaults it holds the provider context that handlers carry,
 * with a getter and setter. Subclasses in this package, such as AppUserProfileHandler through
 * GlobalObjectHandler, replace getHandler, create, get and the direct property access.
 */
package valdator.api.object.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.object.impl.RelationInformation;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;
import java.util.List;

public abstract class BaseObjectHandler implements ObjectHandler {
	/**
	 * Null until setProviderContext assigns it; the getter returns it as stored.
	 */
	protected ProviderContext providerContext;


	@Override
	public String getId() throws ApiException {
		// Handlers whose objects have no id keep this default.
		throw new ApiNotImplementedException("This handler does not support IDs");
	}

	@Override
	public Object getObject() throws ApiException {
		// A handler that holds an underlying object must override this for callers that need it.
		throw new ApiNotImplementedException("This handler does not support extracting the handled object");
	}

	public void setProviderContext(ProviderContext providerContext) {
		this.providerContext = providerContext;
	}

	public ProviderContext getProviderContext() {
		return this.providerContext;
	}

	@Override
	public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
		// Default lookup that fails; AppUserProfileHandler overrides it to parse
		// application.keyword ids.
		throw new ApiNotImplementedException();
	}

	@Override
	public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException {
		// Each of the following defaults throws immediately and changes no state, so a failed call
		// leaves the handler as it was.
		throw new ApiNotImplementedException();
	}

	@Override
	public PropertyMap get(Collection<String> properties) throws ApiException {
		throw new ApiNotImplementedException();
	}

	@Override
	public PropertyMap update(PropertyMap data, Collection<String> properties) throws ApiException {
		throw new ApiNotImplementedException();
	}

	@Override
	public void delete(PropertyMap parameters) throws ApiException {
		throw new ApiNotImplementedException();
	}

	@Override
	public RelationInformation relate(PropertyMap data, Collection<String> targets) throws ApiException {
		throw new ApiNotImplementedException();
	}

	@Override
	public void unrelate(PropertyMap data, Collection<String> targets) throws ApiException {
		throw new ApiNotImplementedException();
	}

	@Override
    public void copy(List<String> targets, PropertyMap parameters) throws ApiException {
        // copy, move, link, restore, restore2 and attach share this behaviour and are not
        // overridden in the shown handlers.
        throw new ApiNotImplementedException();
    }

    @Override
    public void move(List<String> targets, PropertyMap parameters) throws ApiException {
        throw new ApiNotImplementedException();
    }

    @Override
    public void link(List<String> targets, PropertyMap parameters) throws ApiException {
        throw new ApiNotImplementedException();
    }

	@Override
	public void restore(String target, PropertyMap parameters) throws ApiException {
		throw new ApiNotImplementedException();
	}

	@Override
	public void restore2(String target, PropertyMap parameters) throws ApiException {
		throw new ApiNotImplementedException();
	}

	@Override
    public void attach(List<String> targets, PropertyMap parameters) throws ApiException {
        throw new ApiNotImplementedException();
    }

}
