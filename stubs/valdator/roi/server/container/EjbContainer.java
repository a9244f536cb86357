package valdator.roi.server.container;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * Stand-in for the EJB 2 container of the application server the beans were written for (that
 * server can't be had here). It does the container's part only: for each JNDI name of the
 * deployment list (valdator/roi/server/ejb-jar.properties: jndi name = home interface, bean class)
 * it binds a home whose create() makes the project's bean and calls setSessionContext/ejbCreate
 * (entity beans: finders call ejbFind... and ejbLoad, create calls ejbCreate/ejbPostCreate), and
 * hands each call on the remote interface to the bean, inside a container-managed transaction
 * (Required: a call outside a transaction runs in one of its own). Calls are by reference, in this
 * JVM.
 */
public class EjbContainer {

   public static final String DESCRIPTOR = "valdator/roi/server/ejb-jar.properties";

   private static final Map<String, Object> homes = new TreeMap<String, Object>();

   /** Deploys every bean of the deployment list and binds its home in JNDI. */
   public static void deployAll() throws Exception {
      Properties descriptor = new Properties();
      try (InputStream in = EjbContainer.class.getClassLoader().getResourceAsStream(DESCRIPTOR)) {
         descriptor.load(in);
      }
      for (String jndiName : new TreeMap<Object, Object>(descriptor).keySet().toArray(new String[0])) {
         String[] classes = descriptor.getProperty(jndiName).trim().split("\\s*,\\s*");
         ClassLoader cl = EjbContainer.class.getClassLoader();
         Class<?> homeInterface;
         Class<?> beanClass;
         try {
            homeInterface = cl.loadClass(classes[0]);
            beanClass = cl.loadClass(classes[1]);
         } catch (ClassNotFoundException e) {
            // a part of the program not in this build
            System.err.println("EjbContainer: " + jndiName + " not deployed, class missing: " + e.getMessage());
            continue;
         }
         deploy(jndiName, homeInterface, beanClass, classes.length > 2 && classes[2].equals("RequiresNew"));
      }
   }

   public static Object deploy(String jndiName, Class<?> homeInterface, Class<?> beanClass) throws Exception {
      return deploy(jndiName, homeInterface, beanClass, false);
   }

   /**
    * requiresNew: every call runs in a transaction of its own, the caller's transaction suspended
    * meanwhile (else: Required).
    */
   public static Object deploy(String jndiName, Class<?> homeInterface, Class<?> beanClass, boolean requiresNew)
         throws Exception {
      Object home = Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class<?>[] {homeInterface},
            new HomeHandler(homeInterface, beanClass, requiresNew));
      bind(jndiName, home);
      homes.put(jndiName, home);
      return home;
   }

   /** Binds a name in the in-VM naming, creating its sub contexts. */
   public static void bind(String jndiName, Object object) throws Exception {
      InitialContext ic = new InitialContext();
      if (jndiName.startsWith("java:") && !jndiName.startsWith("java:comp/")) {
         ic.rebind(jndiName, object);
         return;
      }
      Context ctx = ic;
      if (jndiName.startsWith("java:comp/")) {
         // java:comp of the container's class loader (the one the beans' calls run with)
         Thread thread = Thread.currentThread();
         ClassLoader callerLoader = thread.getContextClassLoader();
         thread.setContextClassLoader(EjbContainer.class.getClassLoader());
         try {
            ctx = (Context) ic.lookup("java:comp");
            bind(ctx, ctx.getNameParser("").parse(jndiName.substring("java:comp/".length())), object);
         } finally {
            thread.setContextClassLoader(callerLoader);
         }
         return;
      }
      bind(ctx, ic.getNameParser("").parse(jndiName), object);
   }

   private static void bind(Context ctx, Name name, Object object) throws Exception {
      for (int i = 0; i < name.size() - 1; i++) {
         try {
            ctx = (Context) ctx.lookup(name.get(i));
         } catch (NameNotFoundException e) {
            ctx = ctx.createSubcontext(name.get(i));
         }
      }
      ctx.rebind(name.get(name.size() - 1), object);
   }

   public static Object getHome(String jndiName) {
      return homes.get(jndiName);
   }

   static String ejbName(String prefix, String methodName) {
      return prefix + Character.toUpperCase(methodName.charAt(0)) + methodName.substring(1);
   }

   /** Calls a bean method; the bean's own exception comes out as it is. */
   static Object call(Object bean, String name, Class<?>[] types, Object[] args) throws Throwable {
      Method m = findMethod(bean.getClass(), name, types);
      try {
         return m.invoke(bean, args);
      } catch (InvocationTargetException e) {
         throw e.getCause();
      }
   }

   static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
      try {
         return cls.getMethod(name, types);
      } catch (NoSuchMethodException e) {
         for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == types.length) {
               boolean fits = true;
               for (int i = 0; i < types.length; i++) {
                  fits &= m.getParameterTypes()[i].isAssignableFrom(types[i]);
               }
               if (fits) {
                  return m;
               }
            }
         }
         throw e;
      }
   }

   /**
    * A checked exception the interface method does not declare reaches the caller wrapped in a
    * RemoteException, as from a real container.
    */
   static Throwable declared(Method method, Throwable t) {
      if (t instanceof RuntimeException || t instanceof Error) {
         return t;
      }
      for (Class<?> c : method.getExceptionTypes()) {
         if (c.isInstance(t)) {
            return t;
         }
      }
      return new RemoteException(t.getMessage(), t);
   }

   /**
    * Runs a call in the caller's transaction, or in one of its own when there is none (or always,
    * with requiresNew).
    */
   static Object inTransaction(Method method, Callable call, boolean requiresNew) throws Throwable {
      // the beans' java:comp names are those bound for the container's class loader
      Thread thread = Thread.currentThread();
      ClassLoader callerLoader = thread.getContextClassLoader();
      thread.setContextClassLoader(EjbContainer.class.getClassLoader());
      try {
         return inContainerTransaction(method, call, requiresNew);
      } finally {
         thread.setContextClassLoader(callerLoader);
      }
   }

   static Object inContainerTransaction(Method method, Callable call, boolean requiresNew) throws Throwable {
      if (requiresNew && ContainerTransaction.getUserTransaction().getStatus() != Status.STATUS_NO_TRANSACTION) {
         Object suspended = ContainerTransaction.suspend();
         try {
            return inContainerTransaction(method, call, false);
         } finally {
            ContainerTransaction.resume(suspended);
         }
      }
      UserTransaction ut = ContainerTransaction.getUserTransaction();
      boolean own = ut.getStatus() == Status.STATUS_NO_TRANSACTION;
      if (own) {
         ut.begin();
      }
      boolean ok = false;
      try {
         Object r = call.call();
         ok = true;
         return r;
      } catch (Throwable t) {
         if (!own && (t instanceof RuntimeException || t instanceof Error)) {
            ut.setRollbackOnly();
         }
         throw declared(method, t);
      } finally {
         if (own) {
            if (ok && ut.getStatus() == Status.STATUS_ACTIVE) {
               ut.commit();
            } else {
               ut.rollback();
            }
         }
      }
   }

   interface Callable {
      Object call() throws Throwable;
   }

   static class HomeHandler implements InvocationHandler {
      final Class<?> homeInterface;
      final Class<?> beanClass;
      final boolean requiresNew;

      HomeHandler(Class<?> homeInterface, Class<?> beanClass, boolean requiresNew) {
         this.homeInterface = homeInterface;
         this.beanClass = beanClass;
         this.requiresNew = requiresNew;
      }

      public Object invoke(final Object home, final Method method, final Object[] a) throws Throwable {
         final Object[] args = (a == null) ? new Object[0] : a;
         final String name = method.getName();
         if (method.getDeclaringClass() == Object.class) {
            return objectMethod(home, method, args, "home of " + beanClass.getName());
         }
         if (method.getDeclaringClass() == EJBHome.class) {
            if (name.equals("remove")) {
               return null;
            }
            throw new RemoteException(name + " is not supported");
         }
         return inTransaction(method, new Callable() {
            public Object call() throws Throwable {
               Object bean = beanClass.newInstance();
               if (bean instanceof SessionBean) {
                  BeanContext ctx = new BeanContext((EJBHome) home, requiresNew);
                  ((SessionBean) bean).setSessionContext(ctx.sessionContext());
                  EjbContainer.call(bean, ejbName("ejb", name), method.getParameterTypes(), args);
                  return ctx.remote(method.getReturnType(), bean);
               }
               EntityBean entity = (EntityBean) bean;
               BeanContext ctx = new BeanContext((EJBHome) home, requiresNew);
               entity.setEntityContext(ctx.entityContext());
               if (name.startsWith("create")) {
                  ctx.primaryKey = EjbContainer.call(bean, ejbName("ejb", name), method.getParameterTypes(), args);
                  EjbContainer.call(bean, ejbName("ejbPost", name), method.getParameterTypes(), args);
                  return ctx.remote(method.getReturnType(), bean);
               }
               if (name.startsWith("find")) {
                  Object found = EjbContainer.call(bean, ejbName("ejb", name), method.getParameterTypes(), args);
                  if (found instanceof Collection || found instanceof Enumeration) {
                     List<Object> remotes = new ArrayList<Object>();
                     Collection<?> keys = (found instanceof Collection) ? (Collection<?>) found
                           : java.util.Collections.list((Enumeration<?>) found);
                     Class<?> remoteInterface = remoteInterface();
                     for (Object key : keys) {
                        remotes.add(load(home, key, remoteInterface));
                     }
                     return (method.getReturnType() == Enumeration.class) ? java.util.Collections.enumeration(remotes)
                           : remotes;
                  }
                  ctx.primaryKey = found;
                  entity.ejbLoad();
                  return ctx.remote(method.getReturnType(), bean);
               }
               return EjbContainer.call(bean, ejbName("ejbHome", name), method.getParameterTypes(), args);
            }
         }, requiresNew);
      }

      /** The remote interface: the return type of the home's findByPrimaryKey or create. */
      Class<?> remoteInterface() {
         for (Method m : homeInterface.getMethods()) {
            if ((m.getName().equals("findByPrimaryKey") || m.getName().startsWith("create"))
                  && EJBObject.class.isAssignableFrom(m.getReturnType())) {
               return m.getReturnType();
            }
         }
         throw new IllegalStateException("no remote interface for " + homeInterface.getName());
      }

      Object load(Object home, Object key, Class<?> remoteInterface) throws Exception {
         EntityBean entity = (EntityBean) beanClass.newInstance();
         BeanContext ctx = new BeanContext((EJBHome) home, requiresNew);
         entity.setEntityContext(ctx.entityContext());
         ctx.primaryKey = key;
         entity.ejbLoad();
         return ctx.remote(remoteInterface, entity);
      }
   }

   static Object objectMethod(Object proxy, Method method, Object[] args, String text) {
      if (method.getName().equals("equals")) {
         return proxy == args[0];
      }
      if (method.getName().equals("hashCode")) {
         return System.identityHashCode(proxy);
      }
      return text;
   }

   /** The context of one bean instance: its home, its remote and, for an entity, its key. */
   static class BeanContext implements InvocationHandler {
      final EJBHome home;
      final boolean requiresNew;
      Object remote;
      Object primaryKey;

      BeanContext(EJBHome home, boolean requiresNew) {
         this.home = home;
         this.requiresNew = requiresNew;
      }

      SessionContext sessionContext() {
         return (SessionContext) Proxy.newProxyInstance(EjbContainer.class.getClassLoader(),
               new Class<?>[] {SessionContext.class}, this);
      }

      EntityContext entityContext() {
         return (EntityContext) Proxy.newProxyInstance(EjbContainer.class.getClassLoader(),
               new Class<?>[] {EntityContext.class}, this);
      }

      /** The bean's context methods. */
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
         String name = method.getName();
         if (method.getDeclaringClass() == Object.class) {
            return objectMethod(proxy, method, args, "context");
         }
         if (name.equals("getEJBHome")) {
            return home;
         }
         if (name.equals("getEJBObject")) {
            return remote;
         }
         if (name.equals("getPrimaryKey")) {
            return primaryKey;
         }
         if (name.equals("getUserTransaction")) {
            return ContainerTransaction.getUserTransaction();
         }
         if (name.equals("setRollbackOnly")) {
            ContainerTransaction.getUserTransaction().setRollbackOnly();
            return null;
         }
         if (name.equals("getRollbackOnly")) {
            return ContainerTransaction.getUserTransaction().getStatus() == Status.STATUS_MARKED_ROLLBACK;
         }
         if (name.equals("lookup")) {
            return new InitialContext().lookup((String) args[0]);
         }
         if (name.equals("getEnvironment")) {
            return new Properties();
         }
         throw new IllegalStateException(name + " is not supported");
      }

      Object remote(Class<?> remoteInterface, final Object bean) {
         remote = Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class<?>[] {remoteInterface},
               new InvocationHandler() {
                  public Object invoke(Object proxy, final Method method, Object[] a) throws Throwable {
                     final Object[] args = (a == null) ? new Object[0] : a;
                     if (method.getDeclaringClass() == Object.class) {
                        return objectMethod(proxy, method, args, bean.getClass().getName() + "@" + primaryKey);
                     }
                     if (method.getDeclaringClass() == EJBObject.class) {
                        return ejbObjectMethod(proxy, method, args, bean);
                     }
                     return inTransaction(method, new Callable() {
                        public Object call() throws Throwable {
                           Object r = EjbContainer.call(bean, method.getName(), method.getParameterTypes(), args);
                           if (bean instanceof EntityBean) {
                              ((EntityBean) bean).ejbStore();
                           }
                           return r;
                        }
                     }, requiresNew);
                  }
               });
         return remote;
      }

      Object ejbObjectMethod(Object proxy, Method method, Object[] args, Object bean) throws Throwable {
         String name = method.getName();
         if (name.equals("getEJBHome")) {
            return home;
         }
         if (name.equals("getPrimaryKey")) {
            return primaryKey;
         }
         if (name.equals("isIdentical")) {
            return proxy == args[0];
         }
         if (name.equals("remove")) {
            if (bean instanceof SessionBean) {
               ((SessionBean) bean).ejbRemove();
            } else {
               ((EntityBean) bean).ejbRemove();
            }
            return null;
         }
         throw new RemoteException(name + " is not supported");
      }
   }
}
