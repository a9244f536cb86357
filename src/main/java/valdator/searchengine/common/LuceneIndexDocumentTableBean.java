/*
 * Public-field holder for one indexed document's id, name, length and modification time.
 */
package valdator.searchengine.common;

public class LuceneIndexDocumentTableBean
{
	public long id;
	public String name;
	public long length;
	public long lastmodified;
}
