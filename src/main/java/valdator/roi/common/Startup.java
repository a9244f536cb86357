/*
 * Holds handlers until the application is marked ready and then runs them; a handler registered
 * after ready() runs at once, in the caller's thread.
 */
package valdator.roi.common;

import java.util.HashSet;
import java.util.Set;

public class Startup {
    /**
     * As a HashSet it keeps equal handlers once and runs them in no fixed order.
     */
    private static Set<Handler> readyHandlers = new HashSet<>();
    private static boolean ready;

    public static synchronized void whenReady(final Handler handler) {
        if (ready) {
            handler.run();
        } else {
            readyHandlers.add(handler);
        }
    }

    public static synchronized void ready() {
        ready = true;
        for (final Handler handler : readyHandlers) {
            handler.run();
        }
    }

    public static synchronized boolean isReady() {
        return ready;
    }

    public interface Handler {
        void run();
    }

}
