package valdator.roi.ejb.common;

import valdator.roi.ejb.beans.ObjectTables;
import valdator.roi.ejb.callback.SuperObjectCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the callback of a class (CLASSOBJECT.CALLBACKCLASSPATH; a class without one, or whose
 * callback class is not there, has the callback of its superclass). Callback instances are kept per
 * class and reused: getCallBackFromClassId takes one, finishCallBack gives it back.
 */
public class CallBackUtils {

   private static final Map<String, List<SuperObjectCallBack>> pool = new HashMap<String, List<SuperObjectCallBack>>();

   private SuperObjectCallBack callBack;

   public SuperObjectCallBack getCallBackFromClassId(SessionController sessionController, Long classId)
         throws Exception {
      String className = getCallBackClassName(sessionController, classId);
      finishCallBack(sessionController);
      synchronized (pool) {
         List<SuperObjectCallBack> free = pool.get(className);
         if (free != null && !free.isEmpty()) {
            callBack = free.remove(free.size() - 1);
         }
      }
      if (callBack == null) {
         callBack = (SuperObjectCallBack) Class.forName(className, true, CallBackUtils.class.getClassLoader())
               .newInstance();
      }
      return callBack;
   }

   /**
    * the name of the callback class of the class, the nearest one that can be loaded.
    */
   public static String getCallBackClassName(SessionController sessionController, Long classId) throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         for (ObjectTables.ClassData c = ObjectTables.getClass(cu.getConnection(), classId); c != null; c = ObjectTables
               .getClass(cu.getConnection(), c.superClass)) {
            if (c.callBackClass != null) {
               try {
                  Class.forName(c.callBackClass, false, CallBackUtils.class.getClassLoader());
                  return c.callBackClass;
               } catch (ClassNotFoundException e) {
                  // the callback of the superclass
               }
            }
         }
      } finally {
         cu.closeConnection();
      }
      return SuperObjectCallBack.class.getName();
   }

   public void finishCallBack(SessionController sessionController) throws Exception {
      if (callBack == null) {
         return;
      }
      synchronized (pool) {
         String className = callBack.getClass().getName();
         List<SuperObjectCallBack> free = pool.get(className);
         if (free == null) {
            free = new ArrayList<SuperObjectCallBack>();
            pool.put(className, free);
         }
         free.add(callBack);
      }
      callBack = null;
   }
}
