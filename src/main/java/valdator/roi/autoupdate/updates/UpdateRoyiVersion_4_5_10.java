/*
 * Removes a fixed set of keys from Roi.properties in the deployed roi.ear, with one
 * FileTools.removePropertyEntry call per key. The keys cover mail folder defaults, database table
 * names, select and sequence statements, the credential manager select, and the remote exception
 * entries. All calls act on the same file path in the order written, so a throw partway leaves the
 * earlier keys removed and the later ones still present. On success a line goes to System.err; on
 * failure the stack trace is printed and the exception is rethrown to the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.FileTools;
import valdator.autoupdate.common.UpdateModuleInterface;

/**
 *   Entfernt veraltete property
 */
public class UpdateRoyiVersion_4_5_10 implements UpdateModuleInterface {
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {
		try {
			
			// The path treats properties.jar as a directory segment under roi.ear/lib; how that
			// path is resolved is left to FileTools.removePropertyEntry.
			final String propertyFile = deployPath
	                         + "/roi.ear/lib/"
	                         + "properties.jar/"
	                         + "valdator/roi/properties/Roi.properties";
			// One FileTools instance serves every removal below; each call gets the full file path
			// again and no state is passed between calls here.
			final FileTools fileTools = new FileTools();
			
        	// The four default mail folder keys, for the inbox, outbox, sent box and drafts paths,
        	// are removed first.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.mail.default.MailInboxPath");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.mail.default.MailOutboxPath");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.mail.default.MailSentboxPath");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.mail.default.MailDraftsPath");
        	// The mail attachment key and the pending text index table key are removed one at a
        	// time, like every other key.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.mail.IsLegalMailAttachment");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.textindex.PendingIndexTable");
        	// Table-name keys for the base object kinds; each key string must match the entry in
        	// Roi.properties exactly to be the one removed.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AttributeObject");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.ClassObject");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.DataBaseObject");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.InternalObject");        	
        	
        	// The CycleChecker key sits under valdator.roi.database rather than databaseobject, so
        	// its prefix differs from the Av*Array keys that follow.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.database.tablename.CycleChecker");
        	// Table-name keys for the Av*Array entries, one per value kind, from Boolean through
        	// InternalObject.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvBooleanArray");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvDateArray");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvDirectoryObjectArray");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvDoubleArray");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvIntegerArray");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvLongArray");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvGlobalobjectArray");        	
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvDatabaseObjectArray");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvStringArray");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.databaseobject.tablename.AvInternalObjectArray");
        	
        	// Two select statements under gettablename.select; Classobject is written with a
        	// lower-case o and is matched exactly as written.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.database.gettablename.select.Classobject");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.database.gettablename.select.FormatObject");
        	
        	// The select and update statements for the roi sequence are removed together.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.sequence.roi.Select");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.sequence.roi.Update");
        	
        	
        	// A single credential manager key, the Select statement.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.credentialmanager.Select");
        	
        	
        	// Remote exception keys follow; their spellings, such as UnKnown, UserIsinitialized
        	// and DuplicteEntry, must stay as written to match the entries in the file.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.NoRoiException");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.UnKnown");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.AdminAccessNeeded");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.UserNotConnected");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.NoAttributeValue");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.NoEntryFound");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.NoAccess");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.InvalidCredential");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.UseParentFolderOfDeleteObject");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.NotDeleteTheRootFolder");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.UseDeleteFoldersRecursive");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.UserIsinitialized");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.NotConnected");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.NoAdminAccess");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.TextindexNotInitBeforeDelete");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.SubSessionIdIsNull");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.ClientBeanNotInit");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.FolderHasNoContactToRootFolder");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.WeNeedADefinition");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.FoundMoreThenOneObject");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.FolderNotFound");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.UseOpenSearch");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.AclHasReference");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.NoAccessToAllGroups");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.NoAccessToAllAcl");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.WeHasACycle");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.GroupCycle");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.DuplicteEntry");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.SQLException");
        	
        	
        	// The SystemFlags exception keys are handled last, seven keys in all.
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.SystemFlagsNotDelete");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.SystemFlagsNotChange");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.SystemFlagsAdminDeleteOnly");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.SystemFlagsAdminChangeOnly");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.SystemFlagsAdminRemoveItemOnly");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.SystemFlagsNotChangeName");
        	fileTools.removePropertyEntry(propertyFile, "valdator.roi.remote.exception.SystemFlagsNotRemoveItem");
        	
        	
        	// Reached only when every removal above returned without throwing.
        	System.err.println("UpdateRoyiVersion_4_5_10 successfull");
		} catch (final Exception e) {
            System.err.println("UpdateRoyiVersion_4_5_10 error : " + "\n");
            e.printStackTrace(System.err);
            // Rethrowing after logging keeps the failure visible to whatever runs the update
            // modules.
            throw e;
        }
	}
}
