package valdator.roiwebui.pagecontrol.controller;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.TabLoaderActionForm;
import valdator.roiwebui.pagecontrol.xmlcontroller.ClassNameActionControllerConfigurator;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ViewMaskController zeigt die konfigurierte Action-Seite in einem Tab an. Falls der
 * Action-Eintrag keinen HTTP-Parameter enthält und keine URL-Parameter vorhanden sind, wird
 * "?a=b" angehängt.<br>
 * Benötigte Parameter im Webui-Config-Eintrag (Transfer-Parameter):<br>
 * &lt;entry key="Action" value="/roiwebui.do?a=b" /&gt; - Definiert im Portal eine Action mit
 * Bestimmungsseite.<br>
 * &lt;entry key="TabDescription" value="Test" /&gt; - Tabtext<br>
 * &lt;entry key="WindowWidth" value="780" /&gt; - Fensterbreite<br>
 * &lt;entry key="WindowHeight" value="480" /&gt; - Fensterhoehe<br>
 * &lt;entry key="WindowDescription" value="Neue Seite mit Tabs" /&gt; - Fensterbeschreibung
 */
public class ViewMaskController extends BaseController implements ControllerInterface {

    /**
     * Setzt Tab- und Fenstereinstellungen aus den Parametern und leitet auf den TabLoader mit der
     * konfigurierten Action weiter.
     */
    @Override
    public ActionForward execute(ExecuteActionForm actionForm, HttpServletRequest request,
            ActionMapping mapping) {
        try {
            tabActionForm = new TabLoaderActionForm();
            TabLoaderActionForm tabLoaderForm = (TabLoaderActionForm) tabActionForm;
            tabActionForm.setParameters(actionForm.getParameters());
            // Placeholder only; replaced below by the TabDescription parameter.
            tabActionForm.setTabText("valdator.roiwebui.viewmask.MailView");
            handleUrlParameters(actionForm, null);
            String className = "";
            String action = actionForm.getParameters().get("Action").toString();
            String objectId = null;
            // Same lookup order as OpenWindowController, but only the objectIds transfer parameter
            // is read, not objectId.
            String collectItemsId = (String) actionForm.getTransParameters().get("collectItemsId");
            if (collectItemsId != null) {
                GenericCache gc = GenericCache.getInstance("RoiWebUI.CollectListItemsCache",
                        Integer.MAX_VALUE, 10000, 600000);
                objectId = (String) gc.get(collectItemsId + "_objectIds");
            }
            if (objectId == null) {
                objectId = (String) actionForm.getTransParameters().get("objectIds");
            }
            // className stays "" when no ID is given or the lookup fails; a comma-separated list
            // fails the Long parse and is logged as not found.
            if (objectId != null) {
                try {
                    SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
                    GlobalObjectClientBean object = sessionController.getGlobalObjectById(new Long(
                            objectId));
                    className = object.getClassName();
                } catch (Exception e) {
                    System.err.println("Object with ID: " + objectId + " not found");
                }
            }
            ClassNameActionControllerConfigurator configurator = new ClassNameActionControllerConfigurator(
                    request);
            // Konfiguration zu ClassName und Action abfragen, das Ergebnis wird nicht verwendet
            configurator.getClassNameActionControlBean(className, action);
            // TabDescription, WindowDescription, WindowWidth and WindowHeight are required; a
            // missing one throws and the method returns null.
            tabActionForm.setTabText(actionForm.getParameters().get("TabDescription").toString());
            tabActionForm.setWindowDescription(actionForm.getParameters().get("WindowDescription")
                    .toString());
            tabActionForm.setWindowWidth(actionForm.getParameters().get("WindowWidth").toString());
            tabActionForm
                    .setWindowHeight(actionForm.getParameters().get("WindowHeight").toString());
            // Example: "/roiwebui.do" with no "=" in the URL parameters becomes
            // "/roiwebui.do?a=b", while "/roiwebui.do?x=1" stays unchanged.
            if ((action != null) && (action.indexOf("?") == -1)
                    && ((tabActionForm.getUrlParameters() == null) || (tabActionForm.getUrlParameters().indexOf("=") == -1))) {
                // Platzhalter-Parameter anhängen, wenn weder Action noch URL-Parameter einen enthalten
                action += "?a=b";
            }
            tabLoaderForm.setSubPage(action);
            // A forward, not a redirect; unlike the other controllers the last flag is false here.
            ActionForward af = new ActionForward(null, "/roiwebui_module/tabLoaderAction.do",
                    false, false);
            return af;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }
}
