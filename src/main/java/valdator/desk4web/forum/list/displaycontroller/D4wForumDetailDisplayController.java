/*
 * Fills a forum detail entry from its forum client object. It sets the subject as the name, the
 * description and content text as escaped HTML, the creator's full name, the answer count, the
 * parent to link back to, and flags and counts for files, links and attachments. The superclass
 * fills its part first. The entry must be a D4wForumDetailEntryBean whose object is a
 * D4wForumClientBean, or the casts throw ClassCastException.
 */
package valdator.desk4web.forum.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.desk4web.forum.ejb.client.beans.D4wAnswerRelationClientBean;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.desk4web.forum.list.entrybeans.D4wForumDetailEntryBean;
import valdator.roi.common.utils.JavaUtil;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class D4wForumDetailDisplayController extends DefaultDisplayController
{

  @Override
  public void fillEntryBean(final WebContext webContext, final ListEntryBean entryBean) throws Exception
  {
    super.fillEntryBean(webContext, entryBean);
    final D4wForumDetailEntryBean forumEntry = (D4wForumDetailEntryBean) entryBean;
    final D4wForumClientBean forumObject = (D4wForumClientBean) forumEntry.getObject();
    // Name
    String name = forumObject.getSubject();
    forumEntry.setName(name);
    StringUtils stringUtils = new StringUtils();
    // Description
    String description = forumObject.getDescription();
    // A null description is stored as null instead of being escaped, while the content text below
    // goes to toHtml with no null check.
    if (description != null)
    {
      description = toHtml(stringUtils, description);
    }
    forumEntry.setDescription(description);

    // Text
    String text = forumObject.getContentString();
    text = toHtml(stringUtils, text);
    forumEntry.setText(text);
    
    // User
    RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
    forumEntry.setUserName(webUIHelper.getFullNameFromCreator(webContext, forumObject));
    
    final D4wForumClientBean[] forumAnswers = forumObject.getAnswers();
    // A null answers array counts as no answers. For example, three answers give hasAnswer true
    // and answerCount 3.
    forumEntry.setHasAnswer((forumAnswers != null) && (forumAnswers.length > 0));
    forumEntry.setAnswerCount((forumAnswers != null) ? forumAnswers.length : 0);
    // The objects on the left side of D4wAnswerRelationClientBean relations are converted into a
    // forum bean array, and an empty or null result means this post answers nothing.
    final JavaUtil ju = new JavaUtil();
    // Parent - Thread Beginn
    final D4wForumClientBean[] forumClientBean = (D4wForumClientBean[]) ju.convertArray(forumObject.getLeftwardRelationObjects(D4wAnswerRelationClientBean.CLASS_NAME), D4wForumClientBean.class.getName());
    // if it's an original
    if ((forumClientBean == null) || (forumClientBean.length == 0))
    {
      // A thread start takes its parent id from the first element of getParents(), so that array
      // must hold at least one element, and no parent name is set.
      forumEntry.setParentId("" + forumObject.getParents()[0].getId());
    }
    // else it's an answer
    else
    {
      // For an answer, only the first related forum object supplies the parent id and the display
      // name.
      forumEntry.setParentId("" + forumClientBean[0].getId());
      forumEntry.setParentName(forumClientBean[0].getDisplayName());
    }
    // Files
    if ((forumObject.getFiles() != null) && (forumObject.getFiles().length != 0))
    {
      // hasFileOrLinkOrAtta is set to true by any of the three branches and is never set back to
      // false here, so with no files, links or attachments it keeps the bean's earlier value.
      forumEntry.setHasFile(true);
      forumEntry.setFileCount(forumObject.getFiles().length);
      forumEntry.setHasFileOrLinkOrAtta(true);
    }
    // Links
    if ((forumObject.getLinks() != null) && (forumObject.getLinks().length != 0))
    {
      forumEntry.setHasLink(true);
      forumEntry.setLinkCount(forumObject.getLinks().length);
      forumEntry.setHasFileOrLinkOrAtta(true);
    }
    // Attachments
    if (forumObject.hasAttachments())
    {
      // Attachments only set a count and the shared flag, and no attachment-specific has-flag is
      // touched.
      forumEntry.setAttachmentCount(forumObject.getAllAttachments().length);
      forumEntry.setHasFileOrLinkOrAtta(true);
    }

  }

  /**
   * Escapes "&" first, so the entities made by later steps are not escaped again. For example,
   * "a<b" becomes "a&lt;b", not "a&amp;lt;b". Newlines become <br> last, so that tag survives.
   */
  private String toHtml(final StringUtils stringUtils, final String value)
  {
    String result = stringUtils.strReplace(value, "&", "&amp;");
    result = stringUtils.strReplace(result, "<", "&lt;");
    result = stringUtils.strReplace(result, ">", "&gt;");
    result = stringUtils.strReplace(result, "\"", "&quot;");
    result = stringUtils.strReplace(result, "'", "&#39;");
    return stringUtils.strReplace(result, "\n", "<br>");
  }

}
