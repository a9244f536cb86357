/*
 * Keeps CrontabHandler tasks in step with the cron job entries stored in MetaDb under
 * "MAIN_MODULE_MANAGEMENT/cronjob/control". Once autoupdate has finished, CronJobTask runs every
 * 30 seconds. For each entry with a CronTime it adds a RoiCronTask when the entry is new or its
 * time changed, and it removes the tasks of entries that vanished. cronEntries maps each entry
 * name to the time seen on the previous run and is replaced after every run. Task names carry the
 * prefix "CronJobService_", which stop uses to remove them all.
 */
package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cron.CrontabHandler;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.cron.RoiCronTask;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class CronJobService implements CronJobServiceMBean {
    private SessionController sessionController = null;
    private Timer initTimer = null;
    private Timer cronJobTimer = null;
    /**
     * Entry name to cron time from the previous run; during a run, matched names are removed, so
     * the names left at the end are those no longer present.
     */
    private Hashtable cronEntries = null;

    public CronJobService() {
    }

    public void start() {
        System.err.println("---------- Starting CronJob Service -----------");
        ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
        startLogger.writeDescToFile("Starting cronjob service...\n\n", "");

        try {
            cronEntries = new Hashtable();
            InitializeTask initTask = new InitializeTask();
            initTimer = new Timer(true);
            initTimer.schedule(initTask, 1000, 1000);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void stop() {
        System.err.println("---------- Stopping CronJob Service -----------");
        if (this.cronJobTimer != null) {
            this.cronJobTimer.cancel();
        }
        // Removes every task added by this service, matched by its name prefix.
        CrontabHandler.removeAllCronTasks("CronJobService_");
    }

    /**
     * Synchronized lazy login; a failure leaves sessionController null, so the next CronJobTask
     * run fails at getMetaDbInstance, prints, and tries again 30 seconds later.
     */
    private synchronized void connect() throws Exception {
        if (sessionController == null) {
            System.err.println("Not connected, so reconnect...");
            try {
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setAuthInterface(new ServiceAuthInterface());
                credential.setModulInfo("CronJobService");
                sessionController = SessionController.connect(credential);
            } catch (Exception e) {
                sessionController = null;
            }
        } else {
            this.sessionController.reconnectIfNeeded();
        }
    }

    private class CronJobTask extends TimerTask {

        public void run() {
            try {
                connect();
                MetaDb metaDb = sessionController.getMetaDbInstance();
                String cronTime;
                String factory;
                Hashtable newEntries = new Hashtable();
                String baseKey = "MAIN_MODULE_MANAGEMENT/cronjob/control";
                String[] entries = metaDb.listSimplePropertyBundle(baseKey);
                // A null list is treated as no entries, so every previously known task is removed
                // below.
                if (entries != null) {
                    int len = entries.length;
                    for (int i = 0; i < len; i++) {
                        cronTime = null;
                        // A missing or unreadable CronTime keeps the entry out of newEntries, so
                        // any existing task for it is removed at the end of the run.
                        try {
                            cronTime = metaDb.getSimplePropertyValue(
                                    baseKey + "/" + entries[i] + "/CronTime")[0];
                        } catch (Throwable e) {
                        }

                        if (cronTime != null) {

                            boolean addNew = false;
                            // Example: an entry seen with time T1 and now read as T2 has its old
                            // task removed and a new one added; an unchanged time leaves the
                            // running task alone.
                            if (cronEntries.containsKey(entries[i])) {
                                String oldCronTime = (String) cronEntries.get(entries[i]);
                                cronEntries.remove(entries[i]);
                                if (!oldCronTime.equals(cronTime)) {
                                    CrontabHandler.removeCronTask("CronJobService_" + entries[i]);
                                    addNew = true;
                                }
                            } else {
                                addNew = true;
                            }

                            if (addNew) {
                                // Times starting with "#" add no task but are still recorded
                                // below, so a later change of the time is still detected.
                                if (!cronTime.startsWith("#")) {
                                    try {
                                        factory = metaDb
                                                .getSimplePropertyValue(baseKey + "/" + entries[i] + "/Class")[0];
                                    } catch (Throwable e) {
                                        // An unreadable Class leaves the job out of newEntries,
                                        // so the next run treats it as new and tries again.
                                        e.printStackTrace(System.err);
                                        continue;
                                    }
                                    RoiCronTask task = new RoiCronTask(entries[i], factory);
                                    CrontabHandler.addCronTask("CronJobService_" + entries[i], cronTime, task);
                                }
                            }

                            // Recorded even for disabled times, so an unchanged entry is not added
                            // again on the next run.
                            newEntries.put(entries[i], cronTime);
                        }
                    }
                }

                // Names still left were not seen on this run, so their tasks are removed.
                Enumeration enumer = cronEntries.keys();
                while (enumer.hasMoreElements()) {
                    String key = (String) enumer.nextElement();
                    CrontabHandler.removeCronTask("CronJobService_" + key);
                }
                cronEntries = newEntries;

            } catch (Throwable t) {
                t.printStackTrace(System.err);
            }
        }
    }

    private class InitializeTask extends TimerTask {

        public void run() {
            if (ServiceUtils.autoupdateFinished()) {
                System.err.println("CronJobService: Server is started");
                initTimer.cancel();
                CronJobTask cronJobTask = new CronJobTask();
                // Not a daemon timer: first run at once, then every 30000 ms until stop cancels
                // it.
                cronJobTimer = new Timer();
                cronJobTimer.schedule(cronJobTask, 0, 30000);
            }
        }
    }
}
