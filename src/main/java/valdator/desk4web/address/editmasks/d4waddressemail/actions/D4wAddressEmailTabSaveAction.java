/*
 * Turns the e-mail tab's submitted "emailList" string into an array of
 * D4wAddressEmailSessionFacade objects and stores it in the edit mask context under
 * "emailSessionFacades". Each entry is parsed into an id, a state, a default flag and an address.
 * Entries in state "-" or "update" bind their facade to an existing object by id, while "create"
 * entries get a generated name instead. Every facade has the transaction flag turned on and gets
 * the same three attributes. postSaveTabValues does nothing.
 */
package valdator.desk4web.address.editmasks.d4waddressemail.actions;

import valdator.commons.string.StringReaderUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade;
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

public class D4wAddressEmailTabSaveAction implements
        EditMaskSaveActionInterface {
    /*
     * (non-Javadoc)
     * 
     * @see
     * valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface#preSaveTabValues
     * (valdator.roiwebui.editmasks.common.EditMaskContext,
     * valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm,
     * javax.servlet.http.HttpServletRequest,
     * valdator.roi.ejb.common.SessionController,
     * org.apache.struts.action.ActionMapping)
     */
    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        ActionForward actionForward = null;

        // When the form holds no "emailList", nothing is written to the context.
        String emailList = (String) actionForm.getAttribute("emailList");
        if (emailList != null) {
            // entries are separated by "$//$", each entry holds
            // id||state||default||address
            List<String> tokens = StringReaderUtils.tokenizer(emailList,
                    "$//$");
            int len = tokens.size();
            // The submission is skipped only when it holds a single entry and the string starts
            // with "-1". For example, "-1||create||false||a@b" alone yields no facades, while any
            // string with two entries is always processed.
            if (len > 1 || !emailList.startsWith("-1")) {
                D4wAddressEmailSessionFacade[] emailSessionFacades = new D4wAddressEmailSessionFacade[len];
                for (int i = 0; i < len; i++) {
                    // StringTokenizer treats each '|' as a delimiter and merges runs of them, so
                    // empty fields vanish. An entry with fewer than four fields makes nextToken
                    // throw NoSuchElementException, which aborts the method before anything is
                    // stored.
                    StringTokenizer st = new StringTokenizer(tokens.get(i)
                            .toString(), "||");
                    String emailId = st.nextToken();
                    String emailState = st.nextToken();
                    String defaultEmail = st.nextToken();
                    String email = st.nextToken();
                    emailSessionFacades[i] = new D4wAddressEmailSessionFacade(
                            sessionController);
                    emailSessionFacades[i].setWithTransaction(true);

                    // The state comparison ignores case. For "-" and "update" the id must be
                    // numeric, or new Long throws NumberFormatException.
                    if (emailState.equalsIgnoreCase("-")
                            || emailState.equalsIgnoreCase("update")) {
                        emailSessionFacades[i].setGlobalObject(new Long(
                                emailId));
                    }
                    else if (emailState.equalsIgnoreCase("create")) {
                        emailSessionFacades[i].setNameWithId(true);
                        emailSessionFacades[i]
                                .setAttribute(
                                        GlobalObjectClientBean.NAME_ATTRIBUTE,
                                        D4wAddressEmailClientBean.CLASS_NAME
                                                + "_$$ID$$");
                    }
                    // These attributes are set for every entry whatever its state, and TYPE is
                    // always "mail".
                    emailSessionFacades[i].setAttribute("TYPE", "mail");
                    emailSessionFacades[i].setAttribute("MAILADDRESS", email);
                    // new Boolean(String) is true only for "true" in any letter case; every other
                    // value, such as "1" or "yes", gives false.
                    emailSessionFacades[i].setAttribute("DEFAULTMAILADDRESS",
                            new Boolean(defaultEmail));
                }
                editMaskContext
                        .setAttribute("emailSessionFacades", emailSessionFacades);
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface#postSaveTabValues
     * (valdator.roiwebui.editmasks.common.EditMaskContext,
     * valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm,
     * javax.servlet.http.HttpServletRequest,
     * valdator.roi.ejb.common.SessionController,
     * org.apache.struts.action.ActionMapping)
     */
    public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        return null;
    }
}
