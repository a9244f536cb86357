/*
 * Lists the attachments of a mail object as a page of BeanHandlers and returns the total number of
 * attachments. The source must resolve to a MailObjectClientBean; any other object is rejected
 * with ApiInvalidParameterException.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class MailAttachmentProvider extends SortingProvider {

  @ApiDoc(version = "1.0.0", category = Category.CORE_MAIL, group = Groups.OBJECT, 
      summary = "list mail attachments of a mail",
      notes = "Get attachments of a in \"source\" defined mailobject.",
      nickname = "mailattachment")
  @ApiDocParams(values = { 
      @ApiDocParam(name = "provider", desc = "the mail attachment provider", arrayTypes = "mailattachment")
      })
  @ApiDocExclude(types = {"parameters", "query"})
  @Override
  protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException {
    // The cast assumes findObject yields a GlobalObjectClientBean; the mail check follows.
    GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, source);
    if (object instanceof MailObjectClientBean) {
      GlobalObjectClientBean[] items = null;
      try {
        // An exception while reading attachments is only printed, so items stays null and the
        // method reports 0.
        items = ((MailObjectClientBean) object).getMailAttachments();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (items != null) {
        // Example: with 3 attachments, start 0 and limit 2, two handlers are added and 3 is
        // returned.
        int len = Math.min(items.length, start+limit);
        for (int i = start; i<len; i++)
          result.add(BeanHandler.getHandler(sessionController, items[i], providerContext));
        return items.length;
      } else {
        return 0;
      }
    } else {
      // Non-mail sources are rejected instead of returning an empty list.
      throw new ApiInvalidParameterException("Given object is not a MailObject");
    }
  }

}
