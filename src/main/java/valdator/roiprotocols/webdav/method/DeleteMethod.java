/*
 * Deletes the resource at the request path inside a transaction. A missing resource gives 404.
 * Otherwise ReuseFileHandler gets the first chance to delete it, and the standard expiring delete
 * is used only if that handler reports false. The cache entry is always evicted after a successful
 * delete, and the response is 204. Unexpected errors are not thrown; they produce a 207
 * multistatus body that reports 403 for the path.
 */
package valdator.roiprotocols.webdav.method;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roiprotocols.common.ReuseFileHandler;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavSession;
import valdator.roiprotocols.webdav.common.WebDavStatus;
import valdator.roiprotocols.webdav.common.WebDavXMLWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This method deletes a resource at a WebDAV path.
 * 
 * 
 * 
 */
public class DeleteMethod extends AbstractWebDavMethod
{
	public DeleteMethod()
	{
		super();
		methodName = "WebDAV DELETE ";
	}

	@Override
	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException
	{
		RoiTransactionHandler rth = null;
		try
		{
			super.run(webDavSession, req, resp);

			String fullPath = getFullPath();

			GlobalObjectClientBean clientBean = getGlobalObjectByPath(fullPath);

			if (clientBean == null)
			{
				throw new WebDavException(HttpServletResponse.SC_NOT_FOUND);
			}
			else
			{
				rth = new RoiTransactionHandler(TransactionProperties.getDeleteTransactionTimeout());
				rth.begin();

				FolderObjectClientBean parentFolder = this.getParentFolder();

				ReuseFileHandler rfh = new ReuseFileHandler(webDavSession.getSessionController());
				String parentPath = getParentFolderPathFromFullPath(fullPath);

				// A false result means the reuse handler did not delete the object, so the
				// standard delete with the parent folder and the expiration option is run.
				if (!rfh.deleteFile(clientBean, parentPath))
				{
					SuperObjectClientBeanDefinition def = null;

					def = clientBean.getNewDefinition(webDavSession.getSessionController());
					def.setSystemOption("parentFolderOfDeleteObject", parentFolder);
					def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
					clientBean.delete(def);
				}

				deleteFromCache(fullPath);

				rth.end();
				// The handle is cleared only after end succeeds, so any failure before this point
				// leaves it set for abort in finally.
				rth = null;
				resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
			}
		}
		catch (Exception e)
		{
			// Use a multistatus for errors
			if (e instanceof WebDavException)
			{
				throw ((WebDavException) e);
			}

			System.out.println(methodName + "Error");

			// The path is computed again because the earlier variable is scoped to the try block.
			// The catch runs before finally, so this response is written before the transaction is
			// aborted.
			String fullPath = getFullPath();

			sendMultiStatusResponse(webDavSession, fullPath, resp);
		}
		finally
		{
			try
			{
				if (rth != null)
				{
					rth.abort();
					rth = null;
				}
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
	}

	/**
	 * A null or empty path, or a missing session, gives a bare 500 with an href header and no
	 * body. Otherwise the body is a multistatus holding one response with the href and "HTTP/1.1
	 * 403" plus its status text.
	 */
	private void sendMultiStatusResponse(WebDavSession session, String fullPath, HttpServletResponse resp) throws WebDavException
	{
		if (fullPath == null || fullPath.isEmpty())
		{
			resp.setHeader("href", fullPath);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		if (session != null && resp != null)
		{
			try
			{
				WebDavXMLWriter wdmsw = new WebDavXMLWriter(resp);
				wdmsw.startMultiStatus();
				wdmsw.writeStartEndTag("response", "", WebDavXMLWriter.OPENING);
				wdmsw.writeTag("href", fullPath);
				int errVal = HttpServletResponse.SC_FORBIDDEN;
				String statusText = WebDavStatus.getStatusText(errVal);
				wdmsw.writeTag("status", "HTTP/1.1 " + errVal + " " + statusText);
				wdmsw.writeStartEndTag("response", "", WebDavXMLWriter.CLOSING);
				wdmsw.endMultiStatus();
			}
			catch (Exception e)
			{
				String msg = "Unable to delete \"" + fullPath + "\".";
				System.out.println(methodName + msg);
				e.printStackTrace(System.out);
				throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
			}
		}
		else
		{
			resp.setHeader("href", fullPath);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
