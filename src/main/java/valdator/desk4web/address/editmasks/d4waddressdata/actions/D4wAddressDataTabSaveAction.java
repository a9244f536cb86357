package valdator.desk4web.address.editmasks.d4waddressdata.actions;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressDataSessionFacade;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Save hook for the address data tab. It turns the postal address fields of the form into one
 * session facade and stores it in the edit mask context as dataSessionFacade.
 */
public class D4wAddressDataTabSaveAction implements
        EditMaskSaveActionInterface {

    private static final String[][] FIELDS = { { "street", "STREET1" }, { "houseNumber", "HOUSENUMBER1" },
            { "zip", "ZIP" }, { "city", "CITY" }, { "state", "STATE" }, { "country", "COUNTRY" },
            { "postBox", "POSTBOX" }, { "zipPostBox", "ZIPPOSTBOX" }, { "cityPostBox", "CITYPOSTBOX" } };

    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        // As in the address import, all fields empty gives no facade, so the container keeps no
        // address data (an existing one is deleted by the container's update).
        boolean hasData = false;
        for (int i = 0; i < FIELDS.length; i++) {
            String value = (String) actionForm.getAttribute(FIELDS[i][0]);
            if (value != null && !value.equals("")) {
                hasData = true;
            }
        }
        if (hasData) {
            D4wAddressDataSessionFacade dataSessionFacade = new D4wAddressDataSessionFacade(
                    sessionController);
            dataSessionFacade.setWithTransaction(true);
            // dataId, set by the load action, binds the facade to the container's address data;
            // without it a new object is created.
            String dataId = (String) actionForm.getAttribute("dataId");
            if (dataId != null && !dataId.equals("") && !dataId.equals("-1")) {
                dataSessionFacade.setGlobalObject(new Long(dataId));
            } else {
                dataSessionFacade.setNameWithId(true);
                dataSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                        D4wAddressDataClientBean.CLASS_NAME + "_$$ID$$");
            }
            // Every field the form sent is written, empty ones included.
            for (int i = 0; i < FIELDS.length; i++) {
                if (actionForm.getAttribute(FIELDS[i][0]) != null) {
                    dataSessionFacade.setAttribute(FIELDS[i][1], actionForm.getAttribute(FIELDS[i][0]));
                }
            }
            editMaskContext.setAttribute("dataSessionFacade", dataSessionFacade);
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
