/*
 * Builds the list of quick-action buttons shown in a portal window's control bar, as a Struts
 * action. After the session-timeout check, it loads the quick-action set named by the form and
 * resolves each action definition to its controller bean. It checks the user's rights on the first
 * selected object and any parameter access identifier, then stores one QuickActionBean per
 * accepted action on the form. It then splits the window description on "||" into description and
 * hint and forwards to "showPortalWindowControlBar"; any exception is printed and null is
 * returned.
 */
package valdator.roiwebui.portal.actions;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.pagecontrol.beans.QuickActionControlBean;
import valdator.roiwebui.pagecontrol.beans.QuickActionDefBean;
import valdator.roiwebui.pagecontrol.beans.QuickActionSetBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.QuickActionControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.QuickActionSetConfigurator;
import valdator.roiwebui.portal.actionforms.PortalWindowControlBarActionForm;
import valdator.roiwebui.portal.actionforms.QuickActionBean;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortalWindowControlBarLoadAction extends Action {

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    try {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);

      // A non-null forward from the timeout check is returned unchanged, so no list is built and
      // the form is left as it came in.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      if (actionForward == null) {

        PortalWindowControlBarActionForm actionForm = (PortalWindowControlBarActionForm) form;

        String set = actionForm.getQuickActionSet();
        String objectIds = actionForm.getObjectIds();

        System.err.println("portalWindowControlBar (oid): " + objectIds);
        System.err.println("portalWindowControlBar (fid): " + actionForm.getFolderId());
        System.err.println("portalWindowControlBar: " + set);

        // The form receives this list even when empty, which happens when no set name is given,
        // the set is unknown or it has no actions.
        ArrayList quickActionList = new ArrayList();
        if (set != null && set.length() > 0) {

          // hole kompletes QuickActionSet
          QuickActionSetConfigurator qasc = new QuickActionSetConfigurator(
              request);
          QuickActionSetBean setBean = qasc.getQuickActionSetBean(set);
          if (setBean != null) {
            ArrayList quickActions = setBean.getQuickActions();
            if (quickActions != null) {
              int len = quickActions.size();

              // Definitions keep the order of the configured set, so buttons appear in that order.
              for (int i = 0; i < len; i++) {
                QuickActionDefBean qAction = (QuickActionDefBean) quickActions
                    .get(i);

                // get action controller bean
                QuickActionControllerConfigurator qacc = new QuickActionControllerConfigurator(
                    request);
                QuickActionControlBean qacb = qacc
                    .getQuickActionControlBean(qAction.getIdentifier());
                // Definitions with no matching controller bean are skipped without any message.
                if (qacb != null) {

                  boolean isValid = true;
                  GlobalObjectClientBean gocb = null;
                  if (objectIds != null && objectIds.length() != 0) {
                    // Only the first of several comma-separated ids is checked, e.g. "12,34"
                    // becomes "12". Because objectIds itself is overwritten, later actions and
                    // every resulting bean carry "12". A non-numeric id makes new Long throw,
                    // which ends in the outer catch and a null return.
                    if (objectIds.indexOf(",") != -1) {
                      objectIds = objectIds.split(",")[0];
                    }

                    gocb = login.getSessionController().getGlobalObjectById(
                        new Long(objectIds));
                  }

                  String icon = qacb.getIconImage();
                  boolean noAccess = false;
                  // Actions that need an object id are dropped when no object was loaded; actions
                  // without that need pass even without an id.
                  if (!qacb.getNeedsObjectId() || gocb != null) {

                    // Prüfe Zugriffsrechte für Dokument
                    if (gocb != null) {
                      DirectoryObjectClientBean user = login.getSessionController().getLoginUser();

                      // The configured access level picks which right is checked; any value other
                      // than "write" or "protected" leaves isValid true.
                      if (qacb.getObjectAccess().equalsIgnoreCase("write")) {
                        isValid = gocb.checkEffectiveAccess(user, 8L);
                      } else if (qacb.getObjectAccess().equalsIgnoreCase(
                          "protected")) {
                        isValid = gocb.checkEffectiveAccess(user, 16384L);
                      }

                      // A failed rights check does not hide the action: it stays in the list,
                      // marked noAccess, and its icon gets "_disabled" before the extension, e.g.
                      // "save.gif" becomes "save_disabled.gif".
                      if (!isValid) {
                        isValid = true;
                        noAccess = true;
                        // ausgegrautes Symbol verwenden
                        int dotIndex = icon.lastIndexOf(".");
                        icon = icon.substring(0, dotIndex)
                            + "_disabled"
                            + icon.substring(dotIndex);
                      }
                    }

                    // Prüfe auf ParameterAccess 
                    if (isValid
                        && qacb.getParameterAccessIdentifier() != null
                        && qacb.getParameterAccessIdentifier().length() > 0) {
                      ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper
                          .getInstance(request);

                      isValid = accessIdentHelper
                          .getHasIdentifier(qacb.getParameterAccessIdentifier());
                    }

                    if (isValid) {
                      QuickActionBean qab = new QuickActionBean();
                      qab.setNoAccess(noAccess);
                      qab.setAction(qacb.getAction());
                      qab.setObjectIds(objectIds);
                      qab.setSymbol(icon);
                      qab.setFolderId(actionForm.getFolderId());
                      qab.setHintText(qacb.getText());

                      quickActionList.add(qab);
                    }
                  }
                }
              }
            }
          }
        }
        actionForm.setQuickActions(quickActionList);

        // set description
        String wd = actionForm.getWindowDescription();
        // The text before the first "||" becomes the description and the rest the hint, e.g.
        // "Inbox||New mail" gives "Inbox" and "New mail"; without "||" the description stays
        // unchanged and the hint is empty.
        if (wd != null && wd.indexOf("||") != -1) {
          String descr = wd.substring(0, wd.indexOf("||"));
          String hint = wd.substring(wd.indexOf("||") + 2);
          actionForm.setHintText(hint);
          actionForm.setWindowDescription(descr);
        } else {
          actionForm.setHintText("");
        }
        
        actionForward = mapping.findForward("showPortalWindowControlBar");
      }

      return actionForward;
    } catch (Exception e) {
      // Errors are only printed, and the null return below leaves Struts with no forward.
      e.printStackTrace(System.err);
    }

    return null;
  }

}
