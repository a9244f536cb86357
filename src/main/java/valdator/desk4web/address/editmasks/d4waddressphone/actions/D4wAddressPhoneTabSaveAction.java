package valdator.desk4web.address.editmasks.d4waddressphone.actions;

import valdator.commons.string.StringReaderUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPhoneSessionFacade;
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

/**
 * Save hook for the phone tab. It turns the serialized phoneList string from the form into one
 * session facade per entry and stores them in the edit mask context as phoneSessionFacades.
 */
public class D4wAddressPhoneTabSaveAction implements
        EditMaskSaveActionInterface {

    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        String phoneList = (String) actionForm.getAttribute("phoneList");
        if (phoneList != null) {
            // entries are separated by "$//$", each entry holds
            // id||state||default||type||countrycode||prefix||number and optionally ||directaccess
            List tokens = StringReaderUtils.tokenizer(phoneList, "$//$");
            int len = tokens.size();
            D4wAddressPhoneSessionFacade[] phoneSessionFacades = new D4wAddressPhoneSessionFacade[len];
            for (int i = 0; i < len; i++) {
                // As on the e-mail tab, every '|' splits and empty fields collapse, so each of the
                // seven fields must be non-empty.
                StringTokenizer st = new StringTokenizer(tokens.get(i).toString(), "||");
                String phoneId = st.nextToken();
                String phoneState = st.nextToken();
                String defaultNumber = st.nextToken();
                String phoneType = st.nextToken();
                String countryCode = st.nextToken();
                String prefix = st.nextToken();
                String number = st.nextToken();
                String directAccess = st.hasMoreTokens() ? st.nextToken() : "";
                phoneSessionFacades[i] = new D4wAddressPhoneSessionFacade(
                        sessionController);
                phoneSessionFacades[i].setWithTransaction(true);

                // "-" and "update" bind the facade to the existing object, "create" names a new
                // one, as on the e-mail tab.
                if (phoneState.equalsIgnoreCase("-")
                        || phoneState.equalsIgnoreCase("update")) {
                    phoneSessionFacades[i].setGlobalObject(new Long(phoneId));
                }
                else if (phoneState.equalsIgnoreCase("create")) {
                    phoneSessionFacades[i].setNameWithId(true);
                    phoneSessionFacades[i].setAttribute(
                            GlobalObjectClientBean.NAME_ATTRIBUTE,
                            D4wAddressPhoneClientBean.CLASS_NAME + "_$$ID$$");
                }
                phoneSessionFacades[i].setAttribute("TYPE", phoneType);
                phoneSessionFacades[i].setAttribute("COUNTRYCODE", countryCode);
                phoneSessionFacades[i].setAttribute("PREFIX", prefix);
                phoneSessionFacades[i].setAttribute("NUMBER", number);
                phoneSessionFacades[i].setAttribute("DIRECTACCESS", directAccess);
                phoneSessionFacades[i].setAttribute("DEFAULTNUMBER",
                        new Boolean(defaultNumber));
            }
            editMaskContext.setAttribute("phoneSessionFacades", phoneSessionFacades);
        }
        return null;
    }

    public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        return null;
    }
}
