/*
 * Cron task that ignores its controller, setting name and parameters, and asks the JMX server to
 * flush the DefaultDS managed connection pool.
 */
package valdator.jboss.tools;

import valdator.roi.cron.RoiCronTaskInterface;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

import org.jboss.jmx.adaptor.control.Server;

public class FlushConnectionPool implements RoiCronTaskInterface {

    public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception {
        flush();
    }

    /**
     * Flush the connection pool.
     */
    public void flush() throws Exception {
        // Invokes the MBean operation by name with no arguments and no signature.
        Server.invokeOpByName("jboss.jca:service=ManagedConnectionPool,name=DefaultDS", "flush", null, null);
        System.out.println("Connection pool flushed");
    }
}
