/*
 * Keeps named clipboards for copy, cut and paste, each held under a name built from the prefix
 * "ClipBoard__" plus a configured name. Copy and cut look up the area's configuration through
 * AreaNameControllerConfigurator and add the item to every clipboard container listed for that
 * area. Paste lookups return the non-empty containers listed for an area. The access checks
 * combine effective-access bits, locks and system flags, and they turn any exception into false.
 * emptyClipBoard drops every session attribute with the prefix.
 */
package valdator.roiwebui.clipboard.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.LockUtils;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class ClipBoardHelper
{
  private Hashtable       clipBoards  = new Hashtable();

  /**
   * Every configurator and container lookup gets this request, and deleteAllClipBoards empties the
   * session reached from it.
   */
  private HttpServletRequest request = null;

  public ClipBoardHelper(HttpServletRequest request)
  {
    this.request = request;
  }

  /**
   * Entfernt alle Clipboards aus der Session.
   */
  public void deleteAllClipBoards() throws Exception
  {
    // Uses the request given to the constructor, so only that session's prefixed attributes are
    // removed.
    emptyClipBoard(request);
  }

  public void addToCopyClipBoard(GlobalObjectClientBean go, ClipBoardItemBean cbItem) throws Exception
  {
    AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
    // Copy reads its configuration with getAreaNameControlBeanForClipboard, while cut and paste
    // use getAreaNameControlBean. The area name is turned into text by concatenation, so a null
    // area becomes "null".
    AreaNameControlBean ancb = configurator.getAreaNameControlBeanForClipboard("" + go.getAreaName());
    ArrayList copyClipBoardNames = ancb.getCopyClipBoardNames();
    // A null name list means the area has no copy clipboards, and the item is then added nowhere.
    if (copyClipBoardNames != null)
    {
      int len = copyClipBoardNames.size();
      for (int i = 0; i < len; i++)
      {
        // The prefix must match the one emptyClipBoard filters on. For example, the configured
        // name "docs" gives "ClipBoard__docs". The same item goes into each listed clipboard.
        String cbName = "ClipBoard__" + (String) copyClipBoardNames.get(i);
        ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, cbName);
        clipBoardContainer.addClipBoardItem(cbItem);
      }
    }
  }

  public void addToNamedCopyClipBoard(String clipBoardName, ClipBoardItemBean cbItem) throws Exception
  {
    // Skips the area configuration but uses the same prefix, so emptyClipBoard still finds this
    // clipboard.
    String cbName = "ClipBoard__" + clipBoardName;

    ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, cbName);
    clipBoardContainer.addClipBoardItem(cbItem);
  }

  public void addToCutClipBoard(FolderObjectClientBean fo, ClipBoardItemBean cbItem) throws Exception
  {
    AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
    // Cut clipboards come from the area's cut list, which may name clipboards other than the copy
    // list.
    AreaNameControlBean ancb = configurator.getAreaNameControlBean("" + fo.getAreaName());
    ArrayList cutClipBoardNames = ancb.getCutClipBoardNames();
    if (cutClipBoardNames != null)
    {
      int len = cutClipBoardNames.size();
      for (int i = 0; i < len; i++)
      {
        String cbName = "ClipBoard__" + (String) cutClipBoardNames.get(i);
        ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, cbName);
        clipBoardContainer.addClipBoardItem(cbItem);
      }
    }
  }

  public ArrayList getPasteClipBoard(GlobalObjectClientBean folderObject) throws Exception
  {
    return getPasteClipBoard("" + folderObject.getAreaName());
  }

  public ArrayList getPasteClipBoard(String areaName) throws Exception
  {
    // Holds ClipBoardContainer objects, not items. It stays empty when no names are configured or
    // every container is empty.
    ArrayList al = new ArrayList();
    AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
    AreaNameControlBean ancb = configurator.getAreaNameControlBean(areaName);
    ArrayList pasteClipBoardNames = ancb.getPasteClipBoardNames();
    if (pasteClipBoardNames != null)
    {
      int len = pasteClipBoardNames.size();
      for (int i = 0; i < len; i++)
      {
        String cbName = "ClipBoard__" + (String) pasteClipBoardNames.get(i);
        ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, cbName);
        // Only containers with at least one item are returned, so an empty result means there is
        // nothing to paste.
        if (clipBoardContainer != null && clipBoardContainer.getClipBoardSize() > 0)
          al.add(clipBoardContainer);
      }
    }

    return al;
  }

  public ArrayList getPasteAsLinkClipBoard(GlobalObjectClientBean folderObject) throws Exception
  {
    return getPasteAsLinkClipBoard("" + folderObject.getAreaName());
  }

  /**
   * Works like getPasteClipBoard but reads the area's paste-as-link names.
   */
  public ArrayList getPasteAsLinkClipBoard(String areaName) throws Exception
  {
    ArrayList al = new ArrayList();
    AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
    AreaNameControlBean ancb = configurator.getAreaNameControlBean(areaName);
    ArrayList pasteAsLinkClipBoardNames = ancb.getPasteAsLinkClipBoardNames();
    if (pasteAsLinkClipBoardNames != null)
    {
      int len = pasteAsLinkClipBoardNames.size();
      for (int i = 0; i < len; i++)
      {
        String cbName = "ClipBoard__" + (String) pasteAsLinkClipBoardNames.get(i);
        ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, cbName);
        if (clipBoardContainer != null && clipBoardContainer.getClipBoardSize() > 0)
          al.add(clipBoardContainer);
      }
    }

    return al;
  }

  public boolean checkObjectMoveAccess(GlobalObjectClientBean globalObject, 
                                       GlobalObjectClientBean parent)
  {
    try
    {
      LockUtils lu = new LockUtils();
      // The parent, not the object, must grant bit 32768L, and the object must not be locked. Any
      // exception from these checks counts as denied.
      if (!parent.checkEffectiveAccess(32768L) ||
          lu.checkIsLocked(globalObject))
      {
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }

  public boolean checkObjectDeleteAccess(GlobalObjectClientBean globalObject)
  {
    try
    {
      LockUtils lu = new LockUtils();
      // Deleting needs bit 16L on the object itself and no lock on it.
      if (!globalObject.checkEffectiveAccess(16L) ||
          lu.checkIsLocked(globalObject))
      {
        return false;
      }

      // This system flag forbids removal whatever access the user has.
      if ((globalObject.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM) != 0)
        return false;

      // Admin-only items pass only when the object's session controller has admin enabled.
      if ((globalObject.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY) != 0 &&
          !globalObject.getSessionController().isAdminEnabled())
      {
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  public void emptyClipBoard(HttpServletRequest request) throws Exception
  {
    // Names are collected first and removed in a second loop, so the session is not changed while
    // its attribute enumeration is still being read.
    Enumeration attrEnum = WebHelper.getSession(request).getAttributeNames();
    ArrayList attrNames = new ArrayList();
    while (attrEnum.hasMoreElements())
    {
      String cbName = attrEnum.nextElement().toString();
      if (cbName != null && cbName.startsWith("ClipBoard__"))
      {
        attrNames.add(cbName);
      }
    }
    int len = attrNames.size();
    for (int i = 0; i < len; i++)
    {
      WebHelper.getSession(request).removeAttribute(attrNames.get(i).toString());
    }
  }

}
