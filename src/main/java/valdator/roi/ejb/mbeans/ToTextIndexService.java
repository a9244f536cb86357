/*
 * Turns object create, update, path-update and delete events from four JMS topics into rows of the
 * TOTEXTINDEX priority tables, and then publishes a "textIndexListener" message. start schedules
 * InitializeTask every second until the system reports started; it then opens a session, loads the
 * class-name filter, registers with the JMS event controller, subscribes the four topics and
 * starts a one-second flush timer. onMessage queues each message, and a single caller at a time
 * drains the queue, merging events per id into idList and starting a build when a buffered count
 * is exceeded or a wait timer expires. The lock on idList guards the pending list, and the object
 * monitor guards the message queue and the drain flag.
 */
package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.logging.Log;
import valdator.roi.common.beans.IndexInfoBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.ToTextIndexUtils;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.roi.statistic.searchengine.SearchEngineStatisticInitiator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Automatically generate the index if any changes take place to the documents
 * 
 */
public class ToTextIndexService implements ToTextIndexServiceMBean, MessageListener, JMSEventListenerInterface {
    /**
     * One holder per topic subscription, kept so disconnectEvents can unregister each of them.
     */
    private List<MessageConnectionHolder> messageConnectionHolders = new ArrayList<MessageConnectionHolder>();
    /**
     * Drain flag: set by isStarted(), cleared by queueing(null) on an empty queue or by the
     * finally block in onMessage.
     */
    private boolean isStarted = false;
    /**
     * Messages waiting for the current drainer, accessed only inside the synchronized queueing
     * method.
     */
    private List<Message> queue = new ArrayList<Message>();
    /**
     * Counts events accepted since the last build and is compared with the buffered-documents
     * limit; both the threshold path and a firing IndexTimerTask reset it to zero.
     */
    private int amount = 0;
    /**
     * Upper-cased class names from getNotIndexHash; events whose className matches one are
     * skipped.
     */
    private Set<String> notIndexHash = new HashSet<String>();
    /**
     * Pending index entries with at most one entry per id, read and changed only inside
     * synchronized(idList).
     */
    private List<ToTextIndexInfoBean> idList = new ArrayList<ToTextIndexInfoBean>();
    /**
     * Wait threads for the minimum and maximum wait times; either one calls buildIndex when it
     * finishes uncanceled.
     */
    private IndexTimerTask timerTask = null;
    private IndexTimerTask timerTaskMax = null;
    /**
     * initTimer is a daemon timer that retries initialization; toIndexTimer flushes idList to the
     * tables every second.
     */
    private Timer initTimer = null;
    private Timer toIndexTimer = null;
    /**
     * Listener bean registered with eventController; checkMyEvent(jmsBean, msg) decides which
     * incoming messages are consumed instead of queued.
     */
    private JMSEventListenerBean jmsBean = null;
    private JMSEventController eventController = null;
    /**
     * Enabled only when the meta db property read in InitializeTask equals "true"; each entry is
     * then also written to the matching EXT_ table.
     */
    private boolean fillExternalTables = false;
    /**
     * While true, the next onMessage drops all subscriptions; connectEvents sets it back to false.
     */
    public static boolean killTest = false;
    private SessionController sessionController = null;
    /**
     * Wait times, in seconds, used for the current timers, so a changed configuration forces new
     * timer threads.
     */
    private long lastIndexMaxWaitTime = 0;
    private long lastIndexMinWaitTime = 0;
    /**
     * Counters printed by writeToTextIndexTable: messages received, messages dequeued, entries
     * written, and entries already present in a table.
     */
    public static long inDocCountQ = 0;
    public static long inDocCount = 0;
    public static long sameDocCount = 0;
    public static long procDocCount = 0;
    /**
     * Positive ids found already present while TextIndexService.isInIndexing was set.
     */
    public static Set<Long> rememberedDoubleIds = new HashSet<Long>();
    public static Map<Long, IndexInfoBean> indexedDoubleIds = new HashMap<Long, IndexInfoBean>();
    private IndexStatistic stat = IndexStatistic.getInstance();

    public ToTextIndexService() {
    }

    /**
     * Sets up the retries only; the first run comes after 1000 ms and runs repeat every 1000 ms
     * until InitializeTask cancels initTimer.
     */
    public void start() {
        if (stat.logInfo())
            stat.info("Starting ToTextIndex Service", null, null);
        ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
        startLogger.writeDescToFile("Starting totextindex service...\n\n", "");
        try {
            InitializeTask initTask = new InitializeTask();
            initTask.setJmsEventListener(this);
            initTimer = new Timer(true);
            initTimer.schedule(initTask, 1000, 1000);
        } catch (Exception ex) {
            stat.error("Error starting", null, ex);
        }
    }

    /**
     * Cancelling an IndexTimerTask only sets its flag, so a sleeping wait thread still wakes after
     * its delay and then skips the build.
     */
    public void stop() {
        if (stat.logInfo())
            stat.info("Stopping ToTextIndex Service", null, null);
        if (initTimer != null)
            initTimer.cancel();
        if (toIndexTimer != null)
            toIndexTimer.cancel();
        if (timerTaskMax != null)
            timerTaskMax.cancel();
        if (timerTask != null)
            timerTask.cancel();
        disconnectEvents();
        if (jmsBean != null)
            jmsBean.setRemoveEvent(true);
    }

    /**
     * Registration stops at the first failing subscription, and holders added before the failure
     * stay in the list.
     */
    private void connectEvents() {
        try {
            killTest = false;
            MessageUtils messageUtils = new MessageUtils();
            messageConnectionHolders.add(messageUtils.registerSubScriber(this, "updateObjectListener"));
            messageConnectionHolders.add(messageUtils.registerSubScriber(this, "updatePathListener"));
            messageConnectionHolders.add(messageUtils.registerSubScriber(this, "createObjectListener"));
            messageConnectionHolders.add(messageUtils.registerSubScriber(this, "deleteObjectListener"));
        } catch (Exception e) {
            stat.error("Error connecting events", null, e);
        }
    }

    /**
     * Errors from single unregistrations are ignored, and the list is cleared so a later reconnect
     * does not unregister the same holders again.
     */
    private void disconnectEvents() {
        MessageUtils mu = new MessageUtils();
        for (MessageConnectionHolder messageConnectionHolder : messageConnectionHolders) {
            try {
                mu.unregisterSubScriber(messageConnectionHolder);
            } catch (Exception e) {
            }
        }
        messageConnectionHolders.clear();
    }

    public void reconnectEvent() {
        disconnectEvents();
        connectEvents();
    }

    /**
     * eventController and jmsBean are assigned only in InitializeTask, so this can only work once
     * initialization has run.
     */
    public void sendCheckEvent() {
        eventController.sendMyEvent(jmsBean, "updateObjectListener");
    }

    /**
     * Atomic test-and-set on this monitor: exactly one caller gets false and becomes the drainer
     * until the flag is cleared.
     */
    private synchronized boolean isStarted() {
        if (isStarted)
            return true;
        isStarted = true;
        return false;
    }

    /**
     * A non-null message is enqueued unless checkMyEvent accepts it. A null argument dequeues the
     * oldest message in FIFO order, or returns null and ends the drain when the queue is empty.
     */
    private synchronized Message queueing(Message msg) {
        if (msg != null) {
            if (!eventController.checkMyEvent(jmsBean, msg))
                queue.add(msg);
            return null;
        } else {
            Message nextMessage = null;
            if (queue.size() > 0) {
                nextMessage = queue.get(0);
                queue.remove(0);
            } else {
                // Clearing the flag in the same synchronized step as the empty check means a
                // message queued afterwards finds the flag false, and its own caller drains it, so
                // nothing is left waiting.
                isStarted = false;
            }
            return nextMessage;
        }
    }

    /**
     * The receiver is called with an index job, which is filled into a list. If a
     * certain limit is reached or there is no movement in a certain time, the index
     * is built by a separate thread.
     */
    public void onMessage(Message msg) {
        // Kill test: drops every subscription and ignores this message.
        if (killTest) {
            if (stat.logDebug())
                stat.debug("Making a kill Test", null, null);
            disconnectEvents();
            return;
        }
        inDocCountQ++;
        // Enqueuing before the flag test ensures either the running drainer or this caller picks
        // the message up; callers that lose the test return at once.
        queueing(msg);
        if (!isStarted()) // we will use this single threaded
        {
            boolean drained = false;
            try {
                // we will just take one each time, so if there is a big
                // load on the system while the creation of the index,
                // it will not get "more" ..
                while ((msg = queueing(null)) != null) {
                    try {
                        inDocCount++;
                        // Opens the session on first use and otherwise reconnects it if needed,
                        // before any properties are read.
                        connect();
                        // Read for each message so changed buffer and wait settings apply to the
                        // next event.
                        LuceneProperties lp = new LuceneProperties(sessionController);
                        // Messages with a doNotIndex property are skipped before they are counted
                        // in amount.
                        if (msg.getObjectProperty("doNotIndex") != null)
                            continue;
                        String eventType = (String) msg.getObjectProperty("eventType");
                        // The default index handler is opened for each message only to ask
                        // shouldIndex, and is closed by try-with-resources.
                        try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandlerDefault()) {
                            if (!indexHandler.shouldIndex(false, eventType)) {
                                continue;
                            }
                        }

                        // Counted before the class-name filter, so filtered events still move
                        // amount towards the build threshold.
                        amount++;
                        Long id = (Long) msg.getObjectProperty("value");
                        String className = null;
                        // A missing or unreadable className leaves it null, and the event then
                        // passes the class filter.
                        try {
                            className = (String) msg.getObjectProperty("className");
                        } catch (Exception ex) {

                        }
                        if (className != null) {
                            // Both sides are upper case, so the filter ignores case: "Mail"
                            // matches a configured "mail".
                            if (notIndexHash.contains(className.toUpperCase())) {
                                if (stat.logDebug())
                                    stat.debug("Ignoring, due to classname filter", id + "", null);
                                continue;
                            }
                        }
                        try {
                            boolean add = true;
                            // An event type matching none of the four topic names keeps 0; a null
                            // eventType throws at equals and the event is dropped by the catch
                            // below.
                            int eventTypeI = 0;
                            if (eventType.equals("deleteObjectListener"))
                                eventTypeI = ToTextIndexInfoBean.EVENT_TYPE_DELETE;
                            else

                            if (eventType.equals("updateObjectListener"))
                                eventTypeI = ToTextIndexInfoBean.EVENT_TYPE_UPDATE;
                            else

                            if (eventType.equals("createObjectListener"))
                                eventTypeI = ToTextIndexInfoBean.EVENT_TYPE_CREATE;
                            else

                            if (eventType.equals("updatePathListener"))
                                eventTypeI = ToTextIndexInfoBean.EVENT_TYPE_UPDATEPATH;
                            // Merge rule per id: same type keeps the existing entry; an existing
                            // delete always wins; a new type with a numerically smaller constant
                            // replaces the existing entry and is appended at the end; any other
                            // type is dropped.
                            synchronized (idList) {
                                int len = idList.size();
                                for (int i = 0; i < len; i++) {
                                    ToTextIndexInfoBean tti = idList.get(i);
                                    if (tti.getId() == id) {
                                        add = false;
                                        if (eventTypeI == tti.getEventType())
                                            break;
                                        if (tti.getEventType() == ToTextIndexInfoBean.EVENT_TYPE_DELETE)
                                            break;
                                        if (eventTypeI < tti.getEventType()) {
                                            idList.remove(i);
                                            add = true;
                                        }
                                        break;
                                    }
                                }
                                if (add) {
                                    ToTextIndexInfoBean tti = new ToTextIndexInfoBean();
                                    tti.setEventType(eventTypeI);
                                    tti.setId(id);
                                    // Only deletes carry the remove flag, which makes
                                    // writeToTextIndexTable store the id negated.
                                    tti.setRemove(eventTypeI == ToTextIndexInfoBean.EVENT_TYPE_DELETE);
                                    idList.add(tti);
                                }
                            }
                            // Strictly greater: with a buffer setting of 100, the 101st counted
                            // event starts a build at once on a ToIndexThread, and both timers are
                            // cancelled because the build covers them.
                            if (amount > lp.getBuildIndexBufferdDocuments()) {
                                if (timerTask != null)
                                    timerTask.cancel();
                                if (timerTaskMax != null)
                                    timerTaskMax.cancel();
                                amount = 0;
                                ToIndexThread tit = new ToIndexThread();
                                tit.start();
                            } else {
                                // reset timer

                                if (lastIndexMinWaitTime == lp.getBuildIndexMinWaitTime() && timerTask != null
                                        && !timerTask.isEnded()) {
                                    if (timerTask.isCanceled())
                                        timerTask.waitAgain();
                                } else {
                                    // A new timer is started when none exists, when the old one
                                    // has ended, or when the configured seconds changed; for
                                    // example 30 seconds becomes 30000 ms.
                                    if (timerTask != null)
                                        timerTask.cancel();
                                    lastIndexMinWaitTime = lp.getBuildIndexMinWaitTime();
                                    timerTask = new IndexTimerTask(lastIndexMinWaitTime * 1000, "MinWaitTime");
                                    timerTask.start();
                                }
                                if (lastIndexMaxWaitTime == lp.getBuildIndexMaxWaitTime() && timerTaskMax != null
                                        && !timerTaskMax.isEnded()) {
                                    if (timerTaskMax.isCanceled())
                                        timerTaskMax.waitAgain();
                                } else {
                                    if (timerTaskMax != null)
                                        timerTaskMax.cancel();
                                    lastIndexMaxWaitTime = lp.getBuildIndexMaxWaitTime();
                                    timerTaskMax = new IndexTimerTask(lastIndexMaxWaitTime * 1000, "MaxWaitTime");
                                    timerTaskMax.start();
                                }
                            }
                        } catch (Exception ex) {
                            Log.debug(ex);
                        }
                    } catch (Exception jmsE) {
                        stat.error("Error getting jms message", null, jmsE);
                    }
                }
                // Reached only when the loop ended because the queue was empty, in which case
                // queueing(null) has already cleared the flag.
                drained = true;
            } finally {
                // Clears the drain flag when the loop throws, so a later message can start
                // draining again. An empty queue has already cleared it in queueing(null).
                if (!drained)
                    isStarted = false;
            }
        }
    }

    /**
     * A failure while connecting is swallowed and leaves sessionController null, so the next call
     * tries again.
     */
    private void connect() throws Exception {
        if (sessionController == null) {
            try {
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setAuthInterface(new ServiceAuthInterface());
                credential.setModulInfo("TextIndexService");
                sessionController = SessionController.connect(credential);
            } catch (Exception ex) {
            }
        } else {
            sessionController.reconnectIfNeeded();
        }
    }

    /**
     * The tables are filled before the build message is published, so the pending ids are in the
     * tables by the time it is sent.
     */
    private void buildIndex() throws Exception {
        writeToTextIndexTable();
        MessageUtils messageUtils = new MessageUtils();
        MessageBean mb = new MessageBean();
        mb.setObjectProperty("value", "index");
        mb.setObjectProperty("eventType", "textIndexListener");
        messageUtils.publishToTopic("textIndexListener", mb, true);
    }

    /**
     * Snapshot and clear happen under one lock, so events arriving during the database writes go
     * into the next flush; the one-second timer and buildIndex can both call this method, and each
     * gets a separate batch.
     */
    private void writeToTextIndexTable() throws Exception {
        List<ToTextIndexInfoBean> idListClone = null;
        synchronized (idList) {
            idListClone = (List<ToTextIndexInfoBean>) ((ArrayList<ToTextIndexInfoBean>) this.idList).clone();
            idList.clear();
        }

        int len = idListClone.size();
        ConnectionUtils cu = new ConnectionUtils(null);
        if (len > 0) {
            if (stat.logDebug())
                stat.debug("writeToTextIndexTable: " + len +
                        ", inDocCountQ: " + inDocCountQ +
                        ", inDocCount: " + inDocCount +
                        ", procDocCount: " + procDocCount +
                        ", sameDocCount: " + sameDocCount, null, null);

            // One connection serves the whole batch and is closed by try-with-resources.
            try (Connection conn = cu.getConnection()) {

                for (int i = 0; i < len; i++) {
                    procDocCount++;

                    ToTextIndexInfoBean tti = null;

                    try {
                        // Always takes the head of the list, so entries are written in their
                        // merged order.
                        tti = idListClone.get(0);
                        idListClone.remove(0);
                    } catch (Exception ex) {
                    }
                    if (tti != null) {
                        try {
                            // Updates go to TOTEXTINDEX1 (priority 1), path updates to
                            // TOTEXTINDEX2 (priority 2), and creates, deletes and unknown types to
                            // TOTEXTINDEX (priority 0).
                            int prio = 0;
                            String table = "TOTEXTINDEX";
                            String ext_table = fillExternalTables ? "EXT_TOTEXTINDEX" : null;
                            if (tti.getEventType() == ToTextIndexInfoBean.EVENT_TYPE_UPDATE) {
                                prio = 1;
                                table = "TOTEXTINDEX1";
                                ext_table = fillExternalTables ? "EXT_TOTEXTINDEX1" : null;
                            } else if (tti.getEventType() == ToTextIndexInfoBean.EVENT_TYPE_UPDATEPATH) {
                                prio = 2;
                                table = "TOTEXTINDEX2";
                                ext_table = fillExternalTables ? "EXT_TOTEXTINDEX2" : null;
                            }
                            long id = tti.getId();
                            if (stat.logDebug())
                                stat.debug("Writing to " + table + " (delete=" + tti.isRemove() + ")", id + "", null);
                            // Deletes are stored as negative ids, so a delete of 42 becomes row
                            // -42 and never matches a row for 42.
                            if (tti.isRemove())
                                id = -id;
                            // Skips the insert when the id is already in this table or in one of
                            // lower priority: an update of 7 is skipped if TOTEXTINDEX holds 7,
                            // but a create of 7 checks TOTEXTINDEX alone.
                            boolean isPresent = checkPresence(conn, prio, null, id);
                            if (!isPresent)
                                try (Transaction t = new Transaction()) {
                                    ToTextIndexUtils.insert(conn, table, id);
                                    t.commit();
                                }
                            else {
                                sameDocCount++;
                                rememberDoubleInsert(id);
                            }
                            // The EXT_ tables are checked on their own, and duplicates found there
                            // are not counted in sameDocCount.
                            if (ext_table != null) {
                                isPresent = checkPresence(conn, prio, "EXT_", id);
                                if (!isPresent)
                                    try (Transaction t = new Transaction()) {
                                        ToTextIndexUtils.insert(conn, ext_table, id);
                                        t.commit();

                                    }
                            }
                        } catch (Exception ex) {
                            // A failing entry is logged and dropped, and the loop moves on to the
                            // next one.
                            stat.error("Error writing to text index table", null, ex);
                        }
                    }
                }
            } catch (Exception ex) {
                stat.error("Error writing to text index table", null, ex);
            }
        }
    }

    /**
     * Records only positive ids, which excludes deletes.
     */
    private void rememberDoubleInsert(long id) {
        // for debugging
        if (TextIndexService.isInIndexing) {
            synchronized (rememberedDoubleIds) {
                if (id > 0) {
                    if (!rememberedDoubleIds.contains(new Long(id))) {
                        if (stat.logDebug())
                            stat.debug("Indexing: remember double id", id + "", null);
                        rememberedDoubleIds.add(new Long(id));
                    }
                }
            }
        }
    }

    private boolean checkPresence(Connection conn, int prio, String prefix, long id) throws Exception {
        // checks the table of the given priority and all tables of lower priority
        boolean present = false;
        // Table names are built by index: 2 gives TOTEXTINDEX2 and 0 gives TOTEXTINDEX, and with
        // prefix "EXT_" 1 gives EXT_TOTEXTINDEX1; the search stops at the first table holding the
        // id.
        for (int i = prio; i >= 0; i--) {
            String table = "TOTEXTINDEX";
            if (i > 0)
                table += "" + i;
            if (prefix != null)
                table = prefix + table;
            String select = "select * from " + table + " where ID = ?";

            try (PreparedStatement psel = conn.prepareStatement(select)) {
                psel.setLong(1, id);
                try (ResultSet rs = psel.executeQuery()) {
                    if (rs.next())
                        present = true;
                }
            }
            if (present)
                break;
        }
        return present;
    }

    /**
     * Thread that sleeps delay milliseconds and then runs buildIndex unless it has been cancelled;
     * waitAgain lengthens the sleep by one more delay.
     */
    private class IndexTimerTask extends Thread {
        private long delay = 0;
        private boolean waiting = true;
        private boolean canceled = false;
        private boolean ended = false;
        private String ident = null;

        private IndexTimerTask(long delay, String ident) {
            this.delay = delay;
            this.ident = ident;
            waiting = true;
            canceled = false;
        }

        /**
         * Works only while run is still in its sleep loop, because the loop reads the flag again
         * after each sleep.
         */
        public void waitAgain() {
            waiting = true;
            canceled = false;
        }

        public void cancel() {
            canceled = true;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public boolean isEnded() {
            return ended;
        }

        public void run() {
            try {
                if (stat.logDebug())
                    stat.debug("ToTextIndex: " + ident + ", waiting: " + delay + " milliseconds", null, null);
                // Each pass uses up the waiting flag, so one pass means one delay, and each
                // waitAgain before waking adds another.
                while (waiting && !canceled) {
                    waiting = false;
                    Thread.sleep(delay);
                }
                // Set before the build starts, so onMessage creates a new timer instead of
                // reviving this one.
                ended = true;
                if (!canceled) {
                    // The buffered count starts again from zero when a timed build begins.
                    amount = 0;
                    try {
                        if (stat.logDebug())
                            stat.debug("ToTextIndex: " + ident + ", starting buildIndex", null, null);
                        buildIndex();
                    } catch (Exception ex) {

                    }
                }
                // Marks the thread as done, so isCanceled is true after any run.
                canceled = true;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Flushes idList to the tables every second without publishing a build message; errors are
     * ignored.
     */
    private class ToIndexTimerTask extends java.util.TimerTask {
        public void run() {
            try {
                writeToTextIndexTable();

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs buildIndex off the JMS thread when the buffer threshold is exceeded.
     */
    private class ToIndexThread extends Thread {
        public void run() {
            try {
                buildIndex();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Splits the comma-separated meta db setting into upper-case names; for example "Doc,Mail"
     * gives {"DOC","MAIL"}. Tokens are not trimmed, so "Doc, Mail" gives " MAIL", and a null
     * setting gives an empty set.
     */
    public static Set<String> getNotIndexHash(SessionController sessionController) throws Exception {
        Set<String> notIndexHash = new HashSet<String>();
        RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
        String str = rpmd.getClassnameNotToTextindex();
        if (str != null) {
            str = str.toUpperCase();
            StringTokenizer st = new StringTokenizer(str, ",");
            while (st.hasMoreElements()) {
                String className = st.nextToken();
                if (className != null) {
                    if (!notIndexHash.contains(className))
                        notIndexHash.add(className);
                }
            }
        }
        return notIndexHash;
    }

    /**
     * Runs every second on initTimer; SearchEngineStatisticInitiator.init is called on each tick,
     * and the rest waits for ServiceUtils.systemStarted under the shared ServiceUtils lock.
     */
    private class InitializeTask extends TimerTask {
        private JMSEventListenerInterface jmsEventListener = null;

        public InitializeTask() {

        }

        public void run() {
            SearchEngineStatisticInitiator.init();
            if (ServiceUtils.systemStarted())
            {
                synchronized (ServiceUtils.synchronizer) {
                    try {
                        connect();
                        // Stops the retries once connecting has run. connect catches its own
                        // errors, so this line is reached even when it fails.
                        initTimer.cancel();
                        if (stat.logDebug())
                            stat.debug("ToTextIndexService: Server is started", null, null);
                        notIndexHash = ToTextIndexService.getNotIndexHash(sessionController);

                        // The bean is registered before connectEvents subscribes, so queueing
                        // finds jmsBean and eventController set when messages arrive.
                        jmsBean = new JMSEventListenerBean();
                        jmsBean.setId("ToTextIndexService_" + jmsEventListener.hashCode());
                        jmsBean.setJmsEventListener(jmsEventListener);
                        eventController = JMSEventController.getInstance();
                        eventController.registerListener(jmsBean);
                    } catch (Exception e) {
                        stat.error("Error initializing jms", null, e);
                    }
                    // Subscribes even when the setup above failed, and then starts the one-second
                    // table flush on a non-daemon timer.
                    connectEvents();
                    ToIndexTimerTask indexTT = new ToIndexTimerTask();
                    toIndexTimer = new Timer();
                    toIndexTimer.schedule(indexTT, 1000, 1000);
                    try {
                        // Only the exact value "true" enables the EXT_ tables; a missing value or
                        // any error leaves them disabled.
                        String key = "MAIN_MODULE_MANAGEMENT/textindexservice/control/totextindex/FillExternalTable";
                        MetaDb metaDb = sessionController.getMetaDbInstance();
                        String fillExternalTableString = metaDb.getSimplePropertyValue(key)[0];
                        if (fillExternalTableString.equals("true")) {
                            fillExternalTables = true;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }

        public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
            this.jmsEventListener = jmsEventListener;
        }
    }
}
