/*
 * Installs the forum module in one RoiTransactionHandler transaction. It logs in with args[0] and
 * args[1], creates five DB object types from XML definitions, then parses a series of XML
 * documents into target repository paths: folder structure, pull-down menu entries, access
 * identifier, version object, registrations and settings. args[2] is passed as the base directory
 * to each step. The transaction is committed only after every step succeeds, and any exception is
 * printed and leads to an abort. main supplies the system credentials from RoiProperties and a
 * fixed directory.
 */
package valdator.desk4web.forum.installation;

import valdator.roi.common.utils.ImportFileStructure;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class InstallDesk4webForum {

    public InstallDesk4webForum(String[] args) {
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();
            InstallUtil iu = new InstallUtil();
            // The start time in milliseconds is used for the elapsed-time line printed at the end.
            long time1 = new Date().getTime();
            System.err.println("Logge mich ein...");
            SessionController sessionController = null;
            // args must hold at least three entries (user, password, base directory). Fewer
            // entries throw ArrayIndexOutOfBoundsException, which the catch prints before the
            // finally block aborts.
            sessionController = iu.newConnect(args[0], args[1]);
            new ImportFileStructure(sessionController);
            //Installiere die entsprechenden DBObjects.
            iu.createDBObject(sessionController, "D4WFORUMFILE", args[2], iu.mapPathToOS("/installation/xml/D4wForumFile.xml"));
            iu.createDBObject(sessionController, "D4WFORUMMEDIA", args[2], iu.mapPathToOS("/installation/xml/D4wForumMedia.xml"));
            iu.createDBObject(sessionController, "D4WFORUMLINK", args[2], iu.mapPathToOS("/installation/xml/D4wForumLink.xml"));
            iu.createDBObject(sessionController, "D4WANSWERRELATION", args[2], iu.mapPathToOS("/installation/xml/D4wAnswerRelation.xml"));
            iu.createDBObject(sessionController, "D4WFORUM", args[2], iu.mapPathToOS("/installation/xml/D4wForum.xml"));


            //Installation der Verzeichnisse in /valdator/roi/Forum
            iu.parseDocument(sessionController, "/valdator/roi/Forum", args[2], iu.mapPathToOS("/installation/xml/ForumFileStructure.xml"));

            //Installation des PullDownMenueintrags in Meinen Daten
            iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/PullDownMenuForum.xml"));
            iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/PullDownMenuForumAnswer.xml"));

            //Installation des ParameterAccessIdentifiers
            iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/ForumArea", args[2], iu.mapPathToOS("/installation/xml/CreateParameterAccessIdentifier.xml"));

                //Füge das ForumBundle dem PullDown auf den Verzeichnissen "Meine Dateien" "Files" und "/" hinzu
            iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/AddNewForumToPullDownMenuMyFiles.xml"));
            iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/AddNewForumToPullDownMenuFiles.xml"));
            iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/AddNewForumToPullDownMenuRootFolder.xml"));

            //Das Version Infoobjekt wird erstellt
            iu.parseDocument(sessionController, "/Administration/Version/Modul desk4web-Forum", args[2], iu.mapPathToOS("/installation/xml/CreateVersionObject.xml"));


            //Registriere die Objekte D4wForum und D4wForumFile bei dem Registry Objekt
            iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterForumAllowedSmbObjects.xml"));


        //-------------------------Forum Einstellungen hinzufügen-------------------------
            iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/CreateForumSettings.xml"));
        //---------------------------------------------------------------------------------

            //-------------Registriere Iswarte für D4wForum------------------
            iu.parseDocument(sessionController, "/PullDownDummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterForumIsFile.xml"));
            //---------------------------------------------------------------

            //-------------Ergänzung für RegisterEAFilterSettings.xml------------------------------------
            iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterEAFilterSettings.xml"));
            //-------------------------------------------------------------------------------------------


            System.err.println("Benötigte Zeit : " + (new  Date().getTime() - time1));
            // rth is cleared right after end() so that the finally block does not abort a
            // committed transaction.
            rth.end();
            rth = null;
        } catch (Exception e) {
            // The exception is not rethrown, so the constructor returns normally and main still
            // prints "install end" after a failure.
            e.printStackTrace();
            System.out.println("Exception: " + e.getMessage());
        } finally {
            try {
                // rth is non-null here only when end() was not reached, and any failure of abort
                // itself is ignored.
                if (rth != null) {
                    rth.abort();
                    rth = null;
                }
            } catch (Exception e1) {}
        }
    }

    private void installDBObjects(SessionController sessionController, String[] args) throws Exception {
    }


    public static void main(String[] args) {
        // The three slots match the constructor's expected order of user, password and base
        // directory.
        String[] myArgs = new String[3];
        RoiProperties rp = new RoiProperties();
        myArgs[0] = rp.getRoiSystemUser();
        myArgs[1] = rp.getRoiSystemPassword();
        myArgs[2] = "c:\\projekte\\cvs\\agorum\\desk4web\\forum";

        new InstallDesk4webForum(myArgs);
        System.err.println("install end");
    }


}
