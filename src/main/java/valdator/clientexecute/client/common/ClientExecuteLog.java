package valdator.clientexecute.client.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Logs each message to standard error and, only while ClientExecuteLog.cfg exists in the user
 * config path, also appends it with a date stamp to clientexecute.log there. The config file is
 * checked on every call, so logging to the file can be switched on or off while the program runs.
 */
public class ClientExecuteLog{
	
  public static EnvironmentHelper envHelper = null;

  /**
   * Lazily creates one shared EnvironmentHelper; it is synchronized so that concurrent first calls
   * cannot build two.
   */
  public synchronized static EnvironmentHelper getEnvHelper(){
    if(envHelper == null){
      envHelper = new EnvironmentHelper();
    }
    return envHelper;
  }

	public static void log(String msg){
		try{
			System.err.println(msg);

			EnvironmentHelper envHelper = getEnvHelper();

			File configFile = new File(envHelper.getUserConfigPath()+"/ClientExecuteLog.cfg");
			
      File logFile = null;
      if(configFile.exists()){
			  logFile = new File(envHelper.getUserConfigPath()+"/clientexecute.log");
      }

			if(logFile != null){
				RandomAccessFile raf = new RandomAccessFile(logFile,"rw");
				// Seeking to the current length makes each write append rather than overwrite.
				raf.seek(raf.length());
				raf.write((new Date()+": "+msg+"\n").getBytes());
				raf.close();
			}
		}catch(Exception e){
			e.printStackTrace(System.err);
		}
	}

  public static void printException(Throwable e){
    try{
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      e.printStackTrace(ps);
      String msg = new String(baos.toByteArray());
      baos.close();
      // The trace reaches standard error twice, once through log and once directly, and the file
      // line carries two date stamps.
      log(new Date()+": "+msg);
			e.printStackTrace(System.err);
    }catch(Exception ex){
      ex.printStackTrace(System.err);
    }
  }
}
