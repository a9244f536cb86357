/*
 * Changes the messageblob column of jms_messages to longblob. It retries up to ten attempts with a
 * ten-second pause between them and rethrows the last error if all attempts fail.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateRoyiVersion_4_4_6 implements UpdateModuleInterface
{
  public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
  {

	// try up to 10 times to alter the table
	int countDown = 10;
	
	// Ten attempts means nine pauses: the tenth failure brings countDown to 0 and rethrows instead
	// of waiting. Each attempt gets the connection from dbTools again.
	for ( ; ; ) {
	  try
	  {
	    Connection conn = dbTools.getConnection();
	    PreparedStatement pStmt = null;
	    pStmt = conn.prepareStatement("alter table jms_messages modify column messageblob longblob");
	    pStmt.execute();
	    pStmt.close();
	    pStmt = null;
	  }
	  catch (Exception e)
	  {
		countDown--;
		
		if (countDown <= 0) {
		  throw e;
		}
		System.err.println("Error truncating jms_messages, waiting 10 seconds."+" ("+countDown+")");
		
		// wait 10 sec.
		WaitThreadInternal wti = new WaitThreadInternal(10*1000);
		wti.doWait();
		
		// retry
		continue;
	  }
	  
	  break;
    }
    
    System.err.println("UpdateRoyiVersion_4_4_6 successfull");
  }
  
  /**
   * Blocks the caller by starting a thread that sleeps for time ms and joining it for at most the
   * same time.
   */
  public class WaitThreadInternal extends Thread
  {
    private long time = 0;
    
    public WaitThreadInternal(long time)
    {
      this.time = time;
    }
    
    /**
     * Interruptions and other errors are swallowed, so the wait may end early but never throws.
     */
    public void doWait() 
    {
      try
      {
        this.start();
        this.join(this.time);
      }
      catch (Exception e) { }
    }
    
    @Override
    public void run()
    {
      try
      {
        Thread.sleep(time);
      }
      catch (Exception e) { }
    }
  }
}
