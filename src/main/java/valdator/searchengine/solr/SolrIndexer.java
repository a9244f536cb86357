/*
 * Turns a repository object into a Solr input document for indexing, and builds atomic-update
 * documents for objects already in the index. indexNewDocument loads the object's index attributes
 * and writes several fields for each attribute: a base field, case-insensitive and docValues
 * variants for strings, a date-range field for dates and a first-element field for arrays. A
 * "content" attribute is replaced by extracted document text through getContent, which may also
 * queue a text-extraction job. String values are NFC-normalized and capped at a fixed UTF-8 byte
 * size by checkIndexable. getSolrType maps attribute data types to the schema type names used in
 * the field prefixes.
 */
package valdator.searchengine.solr;

import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineContentIndexSystemStatistic;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.searchengine.common.IndexEngineException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.SolrInputDocument;

@SuppressWarnings("boxing")
public class SolrIndexer {

  /**
   * Metadata property path whose value is written into both the contentcores and datacores fields.
   */
  private static final String METADB_CORE_UUID = "MAIN_MODULE_MANAGEMENT/roi/control/CoreUUID";

  /**
   * Upper limit, in UTF-8 bytes rather than characters, for a single string value.
   */
  private static final int MAX_STRING_LENGTH = 32765;

  XMLUtils xmlUtils = new XMLUtils();

  /**
   * Returns null when the object has no index attributes. Each field name carries a brace prefix
   * with the schema type and flags, followed by the plain name. The pass value selects the
   * text-extraction queue in getContent.
   */
  public SolrInputDocument indexNewDocument(SessionController sessionController, GlobalObjectClientBean clientBean, int pass) throws Exception {

    if (!clientBean.fillIndexAttributes()) {
      return null;
    }

    SolrInputDocument doc = new SolrInputDocument();

    try {
      Map<String, AttributeInfo> attributes = new HashMap<String, AttributeInfo>();
      clientBean.fillIndexAttributes(attributes, null);

      doc.addField("id", clientBean.getId());
      // Update time in epoch milliseconds, in a long field used for sorting.
      doc.addField("{type=valdator_long,indexed=true,stored=true}lucenelongsortfield", clientBean.getUpdateDate().getTime());

      List<String> instanceOf = clientBean.getInstanceOf();
      doc.addField("{type=valdator_string,indexed=true,stored=true,multiValued=true}instanceof", instanceOf);
      doc.addField("{type=valdator_string_ci,indexed=true,stored=true,multiValued=true}instanceof_ci", instanceOf);
      doc.addField("{type=valdator_string_cs,indexed=false,stored=false,multiValued=true,docValues=true}instanceof_cs", instanceOf);

      // Assumes the attribute map always contains "classnames"; if it is absent, this throws
      // inside the try block.
      doc.addField("{type=valdator_string,indexed=true,stored=true,multiValued=true}ancestors", attributes.get("classnames").value);
      doc.addField("{type=valdator_string_ci,indexed=true,stored=true,multiValued=true}ancestors_ci", attributes.get("classnames").value);
      doc.addField("{type=valdator_string_cs,indexed=false,stored=false,multiValued=true,docValues=true}ancestors_cs", attributes.get("classnames").value);

      // Lower-cased attribute names without duplicates, later extended with derived field names;
      // it becomes the allfields fields.
      List<String> allFields = new ArrayList<String>();
      for (Map.Entry<String, AttributeInfo> entry : attributes.entrySet()) {
        String key = entry.getKey().toLowerCase();
        if (!allFields.contains(key)) allFields.add(key);
      }
      RelationObjectClientBean[] lRel = clientBean.getLeftwardRelations();
      List<String> sRel = new ArrayList<String>();
      if (lRel != null) {
        int lRelLen = lRel.length;
        for (int i = 0; i < lRelLen; i++) {
          if (lRel[i] != null) {
            String myRel = lRel[i].getClassName();
            ClassObjectClientBean classObject = sessionController.getClassObject(lRel[i].getClassName());
            long sId = 0;
            long cId = classObject.getId();
            // Walks up the superclass chain, stopping once a class is its own superclass. A
            // relation's class name is recorded only if at least one step up succeeds, so a
            // relation whose class is already the root adds nothing.
            for (int ic = 0; ic < 1000; ic++) { // Keine Endlosschleife
              classObject = classObject.getSuperClass(sessionController);
              sId = classObject.getId();
              if (cId == sId) break;
              if (!sRel.contains(myRel)) sRel.add(myRel);
              cId = sId;
            }
          }
        }
        if (sRel.size() > 0) {
          doc.addField("{type=valdator_string,indexed=true,stored=true,multiValued=true}leftwardrelations", sRel);
          doc.addField("{type=valdator_string_ci,indexed=true,stored=true,multiValued=true}leftwardrelations_ci", sRel);
          doc.addField("{type=valdator_string_cs,indexed=false,stored=false,multiValued=true,docValues=true}leftwardrelations_cs", sRel);
          allFields.add("leftwardrelations");
        }
      }
      for (Map.Entry<String, AttributeInfo> entry : attributes.entrySet()) {
        String key = entry.getKey().toLowerCase();
        AttributeInfo attr = entry.getValue();
        // The content attribute holds the id of the content object, not the text itself; its text
        // goes into contentonly.
        if (key.equals("content")) {
          String content = getContent(sessionController, clientBean, attr.value.toString(), pass);
          doc.addField("{type=valdator_text,indexed=true,stored=true,multiValued=false,termPositions=true,termVectors=true,termOffsets=true}contentonly", normalize(content));
          allFields.add("contentonly");
        } else if (!key.equals("id") && !key.equals("uuid")) {
          if (attr.dataType.equals(AttributeInfo.DataType.DATE)) {
            doc.addField("{type=valdator_date_range,indexed=true,stored=true,multiValued=" + attr.array + "}" + key + "_date_range", attr.value);
            allFields.add(key + "_date_range");
          }
          // Only strings get the _ci and _cs variants, and the normalized value overwrites
          // attr.value so that all later fields use it.
          if (attr.dataType == AttributeInfo.DataType.STRING) {
            if (attr.array) {
              @SuppressWarnings("unchecked")
              List<String> value = (List<String>) attr.value;
              final int len = value.size();
              List<String> normalized = new ArrayList<String>(len);
              for (String str : value) {
                // For list elements, normalization runs before the length check; for a single
                // value, the order is reversed.
                normalized.add(checkIndexable(clientBean, key, normalize(str)));
              }
              attr.value = normalized;
            } else {
              attr.value = normalize(checkIndexable(clientBean, key, (String) attr.value));
            }
            doc.addField("{type=" + getSolrType(attr) + "_ci,indexed=true,stored=true,multiValued=" + attr.array + "}" + key + "_ci", attr.value);
            doc.addField("{type=" + getSolrType(attr) + "_cs,indexed=false,stored=false,docValues=true,multiValued=" + attr.array + "}" + key + "_cs", attr.value);
          }
          // For arrays, the first element also goes into a single-valued _first field. Plain
          // strings use the case-insensitive type there; for example, ["B","a"] stores "B" under
          // key_first.
          if (attr.array) {
            List<?> value = (List<?>) attr.value;
            if (value.size() > 0) {
              String solrType = getSolrType(attr);
              if ("valdator_string".equals(solrType)) {
                solrType = "valdator_string_ci";
              }
              doc.setField("{type=" + solrType + ",indexed=true,stored=true,multiValued=false}" + key + "_first", value.get(0));
            }
          }
          doc.addField("{type=" + getSolrType(attr) + ",indexed=true,stored=true,multiValued=" + attr.array + "}" + key, attr.value);
        }
      }

      doc.addField("{type=valdator_string,indexed=true,stored=true,multiValued=true}allfields", allFields);
      doc.addField("{type=valdator_string_ci,indexed=true,stored=true,multiValued=true}allfields_ci", allFields);
      doc.addField("{type=valdator_string_cs,indexed=false,stored=false,multiValued=true,docValues=true}allfields_cs", allFields);

      String uuid = clientBean.getUUID();
      doc.addField("uuid", uuid);
      // 32-bit MurmurHash3 of the uuid with seed 0, stored as a long.
      doc.addField("{type=valdator_long,indexed=true,stored=true,multiValued=false}hash", MurmurHash3.murmurhash3_x86_32(uuid, 0));

      String core = MetaDbSuperCache.getSimplePropertyValue(sessionController, METADB_CORE_UUID);
      // setField replaces any earlier value under these names.
      doc.setField("contentcores", core);
      doc.setField("datacores", core);

      sessionController.reconnectIfNeeded();

    } catch (IndexEngineException e) {
      throw e;
    } catch (Exception e) {
      IndexStatistic.getInstance().error("Error indexing new document", null, e);
      ExceptionUtils.handleException(e);
    }

    return doc;
  }

  /**
   * Null maps are skipped. Operations are added in the order set, add, remove, inc, and the raw
   * map goes unchanged to build.
   */
  public static SolrInputDocument updateDocument(String uuid, Map<String, Object> raw, Map<String, Object> set, Map<String, Object> add, Map<String, Object> remove,
      Map<String, Number> inc) throws Exception {
    SolrAtomicUpdate au = new SolrAtomicUpdate();
    if (set != null) {
      for (Map.Entry<String, Object> entry : set.entrySet()) {
        au.add(entry.getKey(), "set", entry.getValue());
      }
    }
    if (add != null) {
      for (Map.Entry<String, Object> entry : add.entrySet()) {
        au.add(entry.getKey(), "add", entry.getValue());
      }
    }
    if (remove != null) {
      for (Map.Entry<String, Object> entry : remove.entrySet()) {
        au.add(entry.getKey(), "remove", entry.getValue());
      }
    }
    if (inc != null) {
      for (Map.Entry<String, Number> entry : inc.entrySet()) {
        au.add(entry.getKey(), "inc", entry.getValue());
      }
    }
    return au.build(uuid, raw);
  }

  /**
   * Only objects that are not already document-text objects get text extracted. When the stored
   * text is stale, the object is queued for re-extraction: pass 0 and any unknown pass use
   * TextContentService1, pass 1 uses TextContentService2, and pass 2 uses TextContentService3. The
   * text found now is still returned.
   */
  private String getContent(SessionController sessionController, GlobalObjectClientBean clientBean, String contentId, int pass) throws Exception {
    String contentStr = null;

    GlobalObjectClientBean gocb = clientBean.getSessionController().getGlobalObjectById(new Long(contentId));

    try {
      DocumentTextHelper helper = new DocumentTextHelper(new DocumentServiceSearchEngineContentIndexSystemStatistic());
      if (!((Object) gocb instanceof DocumentTextObjectClientBean)) {
        DocumentTextObjectClientBean dto = helper.createDocumentText(gocb, false, false, false);
        boolean needsUpdate = helper.documentTextNeedsUpdate(gocb, dto);
        if (needsUpdate) {
          GenericMultiQueueHelper qHelper = new GenericMultiQueueHelper();
          // Das muss ein String sein!
          String queueIdent = "TextContentService1";
          if (pass == 1) queueIdent = "TextContentService2";
          else if (pass == 2) queueIdent = "TextContentService3";

          qHelper.createQueueEntry(gocb.getId(), queueIdent);
        }
        if (dto != null) {
          contentStr = helper.getDocumentText(dto, gocb);
        }
      }
    } catch (Exception e) {
      // Extraction errors are logged, not rethrown, so indexing goes on with the placeholder text
      // below.
      IndexStatistic.getInstance().error("Error getting content from object", null, gocb.getId() + "", e);
    }

    if (contentStr == null) {
      contentStr = "";
    }

    // Missing or whitespace-only text becomes a fixed placeholder key, so contentonly is never
    // empty.
    if (contentStr.trim().length() == 0) {
      contentStr = "documenttext.contentnotfound";
    }

    clientBean.getSessionController().reconnectIfNeeded();

    return contentStr;
  }

  public static String getSolrType(AttributeInfo attr) {
    switch (attr.dataType) {
      case BOOL:
        return "valdator_boolean";
      case DATE:
        return "valdator_date";
      case DOUBLE:
        return "valdator_double";
      case FLOAT:
        return "valdator_float";
      case INT:
        return "valdator_int";
      case LONG:
        return "valdator_long";
      case STRING:
        return "valdator_string";
      case TEXT:
        return "valdator_text";
    }
    // Reached only for a data type without a case above.
    throw new IllegalArgumentException("DataType: " + attr.dataType + " not supported");
  }

  private String normalize(String str) {
    // NFC composes characters, so "e" followed by a combining acute accent is indexed the same as
    // a precomposed "é".
    return Normalizer.normalize(str, Normalizer.Form.NFC);
  }

  /**
   * Null and short values pass through unchanged. In cluster mode, an oversized value aborts
   * indexing; otherwise it is truncated.
   */
  private String checkIndexable(GlobalObjectClientBean clientBean, String key, String value) {
    if (value == null || isIndexable(value)) return value;

    if (clientBean.getSessionController().isInClusterMode()) {
      throw new IllegalArgumentException("String is too long: " + value.getBytes(StandardCharsets.UTF_8).length + ", max allowed size: " + MAX_STRING_LENGTH + ", object: "
          + clientBean + ", key: " + key);
    }
    byte[] b = new byte[MAX_STRING_LENGTH];
    ByteBuffer out = ByteBuffer.wrap(b);
    // The encoder stops when the 32765-byte buffer is full and the overflow result is ignored.
    // Characters are never split: a 3-byte character that would end at byte 32767 is dropped
    // whole, leaving 32764 bytes.
    StandardCharsets.UTF_8.newEncoder().encode(CharBuffer.wrap(value.toCharArray()), out, true);

    return new String(b, 0, out.position(), StandardCharsets.UTF_8);
  }

  public static boolean isIndexable(String str) {
    // Counts UTF-8 bytes, so 20000 two-byte characters give 40000 bytes and fail the check, even
    // though the string has far fewer than 32765 characters.
    return str.getBytes(StandardCharsets.UTF_8).length <= MAX_STRING_LENGTH;
  }

}
