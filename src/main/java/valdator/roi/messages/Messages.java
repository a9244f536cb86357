/*
 * Queues log messages and writes them as file objects through one shared admin session. Each
 * instance holds a module name, and its log overloads convert attachments to ids and pass
 * everything to one static log method. That method builds a Message on the caller's thread and
 * hands the rest to a single background thread. The background thread makes sure the admin session
 * is connected, applies the level filter, creates <module>/<Level> beneath /valdator/roi/Messages
 * with a date folder below it, and lets the message create its object there. Callers return at
 * once and never see failures, which are only printed to standard error.
 */
package valdator.roi.messages;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Messages {
    /**
     * The admin session, messages root folder and file system helper are shared by all instances
     * and set together by connectAdmin; syncObject guards connecting and reconnecting.
     */
    private static SessionController sessionControllerAdmin;
    private static FolderObjectClientBean messagesFolder;
    private static RoiFileSystem rfs;
    private static Object syncObject = new Object();

    /**
     * Logs in as the configured system user and makes sure /valdator/roi/Messages exists. All
     * message folders are created beneath it.
     */
    private static void connectAdmin() throws Exception {
        RoiProperties rp = new RoiProperties();
        CredentialObject credential = new CredentialObject();
        credential.setUserName(rp.getRoiSystemUser());
        credential.setModulInfo("Messages");
        credential.setAuthInterface(new ServiceAuthInterface());
        SessionController session = SessionController.connect(credential);
        RoiFileSystem fileSystem = new RoiFileSystem(session);

        // The statics are assigned only after the root folder exists, so if this step fails
        // sessionControllerAdmin keeps its previous value and the next call tries again.
        messagesFolder = fileSystem.createFullpath("/valdator/roi/Messages");
        rfs = fileSystem;
        sessionControllerAdmin = session;
    }

    /**
     * Connects on first use. Afterwards it asks the session to reconnect if needed and, if that
     * throws, logs in again from scratch, so it throws only when a fresh login fails.
     */
    private static void isConnected() throws Exception {
        synchronized (syncObject) {
            if (sessionControllerAdmin == null) {
                connectAdmin();
            } else {
                try {
                    sessionControllerAdmin.reconnectIfNeeded();
                } catch (Exception e) {
                    connectAdmin();
                }
            }
        }
    }

    /**
     * A single worker thread handles messages in submission order, so this class never runs folder
     * and object creation for two messages at the same time.
     */
    private static ExecutorService logService = Executors.newSingleThreadExecutor();

    private static void log(Message.Level level, boolean permanent, String module, String message, String details, Long[] attachmentIds,
            Throwable exception) {
        // The Message is built on the caller's thread before the task is queued, so its contents
        // are fixed at call time.
        Message msg = new Message(level, permanent, module, message, details, attachmentIds, exception);

        // messages are written asynchronously by a single background thread
        logService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    isConnected();
                } catch (Exception e) {
                    System.err.println("Messages: Error connecting admin session while logging: " + msg);
                    e.printStackTrace();
                    return;
                }
                try {
                    // A message below the configured minimum level is dropped; if filtering itself
                    // fails, the error is printed and the message is still written.
                    if (!msg.filter(sessionControllerAdmin)) {
                        return;
                    }
                } catch (Exception e) {
                    System.err.println("Messages: Error filtering while logging: " + msg);
                    e.printStackTrace();
                }
                FolderObjectClientBean folder;
                try {
                    // The level appears under its display name, so an ERROR from module Index
                    // lands under Index/Error beneath the messages root, and then in a folder for
                    // the current date.
                    FolderObjectClientBean moduleFolder = rfs.createFullpath(msg.getModule() + "/" + msg.getLevel(), messagesFolder, null);
                    folder = rfs.createDateFullpath(new Date(), moduleFolder, null);
                } catch (Exception e) {
                    System.err.println("Messages: Error creating messages folder while logging: " + msg);
                    e.printStackTrace();
                    return;
                }
                try {
                    // If creation fails, the error is printed and the message is not stored.
                    msg.createObject(sessionControllerAdmin, folder);
                } catch (Exception e) {
                    System.err.println("Messages: Error creating message object while logging: " + msg);
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Module name for this instance; every message it logs goes into this module's folders and
     * into its repeat tracking.
     */
    private String module;

    public Messages(String module) {
        this.module = module;
    }

    /**
     * Overloads without a permanent flag log non-permanent messages, which can expire according to
     * configuration.
     */
    public void log(Message.Level level, String message, String details, GlobalObjectClientBean[] attachments, Throwable exception) {
        Long[] attachmentIds = getAttachmentLongs(attachments);
        log(level, false, module, message, details, attachmentIds, exception);
    }

    /**
     * Maps beans to their ids in order. A null input gives null, and an exception from any getId
     * discards all ids and returns null, so the message is then logged without attachments.
     */
    private static Long[] getAttachmentLongs(GlobalObjectClientBean[] attachments) {
        Long[] ret = null;
        try {
            if (attachments != null) {
                ret = new Long[attachments.length];
                int i = 0;
                for (GlobalObjectClientBean att : attachments) {
                    ret[i] = att.getId();
                    i++;
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps a single bean in an array; a null bean gives null rather than an empty array.
     */
    private static Long[] getAttachmentLongs(GlobalObjectClientBean attachment) {
        try {
            if (attachment == null) {
                return null;
            } else {
                return getAttachmentLongs(new GlobalObjectClientBean[] { attachment });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void log(Message.Level level, boolean permanent, String message, String details, GlobalObjectClientBean[] attachments,
            Throwable exception) {
        Long[] attachmentIds = getAttachmentLongs(attachments);
        log(level, permanent, module, message, details, attachmentIds, exception);
    }

    public void log(Message.Level level, String message, String details, GlobalObjectClientBean attachment, Throwable exception) {
        Long[] attachmentIds = getAttachmentLongs(attachment);
        log(level, false, module, message, details, attachmentIds, exception);
    }

    /**
     * A null attachment passes null ids, the same result getAttachmentLongs would give.
     */
    public void log(Message.Level level, boolean permanent, String message, String details, GlobalObjectClientBean attachment,
            Throwable exception) {
        if (attachment != null) {
            Long[] attaIds = getAttachmentLongs(attachment);
            log(level, permanent, module, message, details, attaIds, exception);
        } else {
            log(level, permanent, module, message, details, null, exception);
        }
    }

    /**
     * A null id means no attachments; otherwise the id is passed as a one-element array.
     */
    public void log(Message.Level level, String message, String details, Long attachmentId, Throwable exception) {
        if (attachmentId != null) {
            log(level, false, module, message, details, new Long[] { attachmentId }, exception);
        } else {
            log(level, false, module, message, details, null, exception);
        }
    }

    public void log(Message.Level level, boolean permanent, String message, String details, Long attachmentId, Throwable exception) {
        if (attachmentId != null) {
            log(level, permanent, module, message, details, new Long[] { attachmentId }, exception);
        } else {
            log(level, permanent, module, message, details, null, exception);
        }
    }

    public void log(Message.Level level, String message, Long attachmentId, Throwable exception) {
        if (attachmentId != null) {
            log(level, false, module, message, null, new Long[] { attachmentId }, exception);
        } else {
            log(level, false, module, message, null, null, exception);
        }
    }

    public void log(Message.Level level, boolean permanent, String message, Long attachmentId, Throwable exception) {
        if (attachmentId != null) {
            log(level, permanent, module, message, null, new Long[] { attachmentId }, exception);
        } else {
            log(level, permanent, module, message, null, null, exception);
        }
    }

    public void log(Message.Level level, String message, Long attachmentId) {
        if (attachmentId != null) {
            log(level, false, module, message, null, new Long[] { attachmentId }, null);
        } else {
            log(level, false, module, message, null, null, null);
        }
    }

    public void log(Message.Level level, String message, GlobalObjectClientBean attachment, Throwable exception) {
        Long[] ids = this.getAttachmentLongs(attachment);
        log(level, false, module, message, null, ids, exception);
    }

    /**
     * Passes null details to the overload that takes a single attachment bean.
     */
    public void log(Message.Level level, boolean permanent, String message, GlobalObjectClientBean attachment, Throwable exception) {
        log(level, permanent, message, null, attachment, exception);
    }

    public void log(Message.Level level, String message, String details, Throwable exception) {
        log(level, false, module, message, details, null, exception);
    }

    public void log(Message.Level level, boolean permanent, String message, String details, Throwable exception) {
        log(level, permanent, module, message, details, null, exception);
    }

    public void log(Message.Level level, String message, Throwable exception) {
        log(level, false, module, message, null, null, exception);
    }

    public void log(Message.Level level, boolean permanent, String message, Throwable exception) {
        log(level, permanent, module, message, null, null, exception);
    }

    public void log(Message.Level level, String message, String details, GlobalObjectClientBean[] attachments) {
        Long[] ids = getAttachmentLongs(attachments);
        log(level, false, module, message, details, ids, null);
    }

    public void log(Message.Level level, boolean permanent, String message, String details, GlobalObjectClientBean[] attachments) {
        Long[] ids = getAttachmentLongs(attachments);
        log(level, permanent, module, message, details, ids, null);
    }

    public void log(Message.Level level, String message, String details, GlobalObjectClientBean attachment) {
        Long[] ids = getAttachmentLongs(attachment);
        log(level, false, module, message, details, ids, null);
    }

    public void log(Message.Level level, boolean permanent, String message, String details, GlobalObjectClientBean attachment) {
        Long[] ids = getAttachmentLongs(attachment);
        log(level, permanent, module, message, details, ids, null);
    }

    public void log(Message.Level level, boolean permanent, String message, String details) {
        log(level, permanent, module, message, details, null, null);
    }

    /**
     * Shortest form, with no details, attachments or exception, and not permanent.
     */
    public void log(Message.Level level, String message) {
        log(level, false, module, message, null, null, null);
    }

    public void log(Message.Level level, boolean permanent, String message) {
        log(level, permanent, module, message, null, null, null);
    }
}
