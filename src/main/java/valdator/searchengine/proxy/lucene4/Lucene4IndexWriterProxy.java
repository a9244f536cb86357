/*
 * Writes LuceneDocument objects into a Lucene index through an IndexWriter configured from MetaDb
 * settings. open, or the constructor that takes a writer, must supply the writer before add,
 * update, delete or forceMerge are called; close releases it and clears the field. convert turns
 * each LuceneField into a Lucene Field whose stored, tokenized and indexed flags come from its
 * store and index strings.
 */
package valdator.searchengine.proxy.lucene4;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.searchengine.lucene4.ValdatorAnalyzer;
import valdator.searchengine.lucene4.IndexDBDirectory;
import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.IndexWriterProxy;
import valdator.searchengine.proxy.LuceneDocument;
import valdator.searchengine.proxy.LuceneField;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.SerialMergeScheduler;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.Version;

public class Lucene4IndexWriterProxy extends IndexWriterProxy
{
    protected IndexWriter indexWriter;
    
    public Lucene4IndexWriterProxy()
    {
    }
    
    public Lucene4IndexWriterProxy(IndexWriter indexWriter)
    {
        this.indexWriter = indexWriter;
    }
    
    @Override
    public void open(SessionController sessionController, DirectoryProxy directoryProxy, boolean createNewIndex) throws Exception
    {
        // Analysierer festlegen
        Analyzer analyzer = ValdatorAnalyzer.getAnalyzer(sessionController);

        // Jetzt legen wir die Parameter fest.
        
        MetaDb metaDb = sessionController.getMetaDbInstance();
        String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/";

        Directory directory = ((Lucene4DirectoryProxy)directoryProxy).getDirectory();

        
        // ERZEUGE INDEX-SCHREIBER UND SETZE PARAMETER
        
        IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_48, analyzer);
        // For IndexDBDirectory, merges run serially on the calling thread and one thread state is
        // allowed; other directories take the thread-state count from configuration, default 4.
        if (directory instanceof IndexDBDirectory)
        {
            config.setMergeScheduler(new SerialMergeScheduler());
            config.setMaxThreadStates(1);
        }
        else
        {
            config.setMaxThreadStates(getConfigEntry(metaDb, baseKey, "Lucene4MaxThreadStates", 4));
        }

        // CREATE discards any existing index in the directory; CREATE_OR_APPEND keeps it, or
        // starts a new one when none exists.
        if (createNewIndex)
        {
            config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
        }
        else 
        {
            config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        }
        
        // The cast relies on IndexWriterConfig's default merge policy being a TieredMergePolicy;
        // with the defaults, up to 100 segments merge at once and merged segments stay at most 512
        // MB.
        TieredMergePolicy mergePol = (TieredMergePolicy)config.getMergePolicy();
        mergePol.setMaxMergeAtOnce(getConfigEntry(metaDb, baseKey, "Lucene4MaxMergeAtOnce", 100));
        mergePol.setMaxMergedSegmentMB(getConfigEntry(metaDb, baseKey, "Lucene4MaxMergedSegmentMB", 512));
        
        // Groesse des RAM-Puffers, bevor auf Platte geschrieben wird
        config.setRAMBufferSizeMB(getConfigEntry(metaDb, baseKey, "Lucene4RAMBufferSizeMB", 1000));

        indexWriter = new IndexWriter(directory, config);
    }
    
    /**
     * Reads baseKey+key from MetaDb and parses its first value as an int; a missing property,
     * empty array or non-numeric text returns def, e.g. an absent Lucene4MaxMergeAtOnce gives 100.
     */
    private int getConfigEntry(MetaDb metaDb, String baseKey, String key, int def)
    {
        int ret = def;
        try 
        {
            ret = Integer.parseInt(metaDb.getSimplePropertyValue(baseKey+key)[0]);
        } 
        catch(Exception e) 
        {
        }
    
        return ret;
    }

    @Override
    public void close() throws Exception
    {
        if (indexWriter != null)
        {
            indexWriter.close();
            
            indexWriter = null;
        }
    }

    @Override
    public void addDocument(LuceneDocument doc) throws Exception
    {
        indexWriter.addDocument(convert(doc));
    }

    @Override
    public void updateDocument(String ident, String value, LuceneDocument doc) throws Exception 
    {
        // Ersetzt vorhandene Dokumente mit passendem Term, sonst wird hinzugefuegt
        indexWriter.updateDocument(new Term(ident, value), convert(doc)); 
    }

    @Override
    public void deleteDocuments(String ident, String value) throws Exception
    {
        Term term = new Term(ident, value);
        // Removes every document whose ident field has exactly this value as one term; for a
        // tokenized field that means a single token, not the full text.
        indexWriter.deleteDocuments(term);
    }
    
    // Hilfsmethode zum Konvertieren des LuceneDocument in ein Lucene Document
    protected Document convert(LuceneDocument doc)
    {
        // Neues Dokument
        Document luceneDoc = new Document();
        
        // Alle Felder aus doc durchgehen und in luceneDoc uebertragen
        for (LuceneField field : doc.fields)
        {
            // Flags come from strings: store "YES" stores the value, index "TOKENIZED" indexes
            // analyzed tokens, "UN_TOKENIZED" indexes the whole value as one token, and any other
            // index value leaves the field unindexed.
            boolean stored = field.store.equals("YES");
            boolean tokenized = field.index.equals("TOKENIZED");
            boolean indexed = field.index.equals("TOKENIZED") || field.index.equals("UN_TOKENIZED");

            FieldType ft = new FieldType();
            ft.setStored(stored);
            ft.setTokenized(tokenized);
            ft.setIndexed(indexed);
            // Norms are omitted and positions with offsets are indexed for every field; getTerms
            // in Lucene4IndexSearcherProxy reads positions and start offsets.
            ft.setOmitNorms(true);
            ft.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
            // Freezing makes the type immutable before the Field uses it.
            ft.freeze();
            
            Field f = new Field(field.name, field.value, ft);
            luceneDoc.add(f);
        }
        return luceneDoc;
    }
    
    public void forceMerge() throws IOException
    {
        // Merges the index down to one segment and waits until the merge completes.
        indexWriter.forceMerge(1, true);
    }
}
