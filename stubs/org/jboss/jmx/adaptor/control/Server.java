package org.jboss.jmx.adaptor.control;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

/**
 * Stand-in for the JMX adaptor of the JBoss application server (not to be had here): invokes an
 * operation of an MBean, named by its object name, on this JVM's platform MBean server. Only the
 * member the project calls (valdator.jboss.tools.FlushConnectionPool).
 */
public class Server {

    /**
     * Invokes the operation opName of the MBean name with the arguments args of the types sig (both
     * may be null for an operation without parameters); its result.
     */
    public static Object invokeOpByName(String name, String opName, String[] sig, Object[] args) throws Exception {
        return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(name), opName,
                args == null ? new Object[0] : args, sig == null ? new String[0] : sig);
    }
}
