/*
 * Fills the link tab of an address edit mask before it is shown. It reads the address container
 * stored in the edit-mask context under "containerObject" and copies its links into form
 * attributes. The "hasDefaultLink" flag comes from the container's link query with argument true.
 * The "linkList" of display beans comes from the same query with argument false. Without a
 * container the flag is false and no list is set.
 */
package valdator.desk4web.address.editmasks.d4waddresslink.actions;

import valdator.desk4web.address.editmasks.d4waddresslink.beans.AddressLinkBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressLinkTabLoadAction implements EditMaskLoadActionInterface{

	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionForward = null;
		
		D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) editMaskContext
				.getAttribute("containerObject");
		boolean hasDefaultLink = false;
		
		if (containerObject != null) {
			D4wAddressLinkClientBean links[] = containerObject.getMyD4wAddressLink(true);
			if (links != null && links.length > 0) {
				// The flag is true as soon as the query with argument true returns at least one
				// link.
				actionForm.setAttribute("hasDefaultLink", new Boolean(true));
			} else {
				actionForm.setAttribute("hasDefaultLink", new Boolean(false));
			}
		} else {
			actionForm.setAttribute("hasDefaultLink", new Boolean(false));
		}
		
		if (containerObject != null) {
			D4wAddressLinkClientBean links[] = containerObject.getMyD4wAddressLink(false);
			ArrayList linkList = null;
			// linkList stays null when the query returns null or an empty array, so the form
			// attribute is then set to null rather than to an empty list.
			if (links != null && links.length > 0) {
				linkList = new ArrayList();
				int len = links.length;
				for (int i = 0; i < len; i++) {
					D4wAddressLinkClientBean linkObject = links[i];
					AddressLinkBean linkBean = new AddressLinkBean();
					// Concatenating with "" turns the numeric id into the String that setLinkId
					// takes, e.g. 42 becomes "42".
					linkBean.setLinkId("" + linkObject.getId());
					linkBean.setSubject(linkObject.getSubject());
					linkBean.setLink(linkObject.getLink());
					linkBean.setDefaultLink(linkObject.getDefaultLink());
					linkList.add(linkBean);
				}
			}
			actionForm.setAttribute("linkList", linkList);
		}
		// Both hooks return null; all work here is done through form attributes.
		return null;
	}

	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) throws Exception {
		return null;
	}
}
