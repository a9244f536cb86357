package valdator.roiwebui.pagecontrol.controller;

import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.TabLoaderActionForm;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * UserListLoaderController ist der Controller für die Benutzerliste im Portalbereich. Benötigte
 * Parameter im Webui-Config-Eintrag (Transfer-Parameter):<br>
 * &lt;entry key="AreaName" value="TestBereich" /&gt; - Legt den AreaName fest, dessen TextKey
 * als Tabtext verwendet wird.
 */
public class UserListLoaderController extends BaseController implements ControllerInterface {

    /**
     * Liest aus der AreaName-Konfiguration den TextKey des Bereichs und leitet auf den TabLoader
     * weiter.
     */
    @Override
    public ActionForward execute(ExecuteActionForm actionForm, HttpServletRequest request,
            ActionMapping mapping) {
        try {
            String areaName = (String) actionForm.getParameters().get("AreaName");
            tabActionForm = new TabLoaderActionForm();
            TabLoaderActionForm tabLoaderForm = (TabLoaderActionForm) tabActionForm;
            tabActionForm.setParameters(actionForm.getParameters());
            AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(
                    request);
            // Null for an unknown area or one whose ParameterAccessIdentifier the session lacks;
            // getTextKey then throws and the method returns null.
            AreaNameControlBean areaInfo = configurator.getAreaNameControlBean(areaName);
            tabActionForm.setTabText(areaInfo.getTextKey());
            tabActionForm.setWindowDescription(areaInfo.getTextKey());
            // Passes the area on as a URL parameter, e.g. AreaName "TestBereich" gives
            // "areaName=TestBereich".
            handleUrlParameters(actionForm, "areaName=" + areaName);
            tabLoaderForm.setSubPage("/roiwebui_module/userListLoadAction.do");
            ActionForward af = new ActionForward(null, "/roiwebui_module/tabLoaderAction.do",
                    false, true);
            return af;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }
}
