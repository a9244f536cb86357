/*
 * Adds a fixed map of values, given at construction, to every result that GlobalObjectHandler's
 * get produces for the area object.
 */
package valdator.api.object.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;
import java.util.Map;

public class AreaHandler extends GlobalObjectHandler {
    /**
     * Entries added to every get result; must be non-null, since get iterates it without a check.
     */
    private Map<String, Object> staticData;

    public AreaHandler(SessionController sessionController, Object object, ProviderContext providerContext, Map<String, Object> staticData) {
        super(sessionController, object, providerContext);
        this.staticData = staticData;
    }

    @Override
    public PropertyMap get(Collection<String> properties) throws ApiException {
        PropertyMap result = super.get(properties);

        // The fixed entries are added after the base properties and regardless of which properties
        // were requested.
        for (Map.Entry<String, ? extends Object> property : staticData.entrySet()) {
            result.putObject(property.getKey(), property.getValue());
        }

        return result;
    }
}
