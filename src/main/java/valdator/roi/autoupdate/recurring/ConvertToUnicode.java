/*
 * Converts the stored text content of a fixed list of object classes from the system character set
 * to UTF-8, in a way that can be resumed. trigger validates the setup through check and creates an
 * empty state file in the root folder. A later runUpdate finds that file, builds or deserializes a
 * State, and walks each class in ID batches of STEP. Each batch runs in its own transaction that
 * also saves the progress, and objects that fail are appended by ID to a skipped-list file. When
 * every class is done, system.properties is rewritten, the state file is deleted and the JVM
 * exits.
 */
package valdator.roi.autoupdate.recurring;

import valdator.autoupdate.common.DatabaseTools;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.logging.Log;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.system.SystemProperties;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ConvertToUnicode implements UpdateApplicationModuleInterface
{
    /**
     * Width of the ID range read per batch and per transaction; e.g. with max 25000 the batches
     * are 0–10000, 10000–20000 and 20000–25000.
     */
    private static final long STEP = 10000;

    /**
     * Progress of the conversion, serialized into the state file in the root folder: the classes
     * finished, the fixed upper ID bound, and the lower bound of the next batch of the class in
     * progress.
     */
    private static class State implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private static final String FILE_NAME_STATE = "convert-to-unicode.bin";
        private static final String FILE_NAME_SKIPPED = "convert-to-unicode-skipped.txt";

        /**
         * Names of classes fully converted; the per-class convert skips these when resuming.
         */
        private final Set<String> done = new HashSet<String>();
        /**
         * Upper ID bound taken once from the session's sequence ID when the state is first
         * created; because it is serialized, it stays the same across resumes.
         */
        private final long max;
        /**
         * Lower ID bound of the next batch; it is shared by all classes, so it is reset to 0
         * whenever a class finishes.
         */
        private long start;

        /**
         * Not serialized; load reattaches the state file after reading, and save and delete need
         * it set.
         */
        private transient FileObjectClientBean serialized;

        @SuppressWarnings("synthetic-access")
        private State(final SessionController sessionController) throws Exception
        {
            super();
            this.max = sessionController.getSequenceId();
            this.start = 0L;
        }

        /**
         * Returns null when no state file exists, meaning no conversion is pending. An empty file,
         * as left by trigger, starts a fresh State, while a non-empty one is deserialized to
         * resume.
         */
        public static State load(final SessionController sessionController) throws Exception
        {
            final FolderObjectClientBean root = sessionController.getRootFolder();
            final FileObjectClientBean serialized = (FileObjectClientBean) root.getItem(State.FILE_NAME_STATE);
            if (serialized == null) return null;

            final State state;
            if (serialized.getContentSize() > 0)
            {
                System.out.println("Unicode conversion: resuming...");
                try (ObjectInputStream ois = new ObjectInputStream(serialized.getContentStream()))
                {
                    state = (State) ois.readObject();
                }
                System.out.println("Unicode conversion: " + state.done + ", " + state.max + ", " + state.start);
            }
            else
                state = new State(sessionController);
            state.serialized = serialized;
            return state;
        }

        public void save() throws Exception
        {
            // Writes the whole State, done set included, into the state file's content; it is
            // called after every batch so a restart resumes from the last saved start.
            try (ObjectOutputStream oos = new ObjectOutputStream(this.serialized.getContentOutputStream(false)))
            {
                oos.writeObject(this);
                oos.flush();
            }
        }

        /**
         * Appends the object's ID and a newline, UTF-8 encoded, to the skipped-list file in the
         * root folder, creating that file on first use; seeking to the current file size makes
         * each call add a line rather than overwrite.
         */
        public void skipped(final SuperObjectClientBean object) throws Exception
        {
            final SessionController sessionController = object.getSessionController();
            final FolderObjectClientBean root = sessionController.getRootFolder();
            FileObjectClientBean logFile = (FileObjectClientBean) root.getItem(State.FILE_NAME_SKIPPED);
            if (logFile == null)
                logFile = ConvertToUnicode.create(root, State.FILE_NAME_SKIPPED);
            final byte[] toWrite = (object.getID() + "\n").getBytes(StandardCharsets.UTF_8);
            try (DbRandomAccessFile draf = new DbRandomAccessFile(sessionController, logFile))
            {
                draf.seek(draf.getFileSize());
                draf.write(toWrite, 0, toWrite.length);
            }
        }

        /**
         * Called only after all classes are converted; once the file is removed, later runUpdate
         * calls return at once.
         */
        public void delete() throws Exception
        {
            this.serialized.delete();
        }

        public void done(final String name)
        {
            this.done.add(name);
        }

        public boolean isDone(final String name)
        {
            return this.done.contains(name);
        }

        public long getMax()
        {
            return this.max;
        }

        public long getStart()
        {
            return this.start;
        }

        public void setStart(final long start)
        {
            this.start = start;
        }
    }

    private State state;
    private ValdatorCoreStartDescLogger log;
    /**
     * Percentage format with grouping and two decimals, e.g. 30.0 becomes "30.00".
     */
    private final Format format = new DecimalFormat(",##0.00");

    public ConvertToUnicode()
    {
        super();
    }

    /**
     * Returns null when conversion may proceed, otherwise a warning text. It refuses when the
     * system charset is already UTF-8. On MySQL it also requires the database charset to be utf8,
     * utf8mb4, utf16 or utf32, and a missing row yields a warning naming null. Other databases get
     * no charset check.
     */
    public static String check(final SessionController sessionController) throws Exception
    {
        String warning = null;
        if (SystemProperties.getCharsetName().equals(StandardCharsets.UTF_8.name()))
            warning = "System character set is already Unicode";
        else
        {
            Connection conn = null;
            try
            {
                conn = new ConnectionUtils().getConnection();
                final DatabaseTools dbTools = new DatabaseTools(conn);
                if ("mysql".equals(dbTools.getDatabaseName()))
                {
                    try (PreparedStatement ps = conn.prepareStatement("show variables like \"character_set_database\""))
                    {
                        try (ResultSet rs = ps.executeQuery())
                        {
                            String characterSet = null;
                            if (rs.next())
                                characterSet = rs.getString("Value");
                            if ("utf8".equals(characterSet) || "utf8mb4".equals(characterSet) || "utf16".equals(characterSet) || "utf32".equals(characterSet))
                                warning = null;
                            else
                                warning = "Database has unsupported character set: " + characterSet;
                        }
                    }
                }
            }
            finally
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
        }
        return warning;
    }

    /**
     * Only marks the conversion as pending by creating the empty state file; the work itself
     * happens in the next runUpdate.
     */
    public static void trigger(final SessionController sessionController) throws Exception
    {
        final String result = ConvertToUnicode.check(sessionController);
        if (result != null)
            throw new IllegalStateException(result);
        ConvertToUnicode.create(sessionController.getRootFolder(), State.FILE_NAME_STATE);
    }

    @Override
    public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
    {
        // A null state means trigger was never called or the conversion has already finished, so
        // there is nothing to do.
        this.state = State.load(sessionController);
        if (this.state == null)
            return;

        // run outside the enclosing transaction and restore it afterwards
        final RoiTransactionHandler enclosing = RoiTransactionHandler.getThreadTransaction();
        enclosing.end();
        try
        {
            convert(sessionController, SystemProperties.getCharsetName(), StandardCharsets.UTF_8.name());
        }
        finally
        {
            // On success convert ends in System.exit, which does not run this finally block, so
            // the enclosing transaction is begun again only when conversion throws.
            enclosing.begin();
        }
    }

    private void convert(final SessionController sessionController, final String source, final String target) throws Exception
    {
        // The logger must exist before any log call, and the per-class method logs from its first
        // lines.
        this.log = new ValdatorCoreStartDescLogger();
        // Classes are handled in this fixed order, and a resumed run skips the ones recorded as
        // done.
        convert(sessionController, "AttributeXMLObject", source, target);
        convert(sessionController, "DocumentTextObject", source, target);
        convert(sessionController, "MetaDbPropertyEntryObject", source, target);
        convert(sessionController, "MailDocumentObject", source, target);
        convert(sessionController, "NoteObject", source, target);
        convert(sessionController, "MailFilterObject", source, target);
        convert(sessionController, "D4wAddressPerson", source, target);
        convert(sessionController, "D4wAppCalendarApp", source, target);
        convert(sessionController, "D4wForum", source, target);
        convert(sessionController, "D4wWikiFile", source, target);
        convert(sessionController, "WorkflowInstance", source, target);
        convert(sessionController, "NgOsAdminSync", source, target);

        // FileWriter without append replaces the whole system.properties file, so afterwards it
        // holds only the charset line.
        try (final PrintWriter pw = new PrintWriter(new FileWriter(ConvertToUnicode.sysPropsFile())))
        {
            pw.println("valdator.system.charset=" + target);
        }
        // The state is deleted only after the property file is written, so a failure before this
        // point leaves the state in place for a resume on the next run.
        this.state.delete(); // last step = delete the serialized state
        log("Unicode Conversion", "Conversion finished, valdator core is shutting down...");
        System.exit(0);
    }

    /**
     * Converts one class in ID batches from the saved start up to max. Each iteration opens a
     * Transaction, queries the class's objects with the ID bounds start and end, converts them,
     * logs progress, and saves the new start before committing. After the last batch it marks the
     * class done and resets start to 0 for the next class. A class without a class object is
     * skipped without being marked done.
     */
    private void convert(final SessionController sessionController, final String className, final String source, final String target) throws Exception
    {
        final String title = "Converting " + className;
        if (this.state.isDone(className))
        {
            log(title, "skipping - already done");
            return;
        }
        final ClassObjectClientBean classObject = sessionController.getClassObject(className);
        if (classObject == null)
        {
            log(title, "skipping - module not installed");
            return;
        }
        // Non-zero only when resuming the class that was in progress; every other class begins at
        // 0 because start is reset on completion.
        long start = this.state.getStart();
        // Counts every object the queries return, including ones that the object-level convert
        // skips or leaves unchanged.
        long done = 0;
        log(title, "starting at " + start + "...");
        while (true)
        {
            try (Transaction t = new Transaction(0))
            {
                // Clamped so the last batch ends exactly at max; e.g. start 20000 and max 25000
                // give end 25000.
                final long end = Math.min(start + STEP, this.state.getMax());
                final SuperObjectClientBean[] objects = sessionController.getSuperObjectByAttributes(sessionController, classObject,
                        new String[]
                        { GlobalObjectClientBean.ID_ATTRIBUTE, GlobalObjectClientBean.ID_ATTRIBUTE }, new Object[]
                        { start, end }, new int[]
                        { 4, 1 }, new boolean[]
                        { false, false }, new int[]
                        { 1, 1 }, null, null);
                if (objects != null)
                {
                    convert(objects, source, target);
                    done += objects.length;
                }
                // Progress is measured by ID range, not by object count: end 30000 of max 120000
                // logs "25.00%".
                final double percent = ((double) end / (double) this.state.getMax()) * 100.0;
                log(title, this.format.format(percent) + "% (" + start + " - " + end + " / " + this.state.getMax() + "), done: " + done);
                start = end;
                // Reached after the batch whose end equals max; with max 0 the first, empty range
                // already finishes the class.
                if (start >= this.state.getMax())
                {
                    this.state.done(className);
                    this.state.setStart(0);
                    this.state.save();
                    t.commit();
                    break;
                }
                this.state.setStart(start);
                this.state.save();
                t.commit();
            }
        }
    }

    /**
     * For each object, decodes its content with the source charset and re-encodes it with the
     * target. The content is rewritten only when the two encodings of the decoded text differ; the
     * rewrite keeps the object's last modifier and dates and sets the same system options on both
     * definitions. An exception for one object is logged, its ID is recorded as skipped, and the
     * loop continues.
     */
    @SuppressWarnings("deprecation")
    private void convert(final SuperObjectClientBean[] objects, final String source, final String target) throws Exception
    {
        DocumentTextHelper.connect();
        for (final SuperObjectClientBean object : objects)
        {
            final GlobalObjectClientBean obj = (GlobalObjectClientBean) object;
            // Document texts that have a plain-text parser are left out.
            if (object instanceof DocumentTextObjectClientBean && DocumentTextHelper.getPlainTextParser((DocumentTextObjectClientBean) object) != null)
                continue;
            if (object instanceof MailDocumentObjectClientBean && obj.getLeftwardRelationCount(MailBodyRelationObjectClientBean.CLASS_NAME) <= 0)
                // mails without a mail body relation are left out
                continue;
            try
            {
                final ContentInterface ci = (ContentInterface) object;
                final String content = StringConverterUtils.toString(ci.getContentStream(), source);
                final byte[] converted = content.getBytes(target);
                // Text whose bytes are equal in both charsets needs no rewrite. For example, if
                // the source were ISO-8859-1, "é" is one byte there but two in UTF-8, so that
                // content is rewritten, while pure ASCII text gives equal arrays and is left
                // alone.
                if (!Arrays.equals(content.getBytes(source), converted))
                {
                    final GlobalObjectClientBeanDefinition updateDef = (GlobalObjectClientBeanDefinition) obj.getNewDefinition(obj.getSessionController());
                    // Copies the object's current last modifier and its modification and update
                    // dates into the update definition, so the update carries the values the
                    // object already had.
                    updateDef.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, obj.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE));
                    updateDef.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, obj.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE));
                    updateDef.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, obj.getAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE));
                    updateDef.setSystemOption("doNotIndex", "");
                    updateDef.setSystemOption("doNotEA", "");
                    updateDef.setSystemOption("makeNoHistory", "");
                    updateDef.setSystemOption("doNotCreateHistory", "");
                    final GlobalObjectClientBeanDefinition contentDef = (GlobalObjectClientBeanDefinition) obj.getNewDefinition(obj.getSessionController());
                    contentDef.setSystemOption("doNotIndex", "");
                    contentDef.setSystemOption("doNotEA", "");
                    contentDef.setSystemOption("makeNoHistory", "");
                    contentDef.setSystemOption("doNotCreateHistory", "");
                    // The content is written before the attribute update, and each uses its own
                    // definition.
                    ci.setContent(new ByteArrayInputStream(converted), contentDef);
                    obj.update(updateDef);
                }
            }
            catch (final Exception e)
            {
                Log.error(e);
                // Recording the object here lets the batch and its transaction continue past a
                // failing object.
                this.state.skipped(object);
            }
        }
    }

    /**
     * Writes each message both to standard output and to the core start log file, through the
     * logger created in convert.
     */
    private void log(final String title, final String message)
    {
        System.out.println(title + ": " + message);
        this.log.writeDescToFile(title, message);
    }

    /**
     * Creates an empty file object with the given name in the folder; it is used for both the
     * state file and the skipped list.
     */
    private static FileObjectClientBean create(final FolderObjectClientBean folder, final String name) throws Exception
    {
        final FileObjectSessionFacade fosf = new FileObjectSessionFacade(folder.getSessionController());
        fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        fosf.setDestinationFolder(folder);
        return (FileObjectClientBean) fosf.create();
    }

    /**
     * Path of system.properties in the directory named by the jboss.server.home.dir system
     * property.
     */
    private static File sysPropsFile()
    {
        return new File(System.getProperty("jboss.server.home.dir") + File.separator + "system.properties");
    }
}
