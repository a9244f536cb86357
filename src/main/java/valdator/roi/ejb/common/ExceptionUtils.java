package valdator.roi.ejb.common;

import valdator.roi.exception.RoiException;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

/**
 * Turns every error of the object model into a RoiException carrying a message, a message key
 * (valdator.roi.remote.exception.*) and an error code (21 no access, 22 no admin access, 32 not
 * connected, ...), as the callers and the API's exception mapping read them.
 */
public class ExceptionUtils {

   private final static String UNKNOWN_KEY = "valdator.roi.remote.exception.UnKnown";

   /**
    * Rethrows a RoiException as it is; any other exception is wrapped, keeping a RoiException found
    * as its cause (remote calls and reflection wrap the bean's exception).
    */
   public static void handleException(Throwable e) throws RoiException {
      Throwable t = e;
      while ((t instanceof RemoteException || t instanceof InvocationTargetException) && t.getCause() != null) {
         t = t.getCause();
      }
      if (t instanceof RoiException) {
         throw (RoiException) t;
      }
      String msg = (t.getMessage() != null) ? t.getMessage() : t.toString();
      throw new RoiException(msg, UNKNOWN_KEY, 1, t);
   }

   public static void handleException(String errorMsg, String errorKey) throws RoiException {
      throw new RoiException(errorMsg, errorKey, 1, null);
   }

   public static void handleException(String errorMsg, String errorKey, int errorCode) throws RoiException {
      throw new RoiException(errorMsg, errorKey, errorCode, null);
   }

   public static void noAccess(String errorMsg) throws RoiException {
      handleException(errorMsg, "valdator.roi.remote.exception.NoAccess", 21);
   }
}
