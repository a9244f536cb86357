package valdator.roi.server.container;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the application server's transaction manager and its transaction-aware data
 * source (local transactions on one database). A transaction belongs to the thread that began it;
 * while it is active every connection the data source hands to that thread is the transaction's
 * one connection (auto commit off, close() only gives it back), committed or rolled back at the
 * end. Outside a transaction the data source hands out the pool's connections in auto commit.
 */
public class ContainerTransaction implements UserTransaction {

   private static final ContainerTransaction INSTANCE = new ContainerTransaction();
   private static final ThreadLocal<State> current = new ThreadLocal<State>();

   static class State {
      Connection connection;
      boolean rollbackOnly;
      List<Synchronization> synchronizations = new ArrayList<Synchronization>();
   }

   private int timeout;

   public static ContainerTransaction getUserTransaction() {
      return INSTANCE;
   }

   public void begin() throws NotSupportedException, SystemException {
      if (current.get() != null) {
         throw new NotSupportedException("Transaction is already active");
      }
      current.set(new State());
   }

   public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
         SecurityException, IllegalStateException, SystemException {
      State state = end();
      if (state.rollbackOnly) {
         finish(state, false);
         throw new RollbackException("Transaction was marked for rollback");
      }
      finish(state, true);
   }

   public void rollback() throws IllegalStateException, SecurityException, SystemException {
      finish(end(), false);
   }

   private State end() {
      State state = current.get();
      if (state == null) {
         throw new IllegalStateException("No transaction");
      }
      current.remove();
      return state;
   }

   private void finish(State state, boolean commit) throws SystemException {
      try {
         finishConnection(state, commit);
      } finally {
         for (Synchronization s : state.synchronizations) {
            try {
               s.afterCompletion(commit ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK);
            } catch (RuntimeException e) {
               e.printStackTrace();
            }
         }
      }
   }

   private void finishConnection(State state, boolean commit) throws SystemException {
      if (state.connection == null) {
         return;
      }
      try {
         if (commit) {
            state.connection.commit();
         } else {
            state.connection.rollback();
         }
      } catch (SQLException e) {
         SystemException se = new SystemException(e.getMessage());
         se.initCause(e);
         throw se;
      } finally {
         try {
            state.connection.setAutoCommit(true);
            state.connection.close();
         } catch (SQLException ignored) {
         }
      }
   }

   /**
    * Registers a resource that ends with the thread's transaction (afterCompletion with
    * STATUS_COMMITTED or STATUS_ROLLEDBACK); false when the thread has no transaction.
    */
   public static boolean registerSynchronization(Synchronization synchronization) {
      State state = current.get();
      if (state == null) {
         return false;
      }
      state.synchronizations.add(synchronization);
      return true;
   }

   /** Takes the thread's transaction off the thread (null when it has none). */
   public static Object suspend() {
      State state = current.get();
      current.remove();
      return state;
   }

   /** Gives a suspended transaction back to the thread. */
   public static void resume(Object suspended) {
      if (suspended == null) {
         current.remove();
      } else {
         current.set((State) suspended);
      }
   }

   public void setRollbackOnly() throws IllegalStateException, SystemException {
      State state = current.get();
      if (state == null) {
         throw new IllegalStateException("No transaction");
      }
      state.rollbackOnly = true;
   }

   public int getStatus() throws SystemException {
      State state = current.get();
      if (state == null) {
         return Status.STATUS_NO_TRANSACTION;
      }
      return state.rollbackOnly ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
   }

   public void setTransactionTimeout(int seconds) throws SystemException {
      timeout = seconds;
   }

   /** The data source over the given pool that takes part in these transactions. */
   public static DataSource transactional(final DataSource pool) {
      return new DataSource() {
         public Connection getConnection() throws SQLException {
            State state = current.get();
            if (state == null) {
               return pool.getConnection();
            }
            if (state.connection == null) {
               state.connection = pool.getConnection();
               state.connection.setAutoCommit(false);
            }
            return enlisted(state.connection);
         }

         public Connection getConnection(String user, String password) throws SQLException {
            return getConnection();
         }

         public PrintWriter getLogWriter() throws SQLException {
            return pool.getLogWriter();
         }

         public void setLogWriter(PrintWriter out) throws SQLException {
            pool.setLogWriter(out);
         }

         public void setLoginTimeout(int seconds) throws SQLException {
            pool.setLoginTimeout(seconds);
         }

         public int getLoginTimeout() throws SQLException {
            return pool.getLoginTimeout();
         }

         public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            throw new SQLFeatureNotSupportedException();
         }

         public <T> T unwrap(Class<T> iface) throws SQLException {
            return pool.unwrap(iface);
         }

         public boolean isWrapperFor(Class<?> iface) throws SQLException {
            return pool.isWrapperFor(iface);
         }
      };
   }

   /** The transaction's connection as its users see it: the transaction ends it, not they. */
   private static Connection enlisted(final Connection connection) {
      return (Connection) Proxy.newProxyInstance(ContainerTransaction.class.getClassLoader(),
            new Class<?>[] {Connection.class}, new InvocationHandler() {
               boolean closed;

               public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                  String name = method.getName();
                  if (name.equals("close")) {
                     closed = true;
                     return null;
                  }
                  if (name.equals("isClosed")) {
                     return closed || connection.isClosed();
                  }
                  if (name.equals("commit") || name.equals("rollback") && (args == null || args.length == 0)
                        || name.equals("setAutoCommit")) {
                     return null;
                  }
                  if (name.equals("getAutoCommit")) {
                     return false;
                  }
                  try {
                     return method.invoke(connection, args);
                  } catch (InvocationTargetException e) {
                     throw e.getCause();
                  }
               }
            });
   }
}
