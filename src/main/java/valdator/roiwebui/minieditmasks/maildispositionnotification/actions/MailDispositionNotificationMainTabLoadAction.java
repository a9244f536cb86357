/*
 * Prepares the main tab of the disposition-notification mask. When the form carries an object id,
 * it first checks edit access for that id. If access passes, it loads the mail object and puts the
 * mail's first sender address into the form attribute "fromAddress" for display. A non-null
 * forward from the access check is returned at once, so the tab is not filled; otherwise the
 * result is null. Nothing happens after loading.
 */
package valdator.roiwebui.minieditmasks.maildispositionnotification.actions;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load-Action fuer den Haupttab der Bestaetigungs-Anfrage
 */
public class MailDispositionNotificationMainTabLoadAction implements EditMaskLoadActionInterface {

  /**
   * Vor dem Laden der Tab-Werte
   */
  @Override
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
                                        GenericEditMaskActionForm actionForm, HttpServletRequest request,
                                        SessionController sessionController, ActionMapping mapping) throws Exception {

    // Null means the load continues normally; without an object id the method returns null and
    // leaves the form untouched.
    ActionForward actionForward = null;
    EditMaskHelper editMaskHelper = new EditMaskHelper();

    // Falls eine Objekt-Id uebergeben wurde, diese berucksichtigen
    if (actionForm.getObjectIds() != null) {
      //Zugriffsrechte ermitteln
      String objectId = actionForm.getObjectIds();
      // A non-null forward, built with the NoAccess message key, ends the load here before the
      // mail object is read.
      actionForward = editMaskHelper.checkObjectEditAccess(request, mapping,
              sessionController, objectId, "valdator.roiwebui.editmask.file.NoAccess");
      if (actionForward != null) {
        return actionForward;
      }

      // Mailobjekt muss geladen werden
      MailObjectClientBean mailObject = (MailObjectClientBean) sessionController.getGlobalObjectById(new Long(objectId));

      // Aktuelle Absenderadresse fuer die Anzeige setzen
      try {
        // Only the first address is shown; a null bean, null array or empty array throws and lands
        // in the catch, so the field shows an empty string instead of failing the load.
        String fromAddress = mailObject.getFromAddress()[0];
        actionForm.setAttribute("fromAddress", fromAddress);
      } catch (Exception e) {
        actionForm.setAttribute("fromAddress", "");
      }
    }

    return actionForward;
  }

  /**
   * Nach dem Laden der Tab-Werte
   */
  @Override
  public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
                                         GenericEditMaskActionForm actionForm, HttpServletRequest request,
                                         SessionController sessionController, ActionMapping mapping) throws Exception {

    // No work after loading, so null lets the mask continue.
    return null;
  }
}
