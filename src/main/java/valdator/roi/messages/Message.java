/*
 * Represents one log message and writes it as a text file object into a target folder, inside its
 * own transaction. filter compares the level with a configured minimum. createObject either raises
 * the counter of the module's previous identical message or creates a new file whose content is
 * toString and whose extended attributes hold the level, module, count and text. A static map
 * remembers the last message written for each module, which lets repeats collapse into one object,
 * and non-permanent messages get an expiration date from per-level configuration.
 */
package valdator.roi.messages;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message {
    private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/messages/";

    /**
     * The numeric values order the levels for filter; the toString names are used in configuration
     * keys and, by Messages, in folder paths.
     */
    public enum Level {
        INFO(0), WARNING(1), ERROR(2), CRITICAL(3);

        private int value;

        private Level(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String toString() {
            switch (this) {
            case INFO:
                return "Info";
            case WARNING:
                return "Warning";
            case ERROR:
                return "Error";
            case CRITICAL:
                return "Critical";
            }
            return "Unknown";
        }
    }

    /**
     * Holds the last successfully written message for each module and is shared by all instances;
     * an entry is replaced only after a new object is created. Messages calls createObject only
     * from its single-thread executor.
     */
    private static Map<String, Message> lastMessages = new HashMap<String, Message>();

    /**
     * The file object created for this message; repeated updates it instead of creating another
     * one.
     */
    private FileObjectClientBean object;
    /**
     * Number of times this message has been written: the first createObject stores 1, and each
     * repeat stores the next value.
     */
    private int count = 0;

    private Level level;
    private String module;
    private String message;
    private String details;
    private Long[] attachmentIds;
    private Throwable exception;
    private boolean permanent;
    /**
     * Text form built once by toString; no field that toString reads is reassigned after
     * construction, so the cached text stays current.
     */
    private String cachedString;

    public Message(Level level, boolean permanent, String module, String message, String details, Long[] attachmentIds, Throwable exception) {
        this.level = level;
        this.module = module;
        this.message = message;
        this.details = details;
        this.attachmentIds = attachmentIds;
        this.exception = exception;
        this.permanent = permanent;
    }

    /**
     * Returns false when the level is below the MinLevel setting. If the setting is missing or not
     * a number, minLevel stays 0 and every level passes; with MinLevel 2, INFO and WARNING are
     * rejected while ERROR and CRITICAL are kept.
     */
    public boolean filter(SessionController sessionControllerAdmin) throws MetaDbException {
        MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
        int minLevel = 0;
        try {
            minLevel = Integer.parseInt(metaDb.getSimplePropertyValue(METADB_BASE + "MinLevel")[0]);
        } catch (Exception e) {
        }
        if (level.getValue() < minLevel) {
            return false;
        }
        return true;
    }

    public FileObjectClientBean createObject(SessionController sessionControllerAdmin, FolderObjectClientBean targetFolder)
            throws Exception {
        // Whether this matches the module's previous message is decided by equals, which ignores
        // attachments and the permanent flag.
        Message lastMessage = lastMessages.get(module);
        if (this.equals(lastMessage)) {
            // same message as the last one of this module: only raise its counter
            try {
                // If updating the counter fails, the exception is swallowed and a new object is
                // created below instead.
                return lastMessage.repeated();
            } catch (Exception e) {
            }
        }

        try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
            rth.begin();

            FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionControllerAdmin);

            String name = "Message";
            if (message != null) {
                name = message;
                StringUtils su = new StringUtils();
                name = su.strReplaceToFilename(name);
            }

            fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + "_$$ID$$.txt");
            fosf.setNameWithId(true);
            fosf.setDestinationFolder(targetFolder);

            fosf.setExtendedAttribute("msgLevel", level.getValue(), false);
            fosf.setExtendedAttribute("msgModule", module, false);
            // The pre-increment stores 1 for a newly written message and advances this instance's
            // counter.
            fosf.setExtendedAttribute("msgCount", ++count, false);
            fosf.setExtendedAttribute("msgMessage", message, false);
            if (details != null) {
                fosf.setExtendedAttribute("msgDetails", details, false);
            }
            // Permanent messages never expire; other messages expire only when their level has a
            // configured day count.
            if (!permanent) {
                Date date = getExpirationDate(sessionControllerAdmin);
                if (date != null) {
                    fosf.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, date);
                }
            }

            // The file content is the full text form, including any stack trace, encoded as UTF-8.
            fosf.setContentStream(new ByteArrayInputStream(toString().getBytes("UTF-8")));

            object = (FileObjectClientBean) fosf.create();

            List<GlobalObjectClientBean> attachmentList = new ArrayList<>();
            // Ids that cannot be resolved are skipped without notice, and attachments are set only
            // when at least one id resolved.
            if (attachmentIds != null) {
                for (Long attaId : attachmentIds) {
                    try {
                        GlobalObjectClientBean atta = sessionControllerAdmin.getGlobalObjectById(attaId);
                        attachmentList.add(atta);
                    } catch (Exception e) {
                    }

                }
            }
            GlobalObjectClientBean[] attachments = attachmentList.toArray(new GlobalObjectClientBean[0]);
            if (attachments != null && attachments.length > 0) {
                object.setAttachments(attachments);
            }
            rth.end();
        }

        // The map is updated after the transaction block, so an exception inside that block leaves
        // the module's previous message in place.
        if (object != null) {
            lastMessages.put(module, this);
        }
        return object;
    }

    /**
     * Reads ExpirationDays/<level name>, such as ExpirationDays/Warning, and adds that many days
     * to the current time: 7 gives one week from now and 0 gives now. A missing or unparsable
     * value leaves -1 and yields null, which means no expiration.
     */
    private Date getExpirationDate(SessionController sessionControllerAdmin) throws Exception {
        MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
        int expirationDays = -1;
        try {
            expirationDays = Integer.parseInt(metaDb.getSimplePropertyValue(METADB_BASE + "ExpirationDays/" + level)[0]);
        } catch (Exception e) {
        }
        if (expirationDays >= 0) {
            Calendar cal = new GregorianCalendar();

            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, expirationDays);
            return cal.getTime();
        }
        return null;
    }

    /**
     * Only meaningful after createObject has set object; on the second identical message the
     * stored count goes from 1 to 2 and is written to the existing file.
     */
    private FileObjectClientBean repeated() throws Exception {
        object.setExtendedAttribute("msgCount", AttributeValue.newAttributeValueObject(++count), false);
        return object;
    }

    /**
     * Two messages are equal when level, module, message, details and exception message all match,
     * with null matching only null; attachments, permanence and stack traces are not compared.
     */
    public boolean equals(Object other) {
        if (!(other instanceof Message)) {
            return false;
        }
        Message o = (Message) other;
        // module is dereferenced here, so it must be non-null on this instance.
        if (level != o.level || !module.equals(o.module) || (message == null ? o.message != null : !message.equals(o.message))) {
            return false;
        }
        if ((details == null && o.details != null) || (details != null && !details.equals(o.details))) {
            return false;
        }
        String exceptionMsg = exception == null ? null : exception.getMessage();
        String oExceptionMsg = o.exception == null ? null : o.exception.getMessage();
        if ((exceptionMsg == null && oExceptionMsg != null) || (exceptionMsg != null && !exceptionMsg.equals(oExceptionMsg))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        if (cachedString != null) {
            return cachedString;
        }
        StringBuilder result = new StringBuilder();
        result.append("Level: ");
        result.append(level);
        result.append("\n");
        result.append("Module: ");
        result.append(module);
        result.append("\n");
        result.append("Message: ");
        result.append(message);
        result.append("\n");
        if (details != null) {
            result.append("Details: ");
            result.append(details);
            result.append("\n");
        }
        if (attachmentIds != null) {
            result.append("Attachments:\n");
            int i = 0;
            for (Long attachment : attachmentIds) {
                result.append(i++);
                result.append(": ");
                result.append(attachment);
            }
            result.append("\n");
        }
        // The whole stack trace is included, captured by printing it into a StringWriter.
        if (exception != null) {
            result.append("Exception:\n");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
            result.append(sw.toString());
            result.append("\n");
        }
        cachedString = result.toString();
        return cachedString;
    }

    public Level getLevel() {
        return level;
    }

    public String getModule() {
        return module;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public Long[] getAttachments() {
        return attachmentIds;
    }

    public Throwable getException() {
        return exception;
    }
}
