/*
 * Marks query matches inside a piece of text with HTML tags by indexing that text alone in a
 * throwaway in-memory index and running Lucene's highlighter against it. buildHighlighting first
 * reads optional settings from MetaDb, falling back to built-in defaults, then writes the text as
 * a single "content" document and rewrites the query against that index so wildcard and similar
 * queries become concrete terms. It then either highlights the whole text or returns the best few
 * fragments. The reader and directory are closed in the finally block whatever the outcome.
 */
package valdator.searchengine.proxy.lucene4;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.lucene.ejb.beans.RoiIndexEJB;
import valdator.searchengine.common.LuceneUtils;
import valdator.searchengine.lucene4.ValdatorAnalyzer;
import valdator.searchengine.proxy.HighlightingProxy;

import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLEncoder;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

public class Lucene4HighlightingProxy extends HighlightingProxy {

    @Override
    public String buildHighlighting(SessionController sessionController, String text, String query, boolean textAbstract) throws Exception {

        String retText = null;

        Directory directory = null;
        IndexReader indexReader = null;

        try {

            String baseKey = "MAIN_MODULE_MANAGEMENT/searchhighlighting/control/";
            MetaDb metaDb = sessionController.getMetaDbInstance();

            // Each setting below starts with its default and is replaced only if the lookup and
            // any parse succeed; any Throwable (missing property, empty array, non-numeric value)
            // silently keeps the default.
            int maxFragments = 3;
            try {
                maxFragments = Integer.parseInt(metaDb.getSimplePropertyValue(baseKey + "MaxFragmentsToHighlight")[0]);
            } catch (Throwable Ignore) {}

            String highlightStart = "<span class=\"highlighted\">";
            try {
                highlightStart = metaDb.getSimplePropertyValue(baseKey + "HighlightStartTag")[0];
            } catch (Throwable Ignore) {}

            String highlightEnd = "</span>";
            try {
                highlightEnd = metaDb.getSimplePropertyValue(baseKey + "HighlightEndTag")[0];
            } catch (Throwable Ignore) {}

            String fragmentSeperator = "...";
            try {
                fragmentSeperator = metaDb.getSimplePropertyValue(baseKey + "FragmentSeperator")[0];
            } catch (Throwable Ignore) {}

            int maxDocBytesToAnalyze = 10 * 1024 * 1024; // 10MB
            try {
                maxDocBytesToAnalyze = Integer.parseInt(metaDb.getSimplePropertyValue(baseKey + "MaxDocBytesToAnalyze")[0]);
            } catch (Throwable Ignore) {}

            // The same analyzer is used for indexing, query parsing and the token stream, so query
            // terms and text tokens are normalised alike.
            Analyzer analyzer = ValdatorAnalyzer.getAnalyzer(sessionController);
            directory = new RAMDirectory();

            IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_48, analyzer);
            IndexWriter writer = new IndexWriter(directory, config);
            Document doc = new Document();
            
            // A TextField built from a Reader is indexed but not stored; the highlighter is handed
            // the text itself below, so nothing needs to be stored.
            TextField field = new TextField("content", new StringReader(text));
            doc.add(field);
            writer.addDocument(doc);
            // The writer is closed before DirectoryReader.open below so the document is committed
            // and visible to that reader.
            writer.close();

            // Placeholders are resolved and the query reduced to its content part before wildcard
            // expansion and parsing, since the parser only sees the final string.
            query = RoiIndexEJB.replaceAllPlaceHolders(query, sessionController);
            query = extractContentFromQuery(query);
            // Fuehrende Wildcards selbst expandieren
            query = LuceneUtils.expandLeadingWildcards(query, sessionController);
            
            QueryParser qp1 = new QueryParser(Version.LUCENE_48, "content", analyzer);
            // AND is the default, so every unqualified term, as in "a b", must match, just as in
            // Lucene4IndexSearcherProxy.search.
            qp1.setDefaultOperator(QueryParser.AND_OPERATOR);
            Query q = qp1.parse(query);
            
            indexReader = DirectoryReader.open(directory);
            // Rewriting against the one-document index expands wildcard, prefix and similar
            // queries into the terms actually present in the text, which QueryScorer needs to find
            // them.
            q = q.rewrite(indexReader);

            QueryScorer scorer = new QueryScorer(q);

            SimpleHTMLFormatter htmlFormatter = new SimpleHTMLFormatter(highlightStart, highlightEnd);

            Highlighter h = new Highlighter(htmlFormatter, new SimpleHTMLEncoder(), scorer);
            // Highlighter counts this limit in characters; text past it is not examined for
            // matches.
            h.setMaxDocCharsToAnalyze(maxDocBytesToAnalyze);

            TokenStream ts = analyzer.tokenStream("field", new StringReader(text));

            // NullFragmenter makes the whole text one fragment, so the result is the full text
            // with tags around matches; when nothing scores, getBestFragment yields null and the
            // full text is returned HTML-encoded instead.
            if (!textAbstract) {
                // Don't limit highlight search
                NullFragmenter nf = new NullFragmenter();
                h.setTextFragmenter(nf);

                retText = h.getBestFragment(ts, text);
                if (retText == null || retText.length() <= 0) {

                    // Es konnte nicht gefunden werden, also nimmt man den vollen Text
                    retText = SimpleHTMLEncoder.htmlEncode(text);
                }
            }
            else {
                // Abstract mode returns up to maxFragments best-scoring fragments (3 by default)
                // joined with the separator, e.g. fragments A, B and C give "A...B...C".
                retText = h.getBestFragments(ts, text, maxFragments, fragmentSeperator);
            }

        }
        finally {
            // Close failures are swallowed so they cannot hide an exception from the try block or
            // replace the computed result.
            try {
                if (indexReader != null) {
                    indexReader.close();
                }
                if (directory != null) {
                    directory.close();
                }
            }
            catch (Exception Ignore) {}
        }

        return retText;
    }
}
