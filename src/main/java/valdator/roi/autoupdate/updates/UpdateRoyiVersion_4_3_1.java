/*
 * Adds a MailDraftsPath entry to Roi.properties directly after each line holding the
 * MailSentboxPath entry. It reads every line into a buffer, closes the file and writes the buffer
 * back over it. If no line matches, the file is rewritten with the same lines. Errors are printed
 * with their stack trace and rethrown.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class UpdateRoyiVersion_4_3_1 implements UpdateModuleInterface 
    {
    public void runUpdate (DatabaseTools dbTools, String deployPath ) throws Exception
        {
        try
        	{
            // ####################
            // edit Roi.properties
            // ####################
        	
            String propertyFile = deployPath+"/roi.ear/lib/properties.jar/"
            	+ "valdator/roi/properties/Roi.properties";
            RandomAccessFile raf = new RandomAccessFile( propertyFile, "rw" );
            
            String readLine = null;
	        StringBuffer strBuff = new StringBuffer( );

	        while( ( readLine = raf.readLine() ) != null )
	            {
	            // Matching is by substring, so a comment line containing the key would also get
	            // the new entry after it.
	            if( readLine.indexOf( "valdator.roi.mail.default.MailSentboxPath" ) != -1 )
	                {
	        	strBuff.append( readLine + "\n" );
	        	strBuff.append( "valdator.roi.mail.default.MailDraftsPath"
	                + "=/Mail/Drafts\n" );
	                continue;
	                }
	            strBuff.append( readLine + "\n" );
	            }
	        raf.close();
	        
	        // Written as ISO-8859-1 to match readLine's one-byte-per-char reading, so non-ASCII
	        // bytes in the file keep their values.
	        FileOutputStream fOut = new FileOutputStream( propertyFile );
	        fOut.write( strBuff.toString().getBytes( "ISO-8859-1" ) );
	        fOut.close();

        	System.err.println("UpdateRoyiVersion_4_3_1 successfull");
        	}
    	catch (Exception e)
	    	{
    		System.err.println("UpdateRoyiVersion_4_3_1 error : \n");
    		e.printStackTrace(System.err);
    		throw e;
	    	}
        }
    }
