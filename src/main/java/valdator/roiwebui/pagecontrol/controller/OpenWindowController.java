/*
 * Struts controller that gathers object ids, checks them against the server session when the
 * configuration requires an object, and then either shows a message box or forwards to a page that
 * opens the configured Action URL in a new window. execute builds the result form in
 * tabActionForm, and getActionForm hands that same form out afterwards, so it should be called
 * after execute.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.OpenWindowActionForm;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * OpenWindowController ist der Controller für einfache Jsp-Seiten in einem neuen
 * Fenster. Benötigte Parameter im Webui-Config-Eintrag (Transfer-Parameter):<br>
 * &lt;entry key="Action" value="/roiwebui.do" /&gt; - Definiert im Portal eine Action mit
 * Bestimmungsseite.<br>
 * &lt;entry key="ObjectIdRequired" value="true|false" /&gt; - Zeigt an ob die Action ein
 * Object auf dem Server benötigt.
 */
public class OpenWindowController extends BaseController implements ControllerInterface {

    /**
     * Prüft bei Bedarf die übergebenen Objekte und leitet auf die Seite zum Öffnen des Fensters
     * weiter, sonst auf eine Meldung.
     */
    @Override
    public ActionForward execute(ExecuteActionForm actionForm, HttpServletRequest request,
            ActionMapping mapping) {
        try {
            SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
            tabActionForm = new OpenWindowActionForm();
            ActionForward actionForward = null;
            String objectIds = null;
            // Ids from a cached collect list take precedence over ids passed directly; the cache
            // key is the collect list id plus "_objectIds".
            String collectItemsId = (String) actionForm.getTransParameters().get("collectItemsId");
            if (collectItemsId != null) {
                GenericCache gc = GenericCache.getInstance("RoiWebUI.CollectListItemsCache",
                        Integer.MAX_VALUE, 10000, 600000);
                objectIds = (String) gc.get(collectItemsId + "_objectIds");
            }
            // Fallback order is objectIds first, then the single objectId, so a request carrying
            // both uses only objectIds.
            if (objectIds == null) {
                if (actionForm.getTransParameters().get("objectIds") != null) {
                    objectIds = actionForm.getTransParameters().get("objectIds").toString();
                } else if (actionForm.getTransParameters().get("objectId") != null) {
                    objectIds = actionForm.getTransParameters().get("objectId").toString();
                }
            }
            // A missing ObjectIdRequired entry makes toString throw, which the outer catch turns
            // into a null forward.
            if (actionForm.getParameters().get("ObjectIdRequired").toString().equals("true")
                    && objectIds == null) {
                String tabNumber = (String) actionForm.getTransParameters().get("portalTabNumber");
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                actionForward = msgBoxHelper.showControllerMsgBox("valdator.roiwebui.NoObjectSelected", tabNumber);
            } else if (actionForm.getParameters().get("ObjectIdRequired").toString().equals("true")
                    && objectIds != null) {
                // Ids are comma separated, e.g. "12,34" checks 12 and then 34; a token that is not
                // a number throws and ends in the outer catch.
                StringTokenizer st = new StringTokenizer(objectIds, ",");
                int len = st.countTokens();
                for (int i = 0; i < len; i++) {
                    Long id = new Long(st.nextToken());
                    try {
                        // An id counts as found if either the global or the internal lookup
                        // succeeds; only when both throw is the message forward set.
                        sessionController.getGlobalObjectById(id);
                    } catch (Exception e) {
                        try {
                            sessionController.getInternalObjectById(id);
                        } catch (Exception e2) {
                            // The loop continues after a miss, so later ids are still looked up,
                            // but the not-found forward stays set and suppresses the window page.
                            String tabNumber = (String) actionForm
                                    .getTransParameters().get("portalTabNumber");
                            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                            actionForward = msgBoxHelper.showControllerMsgBox(
                                    "valdator.roiwebui.NoObjectFound", tabNumber);
                        }
                    }
                }
            }
            // Reached with no forward when no object is required or all ids were found; the window
            // page then receives the configured Action as its URL.
            if (actionForward == null) {
                handleUrlParameters(actionForm, null);
                ((OpenWindowActionForm) tabActionForm).setUrl((String) actionForm.getParameters().get("Action"));
                actionForward = new ActionForward(null, "/roiwebui_module/OpenWindowAction.jsp",
                        false, true);
            }
            return actionForward;
        } catch (Exception e) {
            // Any failure is only printed, and the caller receives null instead of a forward.
            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * Liefert die gesetzte tabActionForm.
     */
    @Override
    public ActionForm getActionForm() {
        // Returns the form from the most recent execute call, which is an OpenWindowActionForm.
        return tabActionForm;
    }
}
