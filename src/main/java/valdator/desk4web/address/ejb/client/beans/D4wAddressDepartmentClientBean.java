/*
 * Department node in the address tree that resolves its owning organisation lazily.
 * getOrganisation starts a depth-first climb over parents of the D4wAddressClientBean class name.
 * An organisation parent ends the search, any other parent is climbed in turn, and the first
 * organisation reached is cached in a field. An older, path-based variant walks every folder path
 * from its last entry downward instead.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

@ObjDoc(groups = { ObjDoc.Group.D4WADDRESS }, description = "Client Bean for the D4wAddressDepartment Class")
public class D4wAddressDepartmentClientBean extends D4wAddressClientBean implements Serializable {
    public static String CLASS_NAME = "D4WADDRESSDEPARTMENT";
    // Set only by the path-based variant; the parent search leaves it false, so getOrganisation
    // reruns the search, which then just fetches the parents and skips its loop once organisation
    // is set.
    private boolean isOrganisationFilled = false;
    private D4wAddressOrganisationClientBean organisation = null;

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
            throws Exception {
        return new D4wAddressDepartmentClientBeanDefinition(sessionController);
    }

    public boolean checkForNotAllowedChars()
    {
      return false;
    }

    // Returns null when no organisation appears among the ancestors.
    @ObjDocAttribute(value = "the organisation")
    public D4wAddressOrganisationClientBean getOrganisation() throws Exception {
        if (!isOrganisationFilled) {
            fillOrganisation();
        }

        return organisation;
    }

    /**
     * Ermittelt die Organisation über die übergeordneten Adressobjekte.
     */
    private void fillOrganisation() throws Exception {
      fillOrganisationFromParent(this);
    }

    private void fillOrganisationFromParentOld(GlobalObjectClientBean clentBean)
        throws Exception {
        // Each Hashtable value is a Vector holding one folder path; the flag is set before the
        // walk, so a failure partway through still leaves it true.
        Hashtable allFolders = clentBean.getAllFolderPathObjects();
        Enumeration folderEnum = allFolders.elements();
        isOrganisationFilled = true;



        /*
         * Enumeration aller Pfade durchlaufen.
         */
        while (folderEnum.hasMoreElements()) {
            Vector allFolderObjects = (Vector)folderEnum.nextElement();

            if (allFolderObjects != null) {
                int len = allFolderObjects.size();

                //Abwärts rennen, bis das erste Organisationsprofil gefunden ist.
                for (int i = len - 1; i >= 0; i--) {
                    GlobalObjectClientBean parentFolder = (GlobalObjectClientBean)allFolderObjects.elementAt(i);

                    // Only the first match across all paths is kept: once organisation is set,
                    // later paths are still walked but never replace it.
                    if ((organisation == null) &&
                            ((parentFolder instanceof D4wAddressOrganisationClientBean))) {

                        //wenn organsation gefunden...
                        organisation = (D4wAddressOrganisationClientBean)parentFolder;
                        break;
                    }
                }
            }
        }
    }
    private void fillOrganisationFromParent(GlobalObjectClientBean clientBean)
        throws Exception {
      SuperObjectClientBean[] parents = clientBean.getSpecificParents(D4wAddressClientBean.CLASS_NAME);
      fillOrganisationFromParent(parents);


    }
    // Parents are searched in array order, depth first: for a department whose parents are [folder
    // F, organisation O2], where F's parent is O1, the climb into F finds O1 and O2 is then
    // ignored.
    private void fillOrganisationFromParent(SuperObjectClientBean[] parents)
            throws Exception {

        if (parents != null) {
          if(organisation == null)
          {
          for (SuperObjectClientBean parent : parents) {
            if ((organisation == null) &&
                    ((parent instanceof D4wAddressOrganisationClientBean))) {
              organisation = (D4wAddressOrganisationClientBean) parent;
            }
            if(organisation == null)
            {
              // Every non-organisation parent must be a GlobalObjectClientBean for this cast;
              // recursion stops where getSpecificParents returns null or an empty array, or where
              // organisation is already found.
              fillOrganisationFromParent((GlobalObjectClientBean) parent);
            }
          }
          }
        }
    }
}
