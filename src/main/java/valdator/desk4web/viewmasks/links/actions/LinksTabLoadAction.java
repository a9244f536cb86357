/*
 * Fills the links tab of a view mask. When the form carries object ids, the first id is resolved
 * to a global object through the session controller. Its rightward link-relation objects are then
 * wrapped one by one in item containers, and a list load helper builds an item list from them.
 * That list is stored on the form as linkItemList. Without object ids the form is left unchanged,
 * and the method returns null in both cases.
 */
package valdator.desk4web.viewmasks.links.actions;

import valdator.desk4web.viewmasks.links.common.LinksItemContainer;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.LinkObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Dieser Action-Handler ist fuer das Laden der Linkliste zustaendig
 */
public class LinksTabLoadAction implements ViewMaskLoadActionInterface {

  public ActionForward loadTabValues(ViewMaskContext _viewMaskContext, GenericViewMaskActionForm _viewMaskActionForm, HttpServletRequest _request, SessionController _sessionController, ActionMapping _mapping) throws Exception {
    @SuppressWarnings("unused")
    ActionForward actionForward = null;

    // Falls die Objekt-Id beim ActionForm vorhanden ist
    // haendelt es sich mit Hoechstwahrscheinlich um einen Objekt-Aufruf
    if (_viewMaskActionForm.getObjectIds() != null) {
      // Hier wird das Objekt bereitgestellt
      StringTokenizer st = new StringTokenizer(_viewMaskActionForm.getObjectIds(), ",");
      // Only the first comma-separated id is used, so for "7,9" object 7 is loaded and 9 is
      // ignored. An empty ids string yields no token and nextElement throws
      // NoSuchElementException, and a non-numeric id makes Long.valueOf throw
      // NumberFormatException.
      String objectId = st.nextElement().toString();
      GlobalObjectClientBean globalObject = _sessionController.getGlobalObjectById(Long.valueOf(objectId));

      // Hier werden die Links des Objekts ermittelt
      JavaUtil ju = new JavaUtil();
      // The relation class name chooses which rightward relations are read, and the converted
      // result is cast to a LinkObjectClientBean array.
      LinkObjectClientBean[] links = (LinkObjectClientBean[]) ju.convertArray(globalObject.getRightwardRelationObjects(LinkRelationObjectClientBean.CLASS_NAME), LinkObjectClientBean.class.getName());

      LinksItemContainer itemContainer[] = null;
      // When no array comes back, itemContainer stays null and is handed to the helper as null.
      if (links != null) {
        int len = links.length;

        itemContainer = new LinksItemContainer[len];
        for (int i = 0; i < len; i++) {
          // Each container pairs one link with the owning global object, and its third argument is
          // left null.
          itemContainer[i] = new LinksItemContainer(links[i], globalObject, null);
        }
      }

      DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(_request), _request);
      // The helper gets the containers together with the fixed arguments 0 and 20000, and a null
      // first argument.
      ArrayList itemList = listHelper.getItemList(null, (Object[]) itemContainer, 0, 20000);

      _viewMaskActionForm.setAttribute("linkItemList", itemList);
    }

    return null;
  }
}
