/*
 * Saves a note from the note edit tab in two phases that share one EditMaskContext.
 * preSaveTabValues builds a transactional note session facade from the form and stores it in the
 * context under "sessionFacade", along with a create flag under "create". postSaveTabValues must
 * run afterwards on the same context. It calls create or update on that facade, stores the result
 * as "modifiedObject" and puts tab-closing information with a refresh flag on the request.
 */
package valdator.desk4web.address.editmasks.d4waddressnote.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressNoteClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressNoteSessionFacade;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressNoteMainTabSaveAction implements
		EditMaskSaveActionInterface {

	public D4wAddressNoteMainTabSaveAction() {
		super();
	}

	/**
	 * The folder id must name either an address container or an address object, since any other
	 * kind fails the cast in the else branch. The container found this way is only used when a new
	 * note is created.
	 */
	public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) throws Exception {

		ActionForward actionForward = null;
		boolean create = true;
		D4wAddressNoteSessionFacade noteSessionFacade = null;
		GlobalObjectClientBean globalObject = sessionController
				.getGlobalObjectById(new Long(actionForm.getFolderId()));
		D4wAddressContainerClientBean container = null;
		if (globalObject instanceof D4wAddressContainerClientBean) {
			container = (D4wAddressContainerClientBean) globalObject;
		} else {
			container = ((D4wAddressClientBean) globalObject).getD4wAddressContainer();
		}
		noteSessionFacade = new D4wAddressNoteSessionFacade(sessionController);
		noteSessionFacade.setWithTransaction(true);
		editMaskContext.setAttribute("sessionFacade",noteSessionFacade);
		// An objectIds of null or "-1" means a new note. Otherwise the first comma-separated id is
		// the note being edited, so "17,23" edits 17. A non-null value with no token at all would
		// make nextElement throw.
		if ((actionForm.getObjectIds() != null)
				&& (!actionForm.getObjectIds().equals("-1"))) {
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(),
					",");
			String objectId = st.nextElement().toString();
			noteSessionFacade.setGlobalObject(new Long(objectId));
			create = false;
		} else {
			noteSessionFacade.setD4wAddressContainer(container);
			// A new note is named from the note class name, the "$$ID$$" marker and ".txt".
			// setNameWithId(true) below applies on both paths.
			noteSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressNoteClientBean.CLASS_NAME+"_$$ID$$.txt");
		}
		editMaskContext.setAttribute("create", new Boolean(create));

		// Informationen der Felder in die Session-Facade eintragen
		noteSessionFacade.setNameWithId(true);
		noteSessionFacade.setAttribute("SUBJECT", actionForm.getAttribute("subject"));

		StringUtils stringUtils = new StringUtils();
		// The content field is cast to String before it becomes the note's stream, so the form
		// must hold it as a String or null.
		noteSessionFacade.setContentStream(stringUtils.stringToStream((String)actionForm.getAttribute("content")));

		return actionForward;
	}

	/**
	 * Relies on preSaveTabValues having stored "sessionFacade" and "create". A missing "create"
	 * attribute would fail when it is unboxed.
	 */
	public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) throws Exception {
		boolean create = true;
		D4wAddressNoteSessionFacade noteSessionFacade = null;

		noteSessionFacade = (D4wAddressNoteSessionFacade) editMaskContext.getAttribute("sessionFacade");
		create = ((Boolean) editMaskContext.getAttribute("create")).booleanValue();

		GlobalObjectClientBean modifiedObject = null;
		if (create) {
			modifiedObject = noteSessionFacade.create();
		} else {
			modifiedObject = noteSessionFacade.update();
		}

		editMaskContext.setAttribute("modifiedObject", modifiedObject);

		// Closing information goes to the request under "CloseTabInfoBean", naming the portal tab
		// with refresh set.
		CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", closeTabInfo);

		return null;
	}

}
