/*
 * Migration that visits every address book and recursively replaces each plain folder inside it
 * with an address folder. The replacement gets the old folder's name, ACL, owner, creator and
 * timestamps. It is created in the first parent, linked into every other parent, and receives all
 * of the old folder's items. The old folder is then deleted and the new one is searched in turn.
 * main runs the whole migration in one transaction that is ended on success and aborted on
 * failure.
 */
package valdator.desk4web.address.test;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressFolderSessionFacade;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class TestUpdateApplicationAddressVersion_4_1_9 {

    private SessionController sessionController = null;

    public TestUpdateApplicationAddressVersion_4_1_9(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void test() throws Exception {
        update(sessionController);
    }

    public void update(SessionController sessionController) throws Exception {
        D4wAddressBookClientBean[] allBooks = null;
        // null is passed as the name value. Each result that is an address book is migrated.
        SuperObjectClientBean socb[] = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, null, false, sessionController.getClassObject(D4wAddressBookClientBean.CLASS_NAME));
        if (socb != null) {
            int len = socb.length;
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // The instanceof test goes through Object, and only address books are passed
                    // on.
                    if ((Object) socb[i] instanceof D4wAddressBookClientBean) {
                        changeFolderObjects(sessionController, (FolderObjectClientBean) (Object) socb[i]);
                    }
                }
            }
        }
    }

    // Ersetzt einfache Ordner rekursiv durch Adressordner
    private void changeFolderObjects(SessionController sessionController, FolderObjectClientBean folder) throws Exception {
        if (folder != null) {
            // A folder with no items (null) is left as it is.
            GlobalObjectClientBean[] allItems = folder.getItems();
            if (allItems != null) {
                int len = allItems.length;
                for (int i = 0; i < len; i++) {
                    // Only objects whose upper-cased class name equals
                    // FolderObjectClientBean.CLASS_NAME are replaced. Other folder kinds,
                    // including address folders, go to the else branch and are only searched.
                    if (allItems[i].getClassName().toUpperCase().equals(FolderObjectClientBean.CLASS_NAME)) {
                        FolderObjectClientBean f = (FolderObjectClientBean) allItems[i];
                        System.err.println("Change Object : " + f.getAnyFolderPath());
                        String name = f.getName();
                        // The old folder gets the suffix "_xx" before the new one is created under
                        // the original name, so the two names differ while both exist.
                        f.setName(name + "_xx");

                        // The parents are read before any relinking. A folder without parents
                        // makes parents[0] throw.
                        FolderObjectClientBean[] parents = f.getParents();
                        D4wAddressFolderSessionFacade facade = new D4wAddressFolderSessionFacade(sessionController);
                        facade.setWithTransaction(true);
                        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
                        facade.setAccessControlList(f.getAcl());
                        facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, f.getOwner());
                        facade.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, f.getCreator());
                        facade.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, f.getCreateDate());
                        facade.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, f.getLastModifier());
                        facade.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, f.getLastModifyDate());
                        //Erstes Parent ist der erste Destination Folder
                        facade.setDestinationFolder(parents[0]);
                        D4wAddressFolderClientBean adrFolder = (D4wAddressFolderClientBean) facade.create();

                        //Folder in die übrigen Parents umhängen
                        for (int k = 1; k < parents.length; k++) {
                            parents[k].addItem(adrFolder);
                            parents[k].removeItem(f);
                        }

                        // Items are first added to the new folder and only then removed from the
                        // old one, so the old folder is empty when it is deleted.
                        GlobalObjectClientBean[] fItems = f.getItems();
                        if (fItems != null) {
                            int lenF = fItems.length;
                            for (int x = 0; x < lenF; x++) {
                                adrFolder.addItem(fItems[x]);
                            }
                            f.removeItems(fItems);
                        }
                        f.delete();
                        // Recursing into the new folder also converts plain folders among the
                        // items just moved.
                        changeFolderObjects(sessionController, adrFolder);
                    } else {
                        // Folders of other classes are not replaced, but their contents are still
                        // searched.
                        if (allItems[i] instanceof FolderObjectClientBean) {
                            changeFolderObjects(sessionController, (FolderObjectClientBean) allItems[i]);
                        }
                    }
                }
            }
        }


    }

    public static void main(String[] args) {
        try {
            new Date().getTime();
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            // Tags the connection with this class's name as module info.
            credential.setModulInfo("TestUpdateApplicationAddressVersion_4_1_9");
            SessionController sessionController = SessionController.connect(credential);
            RoiTransactionHandler rth = null;
            try {
                rth = new RoiTransactionHandler();
                rth.begin();
                TestUpdateApplicationAddressVersion_4_1_9 test = new TestUpdateApplicationAddressVersion_4_1_9(sessionController);
                test.test();
                // The transaction is ended only if the whole migration returns normally. On an
                // exception rth is still set, and the finally block aborts it.
                rth.end();
                rth = null;
            } catch (Exception f) {
                throw f;
            } finally {
                try {
                    if (rth != null) {
                        rth.abort();
                        rth = null;
                    }
                } catch (Exception e) {
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("Finished");
    }
}
