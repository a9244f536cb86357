/*
 * Handles a WebDAV PUT by storing the request body as the content of the resource at the request
 * path, all inside one transaction. A missing resource is first offered to ReuseFileHandler, and
 * only if that returns null is a new file built through FileObjectSessionFacade. An existing
 * resource must implement ContentInterface to have its content replaced. After the If-header check
 * it answers 201 with type, ETag and Last-Modified headers. Quota errors map to 507 and other
 * failures to 403, and a transaction that was not ended is aborted.
 */
package valdator.roiprotocols.webdav.method;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.exception.QuotaReachedException;
import valdator.roi.exception.RoiException;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiprotocols.common.ReuseFileHandler;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavFormater;
import valdator.roiprotocols.webdav.common.WebDavSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMethod
  extends AbstractWebDavMethod
{
  public PutMethod()
  {
    this.methodName = "WebDAV PUT ";
  }
  
  @Override
  public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp)
    throws WebDavException
  {
    RoiTransactionHandler rth = null;
    String msg = "";
    try
    {
      // Called before anything else; every later step relies on the inherited path helpers,
      // session and response.
      super.run(webDavSession, req, resp);
      
      String fullPath = getFullPath();
      
      // Opened before the lookup so that creating or overwriting the file and the header checks
      // form one unit; the finally block aborts it unless the end call below is reached.
      rth = new RoiTransactionHandler(0);
      rth.begin();
      
      GlobalObjectClientBean clientBean = getGlobalObjectByPath(fullPath);
      FolderObjectClientBean parentFolder = getParentFolder();
      if (clientBean == null)
      {
        String name = getObjectName();
        
        ReuseFileHandler rfh = new ReuseFileHandler(this.session.getSessionController());
        String parentPath = getParentFolderPathFromFullPath(fullPath);
        // A null result means nothing was reused, so the branch below creates a fresh file whose
        // format is chosen from the file name.
        FileObjectClientBean fileObject = (FileObjectClientBean)rfh.createFile(parentPath, fullPath, name);
        if (fileObject == null)
        {
          FileObjectSessionFacade facade = new FileObjectSessionFacade(this.session.getSessionController());
          // The facade is told to take part in the transaction opened above.
          facade.setWithTransaction(true);
          facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
          facade.setDestinationFolder(parentFolder);
          facade.setFormat(this.session.getSessionController().getFormatByFileName(name));
          facade.setContentStream(req.getInputStream());
          clientBean = facade.create();
        }
        else
        {
          fileObject.setContent(req.getInputStream());
          clientBean = fileObject;
        }
        // If reading the content size throws, fillInCache is skipped; any exception here is
        // swallowed so a cache problem never fails the PUT.
        try
        {
          ((ContentInterface)clientBean).getContentSize();
          fillInCache(clientBean, fullPath);
        }
        catch (Exception ex) {}
      }
      else
      {
        if (!(clientBean instanceof ContentInterface))
        {
          msg = "Resource \"" + fullPath + "\" is invalid.";
          System.out.println(this.methodName + msg);
          throw new WebDavException(403, msg);
        }
        ContentInterface contentInterface = (ContentInterface)clientBean;
        contentInterface.setContent(req.getInputStream());
      }
      // Checked only after the content is written; on a non-200 status the method returns without
      // ending the transaction, so the finally block aborts it and undoes the write.
      int status = checkIfHeaders(clientBean, getParentFolder());
      if (status != 200)
      {
        msg = "Check If headers: precondition failed";
        System.out.println(this.methodName + msg);
        this.response.setHeader("href", fullPath);
        this.response.sendError(status, msg);
        return;
      }
      // 201 is sent both for a newly created file and for an overwritten one.
      resp.setStatus(201);
      
      FormatObjectClientBean format = null;
      if ((clientBean instanceof ContentInterface))
      {
        ContentInterface contentInterface = (ContentInterface)clientBean;
        format = contentInterface.getFormat();
        resp.addHeader("Content-Type", format.getMimeType());
        // The PUT response carries no body, hence a length of zero.
        resp.addHeader("Content-Length", "0");
        
        WebDavFormater wddf = new WebDavFormater();
        resp.addHeader("ETag", wddf.getETagFromObject(clientBean, getParentFolder()));
        resp.addHeader("Last-Modified", wddf.formatDateType2(clientBean.getLastModifyDate()));
      }
      rth.end();
      // Cleared so the finally block does not abort a committed transaction.
      rth = null;
    }
    catch (Exception e)
    {
      // Rethrown unchanged so its own status, such as the 403 for a resource without content,
      // reaches the client.
      if ((e instanceof WebDavException)) {
        throw ((WebDavException)e);
      }
      System.out.println(this.methodName + "Error");
      e.printStackTrace();
      if ((e instanceof RoiException))
      {
        RoiException re = (RoiException)e;
        // A quota error counts whether it is thrown directly or wrapped as the nested exception of
        // a RoiException.
        if (((e instanceof QuotaReachedException)) || 
          ((re.getNestedException() instanceof QuotaReachedException))) {
          throw new WebDavException(507);
        }
      }
      throw new WebDavException(403);
    }
    finally
    {
      if (rth != null) {
        // Errors from abort are ignored so the original exception, if any, is the one that
        // propagates.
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
