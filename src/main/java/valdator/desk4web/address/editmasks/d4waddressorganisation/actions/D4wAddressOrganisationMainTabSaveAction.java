/*
 * Saves an organisation address from its main edit tab in two phases. preSaveTabValues fills a
 * transactional organisation session facade with the form's name, additional names, customer and
 * tax numbers and description. It records that facade in the EditMaskContext together with a
 * create flag and isPerson=false. postSaveTabValues then builds a container session facade and
 * attaches any data, phone, email and link facades found in the context. It hangs that container
 * facade on the organisation facade and creates or updates the organisation through it, storing
 * the result as "addressObject" and a CloseTabInfoBean on the request.
 */
package valdator.desk4web.address.editmasks.d4waddressorganisation.actions;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressDataSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressLinkSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressOrganisationSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPhoneSessionFacade;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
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

public class D4wAddressOrganisationMainTabSaveAction implements
		EditMaskSaveActionInterface {

	public D4wAddressOrganisationMainTabSaveAction() {
		super();
	}

	/**
	 * The folder id must name a folder object, since it is cast to FolderObjectClientBean. It
	 * becomes the destination only for a new organisation.
	 */
	public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping)
			throws Exception {
		ActionForward actionForward = null;
		FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
		D4wAddressOrganisationSessionFacade organisationSessionFacade = new D4wAddressOrganisationSessionFacade(sessionController);
		organisationSessionFacade.setWithTransaction(true);
		// The organisation's name comes from the form field set below. The container made in
		// postSaveTabValues is instead named from its class name with setNameWithId(true).
		organisationSessionFacade.setNameWithId(false);
		editMaskContext.setAttribute("sessionFacade", organisationSessionFacade);
		editMaskContext.setAttribute("isPerson", new Boolean(false));
		boolean create = true;
		// An objectIds of null or "-1" means create. Otherwise the first comma-separated token is
		// the organisation id, so "8,9" updates organisation 8.
		if ((actionForm.getObjectIds() != null) && (!actionForm.getObjectIds().equals("-1"))) {
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(),",");
			String objectId = st.nextElement().toString();
			organisationSessionFacade.setGlobalObject(new Long(objectId));
			create = false;
		} else {
			organisationSessionFacade.setDestinationFolder(folder);
		}
		editMaskContext.setAttribute("create", new Boolean(create));
		// Camel-case form fields map to upper-case facade attribute keys. The name and description
		// use the constants from GlobalObjectClientBean.
		organisationSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name"));
		organisationSessionFacade.setAttribute("ADDITIONALNAME1", actionForm.getAttribute("additionalName1"));
		organisationSessionFacade.setAttribute("ADDITIONALNAME2", actionForm.getAttribute("additionalName2"));
		organisationSessionFacade.setAttribute("CUSTOMERNUMBER", actionForm.getAttribute("customerNumber"));
		organisationSessionFacade.setAttribute("TAXNUMBER", actionForm.getAttribute("taxNumber"));
		organisationSessionFacade.setAttribute("SALESTAXIDENTIFICATIONNUMBER", actionForm.getAttribute("salesTaxIdentificationNumber"));
		organisationSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));
		return actionForward;
	}

	/**
	 * Reads "sessionFacade" and "create" as stored by preSaveTabValues, so it must follow that
	 * method on the same context.
	 */
	public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping)
			throws Exception {
		D4wAddressContainerSessionFacade containerSessionFacade = new D4wAddressContainerSessionFacade(sessionController);
		containerSessionFacade.setWithTransaction(true);
		
		boolean create = true;
		D4wAddressOrganisationSessionFacade organisationSessionFacade = (D4wAddressOrganisationSessionFacade)editMaskContext.getAttribute("sessionFacade");
		create = ((Boolean)editMaskContext.getAttribute("create")).booleanValue();
		// For a new organisation, a new container is named from its class name and the "$$ID$$"
		// marker. For an update, the organisation id is parsed again from objectIds and the
		// existing container of that organisation is targeted.
		if (create) {
			containerSessionFacade.setNameWithId(true);
			containerSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressContainerClientBean.CLASS_NAME+"_$$ID$$");
		} else {
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(),",");
			String objectId = st.nextElement().toString();
			containerSessionFacade.setGlobalObject(((D4wAddressOrganisationClientBean)sessionController.getGlobalObjectById(new Long(objectId))).getD4wAddressContainer());
		}
		
		// Each sub-facade is optional: a null attribute or an empty array is skipped. Array
		// entries are added to the container facade in their stored order.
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
		
		// The container facade is attached before create or update so that container changes are
		// passed in the same call that saves the organisation.
		organisationSessionFacade.setD4wAddressContainerSessionFacade(containerSessionFacade);
		GlobalObjectClientBean addressObject = null;
		if (create) {
			addressObject = organisationSessionFacade.create();
		} else {
			addressObject = organisationSessionFacade.update();
		}
		editMaskContext.setAttribute("addressObject", addressObject);

		// Besides the portal tab number and the refresh flag, the actual tab number of this mask
		// is recorded too.
		CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", closeTabInfo);

		return null;
	}

}
