/*
 * A minimal key-value store for state shared during provider work.
 */
package valdator.api.object.providers;

public interface ProviderContext {
    public void put(String key, Object value);

    public Object get(String key);
}
