/*
 * Creates or updates a property entry object from the main tab's form through
 * MetaDbPropertyEntryObjectSessionFacade inside a transaction. The object is chosen the same way
 * as in the bundle save action. The value is then written according to the dataType label set by
 * the load action, and afterwards the stored object goes into the edit mask context and a
 * close-tab request is left on the request.
 */
package valdator.roiwebui.editmasks.metadbpropertyentryobject.actions;

import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringReaderUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MetaDbPropertyEntryObjectMainTabSaveAction implements EditMaskSaveActionInterface {

  @Override
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

    // The folder is resolved and cast on every save, edits included. In create mode it becomes the
    // destination folder, and the new entry takes its class name from it.
    FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));

    MetaDbPropertyEntryObjectSessionFacade entryFacade = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
    entryFacade.setWithTransaction(true);

    GlobalObjectClientBean globalObject = null;
    boolean create = true;
    if (actionForm.getObjectIds() != null) {
      // edit
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      // Only the first comma-separated id is edited, so "21,22" edits 21.
      String objectId = st.nextElement().toString();
      globalObject = sessionController.getGlobalObjectById(new Long(objectId));
      entryFacade.setGlobalObject(globalObject);
      create = false;
    } else {
      // create
      entryFacade.setClassnameFromDestinationFolder(true);
      entryFacade.setDestinationFolder(folder);
    }

    entryFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name"));

    // dataType must be present on the form, because a null label makes the equals calls below
    // throw NullPointerException.
    String dataType = (String) actionForm.getAttribute("dataType");

    // String and StringArray are handled alike, and the stored type follows the text rather than
    // the label. For example, "a||b" is split by StringReaderUtils on "||" and saved as type 64,
    // while "a" is saved as type 1, so a one-element array loaded as "a" is saved back as a plain
    // string.
    if (dataType.equals("String") || dataType.equals("StringArray")) {
      // a value containing "||" is stored as string array
      String strValue = (String) actionForm.getAttribute("propertyValue");
      if (strValue.indexOf("||") != -1) {
        String[] strArr = StringReaderUtils.getStringArray(strValue, "||");
        entryFacade.setAttribute("STRINGARRAYVALUE", strArr);
        entryFacade.setAttribute("ENTRYDATATYPE", new Long(64L));
      } else {
        entryFacade.setAttribute("STRINGVALUE", strValue);
        entryFacade.setAttribute("ENTRYDATATYPE", new Long(1L));
      }

    } else if (dataType.equals("Content")) {
      // The content text is converted to a stream and stored with type code 4096.
      entryFacade.setAttribute("ENTRYDATATYPE", new Long(4096L));
      entryFacade.setContentStream(StringConverterUtils.toStream((String) actionForm.getAttribute("propertyValue")));
    } else if (dataType.equals("Encrypted")) {
      // Encrypted text goes through setEncryptedValue, and this branch sets no type code
      // attribute.
      entryFacade.setEncryptedValue((String) actionForm.getAttribute("propertyValue"));
    }

    // A label other than the four above sets no value or type attribute, while the description is
    // set in every case.
    entryFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));

    GlobalObjectClientBean modifiedObject = null;

    if (create) {
      modifiedObject = entryFacade.create();
    } else {
      modifiedObject = entryFacade.update();
    }

    // put modifiedObject into the context
    editMaskContext.setAttribute("modifiedObject", modifiedObject);

    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
    request.setAttribute("CloseTabInfoBean", closeTabInfo);

    return null;
  }

  @Override
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    return null;
  }

}
