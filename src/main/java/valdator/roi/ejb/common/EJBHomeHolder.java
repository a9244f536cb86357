package valdator.roi.ejb.common;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up the homes of the EJBs, the JMS factory and destinations and the other objects the
 * application server binds in JNDI, once per name; later calls get the cached object.
 */
public class EJBHomeHolder {

   private static Hashtable<String, Object> homes = new Hashtable<String, Object>();

   public static Object getHome(String jndiName) throws NamingException {
      Object home = homes.get(jndiName);
      if (home == null) {
         InitialContext ctx = new InitialContext();
         try {
            home = ctx.lookup(jndiName);
         } finally {
            ctx.close();
         }
         homes.put(jndiName, home);
      }
      return home;
   }
}
