/*
 * Applies a user's mail filters to an outgoing mail. getMailFilters collects the global filters
 * and then the user's own filters. filterOutboxAction copies the mail content to a temporary file
 * and tests each active filter's header conditions against it. It only records the matched
 * actions: a move, workflow starts and a script. After the temporary file is deleted,
 * performFilterActions carries them out: first the move, then the script, then the workflows. The
 * boolean result tells the caller whether the mail is still to be moved by the normal path.
 */
package valdator.roi.ejb.common;

import valdator.commons.utils.TempFile;
import valdator.roi.common.StartWorkflowInterface;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.scripting.EngineContext;
import valdator.roi.search.SearchClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MailFilterUtils {

    public MailFilterUtils() {
    }

    /**
     * Both searches use the same class join and sort on SORTORDER. They differ only in the GLOBAL
     * flag, and the private search also filters on owner. The result is therefore globals first,
     * then the user's own filters, each group in its own sort order.
     */
    public MailFilterObjectClientBean[] getMailFilters(SessionController sessionController, DirectoryUserObjectClientBean user) throws Exception {
        MailFilterObjectClientBean[] mailFilterObjects = null;
        MailFilterObjectClientBean tmp;
        GlobalObjectClientBean[] globalMailFilters = null;
        GlobalObjectClientBean[] privateMailFilters = null;
        sessionController.getClassObject(MailFilterObjectClientBean.CLASS_NAME);
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();
        // ----------------------------------------------------------------------------------------------------------------
        // Alle globalen MailFilter selektieren
        // ----------------------------------------------------------------------------------------------------------------
        String[] classNameInternal = { GlobalObjectClientBean.CLASS_NAME, MailFilterObjectClientBean.CLASS_NAME };
        sc.setClassname(classNameInternal);
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, MailFilterObjectClientBean.CLASS_NAME, null);
        sc.setAttributeEQUAL(MailFilterObjectClientBean.CLASS_NAME, "GLOBAL", Boolean.TRUE, false);
        sc.setSearchClauseAND();
        sc.setSortSpezification(new String[] { MailFilterObjectClientBean.CLASS_NAME }, new String[] { "SORTORDER" }, new int[] { 2 });
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        globalMailFilters = sc.getItems();
        sc.closeSearch();
        // ----------------------------------------------------------------------------------------------------------------
        // Alle Mail Filter des Owners selektieren
        // ----------------------------------------------------------------------------------------------------------------
        sc = new SearchClass(sessionController);
        sc.setBindOn();
        sc.setClassname(classNameInternal);
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, MailFilterObjectClientBean.CLASS_NAME, null);
        sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.OWNER_ATTRIBUTE, user, false);
        sc.setSearchClauseAND();
        sc.setAttributeEQUAL(MailFilterObjectClientBean.CLASS_NAME, "GLOBAL", Boolean.FALSE, false);
        sc.setSearchClauseAND();
        sc.setSortSpezification(new String[] { MailFilterObjectClientBean.CLASS_NAME }, new String[] { "SORTORDER" }, new int[] { 2 });
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        privateMailFilters = sc.getItems();
        sc.closeSearch();
        // ----------------------------------------------------------------------------------------------------------------
        // Ergebnis zusammenführen
        // ----------------------------------------------------------------------------------------------------------------
        int len = (globalMailFilters == null ? 0 : globalMailFilters.length);
        len += (privateMailFilters == null ? 0 : privateMailFilters.length);
        if (len > 0) {
            ArrayList al = new ArrayList();
            mailFilterObjects = new MailFilterObjectClientBean[len];
            int lenG;
            int lenP;
            if (globalMailFilters != null) {
                lenG = globalMailFilters.length;
                for (int i = 0; i < lenG; i++) {
                    tmp = (MailFilterObjectClientBean) globalMailFilters[i];
                    FolderObjectClientBean[] parents = tmp.getParents();
                    if ((parents != null) && (parents.length > 0)) {
                        al.add(tmp);
                    }
                }
            }
            if (privateMailFilters != null) {
                lenP = privateMailFilters.length;
                for (int i = 0; i < lenP; i++) {
                    tmp = (MailFilterObjectClientBean) privateMailFilters[i];
                    FolderObjectClientBean[] parents = tmp.getParents();
                    if ((parents != null) && (parents.length > 0)) {
                        al.add(tmp);
                    }
                }
            }
            len = al.size();
            if (len > 0) {
                mailFilterObjects = new MailFilterObjectClientBean[len];
                for (int i = 0; i < len; i++) {
                    mailFilterObjects[i] = (MailFilterObjectClientBean) al.get(i);
                }
            } else {
                mailFilterObjects = null;
            }
        }
        return mailFilterObjects;
    }

    /**
     * Returns false once any move filter matches, and true otherwise. A filter marked stop ends
     * the loop after its action is recorded, so later filters are never tested.
     */
    public boolean filterOutboxAction(SessionController sessionController, MailObjectClientBean mailObject, MailFilterObjectClientBean[] mailFilterObjects) throws Exception {
        boolean moveTheMail = true;
        File tempFile = null;
        MailFilterBean moveAction = null;
        MailFilterBean jsAction = null;
        ArrayList workflowActions = null;
        try {
            EmlParser emlParser = new EmlParser(sessionController);
            
            
            InputStream is = mailObject.getContentStream();
            byte[] buffer = new byte[1024];
            // The content is written to disk because checkMailFilter reads the mail from a file.
            // The argument is passed to TempFile as it stands.
            tempFile = TempFile.createTempFile(10 * 60 * 1000);

            FileOutputStream fos = new FileOutputStream(tempFile);
            while (true) {
                int read = is.read(buffer);
                if (read < 0) {
                    break;
                }
                fos.write(buffer, 0, read);
            }
            fos.close();
            is.close();

            if (mailFilterObjects != null) {
                
                MailFilterObjectClientBean mailFilter;
                int lenK = mailFilterObjects.length;
                nextFilter: for (int k = 0; k < lenK; k++) {
                    mailFilter = mailFilterObjects[k];
                    boolean proceed = true;
                    // A null or inactive filter is skipped without ending the loop.
                    if ((mailFilter != null) && mailFilter.getActive()) {
                        boolean isValid = false;
                        // ----------------------------------------------------------------------------------------------------------------
                        // Header pruefen
                        // ----------------------------------------------------------------------------------------------------------------
                        if (emlParser.checkMailFilter(tempFile, mailFilter.getMailFilterSearchAttributes(), mailFilter.getMailFilterSearchValues()))
                        {isValid = true;}
                        if (isValid) {
                            System.err.println("Got Mail-Filters");
                            // ----------------------------------------------------------------------------------------------------------------
                            // Filter Action-Move
                            // ----------------------------------------------------------------------------------------------------------------
                            if (mailFilter.getAction() == 1) {
                                System.err.println("Filter action move to: " + mailFilter.getActionParameter("destinationFolder"));
                                // The destinationFolder parameter must parse as a Long id. A
                                // non-numeric value throws out of the method, but the finally
                                // block still deletes the temporary file. If two move filters
                                // match, the later one replaces moveAction.
                                FolderObjectClientBean destFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(mailFilter.getActionParameter("destinationFolder")));
                                RoiTransactionHandler rth = new RoiTransactionHandler();
                                rth.begin();
                                try {
                                    boolean linkBack = false;
                                    try {
                                        // parseBoolean yields false for anything except a
                                        // case-insensitive "true", so linkBack is off unless the
                                        // parameter says true.
                                        linkBack = Boolean.parseBoolean(mailFilter.getActionParameter("linkBack"));
                                    } catch (Exception e) {
                                    }
                                    System.err.println("Filter action move to: " + mailFilter.getActionParameter("destinationFolder"));
                                    moveAction = new MailFilterBean();
                                    moveAction.linkBack = linkBack;
                                    moveAction.destFolder = destFolder;
                                    if (linkBack) {
                                        // The link-back target is the Mail/sentbox folder under
                                        // the owner's home folder path. It is resolved now, inside
                                        // this transaction, so a missing profile or folder fails
                                        // before any action runs.
                                        String userHomeFolderPath = mailObject.getOwner().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath();
                                        FolderObjectClientBean sentbox = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(userHomeFolderPath + "/Mail/sentbox");
                                        moveAction.linkBackFolder = sentbox;
                                    }
                                    rth.end();
                                    rth = null;
                                } finally {
                                    if (rth != null) {
                                        rth.abort();
                                    }
                                }
                                moveTheMail = false;
                                if (mailFilter.getStopFilter()) {
                                    break nextFilter;
                                }
                            }
                            // Filter Action-Workflow
                            else if (mailFilter.getAction() == 6) {
                                // Workflow matches accumulate, so every matching workflow filter
                                // starts its own workflow. The action is only recorded when
                                // StartWorkflowInterface reports that workflows are available.
                                if (StartWorkflowInterface.hasWorkflow()) {
                                    String wfName = mailFilter.getActionParameter("workflowName");
                                    String wfDescription = mailFilter.getActionParameter("workflowDescription");
                                    if (workflowActions == null) {
                                        workflowActions = new ArrayList();
                                    }
                                    MailFilterBean mfb = new MailFilterBean();
                                    mfb.wfName = wfName;
                                    mfb.wfDescription = wfDescription;
                                    workflowActions.add(mfb);
                                }
                                if (mailFilter.getStopFilter()) {
                                    break nextFilter;
                                }
                            }
                            // Filter Action-Script
                            else if (mailFilter.getAction() == 7) {
                                // Script actions also depend on hasWorkflow. Only one script is
                                // kept, so a later matching script filter replaces an earlier one.
                                if (StartWorkflowInterface.hasWorkflow()) {
                                    String js = mailFilter.getActionParameter("js");
                                    // The script is looked up by path or id here; the object is
                                    // fetched again when the script is run.
                                    sessionController.findGlobalObjectByPathOrId(js);
                                    jsAction = new MailFilterBean();
                                    jsAction.js = js;
                                }
                                if (mailFilter.getStopFilter()) {
                                    break nextFilter;
                                }
                            }
                        }
                    }
                }
                
            }
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
        // This runs only when matching completed without an exception, and after the finally block
        // has already deleted the temporary file.
        this.performFilterActions(moveAction, workflowActions, jsAction, mailObject);
        return moveTheMail;
    }

    /**
     * Three separate transactions run in fixed order. The move runs in a RoiTransactionHandler,
     * the script in a Transaction, and the workflows in a second RoiTransactionHandler. A failure
     * in a later step does not undo an earlier one that has already ended.
     */
    public void performFilterActions(MailFilterBean moveAction, ArrayList workflowActions, MailFilterBean jsAction, MailObjectClientBean mailObject) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try {
            if (moveAction != null) {
                // A destination that already has an item with the mail's name is left alone, but
                // the ACL is still copied from it. The mail is taken only from its first parent,
                // so any other parents keep it.
                if (!moveAction.destFolder.hasItem(mailObject.getName())) {
                    mailObject.getParents()[0].removeItem(mailObject);
                    moveAction.destFolder.addItem(mailObject);
                }
                // ----------------------------------------------------------------------------------------------------------------
                // Zielordner Rechte zuweisen
                // ----------------------------------------------------------------------------------------------------------------
                mailObject.setAcl(moveAction.destFolder.getAcl());
                if (moveAction.newOwner != null) {
                    mailObject.setOwner(moveAction.newOwner);
                }
                // ----------------------------------------------------------------------------------------------------------------
                // Verknüpfen bei Absender
                // ----------------------------------------------------------------------------------------------------------------
                if (moveAction.linkBack) {
                    // The link-back adds a second parent rather than a copy, and it is skipped
                    // when an item with the same name is already in the sentbox.
                    if (!moveAction.linkBackFolder.hasItem(mailObject.getName())) {
                        moveAction.linkBackFolder.addItem(mailObject);
                    }
                }
            }
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
        }
        if (jsAction != null) {
            // The script gets the user's session as sessionController and sc, an admin session for
            // MailFilter as sessionControllerAdmin and sca, and the mail as object. It is
            // evaluated from the content string of the stored script object, and any non-null
            // result is printed. Leaving the try without reaching commit does not commit the
            // transaction.
            try (Transaction t = new Transaction()) {
                SessionController sc = mailObject.getSessionController();
                EngineContext context = new EngineContext(false, sc);
                context.put("sessionController", sc);
                context.put("sc", sc);
                context.put("sessionControllerAdmin", SessionControllerAdmin.getSessionControllerAdmin("MailFilter"));
                context.put("sca", SessionControllerAdmin.getSessionControllerAdmin("MailFilter"));
                context.put("object", mailObject);
                ContentInterface ci = (ContentInterface) sc.findGlobalObjectByPathOrId(jsAction.js);
                Object result = context.eval(ci.getContentString());
                if (result != null) {
                    System.out.println(result);
                }
                t.commit();
            }
        }
        if (workflowActions != null) {
            int lenK = workflowActions.size();
            MailFilterBean mfb;
            rth = new RoiTransactionHandler();
            rth.begin();
            try {
                // All workflows start in one transaction, each receiving the mail id as a string.
                // If one start throws, the handler is aborted for the whole batch.
                for (int k = 0; k < lenK; k++) {
                    mfb = (MailFilterBean) workflowActions.get(k);
                    StartWorkflowInterface.startWorkflowImpl(mailObject.getSessionController(), mfb.wfName, mfb.wfDescription, "" + mailObject.getId());
                }
                rth.end();
                rth = null;
            } finally {
                if (rth != null) {
                    rth.abort();
                }
            }
        }
    }
}
