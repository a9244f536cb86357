/*
 * Highlights query matches in a plain text for the Lucene 1.9 engine. Display settings come from
 * MetaDb properties, each falling back to a default. The text is indexed as the single document of
 * an in-memory index, so the query can be rewritten against its own terms, and the Highlighter
 * then marks matches in either the whole text or a few best fragments.
 */
package valdator.searchengine.proxy.lucene19;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.org.apache.lucene19.analysis.Analyzer;
import valdator.org.apache.lucene19.analysis.TokenStream;
import valdator.org.apache.lucene19.document.Document;
import valdator.org.apache.lucene19.document.Field;
import valdator.org.apache.lucene19.index.IndexReader;
import valdator.org.apache.lucene19.index.IndexWriter;
import valdator.org.apache.lucene19.queryParser.QueryParser;
import valdator.org.apache.lucene19.search.Query;
import valdator.org.apache.lucene19.search.highlight.Highlighter;
import valdator.org.apache.lucene19.search.highlight.NullFragmenter;
import valdator.org.apache.lucene19.search.highlight.QueryScorer;
import valdator.org.apache.lucene19.search.highlight.SimpleHTMLEncoder;
import valdator.org.apache.lucene19.search.highlight.SimpleHTMLFormatter;
import valdator.org.apache.lucene19.store.Directory;
import valdator.org.apache.lucene19.store.RAMDirectory;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.lucene.ejb.beans.RoiIndexEJB;
import valdator.searchengine.common.LuceneUtils;
import valdator.searchengine.lucene19.ValdatorAnalyzer;
import valdator.searchengine.proxy.HighlightingProxy;

import java.io.StringReader;

public class Lucene19HighlightingProxy extends HighlightingProxy {

	/**
	 * This method is used to highlight the given query in the given document
	 * text
	 */
	@Override
	public String buildHighlighting(SessionController sessionController, String documentText, String query, boolean createFragmentForPreview) throws Exception {
		String retText = null;
		Directory ramDir = null;
		IndexReader indexReader = null;
		try {
			String key;
			// All five settings are read below this key prefix; each lookup catches Throwable, so
			// a missing key, an empty result array or a value that is not a number all keep the
			// default.
			String baseKey = "MAIN_MODULE_MANAGEMENT/searchhighlighting/control/";
			MetaDb metaDb = sessionController.getMetaDbInstance();

			int maxNumFragmentsRequired = 3;
			try {
				key = baseKey + "MaxFragmentsToHighlight";
				maxNumFragmentsRequired = Integer.parseInt(metaDb.getSimplePropertyValue(key)[0]);
			} catch (Throwable t) {
				// do nothing, keep default property
			}

			// other values needed for highlighting
			String highlightStart = "<span class=\"highlighted\">";
			try {
				key = baseKey + "HighlightStartTag";
				highlightStart = metaDb.getSimplePropertyValue(key)[0];
			} catch (Throwable t) {
				// do nothing, keep default property
			}

			String highlightEnd = "</span>";
			try {
				key = baseKey + "HighlightEndTag";
				highlightEnd = metaDb.getSimplePropertyValue(key)[0];
			} catch (Throwable t) {
				// do nothing, keep default property
			}

			String fragmentSeperator = "...";
			try {
				key = baseKey + "FragmentSeperator";
				fragmentSeperator = metaDb.getSimplePropertyValue(key)[0];
			} catch (Throwable t) {
				// do nothing, keep default property
			}

			// Default of 10485760 bytes is 10 × 1024 × 1024, i.e. 10 MiB of text analysed for
			// matches.
			int maxDocBytesToAnalyze = 10485760;
			try {
				key = baseKey + "MaxDocBytesToAnalyze";
				maxDocBytesToAnalyze = Integer.parseInt(metaDb.getSimplePropertyValue(key)[0]);
			} catch (Throwable t) {
				// do nothing, keep default property
			}

			// parse content of query;
			Analyzer analyzer = ValdatorAnalyzer.getAnalyzer(sessionController);

			// create a ramdirectory with the content to search in
			ramDir = new RAMDirectory();

			// The true flag creates a new, empty index in the fresh RAMDirectory.
			IndexWriter writer = new IndexWriter(ramDir, analyzer, true);

			Document doc = new Document();
			// The field is tokenized with the same analyzer as the query but not stored; only its
			// terms are needed to rewrite the query.
			Field field = new Field("content", documentText, Field.Store.NO, Field.Index.TOKENIZED);
			doc.add(field);
			writer.addDocument(doc);

			// Closing the writer commits the document, so the reader opened below can see its
			// terms.
			writer.close();

			// Placeholders are replaced first, then only the content clause of the query is kept,
			// then leading wildcards are expanded, so parsing sees a query on the content field
			// alone.
			query = RoiIndexEJB.replaceAllPlaceHolders(query, sessionController);
			query = extractContentFromQuery(query);
			query = LuceneUtils.expandLeadingWildcards(query, sessionController);

			// Unqualified terms go to the content field and are joined with AND, matching how the
			// searcher parses queries.
			QueryParser queryParser = new QueryParser("content", analyzer);
			queryParser.setDefaultOperator(QueryParser.AND_OPERATOR);
			Query q = queryParser.parse(query);
			indexReader = IndexReader.open(ramDir);
			// Rewriting against the one-document index turns wildcard and prefix terms into the
			// concrete terms found in this text, which QueryScorer needs to score tokens.
			q = q.rewrite(indexReader); // required to expand search terms

			QueryScorer scorer = new QueryScorer(q);

			SimpleHTMLFormatter htmlFormatter = new SimpleHTMLFormatter(highlightStart, highlightEnd);
			Highlighter highlighter = new Highlighter(htmlFormatter, new SimpleHTMLEncoder(), scorer);

			// set max doc byte to analyze
			highlighter.setMaxDocBytesToAnalyze(maxDocBytesToAnalyze);

			TokenStream tokenStream = analyzer.tokenStream("field", new StringReader(documentText));

			// With createFragmentForPreview false the full text comes back with matches marked;
			// with true only the best fragments are returned.
			if (!createFragmentForPreview) {
				// we need the whole document, using NullFragmenter
				NullFragmenter nullFragmenter = new NullFragmenter();
				highlighter.setTextFragmenter(nullFragmenter);
				retText = highlighter.getBestFragment(tokenStream, documentText);
				// Without a match the whole text comes back, escaped, rather than null or empty.
				if (retText == null || retText.length() <= 0)
					retText = SimpleHTMLEncoder.htmlEncode(documentText);
			} else {
				// Returns at most maxNumFragmentsRequired fragments, e.g. 3 by default, joined by
				// the separator, e.g. "...".
				retText = highlighter.getBestFragments(tokenStream, documentText, maxNumFragmentsRequired, fragmentSeperator);
			}
		} finally {
			// Close failures are swallowed so they cannot replace the computed result or an
			// exception already thrown in the try block.
			try {
				if (indexReader != null) {
					indexReader.close();
				}
				if (ramDir != null) {
					ramDir.close();
				}
			} catch (Exception ee) {
				// can be ignored
			}
		}
		return retText;
	}

}
