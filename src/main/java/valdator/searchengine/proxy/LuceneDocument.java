/*
 * Engine-neutral document: an ordered list of fields that writers turn into engine documents.
 */
package valdator.searchengine.proxy;

import java.util.ArrayList;
import java.util.List;

public class LuceneDocument {
	public List<LuceneField> fields = new ArrayList<LuceneField>();
	
	public void add(LuceneField field) {
		fields.add(field);
	}
}
