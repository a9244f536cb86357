/*
 * Prepares the export tab by listing the EADesigner configurations set up for export search, each
 * paired with a localized header. The list is filled only when the "EADesigner" module is
 * installed. Configuration names come from a MetaDb property. For each name, its TextKey property
 * is read and translated for the request's locale through WebResourcesHelper. The result is always
 * stored on the form as "eaDesigners", and postLoadTabValues does nothing.
 */
package valdator.desk4web.address.editmasks.d4waddressexport.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.desk4web.address.editmasks.d4waddressexport.beans.EADesignerForExportSearchBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebResourcesHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressExportMainTabLoadAction implements
        EditMaskLoadActionInterface {
    /*
     * (non-Javadoc)
     * 
     * @see
     * valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface#preLoadTabValues
     * (valdator.roiwebui.editmasks.common.EditMaskContext,
     * valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm,
     * javax.servlet.http.HttpServletRequest,
     * valdator.roi.ejb.common.SessionController,
     * org.apache.struts.action.ActionMapping)
     */
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        ActionForward actionForward = null;

        String[] eaDesigners = null;
        List eaDesignerForExportSearchBeans = new ArrayList();
        if (sessionController.isModuleInstalled("EADesigner")) {
            try {
                MetaDb metaDb = sessionController.getMetaDbInstance();
                eaDesigners = metaDb
                        .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/desk4web/address/control/settings/EADesignerForExportSearch");
                // When the property returns null, len is -1, so the loop body never runs and the
                // list stays empty.
                for (int i = 0, len = (eaDesigners != null ? eaDesigners.length
                        : -1); i < len; i++) {
                    String eaDesignerConfig = eaDesigners[i];
                    // Only the first value of the TextKey property is used. An empty or null
                    // result throws an exception, which the catch below swallows.
                    String header = metaDb
                            .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/eadesigner/designedattributestabs/"
                                    + eaDesignerConfig + "/commons/TextKey")[0];
                    // A missing text key is replaced by an empty string before translation, so
                    // getText is never passed null.
                    if (header == null)
                        header = "";

                    WebContext webContext = WebContext.getInstance(request);
                    WebResourcesHelper webResourcesHelper = WebResourcesHelper
                            .getInstance();
                    header = webResourcesHelper.getText(webContext.getLocale(),
                            header);

                    // Each bean pairs the raw configuration name with its translated header.
                    EADesignerForExportSearchBean eadExportSearchBean = new EADesignerForExportSearchBean(
                            eaDesignerConfig, header);
                    eaDesignerForExportSearchBeans.add(eadExportSearchBean);
                }
            } catch (Throwable exc) {

            }
        }
        // The list is stored even when the module is absent or loading failed, so the form always
        // gets a list, which may be empty, and never null.
        actionForm.setAttribute("eaDesigners", eaDesignerForExportSearchBeans);

        return actionForward;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface#postLoadTabValues
     * (valdator.roiwebui.editmasks.common.EditMaskContext,
     * valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm,
     * javax.servlet.http.HttpServletRequest,
     * valdator.roi.ejb.common.SessionController,
     * org.apache.struts.action.ActionMapping)
     */
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping actionMapping)
            throws Exception {
        return null;
    }
}
