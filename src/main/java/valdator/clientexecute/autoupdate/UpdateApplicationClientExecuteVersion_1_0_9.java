/*
 * Rewrites stored command strings: it fetches the MetaDbPropertyEntry objects whose name attribute
 * is Command and replaces one exact old value with a quoted form, leaving every other value
 * untouched.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_0_9 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    	SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(
    			sessionController, 
    			GlobalObjectClientBean.NAME_ATTRIBUTE, 
    			"Command", 
    			false, 
    			sessionController.getClassObject(MetaDbPropertyEntryObjectClientBean.CLASS_NAME));

    	// A null result means there is nothing to change, so the method ends without work.
    	if(socb != null)
    	{
	    	int len = socb.length ;
	    	for(int i = 0; i < len ; i ++)
	    	{
	    		MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean)(Object)socb[i] ;
	    		
	    		// replace the old command value with the quoted form
	    		String s = entry.getStringValue();
	    		// Only the exact value cmd.exe /c "${File}" matches; null values and any other
	    		// text are skipped, so a second run finds nothing left to replace.
	    		if(s != null && s.equals("cmd.exe /c \"${File}\""))
	    		{
	    			System.err.println( "Found one command entry: " + entry.getAnyFolderPath()) ;
	    			// After Java unescaping, the stored value reads cmd.exe /c "\"\"${File}\"\"".
	    			entry.setStringValue("cmd.exe /c \"\\\"\\\"${File}\\\"\\\"\"");
	    		}
	    	}
    	}

}

  }
