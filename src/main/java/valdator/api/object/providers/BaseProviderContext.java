package valdator.api.object.providers;

import valdator.api.common.beans.common.PropertyMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Context a provider hands to its handlers: a keyed store, and the meta data of the provider's
 * result, which putMeta writes into.
 */
public class BaseProviderContext implements ProviderContext {
    private final Map<String, Object> values = new HashMap<String, Object>();

    private final PropertyMap meta;

    public BaseProviderContext(final PropertyMap meta) {
        this.meta = meta;
    }

    @Override
    public void put(final String key, final Object value) {
        this.values.put(key, value);
    }

    @Override
    public Object get(final String key) {
        return this.values.get(key);
    }

    /**
     * Writes a value into the meta data of the result.
     */
    public void putMeta(final String key, final Object value) {
        this.meta.put(key, value);
    }
}
