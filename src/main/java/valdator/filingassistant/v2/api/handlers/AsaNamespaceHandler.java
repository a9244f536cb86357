/*
 * Resolves the single id current to the object last recorded for the logged-in user through
 * setCurrent, so setCurrent must run for that user before resolve can succeed. Any other id is
 * rejected as an invalid parameter.
 */
package valdator.filingassistant.v2.api.handlers;

import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.common.SessionController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsaNamespaceHandler implements Objects.NamespaceHandler {
  /**
   * Static and concurrent: one entry per login user id, shared by every instance and thread, and
   * never removed here.
   */
  private final static Map<Long, String> current = new ConcurrentHashMap<Long, String>();
  
  @Override
  public Object resolve(SessionController sessionController, String id) throws Exception {
    switch (id) {
      case "current" :
        return current(sessionController);
      default:
        throw new ApiInvalidParameterException("Invalid ID: " + id);
    }
  }
  
  public static void setCurrent(SessionController sessionController, String id) throws Exception {
    current.put(sessionController.getLoginUserId(), id);
  }
  
  private static Object current(SessionController sessionController) throws Exception {
    String id = current.get(sessionController.getLoginUserId());
    // A user with no recorded id gets a not-found error rather than a null result.
    if (id == null) {
      throw new ApiNotFoundException("Current folder unknown for this user");
    }

    return Objects.findObject(sessionController, id);
  }
}
