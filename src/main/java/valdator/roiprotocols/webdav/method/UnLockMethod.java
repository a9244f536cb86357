/*
 * Handles a WebDAV UNLOCK for the resource at the request path inside one transaction. When a
 * Lock-Token header holds an opaquelocktoken, the id it carries must equal the id of the object at
 * the path, and that object must pass access check 8. The object fetched by that id through the
 * WebDAV admin session controller is then unlocked. The path is looked up again and unlocked only
 * if the access check passes and LockUtils does not report it locked. The response is 204, and
 * unexpected errors become 500.
 */
package valdator.roiprotocols.webdav.method;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnLockMethod
  extends AbstractWebDavMethod
{
  public UnLockMethod()
  {
    this.methodName = "WebDAV UNLOCK ";
  }
  
  @Override
  public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp)
    throws WebDavException
  {
    RoiTransactionHandler rth = null;
    String msg = "";
    try
    {
      super.run(webDavSession, req, resp);
      
      String fullPath = getFullPath();
      
      rth = new RoiTransactionHandler();
      rth.begin();
      
      String lockToken = req.getHeader("Lock-Token");
      if ((lockToken != null) && (lockToken.indexOf("<opaquelocktoken:") != -1))
      {
        // For a header of <opaquelocktoken:42>, the text after the first colon is 42>, and
        // dropping the last character leaves 42.
        String id = lockToken.substring(lockToken.indexOf(":") + 1);
        id = id.substring(0, id.length() - 1);
        try
        {
          GlobalObjectClientBean target = getGlobalObjectByPath(fullPath);
          // A non-numeric id makes Long.valueOf throw, which the catch below also turns into 403.
          if ((target == null) || (!target.checkEffectiveAccess(8L)) || (!Long.valueOf(id).equals(target.getId()))) {
            throw new WebDavException(403, "Wrong lock token");
          }
          SessionControllerAdmin.getSessionControllerAdmin("WebDAV").getGlobalObjectById(Long.valueOf(id)).unlock();
        }
        catch (Exception e)
        {
          // This also catches the WebDavException thrown just above, so every failure in the token
          // branch gives the same 403 message.
          throw new WebDavException(403, "Wrong lock token");
        }
      }
      GlobalObjectClientBean clientBean = getGlobalObjectByPath(fullPath);
      if (clientBean == null)
      {
        resp.setHeader("href", fullPath);
        msg = "Resource " + fullPath + " not found.";
        System.out.println(this.methodName + msg);
        throw new WebDavException(403, msg);
      }
      LockUtils lu = new LockUtils();
      // Answers 423 when either the access check fails or LockUtils still reports a lock.
      if ((!clientBean.checkEffectiveAccess(8L)) || (lu.checkIsLocked(clientBean)))
      {
        msg = "Resource " + fullPath + " is locked.";
        System.out.println(this.methodName + msg);
        throw new WebDavException(423, msg);
      }
      clientBean.unlock();
      
      // Ended before the status is set; clearing rth keeps the finally block from aborting it.
      rth.end();
      rth = null;
      resp.setStatus(204);
    }
    catch (Exception e)
    {
      // Keeps the 403 and 423 statuses chosen above instead of turning them into 500.
      if ((e instanceof WebDavException)) {
        throw ((WebDavException)e);
      }
      System.out.println(this.methodName + "Error");
      e.printStackTrace(System.out);
      throw new WebDavException(500);
    }
    finally
    {
      if (rth != null) {
        // Abort failures are swallowed so they cannot replace the exception already being thrown.
        try
        {
          rth.abort();
          rth = null;
        }
        catch (Exception ex) {}
      }
    }
  }
}
