/*
 * Builds a readable preview of the To, Cc and Bcc recipients when the mail address book tab is
 * saved. Each raw field from the form has its double quotes escaped, is split on ";" and is
 * rewritten by generateAddrStr. An entry "id||text" with a positive id expands to the members of
 * that mailing list, other "||" entries keep their text, and plain entries pass through unchanged.
 * The three results and the tab numbers go into an AddAddressInfoBean, set as request attribute
 * "AddAddressInfoBean". preSaveTabValues must run first, since it stores the session controller
 * that the mailing-list lookup reads.
 */
package valdator.desk4web.address.editmasks.d4waddressmailaddressbook.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.address.common.AddressMailingListHelper;
import valdator.desk4web.address.editmasks.d4waddressmailaddressbook.beans.AddAddressInfoBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressMailAddressBookMainTabSaveAction implements
		EditMaskSaveActionInterface {

	/**
	 * Set on every preSaveTabValues call and read by getAddrFromMailinglist; all calls on the same
	 * instance share it.
	 */
	SessionController sessionController = null;

	public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {
		this.sessionController = sessionController;
		ActionForward actionForward = null;
		StringUtils su = new StringUtils();

		String toStr = (String) actionForm.getAttribute("toStr");
		// - ersetze: " -> \"
		toStr = su.strReplace(toStr, "\"", "\\\"");
		String ccStr = (String) actionForm.getAttribute("ccStr");
		// - ersetze: " -> \"
		ccStr = su.strReplace(ccStr, "\"", "\\\"");
		String bccStr = (String) actionForm.getAttribute("bccStr");
		// - ersetze: " -> \"
		bccStr = su.strReplace(bccStr, "\"", "\\\"");

		AddAddressInfoBean addAddressInfo = new AddAddressInfoBean();
		addAddressInfo.setToStr(generateAddrStr(toStr));
		addAddressInfo.setCcStr(generateAddrStr(ccStr));
		addAddressInfo.setBccStr(generateAddrStr(bccStr));
		addAddressInfo.setActualTabNumber(actionForm.getMyTabNumber());
		addAddressInfo.setPortalTabNumber(actionForm.getPortalTabNumber());

		request.setAttribute("AddAddressInfoBean", addAddressInfo);
		return null;
	}

	public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {
		return null;
	}

	/**
	 * Erzeugt aus d4w-Strings für Email-Addressen einen String, der für
	 * Normalsterbliche lesbar anzuschauen ist.
	 * 
	 * @param addrStr
	 * @return
	 */
	private String generateAddrStr(String addrStr) {
		String newAddrStr = "";
		String colum = "";
		// StringTokenizer skips empty pieces, so ";;" contributes nothing and adds no extra
		// separator.
		StringTokenizer st = new StringTokenizer(addrStr, ";");
		while (st.hasMoreElements()) {
			String addr = st.nextElement().toString();

			int index = addr.indexOf("||");
			if (index != -1) {
				// Mailingliste
				long id = 0;
				try {
					// A prefix that is not a number leaves id at 0, so the entry falls to the text
					// branch; e.g. "x||Team" yields "Team".
					id = new Long(addr.substring(0, index));
				} catch (Exception e) {
				}

				// Example: "5||Team;plain" gives the expanded members of list 5, then "; ", then
				// "plain".
				if (id > 0) {
					newAddrStr += colum + getAddrFromMailinglist(id);
				} else {
					// An entry that ends right after "||" adds no text, yet the separator below is
					// still set, so the next entry gets a leading "; ".
					if (addr.length() > index + 2) {
						newAddrStr += colum
								+ addr.substring(index + 2, addr.length());
					}
				}

			} else {
				newAddrStr += colum + addr;
			}
			colum = "; ";
		}
		return newAddrStr;
	}

	/**
	 * Loads the global object with this id and expands it only if it is a mailing list; any other
	 * object gives "". Only members of the two address types are used, and only when they have at
	 * least one "mail" address; the first such address is taken. Results are joined with "; ". Any
	 * exception is printed, and whatever text was built up to that point is returned.
	 */
	private String getAddrFromMailinglist(long id) {
		String addrStr = "";
		String colum = "";

		GlobalObjectClientBean go = null;
		try {

			go = sessionController.getGlobalObjectById(new Long(id));
			if (go != null && go instanceof D4wAddressMailingListClientBean) {

				AddressMailingListHelper mailingListHelper = new AddressMailingListHelper(
						sessionController);
				D4wAddressMailingListClientBean mailingList = (D4wAddressMailingListClientBean) go;
				ArrayList itemList = mailingListHelper
						.getAllObjectsFromMailingList(mailingList);
				int len = itemList.size();
				for (int i = 0; i < len; i++) {
					if (itemList.get(i) instanceof D4wAddressClientBean) {
						String name = null;
						D4wAddressClientBean acb = (D4wAddressClientBean) itemList
								.get(i);
						D4wAddressEmailClientBean ecb[] = null;
						ecb = acb.getMyD4wAddressEmail("mail", true);
						if (ecb != null && ecb.length > 0) {
							String mailAddress = null;

							if (acb != null && ecb != null) {
								mailAddress = ecb[0].getMailAddress();
								// A plain address passes its name as the family name and an empty
								// given name, so the entry reads "Name <mail>".
								name = acb.getName();
							}
							addrStr += colum
									+ getSingleAddressStr(name, "", mailAddress);
							colum = "; ";
						}

					} else if (itemList.get(i) instanceof D4wAddressContainerClientBean) {
						String familyName = null;
						String givenName = null;

						D4wAddressContainerClientBean ccb = (D4wAddressContainerClientBean) itemList
								.get(i);
						D4wAddressPersonClientBean pcb = ccb
								.getD4wAddressPerson();
						D4wAddressEmailClientBean ecb[] = ccb
								.getMyD4wAddressEmail("mail", true);
						if (ecb != null && ecb.length > 0) {
							String mailAddress = null;

							// Without a person record the names and the address stay null, so
							// getSingleAddressStr returns "" while the "; " separator is still
							// added.
							if (pcb != null) {
								mailAddress = ecb[0].getMailAddress();
								familyName = pcb.getFamilyName();
								givenName = pcb.getGivenName();
							}
							addrStr += colum
									+ getSingleAddressStr(familyName,
											givenName, mailAddress);
							colum = "; ";
						}

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return addrStr;
	}

	/**
	 * Gibt den kompletten Adressstring einer Email-Adresse (Vorname Nachname
	 * &lt;Adresse&gt;) zurück.
	 */
	protected String getSingleAddressStr(String familyName, String givenName,
			String mailAddress) {
		// Example: ("Family", "Given", "box") gives "Given Family <box>". An empty given name
		// drops the leading part, and an empty address drops the angle-bracket part. A null or
		// empty family name gives "".
		String addressStr = "";
		if (familyName == null || familyName.equals("")) {
			// ohne Nachname macht die Sache wenig Sinn
		} else {
			if (givenName == null) {
				givenName = "";
			}
			if (mailAddress == null) {
				mailAddress = "";
			}

			if (!givenName.equals("")) {
				addressStr = givenName + " ";
			}
			addressStr += familyName;
			if (!mailAddress.equals("")) {
				addressStr += " <" + mailAddress + ">";
			}
		}
		return addressStr;
	}
}
