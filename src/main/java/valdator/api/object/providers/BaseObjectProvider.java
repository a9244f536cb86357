/*
 * Default ObjectProvider whose list and tree methods fail with a not-implemented error unless a
 * subclass overrides them. Each of the two interface methods forwards to a deprecated overload
 * that takes no properties and a null group. Subclasses can supply behaviour either by overriding
 * those overloads or by overriding the interface methods directly.
 */
package valdator.api.object.providers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;

public class BaseObjectProvider implements ObjectProvider {

	/**
	 * Drops the properties collection and passes null as group, so the call resolves to the
	 * overload at 366 rather than the one at 356.
	 */
	@Override
	public ProviderResult getObjects(SessionController sessionController, String source, String query, Collection<String> properties, PropertyMap parameters, PropertyArray sort, PropertyArray filter, int start, int limit) throws ApiException {
		return getObjects(sessionController, source, query, parameters, sort, null, filter, start, limit);
	}

	/**
	 * Forwards in the same way to the tree overload at 371, dropping properties and passing a null
	 * group.
	 */
	@Override
	public ProviderTreeResult getObjects(SessionController sessionController, String source, String query, Collection<String> properties, PropertyMap parameters, PropertyArray sort, PropertyArray filter, int depth) throws ApiException {
		return getObjects(sessionController, source, query, parameters, sort, null, filter, depth);
	}

	/**
	 * Not reached from the two interface methods here; it is called only if a subclass or other
	 * caller invokes it directly.
	 */
	@Deprecated
	public ProviderResult getObjects(SessionController sessionController, String source, String query, Collection<String> properties, PropertyMap parameters, PropertyArray sort, PropertyArray group, PropertyArray filter, int start, int limit) throws ApiException {
		throw new ApiNotImplementedException("This provider does not support object lists");
	}

	@Deprecated
	public ProviderTreeResult getObjects(SessionController sessionController, String source, String query, Collection<String> properties, PropertyMap parameters, PropertyArray sort, PropertyArray group, PropertyArray filter, int depth) throws ApiException {
		throw new ApiNotImplementedException("This provider does not support object trees");
	}

	@Deprecated
	public ProviderResult getObjects(SessionController sessionController, String source, String query, PropertyMap parameters, PropertyArray sort, PropertyArray group, PropertyArray filter, int start, int limit) throws ApiException {
		throw new ApiNotImplementedException("This provider does not support object lists");
	}

	@Deprecated
	public ProviderTreeResult getObjects(SessionController sessionController, String source, String query, PropertyMap parameters, PropertyArray sort, PropertyArray group, PropertyArray filter, int depth) throws ApiException {
		throw new ApiNotImplementedException("This provider does not support object trees");
	}

}
