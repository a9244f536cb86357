/*
 * Carries out filing operations for a web service on repository objects: moving, linking, copying,
 * adding to and removing from folders, deleting, locking, setting ACLs, reading file system
 * statistics, and downloading and uploading file content. Each public method passes its request
 * bean and a fresh DynaGenericResponseBean to the inherited invoke and casts the result to its own
 * response type. The matching *Impl methods take the request, a WebServiceSessionBean and a
 * SessionController, resolve the referenced objects with lookupObject, apply the change, and hand
 * any exception to handleException together with the response bean before returning that bean.
 * Every *Impl method except getFileSystemInfoImpl and downloadFileImpl runs its changes between
 * begin and end of a RoiTransactionHandler, and aborts in finally when end was not reached.
 */
package valdator.ngos.dynawebservices.server.services.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.filing.AddItemToFolderRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.CopyObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.DeleteObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.DownloadFileRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.DownloadFileResponseBean;
import valdator.ngos.dynawebservices.client.beans.filing.FilingResponseBean;
import valdator.ngos.dynawebservices.client.beans.filing.GetFileSystemInfoRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.GetFileSystemInfoResponseBean;
import valdator.ngos.dynawebservices.client.beans.filing.LinkObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.LockObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.MoveObjectRelativeRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.MoveObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.MoveOrLinkObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.RemoveItemFromFolderRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.SetAclToObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.UnlockObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.UploadFileRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.UploadFileResponseBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.common.utils.FileCodingUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiFileSystemInfoBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/**
 * Relies on lookupObject, handleException, fillItemBean and invoke from BaseItemService, since
 * none of them is declared here.
 */
public class FilingService extends BaseItemService {

	/**
	 * Each *Impl method takes its own wsSessionBean parameter, so inside those methods the
	 * parameter hides this field.
	 */
	private WebServiceSessionBean wsSessionBean = null;

	/**
	 * The cast assumes invoke returns a FilingResponseBean for this request; any other runtime
	 * type fails with ClassCastException in the caller, not inside invoke.
	 */
	public FilingResponseBean moveObject(MoveObjectRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public FilingResponseBean moveObjectRelative(MoveObjectRelativeRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public FilingResponseBean moveOrLinkObject(MoveOrLinkObjectRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public FilingResponseBean linkObject(LinkObjectRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * Unlike its neighbours this wrapper casts to ItemsResponseBean, matching copyObjectImpl,
	 * which reports the new copy as an item.
	 */
	public ItemsResponseBean copyObject(CopyObjectRequestBean requestBean) throws DynaWebservicesException {
		return (ItemsResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public FilingResponseBean addItemToFolder(AddItemToFolderRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public FilingResponseBean removeItemFromFolder(RemoveItemFromFolderRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public FilingResponseBean deleteObject(DeleteObjectRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public FilingResponseBean lockObject(LockObjectRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public FilingResponseBean unlockObject(UnlockObjectRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public FilingResponseBean setAclToObject(SetAclToObjectRequestBean requestBean) throws DynaWebservicesException {
		return (FilingResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * Casts to the statistics bean that getFileSystemInfoImpl fills field by field.
	 */
	public GetFileSystemInfoResponseBean getFileSystemInfo(GetFileSystemInfoRequestBean requestBean) throws DynaWebservicesException {
		return (GetFileSystemInfoResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * Casts to DownloadFileResponseBean; the file bytes themselves are written to the servlet
	 * output stream, not carried in this bean.
	 */
	public DownloadFileResponseBean downloadFile(DownloadFileRequestBean requestBean) throws DynaWebservicesException {
		return (DownloadFileResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * Casts to UploadFileResponseBean, whose object id is the only field uploadFileImpl sets.
	 */
	public UploadFileResponseBean uploadFile(UploadFileRequestBean requestBean) throws DynaWebservicesException {
		return (UploadFileResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * Moves an object between two named folders, but only after proving the object really sits in
	 * the source folder, so a request cannot remove it from a folder that holds a different object
	 * of the same name.
	 */
	public FilingResponseBean moveObjectImpl(MoveObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			// rth stays non-null until end() succeeds; any exception thrown in between leaves it
			// set, so the finally block aborts the transaction and none of the partial removeItem
			// or addItem work is ended.
			rth = new RoiTransactionHandler();
			rth.begin();
			FolderObjectClientBean fromFolder = (FolderObjectClientBean) lookupObject(sessionController, requestBean.getFromFolder());
			if (fromFolder == null) {
				// Passes the message, the resource key and numeric code 102 to
				// ExceptionUtils.handleException; if that call raises, the catch below turns it
				// into the response and the finally aborts.
				ExceptionUtils.handleException("Given source folder was not found: " + requestBean.getFromFolder(), "valdator.roi.remote.exception.SourceFolderNotFound", 102);
			}
			FolderObjectClientBean toFolder = (FolderObjectClientBean) lookupObject(sessionController, requestBean.getToFolder());
			if (toFolder == null) {
				ExceptionUtils.handleException("Given destination folder was not found: " + requestBean.getToFolder(), "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
			}
			GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
			if (object == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			// Looks the object up by name inside the source folder, then compares ids: if the
			// folder holds "a.txt" with id 7 while the request's object "a.txt" has id 9, the ids
			// differ and code 111 is reported.
			GlobalObjectClientBean tmpObject = fromFolder.getItem(object.getName());
			if (tmpObject == null || !tmpObject.getId().equals(object.getId())) {
				ExceptionUtils.handleException("Given object was not found in folder: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotInFolder", 111);
			}
			// Removal comes before addition inside the same transaction, so a failure in addItem
			// leaves rth set and the removal is aborted with it.
			fromFolder.removeItem(object);
			toFolder.addItem(object);
			rth.end();
			// Clearing rth marks the transaction as ended so the finally block skips abort.
			rth = null;
		} catch (Exception e) {
			// Exceptions are reported through the response bean instead of leaving the method.
			handleException(e, responseBean);
		} finally {
			// Runs only when end() was not reached; an exception from abort itself is swallowed so
			// it cannot hide the error already stored in the response.
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Moves an object to a folder named relative to the folder it is in, deriving both the source
	 * and the destination folder paths from the object's path rather than taking them from the
	 * request.
	 */
	public FilingResponseBean moveObjectRelativeImpl(MoveObjectRelativeRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
			if (object == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			FolderObjectClientBean fromFolder = null;
			FolderObjectClientBean toFolder = null;
			if (requestBean.getObject().getFullPath() != null && requestBean.getObject().getFullPath().length() > 0) { // the request carries the full path, so the folders are derived from it
				// Keeps everything up to and including the last '/': for full path "/a/b/doc.txt"
				// and toFolder "archive", fromFolderPath is "/a/b/" and toFolderPath is
				// "/a/b/archive". A path without '/' gives lastIndexOf -1, so fromFolderPath
				// becomes "".
				String fromFolderPath = requestBean.getObject().getFullPath().substring(0, requestBean.getObject().getFullPath().lastIndexOf('/') + 1);
				String toFolderPath = fromFolderPath + requestBean.getToFolder();
				try {
					// Lookup failures here are swallowed and leave the folder null; the null
					// checks after the branch then report codes 102 or 103.
					toFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(toFolderPath);
					fromFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(fromFolderPath);
				} catch (Exception e) {}
			} else {
				// Without a full path, each folder path the object is filed under is tried in
				// order, and the first one whose sibling folder toFolder exists decides both
				// folders.
				String[] allFromFolderPaths = object.getAllFolderPath();
				if (allFromFolderPaths != null) {
					int len = allFromFolderPaths.length;
					for (int i = 0; i < len; i++) {
						// Same derivation as above for each stored path, e.g. "/x/doc.txt" gives
						// "/x/" and then "/x/" + toFolder.
						String fromFolderPath = allFromFolderPaths[i].substring(0, allFromFolderPaths[i].lastIndexOf('/') + 1);
						String toFolderPath = fromFolderPath + requestBean.getToFolder();
						try {
							toFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(toFolderPath);
						} catch (Exception e) {}
						if (toFolder != null) {
							// This lookup is outside the inner try, so an exception here stops the
							// loop and goes to the outer catch instead of moving on to the next
							// path.
							fromFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(fromFolderPath);
							break;
						}
					}
				}
			}
			// Reached with fromFolder null when no path yielded a destination, when
			// getAllFolderPath returned null, or when a full-path lookup failed.
			if (fromFolder == null) {
				ExceptionUtils.handleException("No source folder was not found.", "valdator.roi.remote.exception.SourceFolderNotFound", 102);
			}
			if (toFolder == null) {
				ExceptionUtils.handleException("Given destination folder was not found: " + requestBean.getToFolder(), "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
			}
			fromFolder.removeItem(object);
			toFolder.addItem(object);
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Moves the object when a source folder can be resolved and otherwise only adds it to the
	 * destination, so a missing or unknown fromFolder turns the call into a link.
	 */
	public FilingResponseBean moveOrLinkObjectImpl(MoveOrLinkObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			FolderObjectClientBean fromFolder = null;
			try {
				// Exceptions from resolving the source folder are deliberately ignored and leave
				// fromFolder null, which selects link-only behaviour below.
				fromFolder = (FolderObjectClientBean) lookupObject(sessionController, requestBean.getFromFolder());
			} catch (Exception e) {}
			FolderObjectClientBean toFolder = (FolderObjectClientBean) lookupObject(sessionController, requestBean.getToFolder());
			if (toFolder == null) {
				ExceptionUtils.handleException("Given destination folder was not found: " + requestBean.getToFolder(), "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
			}
			GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
			if (object == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			// Unlike moveObjectImpl, no check confirms that the object is in fromFolder before
			// removeItem is called.
			if (fromFolder != null) {
				fromFolder.removeItem(object);
			}
			toFolder.addItem(object);
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Files an existing object into one more folder without removing it from any other folder.
	 */
	public FilingResponseBean linkObjectImpl(LinkObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			FolderObjectClientBean toFolder = (FolderObjectClientBean) lookupObject(sessionController, requestBean.getToFolder());
			if (toFolder == null) {
				ExceptionUtils.handleException("Given destination folder was not found: " + requestBean.getToFolder(), "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
			}
			GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
			if (object == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			toFolder.addItem(object);
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Copies an object, optionally into a destination folder, and returns the copy as a single
	 * ItemBean with result count 1.
	 */
	public ItemsResponseBean copyObjectImpl(CopyObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		ItemsResponseBean responseBean = new ItemsResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			FolderObjectClientBean toFolder = null;
			// A null toFolder in the request is allowed and means no folder option is set on the
			// copy definition; a non-null one that cannot be resolved is reported with code 103.
			if (requestBean.getToFolder() != null) {
				toFolder = (FolderObjectClientBean) lookupObject(sessionController, requestBean.getToFolder());
				if (toFolder == null) {
					ExceptionUtils.handleException("Given destination folder was not found: " + requestBean.getToFolder(), "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
				}
			}
			GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
			if (object == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			// The copy is driven by the source object's own definition, so the folder option set
			// next travels with it into copy().
			GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) object.getDefinition(sessionController);
			if (toFolder != null) {
				def.setAddToFolderOption(toFolder);
			}
			GlobalObjectClientBean copyiedObject = (GlobalObjectClientBean) object.copy(def);
			// Builds the item with the attributes the request asks for; the third argument is
			// passed as null.
			ItemBean itemBean = fillItemBean(copyiedObject, requestBean.getRequestAttributes(), null);
			ItemBean[] itemBeans = { itemBean };
			// The response items are set before end(), so if end() throws, the bean passed to
			// handleException already holds the copied item.
			responseBean.setResultCount(1);
			responseBean.setItems(itemBeans);
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Applies an ACL to an object, either through leaveAcl with a definition that can carry a
	 * system option or directly through setAcl.
	 */
	public FilingResponseBean setAclToObjectImpl(SetAclToObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
			if (object == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			GlobalObjectClientBean acl = null;
			// A failed ACL lookup is printed to standard error and treated like a missing ACL, so
			// the check below reports code 401.
			try {
				acl = lookupObject(sessionController, requestBean.getAcl());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			// Rejects both a missing result and an object that exists but is not an
			// AccessControlListObjectClientBean, which makes the casts below safe to run.
			if (acl == null || (!(acl instanceof AccessControlListObjectClientBean))) {
				ExceptionUtils.handleException("Given ACL was not found: " + requestBean.getAcl(), "valdator.roi.remote.exception.AclNotFound", 401);
			}
			// newDef, with the option set below, is only passed to leaveAcl; the setAcl branch
			// does not use it.
			GlobalObjectClientBeanDefinition newDef = new GlobalObjectClientBeanDefinition(sessionController);
			if (!requestBean.getSameAclOnly()) { // apply the ACL to all objects, not only to those with the same ACL
				newDef.setSystemOption("leaveAclToAllObjects", "true");
			}
			// getLeaveAcl chooses between leaveAcl with newDef and setAcl, which takes only the
			// ACL.
			if (requestBean.getLeaveAcl()) {
				object.leaveAcl((AccessControlListObjectClientBean) acl, newDef);
			} else {
				object.setAcl((AccessControlListObjectClientBean) acl);
			}
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Follows the same steps as linkObjectImpl: resolve the destination folder and the object,
	 * then addItem inside one transaction.
	 */
	public FilingResponseBean addItemToFolderImpl(AddItemToFolderRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			FolderObjectClientBean toFolder = (FolderObjectClientBean) lookupObject(sessionController, requestBean.getToFolder());
			if (toFolder == null) {
				ExceptionUtils.handleException("Given destination folder was not found: " + requestBean.getToFolder(), "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
			}
			GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
			if (object == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			toFolder.addItem(object);
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Takes the object out of one folder without adding it anywhere, and without checking first
	 * that the folder holds it.
	 */
	public FilingResponseBean removeItemFromFolderImpl(RemoveItemFromFolderRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			FolderObjectClientBean fromFolder = (FolderObjectClientBean) lookupObject(sessionController, requestBean.getFromFolder());
			if (fromFolder == null) {
				ExceptionUtils.handleException("Given source folder was not found: " + requestBean.getFromFolder(), "valdator.roi.remote.exception.SourceFolderNotFound", 102);
			}
			GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
			if (object == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			// Runs only after both lookups passed their null checks, unless handleException
			// returned instead of raising.
			fromFolder.removeItem(object);
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Deletes an object under a transaction whose timeout comes from TransactionProperties rather
	 * than the default constructor.
	 */
	public FilingResponseBean deleteObjectImpl(DeleteObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			// The only transaction here built with an explicit timeout; the other methods use the
			// no-argument constructor.
			rth = new RoiTransactionHandler(TransactionProperties.getDeleteTransactionTimeout());
			rth.begin();
			GlobalObjectClientBean deleteObject = lookupObject(sessionController, requestBean.getObject());
			if (deleteObject == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			// Uses getNewDefinition, unlike copyObjectImpl, which uses getDefinition, so options
			// added here start from a fresh definition.
			GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) deleteObject.getNewDefinition(sessionController);
			FolderObjectClientBean[] parents = deleteObject.getParents();
			if (parents != null && parents.length > 0) {
				// When the object has several parents only the first one's id is passed; with no
				// parents the option is not set at all.
				def.setSystemOption("parentFolderOfDeleteObject", parents[0].getId());
			}
			// The option is added only when the request flag is true; otherwise delete runs with
			// the parent option alone.
			if (requestBean.getDeleteToReycle()) {
				def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
			}
			deleteObject.delete(def);
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Locks the object with the lock state taken unchanged from the request.
	 */
	public FilingResponseBean lockObjectImpl(LockObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			GlobalObjectClientBean lockObject = lookupObject(sessionController, requestBean.getObject());
			if (lockObject == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			lockObject.lock(requestBean.getLockState());
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Unlocks the object; unlike lockObjectImpl, no state value is passed.
	 */
	public FilingResponseBean unlockObjectImpl(UnlockObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		FilingResponseBean responseBean = new FilingResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			GlobalObjectClientBean lockObject = lookupObject(sessionController, requestBean.getObject());
			if (lockObject == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			lockObject.unlock();
			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

	/**
	 * Collects file system statistics for an object down to the requested depth and copies the
	 * eight result fields into the response.
	 */
	public GetFileSystemInfoResponseBean getFileSystemInfoImpl(GetFileSystemInfoRequestBean requestBean,
	    WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		GetFileSystemInfoResponseBean responseBean = new GetFileSystemInfoResponseBean();
		// Read-only, so no RoiTransactionHandler is opened; exceptions go straight to
		// handleException.
		try {
			GlobalObjectClientBean globalObject = this.lookupObject(sessionController, requestBean.getObject());
			if (globalObject == null) {
				ExceptionUtils.handleException("Given object was not found: " + requestBean.getObject(), "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			RoiFileSystem rfs = new RoiFileSystem(sessionController);
			// The depth is passed through unchanged; its range is enforced, if at all, by
			// RoiFileSystem.
			RoiFileSystemInfoBean rfsib = rfs.getFileSystemInfo(globalObject, requestBean.getDepth());
			responseBean.setFileCount(rfsib.getFileCount());
			responseBean.setFileSize(rfsib.getFileSize());
			responseBean.setFolderCount(rfsib.getFolderCount());
			responseBean.setFullpath(rfsib.getFullpath());
			responseBean.setInfoTime(rfsib.getInfoTime());
			responseBean.setMaxDepth(rfsib.getMaxDepth());
			responseBean.setMaxDepthPath(rfsib.getMaxDepthPath());
			responseBean.setOtherObjectCount(rfsib.getOtherObjectCount());
		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Streams a document's content to the servlet response, optionally converting it to another
	 * format through a temporary file first. Objects that are not documents produce no output and
	 * an empty response bean.
	 */
	public DownloadFileResponseBean downloadFileImpl(DownloadFileRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		DownloadFileResponseBean responseBean = new DownloadFileResponseBean();
		RoiTransactionHandler rth = null;
		try {
			InputStream is = null;
			GlobalObjectClientBean gocb = this.lookupObject(sessionController, requestBean.getObject());
			// Only documents can be cast to ContentInterface; for anything else the whole block is
			// skipped.
			if (sessionController.isDocument(gocb)) {
				ContentInterface contentInterface = (ContentInterface) gocb;
				is = contentInterface.getContentStream();
				String filename = gocb.getName();
				// Stays "" when the document has no format and no target format is requested.
				String contentType = "";
				FormatObjectClientBean format = contentInterface.getFormat();
				long docSize = contentInterface.getContentSize();
				long modifyTime = gocb.getLastModifyDate().getTime();
				if (format != null) {
					contentType = format.getMimeType();
				}
				String tmpName = null;
				// Conversion runs only for a non-null, non-empty target format.
				if (requestBean.getTargetFormat() != null && requestBean.getTargetFormat().length() > 0) {
					// The source extension comes from the format when present, otherwise from the
					// name: "report.docx" without a format gives "docx", and a name without a dot
					// gives "".
					String extension = format != null ? format.getExtension() : (filename.lastIndexOf(".") != -1 ? filename.substring(filename.lastIndexOf(".") + 1) : "");
					// The target is compared ignoring case, so "PDF" and "pdf" both give
					// application/pdf; html output is sent as a zip content type, and any other
					// target as octet-stream.
					if (requestBean.getTargetFormat().equalsIgnoreCase("pdf")) {
						contentType = "application/pdf";
					} else if (requestBean.getTargetFormat().equalsIgnoreCase("html")) {
						contentType = "application/x-zip-compressed";
					} else {
						contentType = "application/octet-stream";
					}
					// Replaces the last extension: "report.final.docx" with target "pdf" becomes
					// "report.final.pdf"; a name without a dot just gets ".pdf" appended.
					if (filename.lastIndexOf(".") != -1) {
						filename = filename.substring(0, filename.lastIndexOf("."));
					}
					filename += "." + requestBean.getTargetFormat();
					// Session id, object id and the current time in milliseconds keep concurrent
					// conversions apart; the relative name resolves against the process working
					// directory.
					tmpName = "tmpwsconverted_file_" + sessionController.getSessionId() + "_" + gocb.getId() + "_" + System.currentTimeMillis();
					File fOut = new File(tmpName);
					DocumentServiceWSUtils dService = new DocumentServiceWSUtils();
					// The conversion name is built from upper-cased extensions, e.g. "docx" to
					// "pdf" gives "convertDOCX2PDF", and the original stream and size are passed
					// in.
					dService.convertFile(sessionController.getMetaDbInstance(), dService.getDefaultServer(), "convert" + extension.toUpperCase() + "2" + requestBean.getTargetFormat().toUpperCase(), is, docSize, fOut);
					// If no output file exists, is and docSize keep their original values and the
					// original content path is used for the write.
					if (fOut.exists()) {
						is = new FileInputStream(fOut);
						docSize = fOut.length();
					}
				}
				try {
					HttpServletResponse response = requestBean.getServletResponse();
					// Content-Length comes from docSize, so after a conversion it is the temporary
					// file's length.
					response.setHeader("Content-Length", "" + docSize);
					response.setContentType(contentType);
					response.setDateHeader("Last-Modified", modifyTime);
					// The single-argument URLEncoder.encode uses form encoding with the platform
					// default charset, so "my file.pdf" is sent as "my+file.pdf".
					response.setHeader("Content-Disposition", "inline; filename=" + URLEncoder.encode(filename));
					
					OutputStream out = requestBean.getOutStream();
					// Copies in 2048-byte chunks; read returns -1 at end of stream, and only the i
					// bytes actually read are written, so the last partial chunk is not padded.
					byte[] buffer = new byte[2048];
					int i = 0;
					while ((i = is.read(buffer, 0, 2048)) != -1) {
						out.write(buffer, 0, i);
					}
				} finally {
					// The stream is closed before the temporary file is deleted, so the file is no
					// longer held open; failures in either step are ignored.
					try {
						is.close();
					} catch (Exception e) {}
					// tmpName is set only on the conversion path, so plain downloads never try to
					// delete a file.
					if (tmpName != null) {
						try {
							File f = new File(tmpName);
							f.delete();
						} catch (Exception e) {}
					}
				}
			}
		} catch (Throwable e) {
			// Catches Throwable, not just Exception, so errors thrown while streaming are also
			// reported through the response.
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Stores uploaded content either as a new version of an existing object or as a new file in a
	 * destination folder, and returns the resulting object id as a string.
	 */
	public UploadFileResponseBean uploadFileImpl(UploadFileRequestBean requestBean, WebServiceSessionBean wsSessionBean,
	    SessionController sessionController) throws DynaWebservicesException {
		UploadFileResponseBean responseBean = new UploadFileResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			FileCodingUtils fcu = new FileCodingUtils();
			fcu.encodeName(requestBean.getName());
			boolean doNotMakeHistory = requestBean.isDoNotMakeHistory();
			Date lastModifyDate = requestBean.getLastModifyDate();
			String lastModifier = requestBean.getLastModifier();
			DirectoryUserObjectClientBean lastMUser = null;
			// A user name that cannot be resolved is ignored, leaving lastMUser null so no
			// modifier attribute is set in either branch.
			if (lastModifier != null) {
				try {
					lastMUser = sessionController.getUserByName(lastModifier);
				} catch (Exception e) {}
			}

			// The request's object, not its destination folder, selects this branch; when both are
			// given the destination folder is ignored.
			if (requestBean.getObject() != null) { // upload new version file into MainObject
				GlobalObjectClientBean globalObject = this.lookupObject(sessionController, requestBean.getObject());
				// The main object id is captured before the update so it can be compared
				// afterwards; if lookupObject returns null the call fails here and reaches the
				// catch.
				long moId = globalObject.getMainObject().getId().longValue();
				FileObjectSessionFacade fsf = new FileObjectSessionFacade(sessionController);
				fsf.setWithTransaction(true);
				fsf.setGlobalObject(globalObject);

				if (doNotMakeHistory) {
					fsf.setSystemOption("doNotCreateHistory", "true");
				}
				if (lastModifyDate != null) {
					fsf.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, lastModifyDate);
				}
				if (lastMUser != null) {
					fsf.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, lastMUser);
				}
				fsf.setContentStream(requestBean.getInStream());
				// update() returns the object to use from here on, which may differ from the one
				// looked up.
				globalObject = fsf.update();
				// Runs only when a date or user was supplied; doNotCreateHistory is set again so
				// this second update follows the same history setting as the first.
				if (lastModifyDate != null || lastMUser != null) { // set these values again through a definition
					GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) globalObject.getNewDefinition(sessionController);
					if (lastModifyDate != null) {
						def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(lastModifyDate));
					}
					if (lastMUser != null) {
						def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(lastMUser));
					}
					if (doNotMakeHistory) {
						def.setSystemOption("doNotCreateHistory", "true");
					}
					globalObject.update(def);
				}
				// Compares the ids as primitive longs, since comparing two Long objects with !=
				// would test identity rather than value.
				if (globalObject.getMainObject().getId().longValue() != moId) { // main object changed: return its id
					String id = "" + globalObject.getMainObject().getId();
					responseBean.setObjectId(id);
				} else {
					String id = "" + globalObject.getId();
					responseBean.setObjectId(id);
				}
			} else { // upload new file into destinationFolder
				FolderObjectClientBean folder = null;
				// A failed or missing destination folder lookup leaves folder null instead of
				// failing the upload.
				try {
					folder = (FolderObjectClientBean) this.lookupObject(sessionController, requestBean.getDestinationFolder());
				} catch (Exception e) {}
				FileObjectSessionFacade fsf = new FileObjectSessionFacade(sessionController);
				fsf.setWithTransaction(true);
				// The class of the new object is taken from the destination folder rather than
				// from the request.
				fsf.setClassnameFromDestinationFolder(true);
				if (folder != null) {
					fsf.setDestinationFolder(folder);
				} else {
					// Without a folder the file gets an expiration date 600000 ms, that is ten
					// minutes, after the current time.
					fsf.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(System.currentTimeMillis() + 600000L));
				}
				fsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
				fsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "");
				if (doNotMakeHistory) {
					fsf.setSystemOption("doNotCreateHistory", "true");
				}
				if (lastModifyDate != null) {
					fsf.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, lastModifyDate);
				}
				if (lastMUser != null) {
					fsf.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, lastMUser);
				}
				fsf.setContentStream(requestBean.getInStream());
				// create() returns the new object, whose main object id is reported below.
				GlobalObjectClientBean globalObject = fsf.create();
				if (lastModifyDate != null || lastMUser != null) { // set these values again through a definition
					GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) globalObject.getNewDefinition(sessionController);
					if (lastModifyDate != null) {
						def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(lastModifyDate));
					}
					if (lastMUser != null) {
						def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(lastMUser));
					}
					if (doNotMakeHistory) {
						def.setSystemOption("doNotCreateHistory", "true");
					}
					globalObject.update(def);
				}
				// This branch reports the main object id, while the version branch can report the
				// updated object's own id.
				String id = "" + globalObject.getMainObject().getId();
				responseBean.setObjectId(id);
			}

			rth.end();
			rth = null;
		} catch (Exception e) {
			handleException(e, responseBean);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e2) {}
			}
		}
		return responseBean;
	}

}
