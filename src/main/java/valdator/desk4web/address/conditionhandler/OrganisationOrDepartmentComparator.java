/*
 * Decides whether a condition holds for a folder: it holds when the folder itself, or any object
 * on one of the folder paths, is a department or an organisation bean. The paths come from the
 * global object when one is given, otherwise from the folder.
 */
package valdator.desk4web.address.conditionhandler;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.conditionhandler.ComparatorInterface;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class OrganisationOrDepartmentComparator implements ComparatorInterface {

	@Override
    public boolean compare(GlobalObjectClientBean globalObject, FolderObjectClientBean folder, ConditionBean conditionBean, HttpServletRequest request) throws Exception{
		boolean isValid = false;
		
		if(folder instanceof D4wAddressDepartmentClientBean || folder instanceof D4wAddressOrganisationClientBean){
			//this folder is a department or an organisation
			return true;
		};
		
		Hashtable allFolders = new Hashtable();
    	if(globalObject != null) {
    		allFolders = globalObject.getAllFolderPathObjects();    		
    	} else {
    		allFolders = folder.getAllFolderPathObjects();
    	}
    	
    	// Each value of the table is a Vector of path objects, and one object may have several
    	// paths.
    	Enumeration folderEnum = allFolders.elements();
    	
    	while (folderEnum.hasMoreElements())
        {
    		Vector allFolderObjects = (Vector) folderEnum.nextElement();
            if (allFolderObjects != null){
                int len = allFolderObjects.size();
                // Each path is scanned from its last element back to its first, and the scan stops
                // at the first department or organisation found.
                for (int i = len - 1; i >= 0; i--)
                {
                    GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(i);
                    if(parentFolder instanceof D4wAddressDepartmentClientBean || parentFolder instanceof D4wAddressOrganisationClientBean){
                		isValid = true;
                		break;
                	};
                }
                // Leaves the outer loop once any path has matched, so the remaining paths are not
                // scanned.
                if(isValid)break;
            }
	    }
    	
		return isValid;
	}

}
