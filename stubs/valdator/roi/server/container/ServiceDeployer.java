package valdator.roi.server.container;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the service deployer of the application server (its -service.xml): makes the
 * services of valdator/roi/server/services.properties (key = order, value = class[, Attribute=value
 * ...]) in key order, sets their attributes through their setters and calls start(); stop() calls
 * their stop() in the reverse order. A service whose class is not in this build is left out.
 */
public class ServiceDeployer {

   public static final String DESCRIPTOR = "valdator/roi/server/services.properties";

   private static final List<Object> services = new ArrayList<Object>();

   public static synchronized void startAll() throws Exception {
      Properties descriptor = new Properties();
      try (InputStream in = ServiceDeployer.class.getClassLoader().getResourceAsStream(DESCRIPTOR)) {
         descriptor.load(in);
      }
      for (Object key : new TreeMap<Object, Object>(descriptor).keySet()) {
         String[] parts = descriptor.getProperty((String) key).trim().split("\\s*,\\s*");
         Class<?> cls;
         try {
            cls = ServiceDeployer.class.getClassLoader().loadClass(parts[0]);
         } catch (ClassNotFoundException e) {
            System.err.println("ServiceDeployer: " + parts[0] + " not started, class missing");
            continue;
         }
         Object service = cls.newInstance();
         for (int i = 1; i < parts.length; i++) {
            String[] attribute = parts[i].split("\\s*=\\s*", 2);
            setAttribute(service, attribute[0], attribute[1]);
         }
         invoke(service, "start");
         services.add(service);
      }
   }

   public static synchronized void stopAll() {
      for (int i = services.size() - 1; i >= 0; i--) {
         try {
            invoke(services.get(i), "stop");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      services.clear();
   }

   private static void setAttribute(Object service, String name, String value) throws Exception {
      for (Method m : service.getClass().getMethods()) {
         if (m.getName().equals("set" + name) && m.getParameterTypes().length == 1) {
            Class<?> type = m.getParameterTypes()[0];
            Object v = value;
            if (type == long.class || type == Long.class) {
               v = Long.valueOf(value);
            } else if (type == int.class || type == Integer.class) {
               v = Integer.valueOf(value);
            } else if (type == boolean.class || type == Boolean.class) {
               v = Boolean.valueOf(value);
            }
            m.invoke(service, v);
            return;
         }
      }
      throw new IllegalArgumentException(service.getClass().getName() + " has no attribute " + name);
   }

   private static void invoke(Object service, String method) throws Exception {
      try {
         service.getClass().getMethod(method).invoke(service);
      } catch (InvocationTargetException e) {
         if (e.getCause() instanceof Exception) {
            throw (Exception) e.getCause();
         }
         throw e;
      }
   }
}
