package valdator.searchengine.lucene4;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockFactory;

/** Straightforward implementation of {@link Directory} as a directory of files.
 *
 */
public class CustomIndexFSDirectory extends Directory {

  private String indexPath=null;  
  private File lockDir;  
  private File directory = null;
  
  private CustomIndexFSLockFactory lockFactory = null;
  
  /**
   * Taken from the org.apache.lucene.lockdir property, else from java.io.tmpdir. It is null only
   * when both are unset.
   */
  public static final String LOCK_DIR = System.getProperty("org.apache.lucene.lockdir", 
      System.getProperty("java.io.tmpdir"));

  
  public CustomIndexFSDirectory(String path, boolean create) throws ClassNotFoundException, 
  InstantiationException,  
  IllegalAccessException, Exception {

    directory = new File(path);
    
    this.indexPath = path;
    
    // With no lock directory configured, lock files are placed inside the index directory itself.
    if (LOCK_DIR == null) {
      lockDir = directory;
    } else {
      lockDir = new File(LOCK_DIR);
    }  
    
    this.lockFactory = new CustomIndexFSLockFactory(lockDir);
    // the path's hash in the lock names keeps the locks of indexes sharing the lock directory apart
    this.lockFactory.setLockPrefix("aclock-" + Integer.toHexString(directory.getCanonicalPath().hashCode()));
    
    // create runs before the isDirectory check, so a path that cannot be created fails inside
    // create.
    if (create) {
      create();
    }
    
    if (!directory.isDirectory())
      throw new IOException(path + " not a directory");  
    
  }
  
  private synchronized void create() throws IOException {
    
    if (!directory.exists())
      if (!directory.mkdirs())
        throw new IOException("Cannot create directory: " + directory);
    
    // Only entries that File.delete can remove succeed. A non-empty subdirectory makes the whole
    // create fail with an IOException.
    String[] files = directory.list(); 
    
    for (int i = 0; i < files.length; i++) {
      File file = new File(directory, files[i]);
      if (!file.delete())
        throw new IOException("Cannot delete " + files[i]);
    }
    
    // Removes this directory's lock files from lockDir.
    lockFactory.clearAllLocks();
  }  
  
  
  /** Returns true iff a file with the given name exists. */
  public boolean fileExists(String name) throws IOException {
    
	  // Paths are built by plain concatenation, so name is used as given, separators included.
	  File fDir = new File(this.indexPath + "/" + name);
	  
	  return fDir.exists();
	  
  }
  
  public long fileModified(String name) throws IOException {

	  File fDir = new File(this.indexPath + "/" + name);
	  
	  // File.lastModified returns 0 when the file does not exist.
	  return fDir.lastModified();

  }
  

  public void touchFile(String name) throws IOException {
	  
	  File fDir = new File(this.indexPath + "/" + name);

	  fDir.setLastModified(new Date().getTime());
	  
  }

  
  /** Deletes a file in the directory. */
  public void deleteFile(String name) throws IOException {
    
	  
	  File fDir = new File(this.indexPath + "/" + name);
	  
	  if (!fDir.delete()) {
	      throw new IOException("Cannot delete " + fDir);
	  }
	  
  }


  private byte[] buffer = null;

  /** Renames an existing file in the directory.
	 * @param from The old name.
	 * @param to The new name.
	 * @throws IOException
   */
  public synchronized void renameFile(String from, String to) throws IOException {
    	
    File old = new File(this.indexPath + "/" + from);
    File nu = new File(this.indexPath + "/" + to);
    
    /* This is not atomic: a crash between the call to
       delete() and the call to renameTo() loses the target file. */
    
    if (nu.exists()) {
      if (!nu.delete()) {
        throw new IOException("Cannot delete " + nu);
      }
    }
    
    // Rename the old file to the new one. If the rename fails,
    // copy the old file to the new one and delete the old file
    if (!old.renameTo(nu)) {
      java.io.InputStream in = null;
      java.io.OutputStream out = null;
      try {
        in = new java.io.FileInputStream(old);
        out = new java.io.FileOutputStream(nu);
        // see if buffer already instantiated
        if(this.buffer == null) { 
      	// The copy buffer is created once and reused; the method is synchronized, so only one
      	// rename uses it at a time.
      	this.buffer = new byte[1024];
        }
        
        int len;       
        while ((len = in.read(this.buffer)) >= 0) {
          out.write(this.buffer, 0, len);
        }
        
        // delete the old file.
        old.delete(); 
      }
      catch (IOException ioe) {
    	  throw new IOException("Cannot rename " + old + " to " + nu);
      }
      finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
        	  // Close failures escape as unchecked exceptions, not as IOException.
        	  throw new RuntimeException("Cannot close input stream: "+ e.toString());
          }
        }
        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
        	  throw new RuntimeException("Cannot close output stream: "+ e.toString());
          }
        }
      }
    }
  } 
    
  /** Returns the length in bytes of a file in the directory. */
  public long fileLength(String name)
          throws IOException {

	  File fDir = new File(this.indexPath + "/" + name);
	  
	  return fDir.length();
  }


  /**
   * Holds no open resources, so there is nothing to release.
   */
  @Override
  public void close() {
	  
	  
	  
  }

  /* (non-Javadoc)
   * @see org.apache.lucene.store.Directory#makeLock(java.lang.String)
   */
  public final Lock makeLock(String name) {
	  
	  return lockFactory.makeLock(name);
  }
  
  
  /* (non-Javadoc)
   * @see org.apache.lucene.store.Directory#clearLock(java.lang.String)
   */
  public void clearLock(String name) throws IOException {
	  lockFactory.clearLock(name);
  }  
  
  
  
  /** Creates an IndexOutput for the file with the given name. */
  public IndexOutput createOutput(String name, IOContext context)
          throws IOException {
	  
	  File fDir = new File(this.indexPath + "/" + name);
	  
	  CustomIndexFSOutputStream out = new CustomIndexFSOutputStream(fDir);
	  
	  return out;
  }
  

  /**
   * @return the lockFactory
   */
  public LockFactory getLockFactory() {
    return this.lockFactory;
  }

  
  /** Returns an array of strings, one for each file in the directory. */
  public String[] listAll() throws IOException {
    // File.list returns null if the directory no longer exists or cannot be read.
    return directory.list();
  }

	@Override
	public IndexInput openInput(String name, IOContext context)
			throws IOException {
		
		File fDir = new File(this.indexPath + "/" + name);
		
		CustomIndexFSInputStream in = new CustomIndexFSInputStream(name, fDir);
		
		return in;

	}

	/**
	 * Performs no flush to storage.
	 */
	@Override
	public void sync(Collection<String> arg0) throws IOException {
		
	}

	@Override
	public void setLockFactory(LockFactory arg0) throws IOException {
		// Only a CustomIndexFSLockFactory is accepted; any other factory throws
		// ClassCastException.
		this.lockFactory = (CustomIndexFSLockFactory) arg0;
		
	}
  
  
}
