/*
 * Moves "default.js", if it exists, out of Scripting/Libraries under /valdator/roi into a
 * "default" subfolder, renamed "legacy.js".
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * <code>UpdateApplicationRoyiVersion_5_3_3</code>
 */
public class UpdateApplicationRoyiVersion_5_3_3 implements UpdateApplicationModuleInterface {


	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		FolderObjectClientBean root = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi");

		// From here on, root refers to the Scripting/Libraries folder, not /valdator/roi.
		root = root.createPath( "Scripting/Libraries" );

		GlobalObjectClientBean legacy = root.getItem( "default.js" );
		// The "default" folder is created even when there is no default.js to move.
		FolderObjectClientBean defaults = root.createPath( "default" );

		if( legacy != null ){
			// The object leaves Libraries before the rename and the add, so it is never listed
			// under both names at once.
			root.remove( legacy );

			legacy.setName( "legacy.js" );
			defaults.add( legacy );
		}

	}

}
