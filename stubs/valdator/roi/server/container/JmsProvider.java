package valdator.roi.server.container;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTopic;

/**
 * Stand-in for the JMS provider of the application server: an in-VM ActiveMQ broker (not
 * persistent) with the topics of valdator/roi/server/jms.properties, bound as the server bound
 * them: java:/ConnectionFactory, topic/&lt;name&gt;, and for the enterprise beans
 * java:comp/env/jms/MyTopicConnection and java:comp/env/jms/&lt;name&gt;. The beans' connection
 * factory takes part in the container's transaction, as a JCA one does: a transacted session
 * opened in a transaction is committed (its messages sent) when the transaction commits and rolled
 * back when it rolls back; the bean's close() waits for that.
 */
public class JmsProvider {

   public static final String DESCRIPTOR = "valdator/roi/server/jms.properties";
   public static final String BROKER_URL = "vm://roi?create=false";

   private static BrokerService broker;

   public static synchronized void start() throws Exception {
      if (broker != null) {
         return;
      }
      broker = new BrokerService();
      broker.setBrokerName("roi");
      broker.setPersistent(false);
      broker.setUseJmx(false);
      broker.setUseShutdownHook(false);
      broker.start();
      broker.waitUntilStarted();

      ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(BROKER_URL);
      factory.setTrustAllPackages(true);
      EjbContainer.bind("java:/ConnectionFactory", factory);
      EjbContainer.bind("java:comp/env/jms/MyTopicConnection", transactional(factory));

      Properties descriptor = new Properties();
      try (InputStream in = JmsProvider.class.getClassLoader().getResourceAsStream(DESCRIPTOR)) {
         descriptor.load(in);
      }
      for (String name : descriptor.getProperty("topics").trim().split("\\s*,\\s*")) {
         ActiveMQTopic topic = new ActiveMQTopic(name);
         EjbContainer.bind("topic/" + name, topic);
         EjbContainer.bind("java:comp/env/jms/" + name, topic);
      }
   }

   public static synchronized void stop() throws Exception {
      if (broker != null) {
         broker.stop();
         broker.waitUntilStopped();
         broker = null;
      }
   }

   /** The factory whose transacted topic sessions end with the container's transaction. */
   static TopicConnectionFactory transactional(final TopicConnectionFactory factory) {
      return (TopicConnectionFactory) Proxy.newProxyInstance(JmsProvider.class.getClassLoader(),
            new Class<?>[] {TopicConnectionFactory.class}, new InvocationHandler() {
               public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                  Object r = invokeOn(factory, method, args);
                  if (r instanceof TopicConnection) {
                     return enlistable((TopicConnection) r);
                  }
                  return r;
               }
            });
   }

   private static Object invokeOn(Object target, Method method, Object[] args) throws Throwable {
      try {
         return method.invoke(target, args);
      } catch (InvocationTargetException e) {
         throw e.getCause();
      }
   }

   /**
    * A connection whose transacted session, made inside a container transaction, is committed or
    * rolled back and closed (with the connection) when the transaction ends.
    */
   static TopicConnection enlistable(final TopicConnection connection) {
      return (TopicConnection) Proxy.newProxyInstance(JmsProvider.class.getClassLoader(),
            new Class<?>[] {TopicConnection.class}, new InvocationHandler() {
               boolean enlisted;

               public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                  String name = method.getName();
                  if (name.equals("createTopicSession") && Boolean.TRUE.equals(args[0]) && !enlisted) {
                     final TopicSession session = connection.createTopicSession(true, TopicSession.AUTO_ACKNOWLEDGE);
                     enlisted = ContainerTransaction.registerSynchronization(new Synchronization() {
                        public void beforeCompletion() {
                        }

                        public void afterCompletion(int status) {
                           try {
                              if (status == Status.STATUS_COMMITTED) {
                                 session.commit();
                              } else {
                                 session.rollback();
                              }
                           } catch (JMSException e) {
                              e.printStackTrace();
                           } finally {
                              try {
                                 connection.close();
                              } catch (JMSException ignored) {
                              }
                           }
                        }
                     });
                     return enlisted ? closeLater(session) : session;
                  }
                  if (name.equals("close") && enlisted) {
                     return null;
                  }
                  return invokeOn(connection, method, args);
               }
            });
   }

   /** The session as the bean sees it: its close() is left to the end of the transaction. */
   static TopicSession closeLater(final TopicSession session) {
      return (TopicSession) Proxy.newProxyInstance(JmsProvider.class.getClassLoader(),
            new Class<?>[] {TopicSession.class}, new InvocationHandler() {
               public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                  if (method.getName().equals("close")) {
                     return null;
                  }
                  return invokeOn(session, method, args);
               }
            });
   }
}
