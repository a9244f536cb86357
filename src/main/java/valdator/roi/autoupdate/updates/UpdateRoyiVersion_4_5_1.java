/*
 * Copies roi_credential.xml from the update's own xml folder under deployPath into
 * roi.ear/config/credentialconfig, creating that folder first, using a buffered byte copy. Any
 * exception is printed with its stack trace to System.err and rethrown, so the caller still sees
 * the failure.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Module um die Config Datei <b>roi_credential.xml</b> von roi.ear/autoupdate/xml/royimodule_version_4_5_1/ nach roi.ear/config/credentialconfig/ zu kopieren
 */
public class UpdateRoyiVersion_4_5_1 implements UpdateModuleInterface {
    
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {
        try {
        	final File inputFile = new File(deployPath
        			+ "/roi.ear"
                    + "/autoupdate/xml/"
                    + "royimodule_version_4_5_1/"
                    + "roi_credential.xml");
        	
        	final String path = deployPath + "/roi.ear/config/" + "credentialconfig";
        	
        	final File outputDir = new File(path);
        	// mkdirs returns false if the folder already exists; its result is not checked, so an
        	// existing folder is fine, and the output stream below needs the folder to exist.
        	outputDir.mkdirs();
        	final File outputFile = new File(path + "/" + "roi_credential.xml");
        	
        	final FileInputStream fis = new FileInputStream(inputFile);
			// Opening the output stream truncates an existing roi_credential.xml, so running the
			// update again overwrites the earlier copy.
			final FileOutputStream fos = new FileOutputStream(outputFile);
			
			byte[] buf = new byte[1024];
	        int i = 0;
	        // read returns how many bytes landed in buf, up to 1024, or -1 at the end; only those
	        // i bytes are written, so a 2500-byte file goes out as 1024, 1024 and 452.
	        while((i=fis.read(buf))!=-1) {
	        	fos.write(buf, 0, i);
	        }
	        fis.close();
	        fos.close();
        	
        } catch (final Exception e) {
            System.err.println("UpdateRoyiVersion_4_5_1 error : " + "\n");
            e.printStackTrace(System.err);
            throw e;
        }
    }	
}
