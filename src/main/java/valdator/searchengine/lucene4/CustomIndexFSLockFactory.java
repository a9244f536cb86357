package valdator.searchengine.lucene4;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockFactory;

/**
 * <p>
 * Implements {@link LockFactory} using plain lock files in a lock directory.
 * 
 * @see LockFactory
 */

public class CustomIndexFSLockFactory extends LockFactory {
	
  private File lockDir = null;

  private static final boolean DISABLE_LOCKS = false;


  public CustomIndexFSLockFactory(File lockDir) {

    this.lockDir = lockDir;
    
    // Lock files are named "aclock-<name>", which is the prefix clearAllLocks matches.
    setLockPrefix("aclock");    
  }
  
  
  /* (non-Javadoc)
   * @see org.apache.lucene.store.LockFactory#clearLock(java.lang.String)
   */
  public void clearLock(String lockName) throws IOException {
	  
	  Lock lock = makeLock(lockName);
	  if(lock.isLocked()) {
		  // Deletes the lock file regardless of which process or instance created it.
		  lock.close();
	  }
	  
  }
  
  /**
   * Deletes all lock files with this factory's prefix
   * in the lock directory
   */
  public void clearAllLocks() throws IOException {
	  
	  String lockPrefix = this.getLockPrefix().toString();
	  
	    File[] myLockList = this.lockDir.listFiles();
	    
	    if(myLockList!=null) {
	    	
			  for (File file : myLockList) {

			    if(file.getName().startsWith(lockPrefix)) {

				      if (!file.delete()) {
				        throw new IOException("Cannot delete " + file.getName());
				      }			    	
			    	
			    }
			  }
				    
	    }
	  
  }

  /**
   * Creates a lock backed by a file in the lock directory.
   */

  public Lock makeLock(final String lockName) {
    
	String buf = getLockPrefix() + "-" + lockName;
    
    final File lockFile = new File(this.lockDir, buf);
    
    return new Lock() {

    	public boolean obtain() throws IOException {

    		// Ensure that lockDir exists and is a directory.
    		if (!lockDir.exists()) {
    			if (!lockDir.mkdirs())
    				throw new IOException("Cannot create lock directory: "
    						+ lockDir);
    		} 

    		// createNewFile creates the file only when it is absent, so obtain returns false while
    		// another holder's file exists.
    		boolean b = lockFile.createNewFile();

    		return b;
    	}

    	public void close() {

    		// Releasing deletes the lock file. A missing file is ignored.
    		lockFile.delete();

    	}

    	public boolean isLocked() {

    		return lockFile.exists();
    	}

    	public String toString() {
    		return "Lock@" + lockFile;
    	}
    };
  }
}
