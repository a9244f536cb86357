/*
 * Opens a Lucene DirectoryReader over a Lucene4DirectoryProxy's directory and closes it again;
 * close does nothing when no reader is open, and supportsDeleteDocuments reports that this reader
 * offers no deletion.
 */
package valdator.searchengine.proxy.lucene4;

import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.IndexReaderProxy;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.Directory;

public class Lucene4IndexReaderProxy extends IndexReaderProxy
{
    IndexReader indexReader;
    
    @Override
    public void open(DirectoryProxy directoryProxy) throws Exception
    {
        Directory directory = ((Lucene4DirectoryProxy)directoryProxy).getDirectory();
        indexReader = DirectoryReader.open(directory);
    }
    
    @Override
    public void close() throws Exception
    {
        if (indexReader != null)
        {
            indexReader.close();
            // Clearing the field makes a second close skip the reader.
            indexReader = null;
        }
    }

    @Override
    public void deleteDocuments(String ident, String value) throws Exception
    {
    }

    @Override
    public boolean supportsDeleteDocuments()
    {
        return false;
    }
}
