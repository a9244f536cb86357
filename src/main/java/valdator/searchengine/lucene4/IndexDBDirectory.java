package valdator.searchengine.lucene4;

import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.util.Collection;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockFactory;

/** Straightforward implementation of {@link Directory} as a directory of files.
 */
public class IndexDBDirectory extends Directory {

	private IndexDBFileUtil fileUtil;
	private IndexDBLockFactory lockFactory;
  
  
  public IndexDBDirectory(SessionController sessionController, String directoryName, boolean create) throws ClassNotFoundException, 
  InstantiationException,  IllegalAccessException, Exception {
	  
	  // Defaults to a directory that is not read-only.
	  init(sessionController, directoryName, create, false);
  }


  public IndexDBDirectory(SessionController sessionController, String directoryName, boolean create, boolean initReadOnly) throws ClassNotFoundException, 
  InstantiationException,  IllegalAccessException, Exception {
	  init(sessionController, directoryName, create, initReadOnly);
	  
  }

  public void init(SessionController sessionController, String directoryName, boolean create, boolean initReadOnly) throws ClassNotFoundException,
          InstantiationException,  IllegalAccessException, Exception {
    
		// All file operations go through fileUtil. initReadOnly affects only fileUtil, not the
		// lock factory.
		this.fileUtil = new IndexDBFileUtil(sessionController, directoryName, initReadOnly);
		this.lockFactory = new IndexDBLockFactory(sessionController, directoryName);
		
		if (create) {
		    try {
		    	// If emptying fails, init still completes and earlier files may remain.
		    	fileUtil.emptyDirectory();
			} catch (Exception e) {
				// emptying the directory is best effort
			}
		}
	}


  
  /** Returns true iff a file with the given name exists. */
  public boolean fileExists(String name) throws IOException {
	  return fileUtil.fileExists(name);
  }
  
  public long fileModified(String name) throws IOException {
	  return fileUtil.fileModified(name);
  }
  

  public void touchFile(String name) throws IOException {
	  fileUtil.touchFile(name);
  }

  /**
   * Sets the given timestamp instead of the current time.
   */
  public void touchFile(String name, long lastModified) throws IOException {
	  fileUtil.touchFile(name, lastModified);
  }

  
  /** Deletes a file in the directory. */
  public void deleteFile(String name) throws IOException {
	  fileUtil.deleteFile(name);
  }


  /** Renames an existing file in the directory.
	 * @param from The old name.
	 * @param to The new name.
	 * @throws IOException
   */
  public void renameFile(String from, String to) throws IOException {
	  fileUtil.renameFile(from, to);
  }
    
  /** Returns the length in bytes of a file in the directory. */
  public long fileLength(String name)
          throws IOException {
	  return fileUtil.fileLength(name);
  }


  /**
   * Releases neither fileUtil nor the lock factory.
   */
  @Override
  public void close() {
	  
  }

  /* (non-Javadoc)
   * @see org.apache.lucene.store.Directory#makeLock(java.lang.String)
   */
  public Lock makeLock(String name) {
	  
	  return lockFactory.makeLock(name);
  }
  
  
  /* (non-Javadoc)
   * @see org.apache.lucene.store.Directory#clearLock(java.lang.String)
   */
  public void clearLock(String name) throws IOException {
	  
	  this.lockFactory.clearLock(name);

  }  
  
  
  
  /** Creates an IndexOutput for the file with the given name. */
  public IndexOutput createOutput(String name, IOContext context)
          throws IOException {
	  // The IOContext is not used. Reading and writing both go through fileUtil streams.
	  return fileUtil.openFileForWrite(name);
  }
  

  /**
   * @return the lockFactory
   */
  public LockFactory getLockFactory() {
    return this.lockFactory;
  }

  
  /** Returns an array of strings, one for each file in the directory. */
  public String[] listAll() throws IOException {
	  return fileUtil.list();
  }

	@Override
	public IndexInput openInput(String name, IOContext context)
			throws IOException {
		return fileUtil.openFileForRead(name);
	}

	@Override
	public void setLockFactory(LockFactory factory) throws IOException {
		
		// Only an IndexDBLockFactory is accepted; any other factory throws ClassCastException.
		lockFactory = (IndexDBLockFactory)factory;
		
	}

	/**
	 * Performs no flush to storage.
	 */
	@Override
	public void sync(Collection<String> names) throws IOException {
		
	}
    
}
