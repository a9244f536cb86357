/*
 * Works through the "ContentHashQueue" rows of the genericmultiqueue table and creates content
 * hashes for the objects they name. start schedules a one-second polling task that, once
 * autoupdate has finished, connects and runs doJob on that timer's thread until stop clears
 * running. Each pass of doJob reads up to 501 entries, loads each object, hashes ContentInterface
 * objects inside a Transaction, and deletes the entry. The static workingIds set and working flag
 * let other code ask whether hashing is in progress.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.exception.RoiException;
import valdator.roi.messages.Message;
import valdator.roi.messages.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ContentHashService implements ContentHashServiceMBean {
    private SessionController sessionController;
    private Timer initTimer = null;
    public static boolean killTest = false;
    public static boolean stopTest = false;
    /**
     * Volatile so stop, called from another thread, ends doJob; the flag is checked only between
     * passes, so a batch already read still runs to its end.
     */
    private volatile boolean running = false;

    public ContentHashService() {
    }

    public void start() {
        System.out.println("---------- Starting ContentHash Service -------------");
        ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
        startLogger.writeDescToFile("Starting ContentHash service...\n\n", "");

        try {
            this.running = true;
            InitializeTask initTask = new InitializeTask();
            initTimer = new Timer(true);
            initTimer.schedule(initTask, 1000, 1000);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void stop() {
        this.running = false;
        System.out.println("---------- Stopping ContentHash Service -------------");
    }

    /**
     * Ids whose hashes are being created right now; a concurrent set, so isWorking(Long) can be
     * called from other threads without locking.
     */
    private static Set<Long> workingIds = Collections
            .newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
    /**
     * Set on the first entry of a pass and cleared after the pass, so it reads false between
     * passes.
     */
    private static boolean working;

    public static boolean isWorking(Long id) {
        return workingIds.contains(id);
    }

    public static boolean isWorking() {
        return working;
    }

    /**
     * Set by getQueueEntries when the read stopped at its limit; doJob then skips its 10-second
     * pause.
     */
    boolean hasMoreQueueEntries;

    public void doJob() {
        while (running) {
            // While import mode lasts, checks every 10 seconds without touching the queue.
            if (SessionController.getImportMode()) {
                try {
                    Thread.sleep(10 * 1000);
                } catch (Exception e) {
                }
                continue;
            }

            GenericMultiQueueHelper qHelper = new GenericMultiQueueHelper();
            try {
                // Example: a read that returned 501 entries sets the flag, so the next pass starts
                // immediately; otherwise it waits 10 seconds.
                if (!this.hasMoreQueueEntries) {
                    Thread.sleep(10 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                connect();
                List<GenericMultiQueueBean> entries = getQueueEntries(500);
                for (GenericMultiQueueBean b : entries) {
                    // If import mode begins mid-batch, the remaining entries stay queued for a
                    // later pass.
                    if (SessionController.getImportMode()) {
                        break;
                    }
                    working = true;
                    connect();
                    GlobalObjectClientBean obj = null;
                    try {
                        connect();
                        try {
                            obj = this.sessionController.getGlobalObjectById(b.id);
                        } catch (Exception e) {
                            // Lookup failed: keep the entry queued so it is tried again later,
                            // unless the object no longer exists.
                            if (!(e instanceof RoiException)
                                    || !"valdator.roi.remote.exception.ObjectNotFound".equals(((RoiException) e).getErrorKey())) {
                                e.printStackTrace(System.err);
                                continue;
                            }
                        }
                        // An ObjectNotFound lookup leaves obj null, and the entry is then deleted
                        // below without hashing.
                        if (obj != null) {
                            try {
                                // Added before and removed in finally, so the id leaves the set
                                // even when hashing throws.
                                workingIds.add(b.id);
                                if (obj instanceof ContentInterface) {
                                    try (Transaction rth = new Transaction()) {
                                        ContentHashUtils.createHashes(this.sessionController, (ContentInterface) obj);
                                        // Reached only when createHashes returns normally; the
                                        // try-with-resources closes the Transaction either way.
                                        rth.commit();
                                    }
                                }
                            } finally {
                                workingIds.remove(b.id);
                            }
                        }
                        connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Messages msgs = new Messages("ContentHashService");
                        Long id = null;
                        if (obj != null) {
                            id = obj.getId();
                        }
                        msgs.log(Message.Level.ERROR, "Error creating content hash for object", id, e);
                    }

                    // Runs for every entry except the lookup failures skipped above, including
                    // objects that are not ContentInterface.
                    qHelper.deleteQueueEntry(b.id, b.sortId, b.ident);
                }
            } catch (Throwable e) {
                Messages msgs = new Messages("ContentHashService");
                msgs.log(Message.Level.ERROR, "Global error creating content hash", e);
                e.printStackTrace(System.err);
            }
            working = false;
        }
    }

    /**
     * Reads rows in sortid order; because a row is added before the limit check, a maxAmount of
     * 500 returns 501 rows and sets hasMoreQueueEntries. If exactly 501 rows exist, the flag is
     * still set and the next pass finds none.
     */
    private List<GenericMultiQueueBean> getQueueEntries(long maxAmount) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(null);
        List<GenericMultiQueueBean> result = new ArrayList<GenericMultiQueueBean>();
        this.hasMoreQueueEntries = false;
        String select = null;
        select = "select id, sortid, ident from genericmultiqueue where ident=? order by ident, sortid asc";
        // Any exception is printed and the rows read before it are still returned.
        try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
            rth.begin(true);
            long amount = 0;
            try (Connection conn = cu.getConnection()) {
                try (PreparedStatement psel = conn.prepareStatement(select)) {
                    psel.setString(1, "ContentHashQueue");
                    try (ResultSet rs = psel.executeQuery()) {
                        while (rs.next()) {
                            Long resId = rs.getLong(1);
                            Long sortId = rs.getLong(2);
                            String ident = rs.getString(3);
                            GenericMultiQueueBean b = new GenericMultiQueueBean();
                            b.id = resId;
                            b.sortId = sortId;
                            b.ident = ident;
                            result.add(b);
                            amount++;
                            if (amount > maxAmount) {
                                this.hasMoreQueueEntries = true;
                                break;
                            }
                        }
                    }
                }
            }
            rth.end();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return result;
    }

    private void connect() throws Exception {
        // First call logs in as the configured system user; a failure is printed and leaves
        // sessionController null so later calls try again, otherwise the existing controller
        // reconnects if needed.
        if (this.sessionController == null) {
            try {
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setModulInfo("ContentHashService");
                credential.setAuthInterface(new ServiceAuthInterface());
                this.sessionController = SessionController.connect(credential);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        } else {
            this.sessionController.reconnectIfNeeded();
        }
    }

    private class InitializeTask extends TimerTask {

        public void run() {
            if (ServiceUtils.autoupdateFinished()) {
                System.out.println("ContentHashService: Server is started");
                initTimer.cancel();
                try {
                    connect();
                    // doJob loops on this timer's thread; the cancel above stops further
                    // scheduling but lets this run continue until stop.
                    doJob();
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
        }
    }
}
