/*
 * Abstract read access to one field value of a search-engine document.
 */
package valdator.searchengine.proxy;

public abstract class DocumentProxy {
	public abstract String get(String name) throws Exception;
}
