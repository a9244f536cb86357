/*
 * Rewrites the database implementation class named in a Roi.properties path under deployPath,
 * replacing the mysql package segment with postgres. It does this for both the commented
 * (#-prefixed) and the plain form of the entry, through two calls to the same FileTools method.
 * Any failure is printed and rethrown unchanged.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.FileTools;
import valdator.autoupdate.common.UpdateModuleInterface;

/**
 * Eigener Updatemechanismus
 */
public class UpdateRoyiVersion_4_6_1 implements UpdateModuleInterface {
	
	/**
	 * Konstruktor
	 */
	public UpdateRoyiVersion_4_6_1() {
	}
	
	/**
	 * Hier kommen die Kommandos die ausgefuehrt weren sollen
	 */
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {

		try {
			
			// vor-replace-string
			String oldEntry = "#valdator.roi.database.Interface=valdator.roi.ejb.database.mysql.PostgreSQLDatabaseImpl";
	
			// nach-replace-string
			String newEntry = "#valdator.roi.database.Interface=valdator.roi.ejb.database.postgres.PostgreSQLDatabaseImpl";
			
			// The path is built by plain concatenation, so deployPath is expected to have no
			// trailing slash.
			String propertyFile = deployPath + "/roi.ear/lib/properties.jar/" + "valdator/roi/properties/Roi.properties";
	
			FileTools fileTools = new FileTools();
			
			fileTools.changePropertyEntryComplete(propertyFile, oldEntry, newEntry);
			
			// The second pair differs from the first only by the missing leading '#'.
			oldEntry = "valdator.roi.database.Interface=valdator.roi.ejb.database.mysql.PostgreSQLDatabaseImpl";
			
			newEntry = "valdator.roi.database.Interface=valdator.roi.ejb.database.postgres.PostgreSQLDatabaseImpl";
			
			fileTools.changePropertyEntryComplete(propertyFile, oldEntry, newEntry);

			System.err.println("UpdateRoyiVersion_4_6_1 successfull");
			
		} catch(Exception e) {
			
			System.err.println("UpdateRoyiVersion_4_6_1 error : \n");
			e.printStackTrace(System.err);
			// The original exception is rethrown, so the caller sees the FileTools failure itself.
			throw e;
			
		}
	}
}
