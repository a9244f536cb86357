/*
 * Builds a Solr atomic-update document: add records, per field, a map of operation to value, and
 * build adds the allfields and allmetadatafields bookkeeping and emits everything under the given
 * uuid. AttributeValue arguments are expanded into typed field names, plus a date range field for
 * dates.
 */
package valdator.searchengine.solr;

import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.SolrInputDocument;

public class SolrAtomicUpdate {

    private final Map<String, Map<String, Object>> updates = new HashMap<>();

    private final List<String> allFieldsAdd = new ArrayList<>();

    private final List<String> allMetadataFieldsAdd = new ArrayList<>();

    private final List<String> allFieldsRemove = new ArrayList<>();

    private final List<String> allMetadataFieldsRemove = new ArrayList<>();

    public void add(String key, String op, Object value) throws Exception {
        add(key, op, value, key, false);
    }

    /**
     * virtual marks generated companion fields; baseKey keeps the caller's original name for the
     * bookkeeping lists.
     */
    private void add(String key, String op, Object value, String baseKey, boolean virtual) throws Exception  {
        if (value instanceof AttributeValue) {
            AttributeValue av = (AttributeValue)value;
            AttributeInfo ai = AttributeInfo.getFromObject((av instanceof AttributeValueArray) ? av.getObjectArrayObject(null) : av.getObject(), av);
            // Without type info the value is sent as null, which with set clears the field and its
            // date range companion.
            if (ai == null) {
                if (!virtual) {
                    add(key + "_date_range", op, null, baseKey, true);
                }
                add(key, op, null, baseKey, virtual);
            } else {
                if (!virtual && ai.dataType == AttributeInfo.DataType.DATE) {
                    // The brace prefix carries the field type and the indexed, stored and
                    // multiValued settings ahead of the name.
                    add("{type=valdator_date_range,indexed=true,stored=true,multiValued=" + ai.array + "}" + key  + "_date_range", op, ai.value, baseKey, true);
                }
                add("{type=" + SolrIndexer.getSolrType(ai) + ",indexed=true,stored=true,multiValued=" + ai.array + "}" + key, op, ai.value, baseKey, virtual);
            }
            return;
        }
        if ("set".equals(op)) {
            // Example: "title" has no underscore (i = -1) and goes only to allfields; "doc_date"
            // (i = 3) also goes to allmetadatafields unless virtual; "_x" (i = 0) is skipped. Null
            // values go to the remove lists.
            int i = baseKey.indexOf("_");
            if (i != 0) {
                if (value == null) {
                    allFieldsRemove.add(baseKey);
                    if (!virtual && i > 0) {
                        allMetadataFieldsRemove.add(baseKey);
                    }
                } else {
                    allFieldsAdd.add(baseKey);
                    if (!virtual && i > 0) {
                        allMetadataFieldsAdd.add(baseKey);
                    }
                }
            }
        }
        Map<String, Object> keyUpdates = updates.get(key);
        if (keyUpdates == null) {
            // A second value for the same key and operation replaces the first.
            updates.put(key, keyUpdates = new HashMap<String, Object>());
        }
        keyUpdates.put(op, value);
    }

    public SolrInputDocument build(String uuid, Map<String, Object> raw) throws Exception {
        // These list values are not AttributeValue and use add or remove, so they skip both the
        // expansion and the set bookkeeping.
        add("allfields", "add", allFieldsAdd);
        add("allmetadatafields", "add", allMetadataFieldsAdd);
        add("allfields", "remove", allFieldsRemove);
        add("allmetadatafields", "remove", allMetadataFieldsRemove);
        SolrInputDocument doc = new SolrInputDocument();
        doc.setField("uuid", uuid);
        if (raw != null) {
            for (Map.Entry<String, Object> entry: raw.entrySet()) {
                doc.setField(entry.getKey(), entry.getValue());
            }
        }
        // Updates are set after raw fields, so they win when names collide.
        for (Map.Entry<String, Map<String, Object>> entry: updates.entrySet()) {
            doc.setField(entry.getKey(), entry.getValue());
        }
        return doc;
    }

}
