/*
 * Searches a Lucene index opened from a Lucene4DirectoryProxy and collects term sequences that
 * contain a given text. open must run first: it sets the global BooleanQuery clause limit from
 * configuration and creates the reader and searcher that search, doc and getTerms all use. search
 * parses the query with AND as default and returns every hit, highest document id first. getTerms
 * makes two passes over a field's term dictionary, first finding documents with a term containing
 * the query text, then rebuilding those documents' tokens in offset order to return distinct
 * texts.
 */
package valdator.searchengine.proxy.lucene4;

import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.searchengine.lucene4.ValdatorAnalyzer;
import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.HitsProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.DocsAndPositionsEnum;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;

public class Lucene4IndexSearcherProxy extends IndexSearcherProxy
{
    IndexSearcher indexSearcher;
    DirectoryReader reader;
    
    @Override
    public void open(SessionController sessionController, DirectoryProxy directoryProxy) throws Exception
    {
        String key = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxClauseCount";
        // The property must be present and numeric, otherwise parseInt throws and open fails
        // before the reader is opened; the clause limit is static, so it applies to every
        // BooleanQuery in the JVM.
        int maxClauseCount = Integer.parseInt(MetaDbSuperCache
                                              .getSimplePropertyValue(sessionController, key));
        BooleanQuery.setMaxClauseCount(maxClauseCount);
        
        Directory directory = ((Lucene4DirectoryProxy)directoryProxy).getDirectory();
        reader = DirectoryReader.open(directory);
        indexSearcher = new IndexSearcher(reader);
    }
    
    /**
     * Used by Lucene4HitsProxy.doc to load the stored fields of a hit's document id.
     */
    public Document doc(int number) throws IOException
    {
        return indexSearcher.doc(number);
    }
    
    @Override
    public void close() throws Exception
    {
        if (indexSearcher != null)
        {
            indexSearcher = null;
        }
        
        if (reader != null)
            reader.close();
    }

    @Override
    public HitsProxy search(SessionController sessionController, String queryString) throws Exception
    {
        Query query = null;

        try
        {
            System.out.println("lucene query : "+queryString);
            Analyzer analyzer = ValdatorAnalyzer.getAnalyzer(sessionController);
            QueryParser qp = new QueryParser(Version.LUCENE_48, "content", analyzer);
            qp.setDefaultOperator(QueryParser.AND_OPERATOR);
            query = qp.parse(queryString);
            System.out.println("QueryParser : "+query.toString("content"));
        }
        catch (Throwable th)
        {
            ExceptionUtils.handleException(th);
        }

        // Sorting by index order with reverse set to true returns hits from the highest doc id
        // down, so later-added documents come first; Integer.MAX_VALUE asks for all matches.
        String sortField = SortField.FIELD_DOC.toString();
        SortField sf = new SortField(sortField, SortField.Type.DOC, true);
        Sort reverseIndexOrder = new Sort(sf);

        TopFieldDocs docs = indexSearcher.search(query, Integer.MAX_VALUE, reverseIndexOrder);
        Lucene4HitsProxy hitsProxy = new Lucene4HitsProxy(docs.scoreDocs);
        return hitsProxy;
    }

    @Override
    public List<String> getTerms(SessionController sessionController, String field, String query, int maxAmount) throws Exception
    {
        List<String> result = new ArrayList<String>();

        // Requires open to have run; a null query is rejected instead of being treated as
        // match-all.
        if (reader == null)
        {
            throw new Exception("Reader is not open");
        }
        else
        {
            if (query == null)
            {
                throw new Exception("Please specify a query");
            }
            else
            {
                // The field name is lowercased for lookup; the query is lowercased before the
                // substring test but terms are compared as stored, so query "Bank" matches term
                // "databank" but not "Databank".
                Terms terms = MultiFields.getTerms(reader, field.toLowerCase());
                TermsEnum termsEnum = terms.iterator(null);
                Set<Integer> docIds = new HashSet<Integer>();
                long time = System.currentTimeMillis();
                int wholeCount = 0;
                // First pass: every document holding a term whose text contains the query, e.g.
                // "bank" inside "databank", is remembered in docIds.
                while (termsEnum.next() != null)
                {
                    BytesRef br = termsEnum.term();
                    String value = br.utf8ToString();
                    if (value.indexOf(query.toLowerCase()) != -1)
                    {
                        // With null liveDocs, deleted documents are included; the enum is null
                        // when the field has no positions indexed, and such terms are skipped.
                        DocsAndPositionsEnum dpEnum = termsEnum.docsAndPositions(null, null);
                        if (dpEnum != null)
                        {
                            try
                            {
                                while (DocsAndPositionsEnum.NO_MORE_DOCS != dpEnum.nextDoc())
                                {
                                    docIds.add(dpEnum.docID());
                                }
                            }
                            catch (Throwable th)
                            {
                                th.printStackTrace();
                            }
                        }
                    }

                    wholeCount++;
                }

                // Second pass over the same dictionary: every occurrence of any term in a
                // remembered document is added to that document's list with its start offset, so
                // each list holds all of the document's tokens, not only the matching one.
                terms = MultiFields.getTerms(reader, field.toLowerCase());
                termsEnum = terms.iterator(null);
                wholeCount = 0;
                Map<Integer, List<TermBean>> docTerms = new HashMap<Integer, List<TermBean>>();
                while (termsEnum.next() != null)
                {
                    DocsAndPositionsEnum dpEnum = termsEnum.docsAndPositions(null, null);
                    if (dpEnum != null)
                    {
                        try
                        {
                            while (DocsAndPositionsEnum.NO_MORE_DOCS != dpEnum.nextDoc())
                            {
                                int docId = dpEnum.docID();
                                if (docIds.contains(docId))
                                {
                                    String value = termsEnum.term().utf8ToString();
                                    List<TermBean> docTerm;
                                    if (docTerms.containsKey(docId))
                                    {
                                        docTerm = docTerms.get(docId);
                                    }
                                    else
                                    {
                                        docTerm = new ArrayList<TermBean>();
                                        docTerms.put(docId, docTerm);
                                    }

                                    int freqs = dpEnum.freq();

                                    // freq() is the occurrence count in this document, and
                                    // nextPosition must be called once per occurrence before
                                    // startOffset is valid, e.g. freq 2 yields two TermBeans at
                                    // two offsets.
                                    while ((freqs--) > 0)
                                    {
                                        dpEnum.nextPosition();
                                        TermBean tb = new TermBean();
                                        tb.position = dpEnum.startOffset();
                                        tb.text = value;
                                        docTerm.add(tb);
                                    }
                                }
                            }
                        }
                        catch (Throwable th)
                        {
                            th.printStackTrace();
                        }
                    }

                    wholeCount++;
                }

                int count = 0;
                Set<String> resultSet = new HashSet<String>();
                // Sorting each document's tokens by start offset rebuilds its text order, e.g.
                // "second" at 7 and "first" at 0 give "first second"; identical sequences from
                // several documents collapse into one set entry.
                for (Map.Entry<Integer, List<TermBean>> entry : docTerms.entrySet())
                {
                    List<TermBean> tbList = entry.getValue();
                    Collections.sort(tbList);
                    StringBuffer value = new StringBuffer();
                    for (TermBean tb : tbList)
                    {
                        value.append(tb.text);
                        value.append(" ");
                    }

                    String text = value.toString().trim();
                    if (!resultSet.contains(text))
                    {
                        resultSet.add(text);
                        count++;
                        // Only new texts are counted, and collection stops once the count exceeds
                        // maxAmount; HashMap iteration order decides which documents are seen
                        // first.
                        if (count > maxAmount)
                        {
                            break;
                        }
                    }
                }

                System.out.println("Time terms: " + (System.currentTimeMillis() - time) + ", count: " + wholeCount);
                result.addAll(resultSet);
                // The returned list is sorted alphabetically, independent of the order in which
                // texts were collected.
                Collections.sort(result);
            }
        }

        return result;
    }
}
