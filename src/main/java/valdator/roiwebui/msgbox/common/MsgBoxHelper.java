/*
 * Builds message boxes for the web UI. Each show method assembles buttons with JavaScript
 * commands, passes them to generateMsgBox and returns the Struts forward named for the target
 * frame. generateMsgBox fills a MsgBoxBean and stores it in the HTTP session under a generated id.
 * It also puts that id, the tab number and a localized header text into request attributes for the
 * JSP. Reload tab, ask key, ask state and image type are instance state, so they must be set
 * before a show call to take effect; the overloads only fill in default values.
 */
package valdator.roiwebui.msgbox.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.beans.MsgBoxBean;
import valdator.roiwebui.msgbox.beans.MsgBoxButtonBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Nachrichten-Box
 *
 */
public class MsgBoxHelper {

  /**
   * Used for the context path, the session, the locale and the request attributes read by the JSP.
   */
  private HttpServletRequest request = null;
  private ActionMapping mapping = null;
  /**
   * Replaced on every generateMsgBox call; only the last box is kept here.
   */
  private MsgBoxBean msgBoxBean = null;

  // Infos fuer die Nachrichten-Box
  private String reloadTabNumber = null;
  private String closeTabNumber = null;
  private String askKey = null;
  private String askChecked = "false";
  /**
   * When set, replaces the default type of the function, ask and link-list boxes; generateMsgBox
   * uses it only when the passed type is null.
   */
  private String imageType = null;

  /**
   * Konstruktor
   */
  public MsgBoxHelper(HttpServletRequest request, ActionMapping mapping) {
    this.request = request;
    this.mapping = mapping;
  }

  /**
   * Zeigt eine Nachrichten-Box fuer den Controller an
   */
  public ActionForward showControllerMsgBox(String msgKey, String tabNumber) {
    // A single OK button that only hides the message iframe; type "1" is fixed, so the imageType
    // field has no effect here.
    ArrayList buttons = new ArrayList();
    buttons.add(generateButton("valdator.roiwebui.button.ButtonOK",
            "button_save.gif", "JavaScript:parent.hideMessageIFrame();"));
    generateMsgBox(msgKey, null, null, "1", buttons, tabNumber);
    return mapping.findForward("showControllerMsgBox");
  }

  /**
   * Zeigt eine Nachrichten-Box fuer den Function-IFrame an
   */
  public ActionForward showFunctionIFMsgBox(String msgKey) {
    return showFunctionIFMsgBox(msgKey, (Exception) null);
  }

  /**
   * Zeigt eine Nachrichten-Box fuer den Function-IFrame anhand einer
   * Exception an
   */
  public ActionForward showFunctionIFMsgBox(String msgKey, Exception e) {
    return showFunctionIFMsgBox(msgKey, null, e);
  }

  /**
   * Zeigt eine Nachrichten-Box fuer den Function-IFrame anhand einer Liste
   */
  public ActionForward showFunctionIFMsgBox(String msgKey, ArrayList list) {
    return showFunctionIFMsgBox(msgKey, list, null);
  }

  /**
   * Zeigt eine Nachrichten-Box fuer den Function-IFrame an bzw. anhand
   * einer Exception
   */
  public ActionForward showFunctionIFMsgBox(String msgKey,
                                            ArrayList list, Exception e) {

    // Wrapped errors: a RoiException cause replaces the exception itself.
    if (e != null && e.getCause() != null
            && e.getCause() instanceof RoiException) {
      // Exception muss aus dem Cause ermittelt werden
      e = (Exception) e.getCause();
    }

    if (e != null && e instanceof RoiException) {

      // RoiException ermitteln
      RoiException roiException = (RoiException) e;
      // One more level is unwrapped, e.g. a wrapper whose cause is RoiException A, nested with
      // RoiException B, yields B's error key.
      if (roiException.getNestedException() != null
              && roiException.getNestedException() instanceof RoiException)
        roiException = (RoiException) roiException.getNestedException();

      System.err.println("ErrorKey: " + roiException.getErrorKey());

      // Locale-String aus den Property fuer den eigentlichen Errorkey setzen
      try {
        WebResourcesProperties props = WebResourcesProperties.getInstance();
        String key = roiException.getErrorKey();
        WebContext wContext = WebContext.getInstance(request);
        String msg = props.getText(wContext.getLocale(), key);

        // The error key replaces msgKey only if the properties hold a text for it that differs
        // from the key; a null or echoed lookup, or a failing lookup, keeps the given msgKey.
        if (!(msg == null || msg.equals(key))) {
          // errorkey in der properties hinterlegt
          msgKey = key;
        }

      } catch (Exception e2) {
        e2.printStackTrace(System.err);
      }
    }

    ArrayList buttons = new ArrayList();
    buttons.add(generateOKButton());
    // Defaults to type "1" unless the imageType field is set.
    String imageType = "1";
    if (this.imageType != null)
      imageType = this.imageType;

    generateMsgBox(msgKey, null, list, imageType, buttons, null);

    return mapping.findForward("showFunctionIFMsgBox");
  }

  /**
   * Fragt, ob ein definierte Aktion (meist Loeschen) ausgefuhrt werden soll
   */
  public ActionForward showAskMsgBox(String deleteAction, String objectIds,
                                     String folderId, String folderIds, String portalTabNumber,
                                     String deleteKey) {
    // Uses the default DeleteMessage key and no list.
    return showAskMsgBox(deleteAction, objectIds, folderId, folderIds,
            portalTabNumber, deleteKey, "valdator.roiwebui.editmask.text.DeleteMessage",
            null);
  }

  /**
   * Fragt, ob ein definierte Aktion (meist Loeschen) ausgefuhrt werden soll
   */
  public ActionForward showAskMsgBox(String deleteAction, String objectIds,
                                     String folderId, String folderIds, String portalTabNumber,
                                     String deleteKey, ArrayList list) {
    return showAskMsgBox(deleteAction, objectIds, folderId, folderIds,
            portalTabNumber, deleteKey, "valdator.roiwebui.editmask.text.DeleteMessage",
            list);
  }

  /**
   * Fragt, ob ein definierte Aktion (meist Loeschen) ausgefuhrt werden soll und
   * uebernimmt zusaetzlich die dauerhaft hinterlegten Elemente aus der
   * Sessionverwaltung
   */
  public ActionForward showAskMsgBox(String deleteAction, String objectIds,
                                     String folderId, String folderIds, String portalTabNumber,
                                     String deleteKey, ArrayList list, String collectItemsId) {
    // Passes collectItemsId on, so the Yes command sends it instead of object and folder ids.
    return showAskMsgBox(deleteAction, objectIds, folderId, folderIds,
            portalTabNumber, deleteKey, "valdator.roiwebui.editmask.text.DeleteMessage",
            list, collectItemsId);
  }

  /**
   * Fragt, ob ein definierte Aktion (meist Loeschen) ausgefuhrt werden soll
   */
  public ActionForward showAskMsgBox(String deleteAction, String objectIds,
                                     String folderId, String folderIds, String portalTabNumber,
                                     String deleteKey, String msg) {
    return showAskMsgBox(deleteAction, objectIds, folderId, folderIds,
            portalTabNumber, deleteKey, msg, null);
  }

  /**
   * Fragt, ob ein definierte Aktion (meist Loeschen) ausgefuhrt werden soll
   */
  public ActionForward showAskMsgBox(String deleteAction, String objectIds,
                                     String folderId, String folderIds,
                                     String portalTabNumber, String deleteKey, String msg, ArrayList list) {
    return showAskMsgBox(deleteAction, objectIds, folderId, folderIds,
            portalTabNumber, deleteKey, msg, list, null);
  }

  /**
   * Fragt, ob ein definierte Aktion (meist Loeschen) ausgefuhrt werden soll und
   * uebernimmt zusaetzlich die dauerhaft hinterlegten Elemente aus der
   * Sessionverwaltung
   */
  public ActionForward showAskMsgBox(String deleteAction, String objectIds,
                                     String folderId, String folderIds,
                                     String portalTabNumber, String deleteKey, String msg,
                                     ArrayList list, String collectItemsId) {

    ArrayList buttons = new ArrayList();

    // E.g. context "/app", action "/del.do", objectIds "5", folderIds "7", folderId "3", tab "2"
    // and key K give
    // JavaScript:parent.executeBackgroundAction("/app/del.do?objectIds=5&folderIds=7&folderId=3&portalTabNumber=2&ask=false");
    // parent.showStatusWindow("K"); values go in as they are, and a null becomes "null".
    String cmd = "JavaScript:parent.executeBackgroundAction(\"";
    cmd += request.getContextPath() + deleteAction + "?";

    // With collectItemsId, objectIds and folderIds are left out; folderId, portalTabNumber and
    // ask=false are always added.
    if (collectItemsId == null) {
      cmd += "objectIds=" + objectIds;
      cmd += "&folderIds=" + folderIds;
    } else {
      cmd += "collectItemsId=" + collectItemsId;
    }

    cmd += "&folderId=" + folderId;
    cmd += "&portalTabNumber=" + portalTabNumber + "&ask=false";
    cmd += "\"); parent.showStatusWindow(\"" + deleteKey + "\");";
    buttons.add(generateButton("valdator.roiwebui.button.ButtonYes",
            "button_save.gif", cmd));
    buttons.add(generateButton("valdator.roiwebui.button.ButtonNo",
            "button_abort.gif", "JavaScript:parent.hideMessageIFrame();"));

    // Ask boxes default to type "2" unless the imageType field is set.
    String imageType = "2";
    if (this.imageType != null)
      imageType = this.imageType;
    generateMsgBox(msg, null, list, imageType, buttons, null);

    return mapping.findForward("showFunctionIFMsgBox");
  }

  /**
   * Zeigt eine Nachrichten-Box fuer den Function-IFrame an
   */
  public ActionForward showLinkListMsgBox(String msg,
                                          ArrayList list) {
    // Only a Close button that hides the iframe, with no reload even if reloadTabNumber is set.
    ArrayList buttons = new ArrayList();
    buttons.add(generateButton("valdator.roiwebui.button.ButtonClose",
            "button_abort.gif", "JavaScript:parent.hideMessageIFrame();"));

    String imageType = "2";
    if (this.imageType != null)
      imageType = this.imageType;
    generateMsgBox(msg, null, list, imageType, buttons, null);

    return mapping.findForward("showFunctionIFMsgBox");
  }

  /**
   * Zeigt eine Nachrichten-Box fuer das Actual-Frame an
   */
  public ActionForward showActualFrameMsgBox(String msgKey1) {
    // Defaults to type "1" with no second key and no list.
    return showActualFrameMsgBox(msgKey1, null, null, "1");
  }

  /**
   * Zeigt eine Nachrichten-Box fuer das Actual-Frame an
   */
  public ActionForward showActualFrameMsgBox(String msgKey1, String msgKey2,
                                             ArrayList list) {
    return showActualFrameMsgBox(msgKey1, msgKey2, list, "1");
  }

  /**
   * Zeigt eine Nachrichten-Box fuer das Actual-Frame an
   */
  public ActionForward showActualFrameMsgBox(String msgKey1, String msgKey2,
                                             ArrayList list, String imageType) {
    ArrayList buttons = new ArrayList();
    // With reloadTabNumber "4" the command is
    // JavaScript:findPortalWindowControlbarWindow().reloadSpecifiedTab("4");performClose();
    // without it only performClose() runs.
    String cmd = "JavaScript:";
    if (reloadTabNumber != null)
      cmd += "findPortalWindowControlbarWindow()."
              + "reloadSpecifiedTab(\"" + reloadTabNumber + "\");";
    cmd += "performClose();";

    buttons.add(generateButton("valdator.roiwebui.button.ButtonOK",
            "button_save.gif", cmd));
    // The passed type wins; only a null type falls back to the imageType field inside
    // generateMsgBox.
    generateMsgBox(msgKey1, msgKey2, list, imageType, buttons, null);

    return mapping.findForward("showActualFrameMsgBox");
  }

  /**
   * Erzeugt eine Nachrichten-Box
   */
  public void generateMsgBox(String msgKey1, String msgKey2,
                             ArrayList list, String imageType, ArrayList buttons,
                             String tabNumber) {
    // MsgBoxBean anlegen und mit Infos fuellen
    msgBoxBean = new MsgBoxBean();
    // Both message keys are escaped; ask key and ask state are copied from the fields.
    msgBoxBean.setMsgKey1(replaceCharacters(msgKey1));
    msgBoxBean.setAskKey(askKey);
    msgBoxBean.setAskChecked(askChecked);

    if (msgKey2 != null) {
      msgBoxBean.setMsgKey2(replaceCharacters(msgKey2));
    }

    if (list != null) {
      msgBoxBean.setList(list);
    }

    // If both the argument and the field are null, no image type is set and the header stays
    // empty.
    if (imageType == null) {
      imageType = this.imageType;
    }

    String headerText = "";

    // Haeder-Text ermitteln, anhand des Bild-Typen
    if (imageType != null) {
      msgBoxBean.setImageType(imageType);

      try {
        // HeaderText ermitteln
        WebContext webContext = WebContext.getInstance(request);
        WebResourcesProperties wrp = WebResourcesProperties.getInstance();

        // Type "1" picks the Warning text, "2" Advice and "3" Error; any other type, or a failed
        // lookup, leaves the header empty.
        if (imageType.equals("1"))
          headerText = wrp.getText(webContext.getLocale(),
                  "valdator.roiwebui.messagebox.Warning");
        else if (imageType.equals("2"))
          headerText = wrp.getText(webContext.getLocale(),
                  "valdator.roiwebui.messagebox.Advice");
        else if (imageType.equals("3"))
          headerText = wrp.getText(webContext.getLocale(),
                  "valdator.roiwebui.messagebox.Error");

      } catch (Exception ex) {
        // Wenn irgendwas schief lief, den HeaderText nicht mit
        // Inhalt befuellen
      }
    }

    // A null or empty list gets the standard OK button, including the reload command if
    // reloadTabNumber is set.
    if (buttons == null || buttons.size() == 0) {
      // Eine OK-Button einfuegen
      buttons = new ArrayList();
      buttons.add(generateOKButton());
    }
    msgBoxBean.setButtons(buttons);

    // Eindeutige ID fuer die User-Session generieren
    String uniqueId = generateUniqueId();

    // MsgBoxBean in die User-Session haengen
    WebHelper.getSession(request).setAttribute(uniqueId, msgBoxBean);

    // Attribute fuer JSP setzen
    request.setAttribute("uniqueMsgBoxId", uniqueId);
    // The JSP finds the bean in the session through uniqueMsgBoxId; tabNumber is null for all
    // boxes except the controller box.
    request.setAttribute("tabNumber", tabNumber);
    request.setAttribute("headerText", headerText);
  }

  /**
   * Erzeugt den standardisierten OK-Button, + ggf. Reload-Code
   */
  public MsgBoxButtonBean generateOKButton() {
    // Hides the iframe; with reloadTabNumber "4" it also calls
    // parent.findPortalWindowControlbarWindow().reloadSpecifiedTab("4").
    String cmd = "JavaScript:parent.hideMessageIFrame();";

    if (reloadTabNumber != null)
      cmd += " parent.findPortalWindowControlbarWindow()."
              + "reloadSpecifiedTab(\"" + reloadTabNumber + "\");";

    return generateButton("valdator.roiwebui.button.ButtonOK", "button_save.gif", cmd);
  }

  /**
   * Generiert einen Button
   */
  public MsgBoxButtonBean generateButton(String btnKey, String btnImg,
                                         String btnCmd) {
    try {
      SessionController sessionController = (SessionController) WebSessionHelper
              .getSessionController(request);
      // E.g. context "/app", image "button_save.gif" and session id 42 give
      // "/app/imageservlet/button_save.gif?noCache=42"; if the session lookup fails, the bare file
      // name is kept.
      btnImg = request.getContextPath() + "/imageservlet/" + btnImg
              + "?noCache=" + sessionController.getSessionId();
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }

    MsgBoxButtonBean buttonBean = new MsgBoxButtonBean();
    buttonBean.setButtonKey(btnKey);
    buttonBean.setButtonImage(btnImg);
    buttonBean.setButtonCmd(btnCmd);
    return buttonBean;
  }

  /**
   * Generiert eine eindeutige ID fuer die Session-Attribut-ID der
   * MessageBox
   */
  public String generateUniqueId() {
    String id = null;

    try {
      SessionController sessionController = (SessionController) WebSessionHelper
              .getSessionController(request);
      // Session id digits followed by the current milliseconds, e.g. session 42 at time 1000 gives
      // "421000"; if the lookup throws, null is returned.
      id = String.valueOf(sessionController.getSessionId())
              + String.valueOf(new Date().getTime());
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }

    return id;
  }

  public String getReloadTabNumber() {
    return reloadTabNumber;
  }

  /**
   * Read by generateOKButton and showActualFrameMsgBox to add a reload of that portal tab.
   */
  public void setReloadTabNumber(String reloadTabNumber) {
    this.reloadTabNumber = reloadTabNumber;
  }

  public String getCloseTabNumber() {
    return closeTabNumber;
  }

  public void setCloseTabNumber(String closeTabNumber) {
    this.closeTabNumber = closeTabNumber;
  }

  public String getAskKey() {
    return askKey;
  }

  public void setAskKey(String askKey) {
    this.askKey = askKey;
  }

  public String getAskChecked() {
    return askChecked;
  }

  /**
   * Copied to each new bean as it is; the default is the string "false".
   */
  public void setAskChecked(String askChecked) {
    this.askChecked = askChecked;
  }

  public String getImageType() {
    return imageType;
  }

  public void setImageType(String imageType) {
    this.imageType = imageType;
  }

  /**
   * Ersetzt Zeichen die in JS nicht ohne weiteres erscheinen koennen
   */
  public static String replaceCharacters(String text) {

    String replText = null;

    if (text != null) {
      // Escapes <, > and { as HTML entities before the CR LF pairs become <br>, so the inserted
      // tag is not escaped. E.g. "a<b\r\nc" becomes "a&lt;b<br>c"; a lone \n stays, and null
      // returns null.
      replText = text.replaceAll("\\<", "&lt;");
      replText = replText.replaceAll("\\>", "&gt;");
      replText = replText.replaceAll("\\{", "&#123;");

      replText = replText.replaceAll("\r\n", "<br>");
    }
    return replText;
  }
}
