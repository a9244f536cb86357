/*
 * Installs the desk4web address module as one command-line run: main reads a system user and
 * password from RoiProperties, adds a base directory, and hands the three strings to the
 * constructor, which does all the work. The constructor opens a RoiTransactionHandler and logs in
 * through InstallUtil. It then makes a fixed sequence of createDBObject calls followed by
 * parseDocument calls, each given the session, a name or repository path, the base directory and
 * an XML path converted for the running OS. The transaction is ended only if every call returns;
 * otherwise the finally block aborts it.
 */
package valdator.desk4web.address.installation;

import valdator.roi.common.utils.ImportFileStructure;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

/**
 * RoiInstallation
 */
public class InstallDesk4webAddress {

    public InstallDesk4webAddress(String myArgs[]) {
        // Declared outside the try so the finally block can see it; it is still non-null there
        // only when the body did not reach the end call, which is the signal to abort.
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();
            InstallUtil iu = new InstallUtil();
            // Start time in milliseconds since the epoch, used for the elapsed-time line printed
            // before the transaction ends.
            long time1 = new java.util.Date().getTime();
            SessionController sessionController = null;
            // myArgs[0] and myArgs[1] are the login name and password. An array with fewer than
            // three entries throws here or below, inside the try, so the exception is caught and
            // the transaction aborted.
            sessionController = iu.newConnect(myArgs[0], myArgs[1]);
            ImportFileStructure fileStructureImport = new ImportFileStructure(sessionController);

            // Each createDBObject call pairs an upper-case object name with its XML file under
            // /installation/xml, with myArgs[2] passed alongside. mapPathToOS converts the
            // slash-separated path to the current OS form, and all calls run in the order written
            // within one transaction.
            iu.createDBObject(sessionController, "D4WADDRESSBOOK", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressBook.xml"));
            iu.createDBObject(sessionController, "D4WADDRESS", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddress.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSORGANISATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressOrganisation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSDEPARTMENT", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressDepartment.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSPERSON", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressPerson.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSDATA", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressData.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSPHONE", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressPhone.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSEMAIL", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressEmail.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSINFO", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressInfo.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSCONTAINER", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressContainer.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSNOTEFILE", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressNoteFile.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSNOTELINK", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressNoteLink.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSNOTEMEDIA", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressNoteMedia.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSNOTE", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressNote.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSLINK", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressLink.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSMAILINGLIST", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressMailingList.xml"));

            // The relation, folder and folder-relation objects are created only after all sixteen
            // objects above.
            iu.createDBObject(sessionController, "D4WADDRESSEMAILRELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressEmailRelation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSPHONERELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressPhoneRelation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSCONTAINERRELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressContainerRelation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSNOTERELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressNoteRelation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSDATARELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressDataRelation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSPERSONRELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressPersonRelation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSUSERRELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressUserRelation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSLINKRELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressLinkRelation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSMAILINGLISTRELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressMailingListRelation.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSFOLDER", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressFolder.xml"));
            iu.createDBObject(sessionController, "D4WADDRESSFOLDERRELATION", myArgs[2], iu.mapPathToOS("/installation/xml/D4wAddressFolderRelation.xml"));

            // From here XML documents are parsed rather than objects created. The second argument
            // is a repository path given with each document, and several files share
            // /PullDownDummyFolder or /DummyFolder.
            iu.parseDocument(sessionController, "/valdator/roi/Address", myArgs[2], iu.mapPathToOS("/installation/xml/AddressFileStructure.xml"));
            iu.parseDocument(sessionController, "/Administration/Version/Modul desk4web-Address", myArgs[2], iu.mapPathToOS("/installation/xml/CreateVersionObject.xml"));
            iu.parseDocument(sessionController, "/PullDownDummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/PullDownMenuAddress.xml"));
            iu.parseDocument(sessionController, "/PullDownDummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/PullDownMenuAddressBook.xml"));
            iu.parseDocument(sessionController, "/PullDownDummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/PullDownMenuAddressOrganisation.xml"));

            iu.parseDocument(sessionController, "/PullDownDummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/AddPullDownMenuAddressToMyFiles.xml"));
            iu.parseDocument(sessionController, "/PullDownDummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/AddPullDownMenuAddressToFiles.xml"));
            iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/AddressArea", myArgs[2], iu.mapPathToOS("/installation/xml/CreateParameterAccessIdentifier.xml"));
            iu.parseDocument(sessionController, "/PullDownDummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/RegisterAddressAllowedSmbObjects.xml"));
            iu.parseDocument(sessionController, "/PullDownDummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/PullDownMenuAddressMailingList.xml"));
            iu.parseDocument(sessionController, "/DummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/RegisterMailSearchClasses.xml"));
            iu.parseDocument(sessionController, "/DummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/CreateAddressSettingsAndOptionLists.xml"));
            iu.parseDocument(sessionController, "/DummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/RegisterAddressIsFile.xml"));
            iu.parseDocument(sessionController, "/DummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/RegisterAddressAllowedSmbObjectsD4wAddressMailingList.xml"));
            iu.parseDocument(sessionController, "/DummyFolder", myArgs[2], iu.mapPathToOS("/installation/xml/RegisterEAFilterSettings.xml"));


            // Prints elapsed milliseconds to standard error; a start of 1000 and an end of 4500
            // print 3500.
            System.err.println("Benötigte Zeit : " + ((new java.util.Date().getTime()) - time1));
            rth.end();
            // Clearing the reference after end keeps the finally block from aborting a transaction
            // that has already been ended.
            rth = null;
        } catch (Exception ex) {
            // Only Exception is caught, so an Error propagates after the finally block runs. The
            // stack trace goes to standard error and the message to standard output.
            ex.printStackTrace();
            System.out.println("Exception: " + ex.getMessage());
        } finally {
            try {
                // Reached with rth non-null when begin or any later step threw. A failure in abort
                // itself is swallowed so it cannot replace the outcome already reported.
                if (rth != null) {
                    rth.abort();
                    rth = null;
                }
            } catch (Exception ex) {
            }
        }
    }

    private void installDBObjects(SessionController sc, String[] myArgs)
        throws Exception {


    }


    /**
     * The constructor catches its own exceptions, so install end is printed whether or not the
     * installation succeeded.
     */
    public static void main(String[] args) {

        // Three slots in the order the constructor reads them: user, password, base directory.
        String[] myArgs = new String[3];
        RoiProperties rp = new RoiProperties();

        myArgs[0] = rp.getRoiSystemUser();
        myArgs[1] = rp.getRoiSystemPassword();
        myArgs[2] = "c:\\projekte\\cvs\\agorum\\desk4web\\address";
        new InstallDesk4webAddress(myArgs);
        System.err.println("install end");

    }

}
