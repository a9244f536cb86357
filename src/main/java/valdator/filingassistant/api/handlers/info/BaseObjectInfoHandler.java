/*
 * Fills the standard info of an object: a type string, an area name for folders, and subtype tags.
 * In lite mode the attachment, mail attachment, link and note checks are skipped, but the lock
 * check still runs for global objects.
 */
package valdator.filingassistant.api.handlers.info;

import valdator.filingassistant.api.handlers.FilingAssistantHandler;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.BaseObject;

public class BaseObjectInfoHandler implements FilingAssistantHandler.InfoHandler {

  @Override
  public void process(FilingAssistantHandler.InfoContext context) throws Exception {
    BaseObject obj = context.object;

    context.setType(getType(obj));
    context.setArea(getArea(obj));

    if (!context.lite) {
      if (obj.hasAttachments()) context.addSubtype("attachment");
      if (obj.isAttached()) context.addSubtype("attached");
      if (obj instanceof MailObjectClientBean) {
        MailObjectClientBean mail = (MailObjectClientBean) obj;
        if (mail.hasMailAttachments()) context.addSubtype("mail-attachment");
      }
      // Tagged "link" when the object has more than one direct parent.
      if (context.parents().length > 1) context.addSubtype("link");
    }

    if (obj instanceof GlobalObjectClientBean) {
      GlobalObjectClientBean globalObj = (GlobalObjectClientBean) obj;
      if (!context.lite && globalObj.getHasNotes()) context.addSubtype("note");
      if (globalObj.isLocked()) context.addSubtype("lock");
    }
  }

  /**
   * Known class names map to fixed types; otherwise ordinary folders become "folder" and
   * everything else gets the lower-cased text after the last dot of its name, so
   * "Report.Final.PDF" gives "pdf" and "README" gives an empty string.
   */
  private String getType(BaseObject obj) throws Exception {
    if (obj instanceof GlobalObjectClientBean) {
      String className = ((GlobalObjectClientBean) obj).getClassName();
      switch (className) {
        case "WorkflowInstance":
          return "workflow-instance";
        case "WorkflowActivity":
          return "workflow-activity";
        case "D4wAddressBook":
          return "address-book";
        case "D4wAddressOrganisation":
          return "address-organisation";
        case "D4wAddressDepartment":
          return "address-department";
        case "D4wAddressContainer":
          return "address-container";
        default:
          break;
      }
    }

    if (obj.isOrdinaryFolder()) {
      return "folder";
    }

    String name = obj.getName();
    int i = name.lastIndexOf(".");
    if (i < 0) {
      return "";
    } else {
      return name.substring(i + 1).toLowerCase();
    }
  }

  /**
   * Only ordinary folders that are global objects can have an area, taken from the first value of
   * the "areaname" extended attribute; every other case gives an empty string.
   */
  private String getArea(BaseObject obj) throws Exception {
    if (!obj.isOrdinaryFolder()) {
      return "";
    }

    if (obj instanceof GlobalObjectClientBean) {
      AttributeValue[] areaName = ((GlobalObjectClientBean) obj).getExtendedAttributeAll("areaname");
      if (areaName != null && areaName.length > 0) {
        return (String) areaName[0].getObject();
      }
    }

    return "";
  }

}
