/*
 * Adds related-object details for the "ext" property: reachable parents, attachments, objects this
 * one is attached to, mail attachments and, when different, the main object. Each related object
 * is summarized as id, display name and its standard info, taken from the context's per-id cache.
 * The "flags" entry is then replaced with a map holding only the notes flag.
 */
package valdator.filingassistant.api.handlers.info;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.filingassistant.api.handlers.FilingAssistantHandler;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.BaseObject;

public class BaseObjectExtendedInfoHandler implements FilingAssistantHandler.InfoHandler {

  @Override
  public void process(FilingAssistantHandler.InfoContext context) throws Exception {
    BaseObject obj = context.object;

    context.put("parents", getExtArray(context, context.parents(true)));
    context.put("attachments", getExtArray(context, context.attachments()));
    context.put("attachedTo", getExtArray(context, context.attachedTo()));

    if (obj instanceof MailObjectClientBean) {
      MailObjectClientBean mail = (MailObjectClientBean) obj;
      context.put("mailAttachments", getExtArray(context, mail.getMailAttachments()));
    }

    BaseObject mainObj = obj.getMainObject();

    // The main object must be non-null, and a main object equal to this object is left out.
    if (!mainObj.equals(obj)) {
      context.put("mainObject", getExtInfo(context, mainObj));
    }

    // Overwrites the flags map that getInfo placed in info, so flags raised by earlier handlers do
    // not appear in the extended result.
    context.put("flags", getFlags(obj));
  }

  private PropertyMap getFlags(BaseObject obj) throws Exception {
    PropertyMap flags = new PropertyMap();

    if (obj instanceof GlobalObjectClientBean) {
      flags.put("notes", ((GlobalObjectClientBean) obj).getHasNotes());
    }

    return flags;
  }

  private PropertyArray getExtArray(FilingAssistantHandler.InfoContext context, BaseObject[] objs) throws Exception {
    PropertyArray array = new PropertyArray();

    // A null relation array yields an empty array rather than being left out.
    if (objs == null) {
      return array;
    }

    for (BaseObject obj : objs) {
      array.add(getExtInfo(context, obj));
    }

    return array;
  }

  private PropertyMap getExtInfo(FilingAssistantHandler.InfoContext context, BaseObject obj) throws Exception {
    PropertyMap item = new PropertyMap();

    item.put("id", obj.id());
    item.put("displayname", obj.getDisplayName());
    // Nested objects get standard rather than extended info, so the description goes only one
    // level deep, and objects repeated across lists reuse one cached map.
    item.put("info", context.getInfo(obj, false));

    return item;
  }

}
