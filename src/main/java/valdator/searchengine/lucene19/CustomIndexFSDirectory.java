package valdator.searchengine.lucene19;

import valdator.org.apache.lucene19.store.BufferedIndexInput;
import valdator.org.apache.lucene19.store.BufferedIndexOutput;
import valdator.org.apache.lucene19.store.Directory;
import valdator.org.apache.lucene19.store.IndexInput;
import valdator.org.apache.lucene19.store.IndexOutput;
import valdator.org.apache.lucene19.store.Lock;
import valdator.searchengine.common.LuceneUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Straightforward implementation of {@link Directory} as a directory of files, with its lock files
 * ("aclock-&lt;path digest&gt;-&lt;name&gt;") in the lock directory.
 */
public class CustomIndexFSDirectory extends Directory
{
    private String indexPath = null;
    private File lockDir;
    private String lockPrefix;
    private File directory = null;

    /**
     * Taken from the org.apache.lucene.lockdir property, else from java.io.tmpdir. It is null only
     * when both are unset.
     */
    public static final String LOCK_DIR = System.getProperty("org.apache.lucene.lockdir",
	    System.getProperty("java.io.tmpdir"));

    public CustomIndexFSDirectory(String path, boolean create) throws IOException
    {
	directory = new File(path);
	this.indexPath = path;

	// With no lock directory configured, lock files are placed inside the index directory itself.
	if (LOCK_DIR == null)
	{
	    lockDir = directory;
	}
	else
	{
	    lockDir = new File(LOCK_DIR);
	}
	lockPrefix = LuceneUtils.LOCK_PREFIX + "-" + pathDigest(directory.getCanonicalPath()) + "-";

	if (create)
	{
	    create();
	}

	if (!directory.isDirectory())
	{
	    throw new IOException(path + " not a directory");
	}
    }

    private static String pathDigest(String path) throws IOException
    {
	try
	{
	    byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
	    return new BigInteger(1, digest).toString(16);
	}
	catch (NoSuchAlgorithmException e)
	{
	    throw new IOException(e.toString());
	}
    }

    private synchronized void create() throws IOException
    {
	if (!directory.exists())
	{
	    if (!directory.mkdirs())
	    {
		throw new IOException("Cannot create directory: " + directory);
	    }
	}

	String[] files = directory.list();
	for (int i = 0; i < files.length; i++)
	{
	    File file = new File(directory, files[i]);
	    if (!file.delete())
	    {
		throw new IOException("Cannot delete " + files[i]);
	    }
	}

	clearAllLocks();
    }

    /**
     * Deletes all lock files of this index in the lock directory.
     */
    public void clearAllLocks() throws IOException
    {
	File[] myLockList = lockDir.listFiles();
	if (myLockList != null)
	{
	    for (File file : myLockList)
	    {
		if (file.getName().startsWith(lockPrefix))
		{
		    if (!file.delete())
		    {
			throw new IOException("Cannot delete " + file.getName());
		    }
		}
	    }
	}
    }

    @Override
    public String[] list() throws IOException
    {
	return directory.list();
    }

    @Override
    public boolean fileExists(String name) throws IOException
    {
	return new File(indexPath + "/" + name).exists();
    }

    @Override
    public long fileModified(String name) throws IOException
    {
	return new File(indexPath + "/" + name).lastModified();
    }

    @Override
    public void touchFile(String name) throws IOException
    {
	new File(indexPath + "/" + name).setLastModified(System.currentTimeMillis());
    }

    @Override
    public void deleteFile(String name) throws IOException
    {
	File fDir = new File(indexPath + "/" + name);
	if (!fDir.delete())
	{
	    throw new IOException("Cannot delete " + fDir);
	}
    }

    @Override
    public synchronized void renameFile(String from, String to) throws IOException
    {
	File old = new File(indexPath + "/" + from);
	File nu = new File(indexPath + "/" + to);

	if (nu.exists())
	{
	    if (!nu.delete())
	    {
		throw new IOException("Cannot delete " + nu);
	    }
	}

	if (!old.renameTo(nu))
	{
	    throw new IOException("Cannot rename " + old + " to " + nu);
	}
    }

    @Override
    public long fileLength(String name) throws IOException
    {
	return new File(indexPath + "/" + name).length();
    }

    @Override
    public IndexOutput createOutput(String name) throws IOException
    {
	return new FSOutput(new File(indexPath + "/" + name));
    }

    @Override
    public IndexInput openInput(String name) throws IOException
    {
	return new FSInput(new File(indexPath + "/" + name));
    }

    @Override
    public Lock makeLock(String name)
    {
	final File lockFile = new File(lockDir, lockPrefix + name);

	return new Lock()
	{
	    @Override
	    public boolean obtain() throws IOException
	    {
		if (!lockDir.exists())
		{
		    if (!lockDir.mkdirs())
		    {
			throw new IOException("Cannot create lock directory: " + lockDir);
		    }
		}
		// createNewFile creates the file only when it is absent
		return lockFile.createNewFile();
	    }

	    @Override
	    public void release()
	    {
		lockFile.delete();
	    }

	    @Override
	    public boolean isLocked()
	    {
		return lockFile.exists();
	    }

	    @Override
	    public String toString()
	    {
		return "Lock@" + lockFile;
	    }
	};
    }

    /**
     * Holds no open resources, so there is nothing to release.
     */
    @Override
    public void close()
    {
    }

    /**
     * Buffered reading of one file.
     */
    private static class FSInput extends BufferedIndexInput
    {
	private RandomAccessFile file;
	private long length;
	boolean isClone;

	FSInput(File path) throws IOException
	{
	    file = new RandomAccessFile(path, "r");
	    length = file.length();
	}

	@Override
	protected void readInternal(byte[] b, int offset, int len) throws IOException
	{
	    // clones share the file
	    synchronized (file)
	    {
		file.seek(getFilePointer());
		file.readFully(b, offset, len);
	    }
	}

	@Override
	protected void seekInternal(long pos)
	{
	}

	@Override
	public void close() throws IOException
	{
	    if (!isClone)
	    {
		file.close();
	    }
	}

	@Override
	public long length()
	{
	    return length;
	}

	@Override
	public Object clone()
	{
	    FSInput clone = (FSInput) super.clone();
	    clone.isClone = true;
	    return clone;
	}
    }

    /**
     * Buffered writing of one file.
     */
    private static class FSOutput extends BufferedIndexOutput
    {
	private RandomAccessFile file;

	FSOutput(File path) throws IOException
	{
	    file = new RandomAccessFile(path, "rw");
	    file.setLength(0);
	}

	@Override
	protected void flushBuffer(byte[] b, int size) throws IOException
	{
	    file.write(b, 0, size);
	}

	@Override
	public void close() throws IOException
	{
	    super.close();
	    file.close();
	}

	@Override
	public void seek(long pos) throws IOException
	{
	    super.seek(pos);
	    file.seek(pos);
	}

	@Override
	public long length() throws IOException
	{
	    return file.length();
	}
    }
}
