/*
 * Runs one configured cron job per instance. It loads the factory class named at construction and
 * reads the job's parameter map from the metadata store, using a path built from the setting name.
 * It then runs the job with that map and writes the map back if the job changed it. A static set
 * keyed by setting name stops two runs of the same setting from overlapping. A static, lazily
 * connected session controller is shared by all instances.
 */
package valdator.roi.cron;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cron.CronBaseTask;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class RoiCronTask extends CronBaseTask {

    /**
     * Set by connect and reset to null when connecting fails, so a later run tries again.
     */
    public static SessionController sessionController = null;
    private String settingName = null;
    private String factory = null;

    // Liste mit allen gerade laufenden Cron-Jobs,
    // damit diese nicht doppelt aufgerufen werden
    public static Set<String> runningJobs = new HashSet<String>();

    public RoiCronTask(String settingName, String factory) {
        this.factory = factory;
        this.settingName = settingName;
    }

    /**
     * Synchronized on the class so that concurrent tasks build at most one controller. A failed
     * connect is swallowed and leaves the field null, so the next use of sessionController in
     * runTask throws and is logged there.
     */
    private synchronized static void connect() throws Exception {
        if (sessionController == null) {
            System.err.println("Not connected, so reconnect...");
            try {
                RoiProperties rp = new RoiProperties();

                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setAuthInterface(new ServiceAuthInterface());
                credential.setModulInfo("RoiCronTask");

                sessionController = SessionController.connect(credential);
            } catch (Exception e) {
                sessionController = null;
            }
        } else {
            sessionController.reconnectIfNeeded();
        }
    }

    public void runTask() {
        // Set only after this run has claimed the setting name, so the finally block never removes
        // an entry owned by another run that turned this one away.
        boolean iAmRunning = false;
        try {

            // Stelle sicher das der Cron-Job nicht doppelt läuft
            synchronized (runningJobs) {
                if (runningJobs.contains(settingName)) {
                    System.out.println("CronJob: " + settingName + " is already running...");
                    return;
                }
                System.out.println("CronJob: " + settingName + " is starting...");
                iAmRunning = true;
                runningJobs.add(settingName);
            }

            // The factory class needs a no-argument constructor and must implement
            // RoiCronTaskInterface; otherwise the failure is logged and the name released.
            Class factoryClass = Class.forName(factory);

            RoiCronTaskInterface cronJob = (RoiCronTaskInterface) factoryClass.newInstance();

            connect();
            MetaDb metaDb = sessionController.getMetaDbInstance();
            
            Map<String, String> parameters = metaDb.getParameterHash("MAIN_MODULE_MANAGEMENT/cronjob/control/" + settingName, true);
            Map<String, String> clonedParameters = null;
            if (parameters != null) { 
                // Shallow copy taken before the job runs, because the job gets the live map and
                // may change it; the copy is the baseline for spotting changes.
                clonedParameters = (Hashtable<String,String>)((Hashtable)parameters).clone(); 
            }

            cronJob.runCronJob(sessionController, settingName, (Hashtable)parameters);

            if ((parameters != null) && (clonedParameters != null)){
                boolean changed = false;
                // A different size or any key whose value differs marks the map as changed; for
                // example, a job that adds one key to three raises the size from 3 to 4.
                if (parameters.size() != clonedParameters.size()) { changed = true; }
                for (String key : parameters.keySet()) {
                    String value = parameters.get(key);
                    String value2 = clonedParameters.get(key);
                    if (value2 == null && value != null) { changed = true;  }
                    if (value == null && value2 != null) {changed = true;  }
                    if (!(value.equals(value2))) { changed = true;  }
                    if (changed == true) { break; }
                }

                if (changed) {
                    // Changes are saved through an admin session with an audit state set, not
                    // through the job's own session.
                    SessionController adminSessionController = SessionControllerAdmin.getSessionControllerAdmin("RoiCronTask_AuditStatus");
                    adminSessionController.setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);
                    MetaDbUtils metaDbUtils = new MetaDbUtils(adminSessionController);
                    metaDbUtils.setParameterHash((Hashtable)parameters,"MAIN_MODULE_MANAGEMENT/cronjob/control/" + settingName); 
                }
            }

        } catch (Throwable e) {
            // Throwable is caught so that any failure, including class loading errors, is only
            // logged and never leaves the task.
            System.err.println("Error running CronJob: " + settingName);
            e.printStackTrace(System.err);
        } finally {
            // Also runs on the early return of a duplicate run, which is why iAmRunning guards the
            // removal.
            synchronized (runningJobs) {
                if (iAmRunning == true) {
                    System.out.println("CronJob: " + settingName + " is finished");
                    runningJobs.remove(settingName);
                }
            }
        }
    }

}
