/*
 * Saves a person address from its main edit tab in two phases. preSaveTabValues prepares two
 * transactional facades, one for the address container and one for the person. It fills the person
 * from the form and stores both facades in the EditMaskContext with a create flag and
 * isPerson=true. postSaveTabValues attaches the person facade and any info, data, phone, email,
 * link and image facades found in the context to the container facade. It then creates or updates
 * the container, stores the result as "addressObject" and puts a CloseTabInfoBean on the request.
 */
package valdator.desk4web.address.editmasks.d4waddressperson.actions;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressDataSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressImageSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressInfoSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressLinkSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPhoneSessionFacade;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressPersonMainTabSaveAction implements
		EditMaskSaveActionInterface {

	public D4wAddressPersonMainTabSaveAction() {
		super();
	}

	/**
	 * The ids in objectIds name address containers, not persons. On update the person is reached
	 * through the container, and the same id is given to the container facade.
	 */
	public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) throws Exception {

		ActionForward actionForward = null;
		D4wAddressPersonSessionFacade personSessionFacade = new D4wAddressPersonSessionFacade(sessionController);
		personSessionFacade.setWithTransaction(true);
		D4wAddressContainerSessionFacade containerSessionFacade = new D4wAddressContainerSessionFacade(sessionController);
		containerSessionFacade.setWithTransaction(true);
		// Here "sessionFacade" holds the container facade, not the person facade, and
		// postSaveTabValues casts it that way.
		editMaskContext.setAttribute("sessionFacade", containerSessionFacade);
		editMaskContext.setAttribute("sessionFacadePerson", personSessionFacade);
		editMaskContext.setAttribute("isPerson", new Boolean(true));
		boolean create = true;
		// An objectIds of null or "-1" means create. Otherwise the first token is used, so "31,40"
		// edits container 31 and its person.
		if ((actionForm.getObjectIds() != null)&& (!actionForm.getObjectIds().equals("-1"))) {
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			String objectId = st.nextElement().toString();
			personSessionFacade.setGlobalObject(((D4wAddressContainerClientBean) sessionController.getGlobalObjectById(new Long(objectId))).getD4wAddressPerson());
			create = false;
		} else {
			personSessionFacade.setNameWithId(true);
			personSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressPersonClientBean.CLASS_NAME+"_$$ID$$");
		}
		editMaskContext.setAttribute("create", new Boolean(create));
		// The folder id must name a folder object. It is used only as the destination of a new
		// container.
		FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
		if (create) {
			containerSessionFacade.setNameWithId(true);
			containerSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressContainerClientBean.CLASS_NAME+"_$$ID$$");
			containerSessionFacade.setDestinationFolder(folder);
		} else {
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(),",");
			String objectId = st.nextElement().toString();
			containerSessionFacade.setGlobalObject(new Long(objectId));
		}

		// Informationen der Felder in die Session-Facade eintragen
		personSessionFacade.setNameWithId(true);
		personSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressPersonClientBean.CLASS_NAME+"_$$ID$$");
		personSessionFacade.setAttribute("GIVENNAME", actionForm.getAttribute("givenName"));
		personSessionFacade.setAttribute("FAMILYNAME", actionForm.getAttribute("familyName"));
		personSessionFacade.setAttribute("MAIDENNAME", actionForm.getAttribute("maidenName"));
		personSessionFacade.setAttribute("TITLE", actionForm.getAttribute("title"));
		personSessionFacade.setAttribute("SALUTATION", actionForm.getAttribute("salutation"));
		personSessionFacade.setAttribute("WELCOMEMESSAGE", actionForm.getAttribute("welcomeMessage"));
		personSessionFacade.setAttribute("SEX", actionForm.getAttribute("sex"));
		personSessionFacade.setAttribute("FAMILYSTATUS", actionForm.getAttribute("familyStatus"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// A missing or empty dateOfBirth is stored as "00010101", which the yyyyMMdd pattern
		// parses to January 1 of year 1. A given value must be a String in yyyyMMdd form, such as
		// "19800315", or parse throws a ParseException.
		if ((actionForm.getAttribute("dateOfBirth") != null)	&& (actionForm.getAttribute("dateOfBirth").toString() != null) && (actionForm.getAttribute("dateOfBirth").toString().length() > 0)) {
				personSessionFacade.setAttribute("DATEOFBIRTH", sdf.parse((String) actionForm.getAttribute("dateOfBirth")));
		} else {
			personSessionFacade.setAttribute("DATEOFBIRTH", sdf.parse("00010101"));
		}
		personSessionFacade.setAttribute("PLACEOFBIRTH", actionForm.getAttribute("placeOfBirth"));
		personSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));

		return actionForward;
	}

	/**
	 * Reads "sessionFacade", "create" and "sessionFacadePerson" as stored by preSaveTabValues, so
	 * it must run after that method on the same context.
	 */
	public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)	throws Exception {

		FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
		D4wAddressContainerSessionFacade containerSessionFacade = (D4wAddressContainerSessionFacade)editMaskContext.getAttribute("sessionFacade");
		boolean create = true;
		create = ((Boolean)editMaskContext.getAttribute("create")).booleanValue();
		D4wAddressPersonSessionFacade personSessionFacade = (D4wAddressPersonSessionFacade)editMaskContext.getAttribute("sessionFacadePerson");
		// Each sub-facade is optional and is skipped when its attribute is null or, for arrays,
		// empty. Array entries are added in their stored order.
		D4wAddressInfoSessionFacade infoSessionFacade = (D4wAddressInfoSessionFacade)editMaskContext.getAttribute("infoSessionFacade");
		if (infoSessionFacade != null) {
			containerSessionFacade.setD4wAddressInfoSessionFacade(infoSessionFacade);
		}
		D4wAddressDataSessionFacade dataSessionFacade = (D4wAddressDataSessionFacade)editMaskContext.getAttribute("dataSessionFacade");
		if (dataSessionFacade != null) {
			containerSessionFacade.setD4wAddressDataSessionFacade(dataSessionFacade);
		}
		D4wAddressPhoneSessionFacade[] phoneSessionFacades = (D4wAddressPhoneSessionFacade[])editMaskContext.getAttribute("phoneSessionFacades");
		if ((phoneSessionFacades != null) && (phoneSessionFacades.length > 0)) {
			for (int i=0;i<phoneSessionFacades.length;i++) {
				containerSessionFacade.addD4wAddressPhoneSessionFacade(phoneSessionFacades[i]);
			}
		}
		D4wAddressEmailSessionFacade[] emailSessionFacades = (D4wAddressEmailSessionFacade[])editMaskContext.getAttribute("emailSessionFacades");
		if ((emailSessionFacades != null) && (emailSessionFacades.length > 0)) {
			for (int i=0;i<emailSessionFacades.length;i++) {
				containerSessionFacade.addD4wAddressEmailSessionFacade(emailSessionFacades[i]);
			}
		}
		D4wAddressLinkSessionFacade[] linkSessionFacades = (D4wAddressLinkSessionFacade[])editMaskContext.getAttribute("linkSessionFacades");
		if ((linkSessionFacades != null) && (linkSessionFacades.length > 0)) {
			for (int i=0;i<linkSessionFacades.length;i++) {
				containerSessionFacade.addD4wAddressLinkSessionFacade(linkSessionFacades[i]);
			}
		}
		D4wAddressImageSessionFacade[] imageSessionFacades = (D4wAddressImageSessionFacade[])editMaskContext.getAttribute("imageSessionFacades");
		if ((imageSessionFacades != null) && (imageSessionFacades.length > 0)) {
			for (int i=0;i<imageSessionFacades.length;i++) {
				containerSessionFacade.addD4wAddressImageSessionFacade(imageSessionFacades[i]);
			}
		}

		// The person is saved through the container: its facade is attached before create or
		// update is called on the container facade.
		containerSessionFacade.setD4wAddressPersonSessionFacade(personSessionFacade);
		GlobalObjectClientBean addressObject = null;
		if (create) {
			addressObject = containerSessionFacade.create();
		} else {
			addressObject = containerSessionFacade.update();
		}
		editMaskContext.setAttribute("addressObject", addressObject);

		// Records the actual tab number, the portal tab number and the refresh flag used to close
		// this tab.
		CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", closeTabInfo);

		return null;
	}

}
