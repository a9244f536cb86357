/*
 * Runs manual checks of the Lucene 4.8 setup with ValdatorAnalyzer; each method is independent and
 * prints its results to standard output, and main runs only test. test searches an existing
 * on-disk index and dumps matching terms and hit ids. testHighlight indexes one text file in
 * memory and prints it with the query matches marked. testIndexing writes a single document with
 * four fields to another on-disk index. Each method catches and prints its own exceptions, so none
 * reach the caller.
 */
package valdator.searchengine.lucene4;

import valdator.commons.string.StringUtils;

import java.io.FileInputStream;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;

public class TestIndex {
  
  public void test() {
    try {
      CustomIndexFSDirectory dir = new CustomIndexFSDirectory("h:\\index\\exportedindex", false);
      DirectoryReader reader = DirectoryReader.open(dir);
      IndexSearcher indexSearcher = new IndexSearcher(reader);
      Analyzer analyzer = new ValdatorAnalyzer();
      QueryParser qp = new QueryParser(Version.LUCENE_48, "content", analyzer);
      qp.setDefaultOperator(QueryParser.AND_OPERATOR);
      // With AND as the default operator, every term the analyzer produces from the query text
      // must match.
      Query query = qp.parse("aufräumscript");

      // aktuell ganzen Index durchsuchen. siehe SortField.FIELD_DOC
      String sortField = SortField.FIELD_DOC.toString();
      // Type DOC with reverse set sorts hits by descending internal document number, and
      // Integer.MAX_VALUE as the limit asks for every hit.
      SortField sf = new SortField(sortField, SortField.Type.DOC, true);
      Sort reverseIndexOrder = new Sort(sf);
      TopFieldDocs docs = indexSearcher.search(query, Integer.MAX_VALUE, reverseIndexOrder);

      // Walks every indexed term of every field, merged across segments, and prints those
      // beginning with aufr.
      Fields fields = MultiFields.getFields(reader);
      for (String field : fields) {
        Terms terms = fields.terms(field);
        TermsEnum termsEnum = terms.iterator(null);
        System.out.println("field: " + field);
        BytesRef term;
        while ((term = termsEnum.next()) != null) {
          String s = new String(term.bytes, term.offset, term.length, "UTF-8");
          if(s.startsWith("aufr")) {
            System.out.println("  \"" + s + "\"");
            // Decoding the same bytes once as UTF-8 and once with the platform default charset
            // shows whether a non-ASCII letter such as ä was stored as UTF-8.
            System.out.println("  \"" + new String(term.bytes, term.offset, term.length) + "\"");
          }
        }
      }

      System.out.println("found: " + docs.totalHits + ", " + query.toString());
      ScoreDoc[] hits = docs.scoreDocs;
      if (hits != null) {
        for (ScoreDoc doc : hits) {
          Document d = indexSearcher.doc(doc.doc);
          // id must be a stored field; get returns null for fields that are not stored.
          String id = d.get("id");
          System.out.println("id: " + id);
        }
      }

      reader.close();

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void testHighlight() {
    try {
      Directory directory = new RAMDirectory();
      Analyzer analyzer = new ValdatorAnalyzer();
      IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_48, analyzer);
      IndexWriter writer = new IndexWriter(directory, config);

      Document doc = new Document();

      StringUtils su = new StringUtils();
      String text;
      try (FileInputStream fis = new FileInputStream("c:\\todo_7_5_0.txt");) {
        text = su.streamToString(fis, "UTF-8");
      }

      TextField field = new TextField("content", new StringReader(text));
      doc.add(field);

      // Closing the writer commits the document, so the reader opened below can see it.
      writer.addDocument(doc);
      writer.close();

      String query = "\"syncer xx\"";
      QueryParser qp = new QueryParser(Version.LUCENE_48, "content", analyzer);
      qp.setDefaultOperator(QueryParser.AND_OPERATOR);
      Query q = qp.parse(query);
      IndexReader indexReader = DirectoryReader.open(directory);
      // Rewriting against the reader reduces the query to primitive form, from which QueryScorer
      // takes the terms to mark.
      q = q.rewrite(indexReader);

      QueryScorer scorer = new QueryScorer(q);
      SimpleHTMLFormatter htmlFormatter = new SimpleHTMLFormatter("-->", "<--");
      Highlighter h = new Highlighter(htmlFormatter, scorer);
      // Raises the analysis limit so that matches anywhere in a long text are marked, not just
      // those near its start.
      h.setMaxDocCharsToAnalyze(Integer.MAX_VALUE);

      TokenStream ts = analyzer.tokenStream("field", new StringReader(text));
      final CharTermAttribute charAttr = ts.getAttribute(CharTermAttribute.class);
      @SuppressWarnings("unused")
      final OffsetAttribute offsAttr = ts.getAttribute(OffsetAttribute.class);

      NullFragmenter nf = new NullFragmenter();
      // NullFragmenter keeps the whole text as one fragment, so the result is the full text with
      // markers around the matches.
      h.setTextFragmenter(nf);

      String retText = h.getBestFragment(ts, text);
      // No fragment is returned when nothing matches, so fall back to the unmarked text.
      if (null == retText || retText.length() <= 0) retText = text;

      System.out.println("retText: " + retText);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void testIndexing() {
    try {
      Analyzer analyzer = new ValdatorAnalyzer();
      CustomIndexFSDirectory dir = new CustomIndexFSDirectory("h:\\index\\testindex", false);
      IndexWriterConfig config;
      config = new IndexWriterConfig(Version.LUCENE_48, analyzer);
      // Up to four threads can index at once, each with its own buffered state.
      config.setMaxThreadStates(4);
      // Appends to an index already in the folder, or creates one if none exists.
      config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
      // The cast holds because a fresh config carries the default tiered policy; the settings
      // allow up to 100 segments per merge and merged segments of up to 512 MB.
      TieredMergePolicy mergePol = (TieredMergePolicy) config.getMergePolicy();
      mergePol.setMaxMergeAtOnce(100);
      mergePol.setMaxMergedSegmentMB(512);
      // Documents are buffered in memory up to about 1000 MB before a segment is flushed.
      config.setRAMBufferSizeMB(1000);

      // Closing the writer at the end of this block commits the document.
      try (IndexWriter indexWriter = new IndexWriter(dir, config)) {
        Document luceneDoc = new Document();

        // Metadaten

        Field f;

        FieldType ft = new FieldType();
        ft.setStored(false);
        ft.setTokenized(true);
        ft.setIndexed(true);
        ft.setOmitNorms(true);
        ft.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
        // freeze makes the type immutable, which is why each later field setup starts from a new
        // FieldType.
        ft.freeze();
        f = new Field("ancestors", "GLOBALOBJECT fileobject", ft);
        luceneDoc.add(f);

        f = new Field("test", "true", ft);
        luceneDoc.add(f);

        StringUtils su = new StringUtils();
        String text;
        try (FileInputStream fis = new FileInputStream("c:\\users\\jane.doe\\downloads\\InheritAttributesWorkflow_20133377.txt");) {
          text = su.streamToString(fis, "UTF-8");
        }
        
        ft = new FieldType();
        ft.setStored(false);
        ft.setTokenized(true);
        ft.setIndexed(true);
        ft.setOmitNorms(true);
        ft.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
        ft.freeze();
        // content is indexed with positions and offsets but not stored, so its text can be
        // searched but not read back.
        f = new Field("content", text, ft);
        luceneDoc.add(f);

        ft = new FieldType();
        // Only id is stored, so it is the one field a search hit can return.
        ft.setStored(true);

        ft.setTokenized(true);
        ft.setIndexed(true);
        ft.setOmitNorms(true);
        ft.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
        ft.freeze();
        f = new Field("id", "1", ft);
        luceneDoc.add(f);

        indexWriter.addDocument(luceneDoc);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args) {
    TestIndex ti = new TestIndex();
    ti.test();
  }
}
