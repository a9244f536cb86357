/*
 * Copies a single resource to the path named by the Destination header. The run method resolves
 * the source and destination paths. If they differ, it opens a transaction and replaces an
 * existing destination file when overwriting is allowed. It then copies the source into the
 * destination's parent folder under the destination's last path segment and registers the copy in
 * the cache and the folder. Failures leave as WebDavException statuses, and the transaction is
 * aborted in finally unless it was ended. copyRecursive walks a folder tree, creating subfolders
 * and copying files into the matching destination folder.
 */
package valdator.roiprotocols.webdav.method;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This method copies a resource to a destination WebDAV path.
 * 
 * 
 * 
 */
public class CopyMethod extends AbstractWebDavMethod
{
	public CopyMethod()
	{
		super();
		methodName = "WebDAV COPY ";
	}

	@Override
	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException
	{
		RoiTransactionHandler rth = null;
		String msg = "";
		try
		{
			super.run(webDavSession, req, resp);
			parseHeader();

			final int depth = getDepth();

			String destinationPath = hDestination;
			// The start folder is prepended by plain concatenation, so a start folder "/s" and a
			// header "/a.txt" give "/s/a.txt", which can then be compared with getFullPath.
			destinationPath = webDavSession.getStartFolder(webDavSession.getServletPath(req)) + destinationPath;
			final String sourceFullPath = getFullPath();

			boolean subFolder = false;

			if (isPath() && destinationPath.endsWith("/"))
			{
				subFolder = true;
			}

			// When source and destination are the same path, nothing is copied and no transaction
			// is opened, but the response is still 201.
			if (!destinationPath.equals(sourceFullPath))
			{
				rth = new RoiTransactionHandler(TransactionProperties.getDeleteTransactionTimeout());
				rth.begin();

				final GlobalObjectClientBean destObject = getGlobalObjectByPath(destinationPath);
				String destinationParentFolderPath = null;
				FolderObjectClientBean destinationFolder = null;
				// The source is looked up before any destination delete, while both objects are
				// still in place.
				GlobalObjectClientBean sourceObject = getGlobalObjectByPath(sourceFullPath);

				if (destObject != null)
				{
					// An existing destination is only replaced when the Overwrite header is
					// present and true; a missing header or a false value gives 412.
					if (stOverwrite != ST_DEFINED)
					{
						msg = "Overwrite Flag in request header not defined.";
						System.out.println(methodName + msg);
						throw new WebDavException(HttpServletResponse.SC_PRECONDITION_FAILED, msg);
					}

					if (!hOverwrite)
					{
						msg = "The resource cannot be overwritten.";
						System.out.println(methodName + msg);
						throw new WebDavException(HttpServletResponse.SC_PRECONDITION_FAILED, msg);
					}
					else
					{
						// A folder at the destination is never deleted here; the copy is stopped
						// with status 204 instead.
						if (destObject.getIsFolder())
						{
							throw new WebDavException(HttpServletResponse.SC_NO_CONTENT, "Destination is a folder");
						}

						destinationParentFolderPath = getParentFolderPathFromFullPath(destinationPath);
						destinationFolder = (FolderObjectClientBean) getGlobalObjectByPath(destinationParentFolderPath);

						final SuperObjectClientBeanDefinition def = destObject.getNewDefinition(webDavSession.getSessionController());
						// These are the same delete options that DeleteMethod uses: the parent
						// folder is passed in, and an expiration date is requested in place of a
						// hard delete.
						def.setSystemOption("parentFolderOfDeleteObject", destinationFolder);
						def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
						destObject.delete(def);
						deleteFromCache(destinationPath);
					}
				}

				// The parent folder is reused if the overwrite branch already looked it up;
				// otherwise it is resolved here.
				if (destinationFolder == null)
				{
					destinationParentFolderPath = getParentFolderPathFromFullPath(destinationPath);
					destinationFolder = (FolderObjectClientBean) getGlobalObjectByPath(destinationParentFolderPath);
				}

				if (destinationFolder == null)
				{
					msg = "Destination folder \"" + destinationParentFolderPath + "\" not found.";
					System.out.println(methodName + msg);
					throw new WebDavException(HttpServletResponse.SC_CONFLICT, msg);
				}

				if (sourceObject == null)
				{
					msg = "Source resource \"" + sourceFullPath + "\" not found.";
					System.out.println(methodName + msg);
					throw new WebDavException(HttpServletResponse.SC_CONFLICT, msg);
				}
				else
				{
					// The source's definition is renamed and given the destination folder's ACL,
					// so the copy takes the permissions of its new folder.
					final GlobalObjectClientBeanDefinition defCopy = (GlobalObjectClientBeanDefinition) sourceObject.getDefinition(webDavSession.getSessionController());
					defCopy.setName(getObjectNameFromFullPath(destinationPath));
					defCopy.setAcl(destinationFolder.getAcl());

					final GlobalObjectClientBean gocbC = (GlobalObjectClientBean) sourceObject.copy(defCopy);

					fillInCache(gocbC, destinationPath);
					destinationFolder.addItem(gocbC);
				}

				// The handle is cleared after end so that the finally block does not abort a
				// committed transaction.
				rth.end();
				rth = null;
			}

			resp.setStatus(HttpServletResponse.SC_CREATED);
		}
		catch (final Exception e)
		{
			// WebDavExceptions keep their own status, such as 409 or 412; any other exception is
			// logged and turned into 500.
			if (e instanceof WebDavException)
			{
				throw ((WebDavException) e);
			}

			System.out.println(methodName + "Error");
			e.printStackTrace(System.out);

			throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			try
			{
				// Abort runs only if end was never reached, and errors from abort are swallowed so
				// that the exception already thrown is not replaced.
				if (rth != null)
				{
					rth.abort();
					rth = null;
				}
			}
			catch (final Exception e)
			{
				// do nothing
			}
		}
	}

	/**
	 * For each child of src, a folder is recreated under dest and filled recursively, and a file
	 * is copied with dest's ACL. A file of the same name already in dest is deleted first when
	 * hOverwrite is true; otherwise the copy stops with 412.
	 */
	private void copyRecursive(FolderObjectClientBean src, FolderObjectClientBean dest) throws Exception
	{
		final GlobalObjectClientBean[] items = src.getItems();
		if (items != null)
		{

			for (final GlobalObjectClientBean item : items)
			{
				if (item.getIsFolder())
				{
					final RoiFileSystem rfs = new RoiFileSystem(src.getSessionController());
					final FolderObjectClientBean newDest = rfs.createFullpath(item.getName(), dest, dest.getAcl());
					copyRecursive((FolderObjectClientBean) item, newDest);
				}
				else
				{
					String msg;

					if (dest.hasItem(item.getName()))
					{
						if (!hOverwrite)
						{
							msg = "The resource cannot be overwritten.";
							System.out.println(methodName + msg);
							throw new WebDavException(HttpServletResponse.SC_PRECONDITION_FAILED, msg);
						}
						else
						{
							final String path = item.getAnyFolderPath();
							final GlobalObjectClientBean destObject = dest.getItem(item.getName());

							final SuperObjectClientBeanDefinition def = destObject.getNewDefinition(destObject.getSessionController());
							def.setSystemOption("parentFolderOfDeleteObject", dest);
							def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
							destObject.delete(def);
							deleteFromCache(path);
						}
					}

					final GlobalObjectClientBeanDefinition defCopy = (GlobalObjectClientBeanDefinition) item.getDefinition(src.getSessionController());
					defCopy.setName(item.getName());
					defCopy.setAcl(dest.getAcl());
					final GlobalObjectClientBean gocbC = (GlobalObjectClientBean) item.copy(defCopy);
					dest.addItem(gocbC);
				}
			}
		}
	}
}
