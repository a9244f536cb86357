/*
 * Removes the two object-access select keys from Roi.properties in the deployed roi.ear through
 * FileTools. It prints success to System.err, or prints the stack trace and rethrows on failure.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.FileTools;
import valdator.autoupdate.common.UpdateModuleInterface;

/**
 *   Entfernt veraltete property
 */
public class UpdateRoyiVersion_4_5_8 implements UpdateModuleInterface {
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {
		try {
			// This is the same Roi.properties path that the 4_5_10 update edits, with
			// properties.jar as a path segment.
			final String propertyFile = deployPath
									  + "/roi.ear/lib/"
									  + "properties.jar/"
									  + "valdator/roi/properties/Roi.properties";
			final FileTools fileTools = new FileTools();
			
        	// If the first removal throws, the second key is left in place.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.database.objectaccess.Select");        	
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.database.objectaccess.SelectAclId");        	
        	
        	System.err.println("UpdateRoyiVersion_4_5_8 successfull");
		} catch (final Exception e) {
            System.err.println("UpdateRoyiVersion_4_5_8 error : " + "\n");
            e.printStackTrace(System.err);
            throw e;
        }		
	}
}
