/*
 * Declares the two ways a provider answers a request for objects from a source. One returns a flat
 * page chosen by start and limit; the other returns a tree cut off at depth.
 */
package valdator.api.object.providers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;

public interface ObjectProvider {
	public ProviderResult getObjects(SessionController sessionController, String source, String query, Collection<String> selectProperties, PropertyMap parameters, PropertyArray sort, PropertyArray filter, int start, int limit) throws ApiException;
	/**
	 * Takes the same inputs as the paged form, but depth replaces start and limit.
	 */
	public ProviderTreeResult getObjects(SessionController sessionController, String source, String query, Collection<String> selectProperties, PropertyMap parameters, PropertyArray sort, PropertyArray filter, int depth) throws ApiException;
}
