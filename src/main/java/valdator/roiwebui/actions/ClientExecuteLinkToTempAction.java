/*
 * Makes a document reachable from a temporary folder when it has no visible path, or every time if
 * the form forces it. Inside one transaction it reads the temp base path from MetaDb, creates that
 * path, creates a new subfolder that expires one day later, adds a flag bit to mail or history
 * documents, and adds the document to the subfolder. The transaction ends on success and is
 * aborted in the finally block if anything throws, and errors are printed with null returned.
 */
package valdator.roiwebui.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.actionforms.ClientExecuteLinkToTempActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClientExecuteLinkToTempAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			if (actionForward == null) {
				RoiTransactionHandler rth = new RoiTransactionHandler();
				// rth is set to null only after end succeeds, so the finally block aborts the
				// transaction whenever anything before that point throws.
				rth.begin();
				try {
					ClientExecuteLinkToTempActionForm actionForm = (ClientExecuteLinkToTempActionForm) form;
					SessionController sessionController = login.getSessionController();

					GlobalObjectClientBean doc = sessionController.getGlobalObjectById(
							new Long(actionForm.getObjectId()));
					// A document already under the shared files root or the user's MyFiles folder
					// needs no temp link unless forceLink is set.
					if (actionForm.isForceLink() || !hasVisiblePaths(sessionController, doc)) {
						MetaDb metaDb = sessionController.getMetaDbInstance();

						String key = "MAIN_MODULE_MANAGEMENT/clientexecute/RoiWebUI/control/LinkDocumentTempDir";
						// Only the first value of the property is used as the temp base path.
						String tmpFolder = metaDb.getSimplePropertyValue(key)[0];

						RoiFileSystem rfs = new RoiFileSystem(sessionController);
						FolderObjectClientBean folderObject = rfs.createFullpath(tmpFolder);

						FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade(sessionController);
						folderSessionFacade.setWithTransaction(true);
						folderSessionFacade.setClassnameFromDestinationFolder(true);
						folderSessionFacade.setDestinationFolder(folderObject);
						folderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "$$ID$$");
						folderSessionFacade.setNameWithId(true);
						Date d = new Date();
						// One day ahead: 1000 × 60 × 60 × 24 = 86,400,000 ms added to the current
						// time.
						Date newDate = new Date(d.getTime() + (1000L * 60L * 60L * 24L));
						folderSessionFacade.setAttribute(
								GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE,
								newDate);
						FolderObjectClientBean newFolder = (FolderObjectClientBean) folderSessionFacade.create();
						// Mail objects, mail documents and history objects get bit 1 added to
						// their flags, with the doNotEA system option set, before they are linked.
						if (doc instanceof MailObjectClientBean ||
								doc instanceof MailDocumentObjectClientBean ||
								doc.isHistoryObject()) {
							SuperObjectClientBeanDefinition def = doc.getNewDefinition(sessionController);
							def.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE,
									AttributeValue.newAttributeValueObject(doc.getFlags() | 1));
							def.setSystemOption("doNotEA", "");
							try {
								doc.update(def);
							} catch (RoiException re) {
								// its ok if we cannot modify the doc afterwards
							}
						}

						// This links the document into the new folder, and it runs whether or not
						// the flag update succeeded.
						newFolder.addItem(doc);
					}
					rth.end();
					rth = null;
				} finally {
					if (rth != null) {
						rth.abort();
					}
				}

				actionForward = mapping.findForward("finish");
			}
			return actionForward;
		} catch (Throwable e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * True when the document has a folder path under the shared files root or under the login
	 * user's MyFiles folder, and the shared root is tried first.
	 */
	private boolean hasVisiblePaths(SessionController sessionController, GlobalObjectClientBean doc) throws Exception {
		return hasPathsInside(sessionController, doc, "/valdator/roi/Files") ||
				hasPathsInside(sessionController, doc,
						"/Home/" + sessionController.getLoginUser().getName() + "/MyFiles");
	}

	/**
	 * Returns true only when the root is found and the document has at least one folder path under
	 * it. A null or empty path array, or any exception during the lookup, gives false.
	 */
	private boolean hasPathsInside(SessionController sessionController, GlobalObjectClientBean doc, String root) {
		try {
			GlobalObjectClientBean rootFolder = sessionController.findGlobalObjectByPath(root);
			String[] filesPaths = doc.getAllFolderPath(rootFolder.getId());
			if (filesPaths != null && filesPaths.length > 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
