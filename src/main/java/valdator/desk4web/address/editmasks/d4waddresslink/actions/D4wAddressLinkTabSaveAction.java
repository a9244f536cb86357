/*
 * Turns the link list posted from the link tab into session facades before saving. The form
 * attribute "linkList" holds entries joined by "$//$", each made of five "||"-separated fields:
 * id, state, default flag, subject and link. One facade is built per entry and filled with
 * subject, link and default flag. The whole array is stored in the edit-mask context under
 * "linkSessionFacades".
 */
package valdator.desk4web.address.editmasks.d4waddresslink.actions;

import valdator.commons.string.StringReaderUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressLinkSessionFacade;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressLinkTabSaveAction implements EditMaskSaveActionInterface {

	public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionForward = null;
		String linkList = (String) actionForm.getAttribute("linkList");
		if (linkList != null) {
			List tokens = StringReaderUtils.tokenizer(linkList, "$//$");
			int len = tokens.size();
			// A single entry starting with "-1" is skipped, so no facade array is stored; with two
			// or more entries every entry is processed, whatever it starts with.
			if (len > 1 || !linkList.startsWith("-1")) {
				D4wAddressLinkSessionFacade[] linkSessionFacades = new D4wAddressLinkSessionFacade[len];
				for (int i = 0; i < len; i++) {
					// StringTokenizer treats each "|" as a delimiter and merges runs of them, so
					// an empty field is dropped and shifts the later ones; fewer than five
					// non-empty fields throw NoSuchElementException. Example:
					// "7||update||true||Home||start" gives id 7, state update, default true,
					// subject Home, link start.
					StringTokenizer st = new StringTokenizer(tokens.get(i).toString(), "||");
					String linkId = st.nextToken();
					String linkState = st.nextToken();
					String defaultLink = st.nextToken();
					String subject = st.nextToken();
					String link = st.nextToken();

					linkSessionFacades[i] = new D4wAddressLinkSessionFacade(sessionController);
					linkSessionFacades[i].setWithTransaction(true);

					// States "-" and "update" bind the facade to the existing object, so linkId
					// must parse as a long; "create" sets setNameWithId and a name built from the
					// class name plus "_$$ID$$"; any other state sets neither.
					if (linkState.equalsIgnoreCase("-") || linkState.equalsIgnoreCase("update")) {
						linkSessionFacades[i].setGlobalObject(new Long(linkId));
					} else if (linkState.equalsIgnoreCase("create")) { 
						linkSessionFacades[i].setNameWithId(true);
						linkSessionFacades[i].setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressLinkClientBean.CLASS_NAME
								+ "_$$ID$$");
					}

					linkSessionFacades[i].setAttribute("SUBJECT", subject);
					linkSessionFacades[i].setAttribute("LINK", link);
					// new Boolean(String) is true only for "true" in any letter case; any other
					// text, such as "1", gives false.
					linkSessionFacades[i].setAttribute("DEFAULTLINK", new Boolean(defaultLink));

				}
				editMaskContext.setAttribute("linkSessionFacades", linkSessionFacades);
			}
		}
		return null;
	}

	public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) throws Exception {
		return null;
	}

}
