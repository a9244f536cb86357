/*
 * Collects all mail objects connected to a source mail through attachments, attached-to links and
 * mail attachment relations, following those links transitively up to a fixed depth. A shared set
 * of visited ids keeps each mail from being added twice and stops cycles. The collected mails are
 * sorted newest first by creation date. The requested page is then wrapped in BeanHandlers, and
 * the total count is returned.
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
import valdator.roi.ejb.client.beans.MailAttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MailRelationProvider extends SortingProvider {
  
  /**
   * recurse expands levels 0 to 10; mails found while expanding level 10 are still added, but
   * their own links are not followed.
   */
  private static final int MAX_DEPTH = 10;
  
  @ApiDoc(version = "1.0.0", category = Category.CORE_MAIL, group = Groups.OBJECT, 
      summary = "list mail relations of a mail",
      notes = "Get relations of a in \"source\" defined mailobject.",
      nickname = "mailrelation")
  @ApiDocParams(values = { 
      @ApiDocParam(name = "provider", desc = "the mail relation provider", arrayTypes = "mailrelation")
      })
  @ApiDocExclude(types = {"parameters", "query"})
  @Override
  protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException {
    GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, source);
    if (object instanceof MailObjectClientBean) {
      List<GlobalObjectClientBean> items = new ArrayList<GlobalObjectClientBean>();
      // The source id is marked first, so links back to it never add the source itself to the
      // list.
      Set<Long> done = new HashSet<Long>();
      try {
        done.add(object.getId());
        // An exception stops the traversal and is printed; whatever was collected so far is still
        // sorted and paged.
        recurse(object, items, done, 0);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The sort is newest first; null entries or dates that throw compare as equal.
      Collections.sort(items, new Comparator<GlobalObjectClientBean>() {
        @Override
        public int compare(GlobalObjectClientBean o1, GlobalObjectClientBean o2) {
          if ((o1==null) || (o2==null))
            return 0;
          try {
            Date date1 = o1.getCreateDate();
            Date date2 = o2.getCreateDate();
            // date1 after date2 yields -1, so the later mail sorts ahead.
            if (date1.after(date2))
              return -1;
            else if (date1.equals(date2))
              return 0;
            else
              return 1;
          } catch (Exception e) {
            e.printStackTrace();
          }
          return 0;
        }
      });
      // The page end is clamped to the number of mails found: 4 mails with start 2 and limit 5 add
      // mails 2 and 3.
      int len = Math.min(items.size(), start+limit);
      for (int i = start; i<len; i++)
        result.add(BeanHandler.getHandler(sessionController, items.get(i), providerContext));
      // The total number of related mails is returned, not the page size.
      return items.size();
    } else {
      throw new ApiInvalidParameterException("Given object is not a MailObject");
    }
  }

  /**
   * Expands one mail. It stops past MAX_DEPTH; otherwise it walks the three link kinds in order,
   * passing the level of the current object on to handleItems.
   */
  private void recurse(GlobalObjectClientBean object, List<GlobalObjectClientBean> items, Set<Long> done, int depth) throws Exception {
    if (depth>MAX_DEPTH)
      return;
    handleItems(object.getAllAttachments(), items, done, depth);
    handleItems(object.getAllAttachedTo(), items, done, depth);
    // These are objects linked to this one through relations of the mail attachments relation
    // class.
    handleItems(object.getAllocatedToFromType(MailAttachmentsRelationObjectClientBean.CLASS_NAME), items, done, depth);
  }
  
  private void handleItems(GlobalObjectClientBean[] objects, List<GlobalObjectClientBean> items, Set<Long> done, int depth) throws Exception {
    if (objects != null) {
      for (GlobalObjectClientBean ro : objects) {
        // Only mail objects not visited yet are taken; other object types are neither listed nor
        // followed.
        if (!done.contains(ro.getId()) && (ro instanceof MailObjectClientBean)) {
          // The id is marked before recursing, so a cycle back to this mail stops at the done
          // check.
          done.add(ro.getId());
          items.add(ro);
          recurse(ro, items, done, depth+1);
        }
      }
    }
  }
  
}
