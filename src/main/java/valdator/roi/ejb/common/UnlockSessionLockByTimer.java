/*
 * Schedules automatic unlocking of GlobalObjectClientBean objects after a delay. registerLock
 * records the object id with a deadline in a shared ConcurrentHashMap. On first use it also starts
 * one Timer that runs this task every second. run() fetches each overdue object through an admin
 * session and unlocks it if it is still locked for the session.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class UnlockSessionLockByTimer extends TimerTask {
    private static Map<Long, Long> unlockTable = new ConcurrentHashMap<>();
    private static Object lock = new Object();
    private static UnlockSessionLockByTimer instance;

    public static void registerLock(GlobalObjectClientBean obj, long timeInMs) throws Exception {
        // Registering the same id again replaces its deadline; a 30000 ms lock registered at time
        // 1000 expires after 31000.
        unlockTable.put(obj.getId(), System.currentTimeMillis() + timeInMs);
        synchronized (lock) {
            // The lock guards lazy creation, so concurrent first registrations start only one
            // Timer.
            if (instance == null) {
                instance = new UnlockSessionLockByTimer();
                Timer timer = new Timer();
                timer.schedule(instance, 1000L, 1000L);
            }
        }
    }

    public static void unregisterLock(GlobalObjectClientBean obj) throws Exception {
        unlockTable.remove(obj.getId());
    }

    public void run() {
        long curTime = System.currentTimeMillis();
        SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin("UnlockSessionLockByTimer");
        Map<Long, Long> unlockTableLocal = new HashMap<>();
        // Iterates a snapshot, so registrations and removals during the pass do not disturb the
        // loop.
        unlockTableLocal.putAll(unlockTable);
        for (Map.Entry<Long, Long> entry : unlockTableLocal.entrySet()) {
            if (entry.getValue().longValue() < curTime)
                try {
                    scAdmin.reconnectIfNeeded();
                    GlobalObjectClientBean obj = scAdmin.getGlobalObjectById(entry.getKey());
                    // Objects whose lock state has changed are left alone. The entry stays in the
                    // table until unregisterLock or an exception removes it, so it is checked
                    // again on each tick.
                    if (obj.getLockState() == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION) {
                        System.out.println("Auto unlocking: " + obj.getId());
                        obj.unlock();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing entry is dropped, so it is not retried every second.
                    unlockTable.remove(entry.getKey());
                }
        }
    }
}
