package org.jboss.mq;

import java.io.Serializable;

/**
 * Stand-in for the JMS message class of JBoss MQ (the application server's message store, not to
 * be had here): the type the JMS table dump program (valdator.jboss.mq.pm.jdbc2.TestJMSSql) reads
 * the stored message blobs as and serializes an empty message of. Only what that program uses.
 */
public class SpyMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public SpyMessage() {
    }
}
