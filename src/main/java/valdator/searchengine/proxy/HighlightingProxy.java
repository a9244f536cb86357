package valdator.searchengine.proxy;

import valdator.roi.ejb.common.SessionController;
import valdator.searchengine.common.LuceneUtils;
import valdator.searchengine.proxy.lucene19.Lucene19HighlightingProxy;
import valdator.searchengine.proxy.lucene4.Lucene4HighlightingProxy;

public abstract class HighlightingProxy {

	public static HighlightingProxy getInstance(SessionController sc) throws Exception {
		HighlightingProxy ip;
		String searchEngine = LuceneUtils.getSearchEngine(sc);
		if (searchEngine.equals("lucene_1_9")) {
			ip = new Lucene19HighlightingProxy();
		} else if (searchEngine.equals("lucene_4_8_1")) {
			ip = new Lucene4HighlightingProxy();
		} else {
			throw new Exception("Given Lucene Version is not supported: " + searchEngine);
		}
		return ip;
	}

	public abstract String buildHighlighting(SessionController sessionController, String documentText, String query, boolean createFragmentForPreview)
			throws Exception;

	/*
	 * for creating highlights, be aware that we are only allowed to highlight
	 * in the query matching the content field of the document
	 */
	protected String extractContentFromQuery(String query) {
		query = query.toLowerCase();
		int pos = query.indexOf("content:");
		if (pos < 0) {
			pos = query.indexOf("contentonly:");
			if (pos < 0) {
				// no content: in query, query is ok (meta data query)
				return query;
			} else {
				// query starts after ':'
				query = query.substring(pos + 12);
			}
		} else {
			// query starts after ':'
			query = query.substring(pos + 8);
		}

		// should start with a querystring
		query = query.replaceAll("^\\s+", "");

		// check where end of content condition
		int i = 0;
		int len = query.length();
		int bracketLevel = 0;
		for (i = 0; i < len; i++) {
			String current = query.substring(i, i + 1);
			if (bracketLevel <= 0 && (current.equals(" "))) {
				// no ( or ) in progress, so e.g. content:test cat --> result
				// only from this content match (level is 0)
				break;
			} else {
				// need to check if only bracketed ore and's are entered e.g.
				// (test OR cat), it is valid if a space exists within this
				// brackets
				// e.g. content:(test AND cat) cat2
				if (current.equals("(")) {
					// open bracket, increase level
					bracketLevel = bracketLevel + 1;
				} else if (current.equals(")")) {
					bracketLevel = bracketLevel - 1;
					if (bracketLevel <= 0) {
						// we are at end of brackets, since we are now at level
						// 0
						i++; // add a closing bracket for substring
						break;
					}
				}
			}
		}
		return query.substring(0, i);
	}

}
