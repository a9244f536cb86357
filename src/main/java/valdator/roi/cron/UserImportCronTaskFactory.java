package valdator.roi.cron;

import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.common.beans.UserImportBean;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.exception.RoiException;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserImportCronTaskFactory implements RoiCronTaskInterface {
    
    /**
     * Paths of files that have already caused an error mail. The map is static, so it lasts across
     * runs and instances, and any successful file clears it.
     */
    public static Hashtable errorFiles = new Hashtable();

    /**
     * Every parameter missing from the setting keeps its default. The placeholders in QueuePath
     * and MailErrorsTo are replaced later in importUsers.
     */
    public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception {

        doLog("begin importing users...");
        String queuePath = "/opt/valdator/agorumcore/jboss/server/default/userqueue";
        String mailErrorsTo = "admin@mailhost.example";
        String userPath = "UserImport";

        if (parameters.containsKey("QueuePath")) {
            queuePath = (String) parameters.get("QueuePath");
        }

        if (parameters.containsKey("MailErrorsTo")) {
            mailErrorsTo = (String) parameters.get("MailErrorsTo");
        }

        if (parameters.containsKey("UserPath")) {
            userPath = (String) parameters.get("UserPath");
        }

        importUsers(sessionController, queuePath, userPath, mailErrorsTo);
    }

    public void importUsers(SessionController sessionController, String queuePath, String userPath, String mailErrorsTo) throws Exception {
        String serverHome = System.getProperty("jboss.server.home.dir");
        StringUtils su = new StringUtils();
        // ${ServerHome} becomes the jboss.server.home.dir property, so ${ServerHome}/userqueue
        // points to userqueue under the server home.
        queuePath = su.strReplace(queuePath, "${ServerHome}", serverHome);

        // A missing queue directory is not an error. The run simply does nothing.
        if (!(new File(queuePath).exists())) {
            return;
        }

        File qDir = new File(queuePath);
        if (qDir.exists()) {
            File[] files = qDir.listFiles();
            if (files != null) {
                
                Arrays.sort(files,new Comparator(){ // files are processed oldest first
                    public int compare(final Object o1, final Object o2) {
                        return new Long(((File) o1).lastModified()).compareTo(new Long(((File)o2).lastModified()));
                }
                });
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    // Only regular files ending in .xml, in any case, are taken, and only if
                    // untouched for 2 seconds, so a file still being written waits for a later
                    // run. A file changed 1500 ms ago is skipped.
                    if (files[i].isFile() && files[i].getName().toLowerCase().endsWith(".xml") && files[i].lastModified()+2000< System.currentTimeMillis()) {
                        System.out.println(files[i].getAbsolutePath());
                        try {
                            // parseUserXML always returns two beans, so both get calls are in
                            // range.
                            ArrayList uibs = parseUserXML(files[i]);
                            UserImportBean uibOld = (UserImportBean) uibs.get(0);
                            UserImportBean uibNew = (UserImportBean) uibs.get(1);
                            System.out.println("Parsed");
                            handleUser(sessionController, uibOld, uibNew, files[i], userPath);
                            // Any success resets the error mails, so a later failure of an earlier
                            // file mails again.
                            errorFiles.clear();
                        } catch (Exception e) {
                            // ok, hier wurde ein Fehler erkannt,
                            // daher muss die Verarbeitung der Dateien solange abgebrochen werden
                            // bis der Administrator alles bereinigt hat
                            // ansonsten bekommen wir böse probleme
                            try {
                                // Only one mail per failing file. Later runs that fail on the same
                                // file stay quiet until a successful import clears the set.
                                if (!errorFiles.containsKey(files[i].getAbsolutePath())) {
                                    errorFiles.put(files[i].getAbsolutePath(), "");
                                    SendMail sm = new SendMail(sessionController);
                                    // ${Default} becomes the first mail address of the session's
                                    // login user. Recipients are split at ';', so ${Default};a;b
                                    // gives three recipients.
                                    String defaultAddress = sessionController.getLoginUser().getEmailUserProfiles()[0].getEmailAddress();
                                    mailErrorsTo = su.strReplace(mailErrorsTo, "${Default}", defaultAddress);
                                    String[] toAddress = mailErrorsTo.split(";");
                                    String msg = "The user import of the directory \"" + queuePath + "\" produced an error with the file: " + "\"" + files[i].getName() + "\"\r\n";
                                    msg = msg + "The user import has been stopped, until the error is fixed\r\n\r\n";
                                    msg = msg + "The following exception has been reported: \r\n\r\n";
                                    msg = msg + su.exceptionToString(e);
                                    sm.sendSimpleMail(toAddress, null, null, "valdator core: error in UserImport", msg);
                                }
                            } catch (Exception mailException) {
                                mailException.printStackTrace(System.err);
                            }
                            // Rethrowing leaves this file in the queue and skips every newer file,
                            // so the next run starts again with this file.
                            throw e;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies one file's change inside one transaction. The file is deleted only when handling
     * finishes, so a failing file stays in the queue to be retried.
     */
    private void handleUser(SessionController sessionController, UserImportBean uibOld, UserImportBean uibNew, File f, String userPath) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        
        // this contains user information of old and new
        // attributes
        // depending on the mode (create, update or delete) we must handle
        // the user
        // or the uers

        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        // The target folder is created for every file, even one that is skipped, but only a create
        // and the mail check use it.
        FolderObjectClientBean destFolder = rfs.createFullpath("/valdator/roi/Administration/User/" + userPath);

        // guest-account und roi-account nicht bearbeiten
        if ((uibOld != null) && (uibOld.getUid() != null)
                && (uibOld.getUid().equalsIgnoreCase("guest") || uibOld.getUid().equalsIgnoreCase("roi"))) {
            // Die Datei muss abgearbeitet und geloescht werden, ansonsten wird
            // die
            // Datei mit jedem Lauf bearbeitet und direkt wieder verworfen. das
            // ist sehr langsam
            // und nicht performant.
            f.delete();
            rth.end();
            rth = null;
            return;
        } else if ((uibNew != null) && (uibNew.getUid() != null)
                && (uibNew.getUid().equalsIgnoreCase("guest") || uibNew.getUid().equalsIgnoreCase("roi"))) {
            // Die Datei muss abgearbeitet und geloescht werden, ansonsten wird
            // die
            // Datei mit jedem Lauf bearbeitet und direkt wieder verworfen. das
            // ist sehr langsam
            // und nicht performant.
            f.delete();
            rth.end();
            rth = null;
            return;
        }

        // From here on, any exception reaches the finally block, which aborts the transaction
        // because rth is still set. Only a completed run clears it.
        try {
        // ok, restliche Modis (delete, update, create) bearbeiten
        if (uibOld.getMode() != null) {
            if (uibOld.getMode().equalsIgnoreCase("delete")) {
                // ok, Modus ist: delete
                // Benutzer loeschen (in valdator core als closed setzen)
                doLog("UserImport: deleting user: " + uibOld.getUid());
                DirectoryUserObjectClientBean user = sessionController.getUserByName(uibOld.getUid());
                // An unknown user is not an error. Nothing is changed and the file is still
                // deleted.
                if (user != null) {

                    // Benutzernamen umbenennen, da der Name spaeter
                    // erneut vergeben werden kann
                    // und der Benutzer geloescht wird
                    String newUserName = user.getName() + "_deleted_" + user.getId();
                    // The old name is freed by renaming, so user1 with id 4711 becomes
                    // user1_deleted_4711.
                    UserManagerBean umb = new UserManagerBean();
                    umb.setUserName(newUserName);

                    // diverse Eigenschaften des Benutzers setzen, die geandert
                    // werden sollen
                    DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(sessionController);
                    userSessionFacade.setWithTransaction(true);
                    userSessionFacade.setGlobalObject(user.getId());
                    // Only the first mail profile is used. Its address gets the same kind of
                    // prefix, e.g. deleted_4711_ in front, so the address can be given out again.
                    String userMailAddress = user.getEmailUserProfiles()[0].getEmailAddress();
                    String[] emailAddresses = { "deleted_" + user.getId() + "_" + userMailAddress };
                    userSessionFacade.setEmailAddresses(emailAddresses);
                    userSessionFacade.setUserName(newUserName);

                    // Benutzer jetzt bearbeiten und speichern
                    user = (DirectoryUserObjectClientBean) userSessionFacade.update();

                    // dann muss noch ROI darüber informiert werden, das der
                    // Benutzer umbenannt wurde
                    UserManager um = new UserManager(sessionController);
                    um.update(umb, user);

                    // Benutzerkonto in valdator core sperren
                    user.lock(GlobalObjectClientBean.LOCKSTATE_HARDLOCK);
                    doLog("UserImport: user deleted (locked): " + uibOld.getUid());
                }
            } else if (uibOld.getMode().equalsIgnoreCase("create") || uibOld.getMode().equalsIgnoreCase("update")) {
                // ok, Modus ist: create oder update
                // sammle erst mal alle Informationen zusammen
                UserManagerBean umb = new UserManagerBean();
                DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(sessionController);
                userSessionFacade.setWithTransaction(true);

                // The new name is set before the lookups, because it is used whether the user is
                // updated or created.
                umb.setUserName(uibNew.getUid());
                userSessionFacade.setUserName(uibNew.getUid());

                // Becomes true only when an existing user was found, by the old name for a rename
                // or by the new name, so the same file can create or update.
                boolean doUpdate = false;
                DirectoryUserObjectClientBean user = null;

                // Diese Sektion ist eingefuegt, falls der Benutzername geändert
                // wird
                // ansonsten wuerde man alle alten Eigenschaften zuruecksetzen
                // und
                // dadurch alle Referenzen zu diesem Benutzer und das heimatverzeichnis
                // des Benutzers verlieren
                if (uibOld.getMode().equalsIgnoreCase("update")) {
                    doLog("UserImport: create or update user: old=" + uibOld.getUid() + ", new=" + uibNew.getUid());
                    if ((uibOld.getUid() != null) && (uibNew.getUid() != null)) {
                        if (!uibOld.getUid().equalsIgnoreCase(uibNew.getUid())) {
                            // ok, der alte Benutzer-Name scheint hier nicht
                            // gleich dem neuen
                            // Benutzernamen zu sein
                            // jetzt muss ermittelt werden ob kein Benutzer
                            // unter diesem Namen existiert

                            user = sessionController.getUserByName(uibOld.getUid());
                            // If no user has the old name, the lookup by the new name below
                            // decides instead.
                            if (user != null) {
                                // ok, es wurde ein Treffer zurückgegeben,
                                // daher muss der Benutzer upgedatet werden
                                userSessionFacade.setGlobalObject(user.getId());
                                doUpdate = true;
                            }
                        }
                    }
                }

                // ok, jetzt kann man normal weitermachen,
                // wenn der Benutzer mit por obiger Sektion gefunden wurde, kann
                // erneut
                // nach dem Benutzer gesucht werden, wenn der alte Benutzername
                // gleich dem neuen Benutzernamen
                if (user == null) {
                    user = sessionController.getUserByName(uibNew.getUid());
                    if (user != null) {
                        // ok, es wurde der Benutzer in valdator core gefunden,
                        // daher muessen
                        // nur die Eigenschaften upgedatet werden
                        userSessionFacade.setGlobalObject(user.getId());
                        doUpdate = true;
                    }
                }

                if (doUpdate) {
                    doLog("UserImport: user is already in valdator core, so update it");
                }

                // jetzt muessen die restlichen Eigenschaften gesetzt werden,
                // falls der Benutzer noch neu angelegt wird
                userSessionFacade.setPassWord(createInitialPassword());

                String[] emailAddresses = null;
                if (uibNew.getMailPrimaryAddress() != null) {
                    doLog("UserImport: check mail address: " + uibNew.getMailPrimaryAddress());
                    emailAddresses = new String[] { uibNew.getMailPrimaryAddress() };
                } else {
                    // Without a primary address the user gets uid@ plus the configured mail
                    // domain, so uid user1 gives user1@ followed by that domain.
                    RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
                    String defaultEmailDomain = rpmd.getEmailDomain();
                    emailAddresses = new String[] { uibNew.getUid() + "@" + defaultEmailDomain };
                }

                // jetzt pruefen, ob die mailadresse bereits vorhanden ist
                DirectoryUserObjectSessionFacade checkSF = new DirectoryUserObjectSessionFacade(sessionController);
                checkSF.setUserName(uibNew.getUid());
                checkSF.setDestinationFolder(destFolder.getId());
                checkSF.setEmailAddresses(emailAddresses);
                try {
                    // Only the mail-in-use error is handled here. Any other check error fails the
                    // whole file.
                    checkSF.check(user);
                } catch (RoiException e) {
                    String errorKey = e.getErrorKey();
                    if (errorKey.equals("valdator.roi.remote.exception.MailAddressAlreadyExists")) {
                        // ok, mailadresse ist schon vorhanden,
                        // daher wird die Mailadresse neu gesetzt
                        emailAddresses = new String[] { System.currentTimeMillis() + "_" + emailAddresses[0] };
                        doLog("UserImport: mail address already in use: " + emailAddresses[0]);
                    } else {
                        throw new Exception("something wrong in check", e);
                    }
                }
                userSessionFacade.setEmailAddresses(emailAddresses);

                userSessionFacade.setDescription(uibNew.getDescription());
                userSessionFacade.setFamilyName(uibNew.getSurName());
                userSessionFacade.setGivenName(uibNew.getGivenName());

                if (!doUpdate) {
                    doLog("UserImport: it is an create");
                    // hier müssen noch weitere Eigenschaften gesetzt werden
                    // diese werden aber nicht mit upgedatet, wenn der Benutzer
                    // bereits vorhanden ist
                    userSessionFacade.setDestinationFolder(destFolder.getId());
                    userSessionFacade.setLanguage("de");
                    userSessionFacade.setCredentialManager("roi");
                    userSessionFacade.setDefaultRoleName(null);
                    userSessionFacade.setAssociatedRoleName(null);
                    userSessionFacade.setIsRole("false");
                }

                if (doUpdate) {
                    // Benutzer jetzt bearbeiten und speichern
                    user = (DirectoryUserObjectClientBean) userSessionFacade.update();

                    // dann muss noch ROI über die Änderungen des
                    // Benutzers informiert werden
                    UserManager um = new UserManager(sessionController);
                    umb.setSambaLMPassword(uibNew.getSambaLMPassword());
                    umb.setSambaNTPassword(uibNew.getSambaNTPassword());
                    um.update(umb, user);

                    // jetzt prüfen ob der Benutzer locken/unlocken müssen
                    if (uibNew.getAgorumcoreAccount() == null || uibNew.getAgorumcoreAccount().equals("0")) {
                        // Reached when the flag is missing or "0". Any other value, not just "1",
                        // takes the unlock branch. Lock and unlock run only when the state
                        // actually differs.
                        if (!user.isLocked()) {
                            // ok, user muss gelockt werden
                            doLog("UserImport: user has no agorumcoreAccount, so lock it");
                            user.lock(GlobalObjectClientBean.LOCKSTATE_HARDLOCK);
                        }
                    } else {
                        if (user.isLocked()) {
                            // ok, user muss geunlockt werden
                            doLog("UserImport: user has an agorumcoreAccount, so unlock it");
                            user.unlock();
                        }
                    }

                } else {
                    // jetzt prüfen, ob es soll eine user-anlage durchgeführt
                    // werden
                    if (uibNew.getAgorumcoreAccount() != null && uibNew.getAgorumcoreAccount().equals("1")) {

                        // ok, der neue Benutzer wird angelegt
                        doLog("UserImport: creating new user");
                        // A create needs the flag to be exactly "1". Anything else, missing
                        // included, creates no user, yet the file is still deleted.
                        user = (DirectoryUserObjectClientBean) userSessionFacade.create();
                        UserManager um = new UserManager(sessionController);

                        umb.setSambaLMPassword(uibNew.getSambaLMPassword());
                        umb.setSambaNTPassword(uibNew.getSambaNTPassword());
                        um.update(umb, user);

                    } else {
                        doLog("UserImport: do not create user, has no agorumcoreAccount");
                    }
                }

            }
        }

        doLog("UserImport: user handling finished\n\n\n");
        // wenn alles erledigt ist, dann wird die Datei geloescht
        f.delete();
        rth.end();
        rth = null;
        }finally {
            if (rth != null) {
                // Runs only when an exception skipped the end call above.
                rth.abort();
            }
        }
    }

    /**
     * Ausgabe von Nachrichten, aktuell wird hier <tt>System.out.println</tt>
     * genutzt
     * 
     * @param s
     *            Nachricht
     */
    private void doLog(String s) {
        System.out.println(s);
    }

    /**
     * Erzeugt ein zufaelliges Initial-Passwort fuer neu angelegte Benutzer
     * 
     * @return Passwort
     */
    private String createInitialPassword() {
        // 130 random bits written in base 32, at 5 bits per digit, give at most 26 characters, or
        // fewer when the leading bits are zero.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * Hilfsfunktion um die XML-Datei eines Benutzers zu verarbeiten
     * 
     * @param f
     *            datei mit XML Informationen
     * @return ArrayList(Alt,Neu)
     * 
     * @throws Exception
     */
    private ArrayList parseUserXML(File f) throws Exception {
        // Returns Old first, then New. Both beans always exist and get the same mode. Only direct
        // children of a root element named User, in any case, are read. With any other root, both
        // beans stay empty with a null mode, and handleUser just deletes the file.
        ArrayList al = new ArrayList();

        UserImportBean uibOld = new UserImportBean();
        UserImportBean uibNew = new UserImportBean();
        String mode = null;

        // XML Datei wird geparst
        // und aus den Informationen wird das Bean-Objekt gebildet
        XMLUtils xmlUtils = new XMLUtils();
        // The reader decodes the file as UTF-8.
        FileInputStream is = new FileInputStream(f);
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        Document xmlDoc = xmlUtils.parseXML(isr);
        NodeList nl = xmlDoc.getChildNodes();
        int len = nl.getLength();
        for (int i = 0; i < len; i++) {
            Node subNode = nl.item(i);
            if (subNode.getNodeName().equalsIgnoreCase("User")) {

                // User gefunden, daher Inhalt auslesen
                NodeList childNodes = subNode.getChildNodes();
                int childCount = childNodes.getLength();
                for (int j = 0; j < childCount; j++) {
                    Node childNode = childNodes.item(j);
                    if (childNode.getNodeName().equalsIgnoreCase("Mode")) {
                        // If a file has several Mode elements, the last one wins. A repeated Old
                        // or New element overwrites the fields it contains.
                        mode = xmlUtils.getValueFromNode(childNode);
                    } else if (childNode.getNodeName().equalsIgnoreCase("Old")) {
                        parseUserEntry(childNode, uibOld);
                    } else if (childNode.getNodeName().equalsIgnoreCase("New")) {
                        parseUserEntry(childNode, uibNew);
                    }
                }
            }
        }
        // Both beans get the mode, but handleUser reads it only from the Old bean.
        uibOld.setMode(mode);
        uibNew.setMode(mode);

        al.add(uibOld);
        al.add(uibNew);
        return al;
    }

    /**
     * Hilfsfunktion um aus einem XML-Element den Inhalt des Elements zu extract
     * und das bean-objekt entsprechend zu setzen
     * 
     * @param node
     *            xml-node
     * @param uib
     *            bean-objekt
     * @throws Exception
     */
    private void parseUserEntry(Node node, UserImportBean uib) throws Exception {

        // Element names match in any case and unknown elements are ignored. GivenName, SurName and
        // Description turn a null value into an empty string, while the other fields keep the
        // null.
        XMLUtils xmlUtils = new XMLUtils();
        NodeList nl = node.getChildNodes();
        int len = nl.getLength();
        for (int i = 0; i < len; i++) {
            Node subNode = nl.item(i);
            if (subNode.getNodeName().equalsIgnoreCase("AgorumcoreAccount")) {
                uib.setAgorumcoreAccount(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("Uid")) {
                uib.setUid(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("SambaLMPassword")) {
                uib.setSambaLMPassword(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("UidNumber")) {
                uib.setUidNumber(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("Cn")) {
                uib.setCn(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("SambaNTPassword")) {
                uib.setSambaNTPassword(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("GivenName")) {
                String s = xmlUtils.getValueFromNode(subNode);
                if (s == null) {
                    s = "";
                }
                uib.setGivenName(s);
            } else if (subNode.getNodeName().equalsIgnoreCase("SurName")) {
                String s = xmlUtils.getValueFromNode(subNode);
                if (s == null) {
                    s = "";
                }
                uib.setSurName(s);
            } else if (subNode.getNodeName().equalsIgnoreCase("Description")) {
                String s = xmlUtils.getValueFromNode(subNode);
                if (s == null) {
                    s = "";
                }
                uib.setDescription(s);
            } else if (subNode.getNodeName().equalsIgnoreCase("MailPrimaryAddress")) {
                uib.setMailPrimaryAddress(xmlUtils.getValueFromNode(subNode));
            }
        }
    }

}
