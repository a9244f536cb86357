/*
 * Turns one object's XML index representation into a search-index document and writes it through
 * the writer proxy. indexNewDocument parses the normalized XML and starts the recursive indexNode
 * walk. The walk and fillTagBuffer share three buffers: a map of field name to collected text, one
 * combined content buffer, and a space-padded list of element names. Afterwards it adds id, sort
 * date, class, ancestor, optional relation, per-tag, allfields and content fields. It then
 * replaces any earlier document with the same id.
 */
package valdator.searchengine.common;

import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineIndexSystemStatistic;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.searchengine.proxy.IndexWriterProxy;
import valdator.searchengine.proxy.LuceneDocument;
import valdator.searchengine.proxy.LuceneField;

import java.io.IOException;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLIndexer {

	private boolean isWhiteSpace(char c) {
		return Character.isWhitespace(c);
	}

	private String filterOutChars(String inString, String filterChar) {
		char[] chars = inString.toCharArray();
		char[] filterChars = filterChar.toCharArray();

		StringBuffer sBuffer = new StringBuffer();
		StringBuffer tmpBuffer = new StringBuffer();
		char c;
		boolean hasReplaced = false;
		boolean ignoreChar = false;

		for (int x = 0; x < chars.length; x++) {
			c = chars[x];

			int len = filterChars.length;
			ignoreChar = false;
			for (int i = 0; i < len; i++) {
				if (c == filterChars[i]) {
					ignoreChar = true;
					break;
				}
			}

			// A word ends at whitespace or at the last character; it is written out only if a
			// filter character was seen in it (hasReplaced) or the last character itself is one.
			if (isWhiteSpace(c) || (x == chars.length - 1)) {
				if (!isWhiteSpace(c) && !ignoreChar) {
					tmpBuffer.append(c);
				}

				if (hasReplaced || ignoreChar) {
					hasReplaced = false;
					sBuffer.append(' ' + tmpBuffer.toString().trim());
				}

				tmpBuffer = new StringBuffer();
			}

			// The filter character goes into the word as a space, so "sample.example" becomes
			// "sample example".
			if (ignoreChar) {
				c = ' '; // to replace bei whitespace, könnte auch ignoriert bleiben.
				hasReplaced = true;
				tmpBuffer.append(c);
			}
			if (!isWhiteSpace(c)) {
				tmpBuffer.append(c);
			}
		}
		return sBuffer.toString().trim();
	}

	/**
	 * Prints "www sample example" in quotes to standard error for the sample input.
	 */
	public static void main(String[] args) {
		try {
			XMLIndexer xml = new XMLIndexer();
			String s = xml.filterOutChars("test www.sample.example 1234", "-_.,%@/");
			System.err.println("\"" + s + "\"");
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized on this indexer, so one instance indexes one object at a time. pass is passed
	 * on to indexNode, where it selects the text-content queue for CONTENT nodes.
	 */
	public synchronized void indexNewDocument(SessionController sessionController, GlobalObjectClientBean clientBean, IndexWriterProxy writer, int pass)
			throws Exception {
		try {

			String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";

			String tokenChars = null;
			boolean analyzedAndUnanalyzed = Boolean
					.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sessionController, baseKey + "/WriteAnalyzedAndUnanalyzed", "false"));

			// The token characters are only read when the analyzed-and-unanalyzed flag is true;
			// without them the flag is reset to false.
			if (analyzedAndUnanalyzed)
				tokenChars = MetaDbSuperCache.getSimplePropertyValue(sessionController, baseKey + "/LuceneAnalyzerTokenChars");

			if (tokenChars == null)
				analyzedAndUnanalyzed = false;

			Document inDom = null;
			try {
				XMLUtils xu = new XMLUtils();
				String xml = clientBean.getParseableForIndexXml();
				// NFKC normalization runs before parsing, so compatibility forms such as the
				// ligature "ﬁ" reach the index as "fi".
				xml = normalize(xml);
				inDom = xu.parseXML(xml, true);
			} catch (Throwable e) {
				IndexStatistic.getInstance().error("Error parsing XML: " + clientBean.getId() + ", name: " + clientBean.getName(), clientBean.getId() + "", e);
				ExceptionUtils.handleException(e);
				// This wrapped exception is caught by the generic handler at the end of this
				// method, so it is logged a second time and not rethrown.
				throw new Exception(e);
			}

			Element elem = inDom.getDocumentElement();

			LuceneDocument doc = new LuceneDocument();

			StringBuffer contentBuffer = new StringBuffer();
			// Hier in TagBuffer muessen wir nicht nach analyzer oder nicht analyzer unterscheiden. dies
			// kannn nur beim Schreiben in Lucene berücksichtigt werden.
			Map<String, StringBuffer> tagBuffer = new HashMap<String, StringBuffer>();

			// Starts with a space so every name can be matched as " name " when checking for
			// duplicates.
			StringBuffer ancestors = new StringBuffer();
			ancestors.append(" ");
			StringBuffer treelocOfNode = new StringBuffer();
			treelocOfNode.append("0");

			// Fills contentBuffer, tagBuffer and ancestors in place; the root element starts at
			// tree location "0" with no inherited field name.
			indexNode(elem, clientBean, ancestors, contentBuffer, tagBuffer, treelocOfNode, false, false, pass, null);

			GlobalObjectClientBean mainObject = clientBean.getMainObject();
			// The main object's class name is appended only when it is a different object from the
			// one being indexed.
			if ((mainObject != null) && (mainObject.getId().longValue() != clientBean.getId().longValue()) && (mainObject.getClassName() != null)) {
				ancestors.append(" ");
				ancestors.append(mainObject.getClassName());
				ancestors.append(" ");
			}

			sessionController.reconnectIfNeeded();
			String id = clientBean.getId().toString();

			LuceneProperties lp = new LuceneProperties(sessionController);
			boolean store = lp.getTextIndexStoreContent();

			// lucene index Felder einfügen
			doc.add(new LuceneField("id", id, "YES", "TOKENIZED", "YES"));

			// The update time in epoch milliseconds, written as a decimal string.
			doc.add(new LuceneField("lucenelongsortfield", "" + clientBean.getUpdateDate().getTime(), "YES", "TOKENIZED", "YES"));

			// Only id and the sort field are always stored; the other fields follow the
			// store-content setting, and allfields is never stored.
			String fStore = "NO";
			if (store)
				fStore = "YES";

			StringBuilder instanceOf = new StringBuilder();
			for (String className : clientBean.getInstanceOf()) {
				instanceOf.append(className);
				instanceOf.append(" ");
			}
			doc.add(new LuceneField("instanceof", instanceOf.toString(), fStore, "TOKENIZED", "YES"));

			doc.add(new LuceneField("ancestors", ancestors.toString(), fStore, "TOKENIZED", "YES"));

			// collect relations for linked path information
			if (clientBean.collectPathInformation()) {
				// Each relation contributes its class chain, root first. Example: class C with
				// superclass B under root A, where A's superclass is A itself, yields "A B C".
				RelationObjectClientBean[] lRel = clientBean.getLeftwardRelations();
				String sRel = "";
				if (lRel != null) {
					int lRelLen = lRel.length;
					for (int i = 0; i < lRelLen; i++) {
						if (lRel[i] != null) {
							// append with collapsed hierarchy of class names
							String myRel = lRel[i].getClassName();
							ClassObjectClientBean classObject = sessionController.getClassObject(lRel[i].getClassName());
							long sId = 0;
							long cId = classObject.getId();
							int ic = 0;
							// The walk stops when getSuperClass returns the class it was called
							// on, or after 1000 steps.
							while (ic < 1000) {
								ic++;

								classObject = classObject.getSuperClass(sessionController);
								sId = classObject.getId();
								if (cId == sId)
									break;
								else
									myRel = classObject.getName() + " " + myRel;
								cId = sId;
							}
							sRel += " " + myRel;
						}
					}
					if (sRel.length() > 0)
						doc.add(new LuceneField("leftwardrelations", sRel.toLowerCase(), fStore, "TOKENIZED", "YES"));
				}
			}

			StringBuffer allFields = new StringBuffer();
			allFields.append("allfields");
			// Map keys are lowercased only here, so tag names differing only in case become
			// separate fields with the same name.
			Iterator<String> it = tagBuffer.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				StringBuffer value = tagBuffer.get(key);
				key = key.toLowerCase();
				doc.add(new LuceneField(key, value.toString(), fStore, "TOKENIZED", "YES"));
				allFields.append(" " + key);
			}

			// Lists the field names written from tagBuffer, prefixed with the word "allfields".
			doc.add(new LuceneField("allfields", allFields.toString(), "NO", "TOKENIZED", "YES"));

			doc.add(new LuceneField("content", contentBuffer.toString(), fStore, "TOKENIZED", "YES"));

			try {
				// Replaces the document whose id term matches; an IOException becomes
				// IndexEngineException, the only exception that leaves this method.
				writer.updateDocument("id", id, doc);
			} catch (IOException e) {
				throw new IndexEngineException("Error in index engine", e);
			}
			sessionController.reconnectIfNeeded();

		} catch (IndexEngineException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure is logged and handled here without being rethrown.
			IndexStatistic.getInstance().error("Error in indexNewDocument", clientBean.getId() + "", e);
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * Appends text to a named field and, when contentBuffer is given, to the combined content.
	 * Callers pass null for date, time and contentonly values so they stay out of content.
	 */
	private void fillTagBuffer(SessionController sessionController, Map<String, StringBuffer> tagBuffer, String tagname, String tagContent,
			StringBuffer contentBuffer) throws Exception {
		StringBuffer content = null;

		// The limit is read on every call and is twice the configured maximum document size,
		// counted in characters.
		long maxAmount = (getMaxDocumentSize(sessionController) * 2);

		if (tagContent != null) {
			if (tagBuffer.containsKey(tagname)) {
				content = tagBuffer.get(tagname);
				// The first value for a tag is stored whole; a later piece that would cross the
				// limit is skipped entirely, not cut.
				if ((content.length() + tagContent.length()) <= maxAmount) {
					content.append(" ");
					content.append(tagContent);
				}
			} else {
				content = new StringBuffer();
				content.append(tagContent);
				tagBuffer.put(tagname, content);
			}
			if (contentBuffer != null) // könnte auch null sein...
			{
				if ((contentBuffer.length() + tagContent.length()) <= maxAmount) {
					contentBuffer.append(" ");
					contentBuffer.append(tagContent);
				}
			}
		}
	}

	/**
	 * Recursively collects a node's text under a field name. The name is normally the element's
	 * tag, or the parent's name when the parent is a LIST. An ArrayTagName attribute overrides it.
	 * The optimize flag is passed through and returned unchanged.
	 */
	private boolean indexNode(Node node, GlobalObjectClientBean clientBean, StringBuffer ancestors, StringBuffer contentBuffer,
			Map<String, StringBuffer> tagBuffer, StringBuffer treelocOfNode, boolean roiOnly, boolean optimize, final int pass,
			final String inheritContentFieldName) throws Exception {
		// optimize ist obsel, geblieben.. ( und vererbt ).
		boolean isContent = false;
		String sAncestors = null;
		String contentStr = "";
		String contentFieldName = "content";

		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			contentFieldName = ((Element) node).getTagName();
			sAncestors = ((Element) node).getTagName();
			// A CONTENT element's text is an object id whose document text is indexed instead of
			// the id itself.
			if (contentFieldName.equalsIgnoreCase("CONTENT")) {
				isContent = true;
			}
			break;
		case Node.COMMENT_NODE:
			contentFieldName = "commenttext";
			if (node.getNodeValue() != null) {
				contentStr = node.getNodeValue().trim();
			}
			break;
		default:
			break;
		}

		// contentFieldName muss den "Vater"-Wert haben, außer bei CONTENT Knoten...
		if (!isContent && (inheritContentFieldName != null)) {
			// CONTENT nodes keep their own tag as field name even under a LIST parent.
			contentFieldName = inheritContentFieldName;
		}
		String inheritContentFieldName2Children = null; // wird über die Kinder verteilt...

		String dataType = null;
		NamedNodeMap atts = node.getAttributes();
		// With roiOnly set, attributes are ignored entirely.
		if ((atts != null) && (!roiOnly)) {
			String attname;
			String dateValue = null;
			String timeValue = null;
			for (int i = 0; i < atts.getLength(); i++) {
				attname = atts.item(i).getNodeName();
				if (attname.equalsIgnoreCase("ArrayTagName")) {
					contentFieldName = atts.item(i).getNodeValue();
				} else if (attname.equalsIgnoreCase("DateValue")) {
					dateValue = atts.item(i).getNodeValue();
				} else if (attname.equalsIgnoreCase("TimeValue")) {
					timeValue = atts.item(i).getNodeValue();
				} else if (attname.equalsIgnoreCase("DataType")) {
					dataType = atts.item(i).getNodeValue();
				}
			}

			// Date and time attributes go to separate fields, e.g. "birthDateDate" for a field
			// named "birth".
			if (dateValue != null) {
				fillTagBuffer(clientBean.getSessionController(), tagBuffer, contentFieldName + "DateDate", dateValue, null);
			}
			if (timeValue != null) {
				fillTagBuffer(clientBean.getSessionController(), tagBuffer, contentFieldName + "DateTime", timeValue, null);
			}
		}

		// Hier werden die Liste Namen vererbt
		if ("LIST".equalsIgnoreCase(dataType)) { // Achtung Liste Namen werden vererbt über den aktuell gesetzten Knoten Namen
			// Only the direct children of a LIST node receive its field name; their own children
			// get null unless they are LIST nodes too.
			inheritContentFieldName2Children = contentFieldName;
		}

		NodeList childs = node.getChildNodes();
		if (childs.getLength() > 0) {

			Node item;

			for (int i = 0; i < childs.getLength(); i++) {
				item = childs.item(i);

				switch (item.getNodeType()) {
				case Node.ELEMENT_NODE:
				case Node.COMMENT_NODE:
				case Node.PROCESSING_INSTRUCTION_NODE:
					// treelocOfNode grows by the child index for each element, comment or
					// processing instruction visited.
					treelocOfNode.append(" ");
					treelocOfNode.append(String.valueOf(i));

					// The tag name joins ancestors once, and only if a non-text child comes before
					// any text. The first text node clears sAncestors, and the cast is valid
					// because only element nodes set it.
					if (sAncestors != null) {
						String tagName = ((Element) node).getTagName();

						if (ancestors.toString().indexOf(" " + tagName + " ") < 0) { // Elemente koennen
							// mehrfach vorkommen...
							ancestors.append(" ");
							ancestors.append(((Element) node).getTagName());
							ancestors.append(" ");
							sAncestors = null;
						}
					}
					optimize = indexNode(item, clientBean, ancestors, contentBuffer, tagBuffer, treelocOfNode, roiOnly, optimize, pass, inheritContentFieldName2Children);
					break;
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					// Only a text node that is exactly a newline is skipped; other whitespace text
					// still counts.
					if (!item.getNodeValue().equals("\n")) // NODE_VALUE == Text
					{
						sAncestors = null;
						contentStr = item.getNodeValue();
						if (isContent == true) {
							// The text must parse as a numeric object id; this lookup is outside
							// the try block below.
							GlobalObjectClientBean gocb = clientBean.getSessionController().getGlobalObjectById(new Long(contentStr.trim()));
							try {
								DocumentTextHelper helper = new DocumentTextHelper(new DocumentServiceSearchEngineIndexSystemStatistic());
								if (!(gocb instanceof DocumentTextObjectClientBean)) {
									// only handle the document in the parse environment and not in roi text
									DocumentTextObjectClientBean dto = helper.createDocumentText(gocb, false, false, false);

									// Pass 0 uses TextContentService1, pass 1 TextContentService2
									// and pass 2 TextContentService3. Any other non-negative pass
									// uses TextContentService1, and a negative pass creates no
									// queue entry.
									if (pass >= 0) {
										boolean needsUpdate = helper.documentTextNeedsUpdate(gocb, dto);
										if (needsUpdate) {
											GenericMultiQueueHelper qHelper = new GenericMultiQueueHelper();
											String queueIdent = "TextContentService1";
											if (pass == 1) {
												queueIdent = "TextContentService2";
											} else if (pass == 2) {
												queueIdent = "TextContentService3";
											}

											qHelper.createQueueEntry(gocb.getId(), queueIdent);
										}
									}

									if (dto != null)
										contentStr = helper.getDocumentText(dto, gocb);
								}
							} catch (Exception e) {
								try {
									IndexStatistic.getInstance().error("Error in indexNode", gocb.getId() + "", e);
								} catch (Exception e1) {
									IndexStatistic.getInstance().warn("Error getting object", null, e);
								}
							}
							if (contentStr == null) {
								contentStr = "";
							}
							// Empty or missing document text is indexed as the fixed token
							// "documenttext.contentnotfound", so such objects can still be found.
							if (contentStr.trim().length() == 0) {
								contentStr = "documenttext.contentnotfound";
							}

							clientBean.getSessionController().reconnectIfNeeded();
						}
						// All indexed text is lowercased and trimmed; CONTENT text is also copied
						// to the contentonly field.
						contentStr = contentStr.toLowerCase().trim();
						if (!contentStr.equals("")) {
							// Tags mit aufkommenden "Space" separiert einfügen
							fillTagBuffer(clientBean.getSessionController(), tagBuffer, contentFieldName, contentStr, contentBuffer);

							if (isContent == true) {
								fillTagBuffer(clientBean.getSessionController(), tagBuffer, "contentonly", contentStr, null);
							}

							contentStr = "";
						}
					}
					contentStr = contentStr.trim();
					break;
				default:
					IndexStatistic.getInstance().warn("NodeType " + item.getNodeType() + " not implemented", null, null);
					break;
				}

			}
		}

		// Text still held here comes from a comment node. It is written under "commenttext", or
		// under the inherited name when there is one.
		contentStr = contentStr.toLowerCase().trim(); // Zweimal aber trotzdem gut...
		if (!contentStr.equals("")) {
			fillTagBuffer(clientBean.getSessionController(), tagBuffer, contentFieldName, contentStr, contentBuffer);

			contentStr = "";
		}

		return optimize;
	}

	/**
	 * Returns the last space-separated index plus one, e.g. "0 1 3" gives "4" and "5" gives "6". A
	 * trailing space gives "0", and a non-numeric tail throws NumberFormatException.
	 */
	public String getAbsoluteChildPosOfSelf(String treelocOfNode) {
		int absChildIndex = treelocOfNode.lastIndexOf(" ");
		String absChildPos = treelocOfNode.substring(absChildIndex + 1);
		if ((absChildPos == null) || (absChildPos.equals("")))
			absChildPos = "0";
		else {
			int tempInt = (new Integer(absChildPos).intValue()) + 1;
			absChildPos = "" + tempInt;
		}
		return absChildPos;
	}

	protected long getMaxDocumentSize(SessionController sessionController) throws Exception {
		// If no value is set, use 5 mb as default
		long maxAmount = 5 * 1024 * 1024;

		// The 5 MB default, 5242880, is passed as the fallback string; a non-numeric setting
		// throws NumberFormatException.
		String v = IndexHelper.getIndexHandler().getIndexSettings(sessionController, "MaxDocumentSize", "" + maxAmount);
		maxAmount = Long.parseLong(v);

		return maxAmount;
	}


	/**
	 * Compatibility normalization maps, for example, full-width letters to their plain forms.
	 */
	private String normalize(String str) {
		return Normalizer.normalize(str, Normalizer.Form.NFKC);
	}
}
