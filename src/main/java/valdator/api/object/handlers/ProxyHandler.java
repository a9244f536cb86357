/*
 * Combines several SortableHandlers so that they answer as one, asking each in the order it was
 * added. For any property, the first handler that returns a non-null value provides it. The chain
 * is filled through the two-handler constructor or addHandler.
 */
package valdator.api.object.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.object.providers.ProviderContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ProxyHandler extends SortableHandler {
	private final List<SortableHandler> chainedHandlers = new ArrayList<>();

	public ProxyHandler() {
	}

	public ProxyHandler(ProviderContext providerContext) {
		setProviderContext(providerContext);
	}

	public ProxyHandler(SortableHandler firstHandler, SortableHandler secondHandler, ProviderContext providerContext) {
		setProviderContext(providerContext);
		this.chainedHandlers.add(firstHandler);
		this.chainedHandlers.add(secondHandler);
	}

	public void addHandler(SortableHandler chainedHandler) {
		this.chainedHandlers.add(chainedHandler);
	}

	@Override
	public PropertyMap get(Collection<String> properties) throws ApiException {
		// The copy keeps the caller's collection untouched. Keys that are answered with a non-null
		// value are removed from it, so later handlers are asked only for what is still missing.
		// For example, with {a,b} where the first handler returns a, the second is asked only for
		// {b}.
		Collection<String> requestProperties = new HashSet<>(properties);
		PropertyMap result = new PropertyMap();
		for (SortableHandler chainedHandler : this.chainedHandlers) {
			PropertyMap requestValues = chainedHandler.get(requestProperties);
			for (Map.Entry<String, Property> entry : requestValues.getProperties().entrySet()) {
				Property value = entry.getValue();
				if (value != null) {
					String key = entry.getKey();
					result.put(key, value);
					requestProperties.remove(key);
				}
			}
		}
		return result;
	}

	@Override
	public Object get(String property) throws ApiException {
		// This applies the same first-non-null rule for a single property, and returns null when
		// no chained handler has a value.
		for (SortableHandler chainedHandler : this.chainedHandlers) {
			Object value = chainedHandler.get(property);
			if (value != null)
				return value;
		}
		return null;
	}
}
