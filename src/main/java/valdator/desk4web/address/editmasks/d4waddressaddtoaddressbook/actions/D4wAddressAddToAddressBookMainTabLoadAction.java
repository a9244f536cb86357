/*
 * Prepares two lists on the form for the add-to-address-book tab. One lists the sender or
 * recipient addresses of a mail, split into first and last names. The other lists the address
 * books the user may pick from, each shown by a shortened path. postLoadTabValues does nothing and
 * returns null.
 */
package valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.actions;

import valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.beans.AddressBookBean;
import valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.beans.MailAddressBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressAddToAddressBookMainTabLoadAction implements EditMaskLoadActionInterface {

	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionform, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionforward = null;

        MailObjectClientBean mailObject = null;
        
        // Any failure here (missing or non-numeric id, lookup error, wrong type) is swallowed and
        // leaves mailObject null, so the address list ends up empty.
        try {
			mailObject = (MailObjectClientBean) sessionController.getGlobalObjectById(new Long((String)actionform.getAttribute("mailObjectId")));
        } catch (Exception e) { }
        
        String[] addresses = null;
        
        if (mailObject != null) {
        	// Matched case-insensitively against from, to, cc and bcc. Any other value, or null,
        	// leaves addresses null.
        	String addressType = (String)actionform.getAttribute("addressType");
        	if (addressType != null && addressType.equalsIgnoreCase("from")) {
        		addresses = mailObject.getFromAddress();
        	} else if (addressType != null && addressType.equalsIgnoreCase("to")) {
        		addresses = mailObject.getToAddress();
        	} else if (addressType != null && addressType.equalsIgnoreCase("cc")) {
        		addresses = mailObject.getCcAddress();
        	} else if (addressType != null && addressType.equalsIgnoreCase("bcc")) {
        		addresses = mailObject.getBccAddress();
        	}
        }

        ArrayList mailAddressList = new ArrayList();
        
        MailAddressBean mab;
        if (addresses != null) {
        	int addrArrLen = addresses.length;
	        for (int i=0; i<addrArrLen; i++) {
	        	String singleAddress = addresses[i].trim();
	        	// Parsed non-strictly, and only the first parsed address of each entry is used.
	        	InternetAddress[] ia = InternetAddress.parse(singleAddress, false);

	        	mab = new MailAddressBean();

	    		mab.setMailAddress(ia[0].getAddress());

	    		String personal = ia[0].getPersonal();
        		if ((personal != null) && (!personal.equals(""))) {
        			personal = personal.trim();
        			// The name is split at the first space, so "Anna Maria Berg" gives first name
        			// "Anna" and last name "Maria Berg". A name with no space becomes the last
        			// name only.
        			int pos = personal.indexOf(' ');
    				if (pos != -1) {
    					mab.setFirstName(personal.substring(0, pos).trim());
    					mab.setLastName(personal.substring(pos+1, personal.length()).trim());
    				} else {
    					mab.setLastName(personal);
    				}
        		}

        		mailAddressList.add(mab);
	        }
        }

		// Set even when it is empty, so the form always has the attribute.
		actionform.setAttribute("mailAddressList", mailAddressList);

        // Fetches every address book object, passing the name attribute with the value 2 as the
        // sort arguments.
        SuperObjectClientBean[] allAddressBooks = sessionController.getSuperObjectByAttributes(sessionController, sessionController.getClassObject(D4wAddressBookClientBean.CLASS_NAME), null, null, null, null, null, new String[]{GlobalObjectClientBean.NAME_ATTRIBUTE}, new int[]{2});

        ArrayList addressBookList = new ArrayList();
        AddressBookBean abb;

        if (allAddressBooks != null) {
	        int len = allAddressBooks.length;
	        for (int i=0; i<len; i++) {
	        	D4wAddressBookClientBean addressBook = (D4wAddressBookClientBean)allAddressBooks[i];
	        
	        	// Books that fail this access check are left out of the list.
	        	if (addressBook.checkEffectiveAccess(16384L)){
	            	PathHelper pathHelper = new PathHelper();
	    			PathInfoBean pathInfoBean = pathHelper.getPath(addressBook,request);
	    			// Books whose path is null or empty are skipped as well.
	    			if (pathInfoBean != null && pathInfoBean.getPath() != null && pathInfoBean.getPath().length() > 0){
	    				Long id = addressBook.getId();
	    				String path = "/" + pathInfoBean.getPath();
	    				// Keeps only the last 70 characters of a long path. A 90-character path
	    				// becomes "..." plus its final 70 characters, 73 in all.
	    				if (path.length() > 70) path = "..." + path.substring(path.length() - 70);
	    				abb = new AddressBookBean();
	    				abb.setName(path);
	    				abb.setId(id);
	    				addressBookList.add(abb);
	    			} // end if
	    		} // end if
	    		
	    	} // end for
        }
    	
		actionform.setAttribute("addressBookList", addressBookList);

		return actionforward;
	}

	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionform, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionforward = null;
		
		return actionforward;
	}

}
