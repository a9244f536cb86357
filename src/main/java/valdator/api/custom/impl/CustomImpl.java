/*
 * Runs scripts stored in metaDb as REST services. Each HTTP verb funnels into run, which resolves
 * the caller's API session, looks up the script stored under servicePath plus the service id, and
 * executes it in an EngineContext that holds the session controllers and a request map. init must
 * run first so that servicePath is set. Failures are turned into an error response instead of
 * being thrown.
 */
package valdator.api.custom.impl;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAuthenticationNeededException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.common.utils.Objects;
import valdator.api.common.utils.ResponseCodes;
import valdator.api.custom.service.Custom;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.scripting.EngineContext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

public class CustomImpl extends BaseService implements Custom {

  /**
   * Key prefix for service scripts, set by init; metadbPath "M/" gives "M/Services/".
   */
  private String servicePath;

  // interface Service
  
  @Override
  public void init(SessionController cSessionController, String metadbPath) throws Exception {
    servicePath = metadbPath + "Services/";    
    // NO cache here
  }

  // interface Custom
  
  @Override
  public Object post(HttpServletRequest httpReq, String service_id, String path/*May be null*/, UriInfo uriInfo, PropertyMap body) {
    // Each verb method only passes its verb name on to run; GET and DELETE pass a null body.
    return run(httpReq, "POST", service_id, path, uriInfo, body);
  }
  
  @Override
  public Object get(HttpServletRequest httpReq, String service_id, String path/*May be null*/, UriInfo uriInfo) {
    return run(httpReq, "GET", service_id, path, uriInfo, null);
  }
  
  @Override
  public Object put(HttpServletRequest httpReq, String service_id, String path/*May be null*/, UriInfo uriInfo, PropertyMap body) {
    return run(httpReq, "PUT", service_id, path, uriInfo, body);
  }
  
  @Override
  public Object delete(HttpServletRequest httpReq, String service_id, String path/*May be null*/, UriInfo uriInfo) {
    return run(httpReq, "DELETE", service_id, path, uriInfo, null);
  }
  
  // implementation

  public Object run(HttpServletRequest httpReq, String method, String service_id, String path/*May be null*/, UriInfo uriInfo, PropertyMap body) {
    ApiSession apiSession = null;
    try {

      // get session
      MultivaluedMap<String, String> query = uriInfo.getQueryParameters();
      // The session id comes from the sessionId query parameter first, then from a sessionId body
      // field, then from the ApiSessionId attribute of the HTTP session; the first non-null value
      // wins.
      String sessionId = query.getFirst("sessionId");
      if (sessionId==null && body!=null) {
        sessionId = body.getString("sessionId");
      }
      if (sessionId==null && httpReq!=null) {
        // getSession() creates an HTTP session when none exists, and in that case the attribute is
        // absent and sessionId stays null.
        HttpSession httpSession = httpReq.getSession();
        if (httpSession!=null) {
          sessionId = (String)httpSession.getAttribute("ApiSessionId");
        }
      }
      if (sessionId==null) {
        throw new ApiAuthenticationNeededException();
      }
      apiSession = ApiSessionFactory.getApiSession(sessionId);
      // A session without a session controller is treated as not logged in.
      if (apiSession.getSessionController() == null) {
        throw new ApiAuthenticationNeededException();
      }

      SessionController sc = apiSession.getSessionController();
      SessionController sca = apiSession.getSessionControllerAdmin();

      // find service definition 
      if (!isServiceName(service_id)) {
        // Ids that are empty or could reach outside the Services/ prefix are rejected before any
        // lookup.
        throw new ApiNotFoundException("Unknown service: " + service_id);
      }
      // For service id "orders" the script is read from servicePath + "orders"; when no value is
      // stored, the service is unknown.
      String script = MetaDbSuperCache.getSimplePropertyValue(sca, servicePath + service_id);
      if (script==null) {
        throw new ApiNotFoundException("Unknown service: " + service_id);
      }

      // execute service
      EngineContext context = new EngineContext(false, sca);
      try {
        context.put("sc", sc);
        context.put("sessionController", sc);
        context.put("sca", sca);
        context.put("sessionControllerAdmin", sca);
        // Scripts see the call as request.method, path, params (all query parameters) and body,
        // which is unwrapped from PropertyMap and is null for GET and DELETE.
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("method", method);
        request.put("path", path);
        request.put("params", uriInfo.getQueryParameters());
        request.put("body", Property.unwrap(body));
        context.put("request", request);
        // The script value is resolved to a content object and executed with this context, and the
        // result is wrapped by Property.valueOf.
        return Property.valueOf(context.exec((ContentInterface) Objects.find(sca, script)));
      } finally {
        // release runs whether exec returns or throws.
        context.release();
      }
      
    } catch (Exception e) {
      // apiSession is still null here when the failure happened before the session was resolved,
      // for example when no session id was supplied.
      return ResponseCodes.buildResponse(apiSession, ApiException.get(e));
    }
    
  }

  /**
   * Accepts one non-empty path segment: "orders" passes, while "a/b", "a\b", "." and ".." fail.
   */
  private static boolean isServiceName(String serviceId) {
    return serviceId != null
      && !serviceId.isEmpty()
      && serviceId.indexOf('/') < 0
      && serviceId.indexOf('\\') < 0
      && !serviceId.equals(".")
      && !serviceId.equals("..");
  }
 
}
