/*
 * Implements a Lucene Directory for one named directory by forwarding every file operation to a
 * single IndexDBFileUtil built from the session controller. Those operations are listing,
 * existence, length, timestamps, delete, rename and opening for read or write. Locks do not go
 * through that helper: each makeLock call builds a new IndexDBLock keyed by the same controller
 * and directory name. Both constructors run init, so fileUtil is set before any other method is
 * called.
 */
package valdator.searchengine.lucene19;

import valdator.org.apache.lucene19.store.Directory;
import valdator.org.apache.lucene19.store.IndexInput;
import valdator.org.apache.lucene19.store.IndexOutput;
import valdator.org.apache.lucene19.store.Lock;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.io.IOException;

public class IndexDBDirectory extends Directory
{
    private String directoryName;
    private IndexDBFileUtil fileUtil;
    private SessionController sessionController;

    public IndexDBDirectory(SessionController sessionController, String directoryName, boolean create)
	    throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception
    {
	init(sessionController, directoryName, create, false);
    }

    public IndexDBDirectory(SessionController sessionController, String directoryName, boolean create,
	    boolean initReadOnly) throws ClassNotFoundException, InstantiationException, IllegalAccessException,
	    Exception
    {
	init(sessionController, directoryName, create, initReadOnly);
    }

    public void init(SessionController sessionController, String directoryName, boolean create, boolean initReadOnly)
	    throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception
    {
	this.sessionController = sessionController;
	this.directoryName = directoryName;

	// The helper is built before the optional wipe, and initReadOnly is passed only to it.
	fileUtil = new IndexDBFileUtil(sessionController, directoryName, initReadOnly);

	// With create set the directory is emptied, and any exception from emptying is swallowed, so
	// construction still succeeds with whatever files remain.
	if (create)
	{
	    try
	    {
		fileUtil.emptyDirectory();
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    @Override
    public String[] list() throws IOException
    {
	return fileUtil.list();
    }

    @Override
    public boolean fileExists(String name) throws IOException
    {
	return fileUtil.fileExists(name);
    }

    public long fileModified(String name) throws IOException
    {
	return fileUtil.fileModified(name);
    }

    public void touchFile(String name) throws IOException
    {
	fileUtil.touchFile(name);
    }

    public void touchFile(String name, long lastModified) throws IOException
    {
	fileUtil.touchFile(name, lastModified);
    }

    @Override
    public void deleteFile(String name) throws IOException
    {
	fileUtil.deleteFile(name);
    }

    public void renameFile(String from, String to) throws IOException
    {
	fileUtil.renameFile(from, to);
    }

    public long fileLength(String name) throws IOException
    {
	return fileUtil.fileLength(name);
    }

    /**
     * Returns null when building the IndexDBLock throws; the failure is only logged, so callers
     * must cope with a null lock.
     */
    public Lock makeLock(String name)
    {
	Lock lock = null;

	try
	{
	    lock = new IndexDBLock(sessionController, directoryName, name);
	}
	catch (Exception e)
	{
	    IndexStatistic.getInstance().error("Error locking: " + name, null, e);
	}

	return lock;
    }

    /**
     * close leaves fileUtil in place, so later calls still forward to it.
     */
    @Override
    public void close()
    {
    }

    public IndexOutput createOutput(String name) throws IOException
    {
	return fileUtil.openFileForWrite(name);
    }

    public IndexInput openInput(String name) throws IOException
    {
	return fileUtil.openFileForRead(name);
    }
}
