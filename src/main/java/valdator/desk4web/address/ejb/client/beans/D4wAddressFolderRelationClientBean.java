/*
 * Folder-path relation for the address tree whose main job is deciding, when its right-hand object
 * is to be deleted, whether to delete that object or only this link. The decision weighs
 * CheckUtils.isThisTheMainObject, the deleteAllReferences system option, the number of leftward
 * folder relations on the object, and how many of its parents are address objects. isAddressObject
 * counts both address beans and address-book beans.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CheckUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = {ObjDoc.Group.D4WADDRESS, ObjDoc.Group.RELATION}, description = "Client Bean for the D4wAddressFolderRelation Class")
public class D4wAddressFolderRelationClientBean extends FolderPathRelationObjectClientBean implements Serializable {
    public static String CLASS_NAME = "D4WADDRESSFOLDERRELATION";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
            throws Exception {
        return new D4wAddressFolderRelationClientBeanDefinition(sessionController);
    }

    public void deleteRightObject(SuperObjectClientBeanDefinition def)
            throws Exception {
        GlobalObjectClientBean gocb = null;

        // Any failure to read the right object leaves gocb null, and the method then does nothing
        // at all.
        try {
            gocb = getRightObject();
        } catch (Exception e) {
            // rechtes Objekt nicht lesbar, dann nichts tun
        }

        if (gocb != null) {
            // Check to see if it is really the main object
            CheckUtils cu = new CheckUtils();

            if (cu.isThisTheMainObject(sessionController, (GlobalObjectClientBeanDefinition)def, gocb)) {
                RelationObjectClientBean[] relArr = null;

                // With deleteAllReferences set, relArr stays null, so the object itself is deleted
                // below.
                if (def.getSystemOption("deleteAllReferences") == null) {

                    //wenn keine systemoptions gesetzt sind, dann alle referenzen eines objektes auslesen
                    relArr = gocb.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
                }

                // Zero or one folder relation sends control to the else branch, which deletes the
                // object itself.
                if ((relArr != null) && (relArr.length > 1)) {

                    //Mehrere Beziehungen: das Objekt nur löschen, wenn es in genau einem Adressobjekt liegt
                    FolderObjectClientBean parent = (FolderObjectClientBean)getLeftObject();

                    if (isAddressObject(parent)) {
                        FolderObjectClientBean[] parents = gocb.getParents();
                        int parentcounter = 0;

                        if (parents != null) {
                            int len = parents.length;

                            for (int i = 0; i < len; i++) {
                                if (isAddressObject(parents[i])) {
                                    parentcounter++;
                                }
                            }
                        }

                        // Exactly one address parent: parents [address folder A, plain folder X]
                        // give 1, so the object is deleted with deleteAllReferencesFromThisObject
                        // set; parents [A, address book B] give 2, and only this link is removed.
                        if (parentcounter == 1) {
                            def.setSystemOption("deleteAllReferencesFromThisObject", "");
                            gocb.delete(def);
                        } else {
                            this.delete(def);
                        }
                    } else {
                        this.delete(def);
                    }
                } else {

                    //sonst das Objekt selbst löschen
                    gocb.delete(def);
                }
            } else {
                // When this relation does not lead to the main object, only the link is deleted.
                this.delete(def);
            }
        }
    }

    private boolean isAddressObject(GlobalObjectClientBean gocb)
        throws Exception {
        boolean bRet = false;

        // Null matches neither type, so it yields false.
        if ((gocb instanceof D4wAddressClientBean) || (gocb instanceof D4wAddressBookClientBean)) {
            bRet = true;
        }

        return bRet;
    }
}
