/*
 * Runs a round trip of the mailing list feature inside a transaction that is aborted at the end
 * instead of ended. It deletes every existing container, creates the test folder path and removes
 * an address book left over from an earlier run. It then imports the address book XML and creates
 * a mailing list in that folder, adds every container to the list and removes them all again.
 * Table count snapshots taken before and after each step are compared with getCounterDiff. Finally
 * the list, the book and the folder are deleted, and the counts are compared with the snapshot
 * taken before the import.
 */
package valdator.desk4web.address.test;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressMailingListSessionFacade;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.test.TestLowLevel;

import java.util.Date;
import java.util.Hashtable;

public class D4wAddressMailingListTest extends TestLowLevel {

    public D4wAddressMailingListTest(SessionController sessionController) {
        super(sessionController);
    }

    public void test(String[] ar) throws Exception {
        // ar[0] is the base directory and is joined directly in front of the mapped XML path, so
        // the array needs at least one element.
        testMailingList(ar[0], mapPathToOS("/addresstest/xml/MyFirstAddressBook.xml"));
    }

    private void testMailingList(String offset, String path) throws Exception {
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();
            // Gets the container objects whose names match "%" and deletes them. Afterwards the
            // containers found at the later query come only from the import.
            SuperObjectClientBean[] allCont1 = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, "%", false, sessionController.getClassObject(D4wAddressContainerClientBean.CLASS_NAME));
            System.err.println("Anzahl Container : " + ((allCont1 == null) ? "0" : "" + allCont1.length));
            if (allCont1 != null) {
                int len = allCont1.length;
                for (int i = 0; i < len; i++) {
                    allCont1[i].delete();
                }
            }
            RoiFileSystem rfs = new RoiFileSystem(sessionController);
            String parentFolderPath = "/valdator/roi/Address/d4w-TestAddressFolder/";
            FolderObjectClientBean parentFolder = rfs.createFullpath(parentFolderPath);
            // The folder gets the ACL named "Private".
            parentFolder.setAcl(sessionController.getAclByName("Private"));


            D4wAddressBookClientBean book = (D4wAddressBookClientBean) sessionController.findGlobalObjectByPath(parentFolderPath + "Mein erstes Adressbuch");
            // Cleanup from an earlier run. The system option parentFolderOfDeleteObject names the
            // folder the book is deleted from.
            if (book != null) {
                FolderObjectClientBeanDefinition def = (D4wAddressBookClientBeanDefinition) book.getNewDefinition(sessionController);
                def.setSystemOption("parentFolderOfDeleteObject", parentFolder);
                book.delete(def);
            }
            // Baseline for the final check: once the list, the book and its contents are deleted,
            // the counts are compared with this snapshot.
            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);
            D4wAddressMailingListSessionFacade facade = new D4wAddressMailingListSessionFacade(sessionController);
            facade.setWithTransaction(true);
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,"Meine erste MailingList zum Testen");
            facade.setDestinationFolder(parentFolder);
            D4wAddressMailingListClientBean mailingList=(D4wAddressMailingListClientBean)facade.create();

            // Baseline taken after the list exists, so the next diff covers only adding the list
            // items.
            Hashtable startMailingListHash = sessionController.getAllTableCount();
            SuperObjectClientBean[] allCont = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, "%", false, sessionController.getClassObject(D4wAddressContainerClientBean.CLASS_NAME));
            System.err.println("Anzahl Container : " + ((allCont == null) ? "0" : "" + allCont.length));
            if (allCont != null) {
                int len = allCont.length;
                D4wAddressContainerClientBean [] allContainer=new D4wAddressContainerClientBean[len];
                for (int i = 0; i < len; i++) {
                    // Each SuperObjectClientBean is cast through Object into the container array
                    // that addListItems expects.
                    allContainer[i]=(D4wAddressContainerClientBean)(Object)allCont[i];
                }
                mailingList.addListItems(allContainer);
                Hashtable hashML = sessionController.getAllTableCount();
                Hashtable diff = getCounterDiff(startMailingListHash, hashML, "check allMailingList O.K.", "check allMailingList ERROR is O.K. ");

                // New baseline, so the second diff reflects only removeAllListItems.
                startMailingListHash = sessionController.getAllTableCount();
                mailingList.removeAllListItems();
                hashML = sessionController.getAllTableCount();
                diff = getCounterDiff(startMailingListHash, hashML, "delete allMailingList O.K.", "delete allMailingList ERROR is O.K. ");
            }
            mailingList.delete();
    				          // Unlike the lookup before the import, this one has no null check,
    				          // so the import must have created a book at this path.
    				          book = (D4wAddressBookClientBean) sessionController.findGlobalObjectByPath(parentFolderPath + "Mein erstes Adressbuch");
    				          D4wAddressBookClientBeanDefinition def = (D4wAddressBookClientBeanDefinition) book.getNewDefinition(sessionController);
    				          def.setSystemOption("parentFolderOfDeleteObject", parentFolder);
    				          book.delete(def);
            Hashtable hash = sessionController.getAllTableCount();
            getCounterDiff(startHash, hash, "delete AddressBook O.K.", "delete AddressBook  ");
            parentFolder.delete();
            
            // abort rather than end; rth is then set to null so the finally block does not abort a
            // second time.
            rth.abort();
            rth=null;
        } catch (Exception e) {
            // Rethrown as is; the finally block still aborts the open transaction.
            throw e;
        } finally {
            // An exception thrown by abort here is swallowed, so it cannot replace the exception
            // that is already propagating.
            try {
                if (rth != null) {
                    rth.abort();
                    rth = null;
                }
            } catch (Exception e) {
            }
        }
    }

    public static void main(String args[]) {
        try {
            new Date().getTime();
            RoiProperties rp = new RoiProperties();
            // Logs in as the system user whose credentials come from RoiProperties.
            SessionController sessionController = TestLowLevel.login(rp.getRoiSystemUser(), rp.getRoiSystemPassword());

            D4wAddressMailingListTest ct = new D4wAddressMailingListTest(sessionController);
            //hier sind die Pfade von den Daten relativ
            String[] ar = {"c:\\projekte\\cvs\\agorum\\desk4web\\address"};
            ct.test(ar);

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("Finished");
    }

}
