/*
 * Creates a folder on a separate thread inside a RoiTransactionHandler transaction. The static
 * createFolder helpers start that thread and poll it until it reports completion. A date plus a
 * destination folder, or a path string, selects which RoiFileSystem call runs. Its result is read
 * from resultFolder once hasFinished is true. Every run body holds the shared static lock, so
 * creations started this way run one at a time.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;

import java.util.Date;

public class CreateFolderASyncThread extends Thread{
	
	FolderObjectClientBean resultFolder = null;
	/**
	 * Static lock shared by all instances; run holds it for the whole transaction, so two run
	 * bodies never create folders concurrently.
	 */
	public static Object syncObject = new Object();
	private boolean hasFinished = false;
	private SessionController sessionController = null;
	private Date folderDate = null;
	private FolderObjectClientBean destFolder = null;
	private String destFolderString = null;
	
	public CreateFolderASyncThread(	SessionController sessionController,
	      														Date folderDate, 
	      														FolderObjectClientBean destFolder){
		hasFinished = false;
		this.sessionController = sessionController;
		this.folderDate = folderDate;
		this.destFolder = destFolder;
	}
	public CreateFolderASyncThread(	SessionController sessionController,
	      														String destFolderString){
		hasFinished = false;
		this.sessionController = sessionController;
		this.destFolderString = destFolderString;
	}
	
	
	public void run(){
		synchronized(syncObject){
			
			try{
	  		RoiTransactionHandler rth = new RoiTransactionHandler();
	  		try{
		  		rth.begin();
		  		RoiFileSystem rfs = new RoiFileSystem(sessionController);
		  		// A date takes precedence over the path string, and destFolder must be non-null
		  		// here because its ACL is read. If both selectors are null, nothing is created and
		  		// the result stays null.
		  		if(folderDate != null) resultFolder = rfs.createDateFullpath(folderDate, destFolder, destFolder.getAcl());
		  		else if(destFolderString != null) resultFolder = rfs.createFullpath(destFolderString);
		  		rth.end();
		  		// Clearing the handler after end marks the commit as done, so the finally block
		  		// aborts only when begin, creation or end threw.
		  		rth = null;
	  		}finally{
	        if(rth != null){
	          rth.abort();
	          rth = null; 
	        };
	      }
			}catch(Exception e){
				e.printStackTrace(System.err);
			}
		}
		// Set after the lock is released and after any exception was printed, so callers stop
		// waiting even on failure and then receive a null result.
		hasFinished = true;
	}
	
	public FolderObjectClientBean getResultFolder(){
		return resultFolder;
	}

	public boolean hasFinished(){
		return hasFinished;
	}
	
	
	public static FolderObjectClientBean createFolder(SessionController sessionController,
	      																Date folderDate, 
	      																FolderObjectClientBean destFolder) throws Exception{
		
		long startTime = System.currentTimeMillis();	
		CreateFolderASyncThread cfat = new CreateFolderASyncThread(sessionController, folderDate, destFolder);
		cfat.start();
		// Polls twice a second with no time limit; the caller returns only once run has reached
		// its last line.
		while(cfat.hasFinished() == false){
			
			// sleep is static, so this pauses the calling thread, not cfat.
			CreateFolderASyncThread.sleep(500);
		}
		return cfat.getResultFolder();
	}
	public static FolderObjectClientBean createFolder(SessionController sessionController,
																										String destFolderString) throws Exception{
		
		long startTime = System.currentTimeMillis();	
		CreateFolderASyncThread cfat = new CreateFolderASyncThread(sessionController, destFolderString);
		cfat.start();
		while(cfat.hasFinished() == false){
			
			CreateFolderASyncThread.sleep(500);
		}
		return cfat.getResultFolder();
	}
	
}
