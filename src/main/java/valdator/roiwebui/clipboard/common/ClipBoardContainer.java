package valdator.roiwebui.clipboard.common;

import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.common.WebHelper;

import java.io.Serializable;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A clipboard of the web session ("ClipBoard__" + its name, as the area configuration names the
 * clipboards an area copies, cuts and pastes with): its items (ClipBoardItemBean) in the order
 * they were added. The items are walked with nextClipBoardItemWithoutRemove, from the last one
 * added back to the first, by the item counter (the number of items not walked yet); after the
 * walk (null) the counter starts over at the clipboard's size.
 */
public class ClipBoardContainer implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String name = null;
  private ArrayList items = new ArrayList();
  /** the number of items not walked yet; the walk returned the item at this index last */
  private int itemCounter = 0;

  private ClipBoardContainer(String name)
  {
    this.name = name;
  }

  /**
   * The clipboard of the request's web session kept under the name, made on first use; its walk
   * starts over (a walk left unfinished by an earlier request, e.g. the question before a paste,
   * does not go on).
   */
  public static ClipBoardContainer getInstance(HttpServletRequest request, String name)
  {
    HttpSession session = WebHelper.getSession(request);
    synchronized (session)
    {
      ClipBoardContainer container = (ClipBoardContainer) session.getAttribute(name);
      if (container == null)
      {
        container = new ClipBoardContainer(name);
        session.setAttribute(name, container);
      }
      container.setItemCounter(container.getClipBoardSize());
      return container;
    }
  }

  public String getName()
  {
    return name;
  }

  public synchronized void addClipBoardItem(ClipBoardItemBean item)
  {
    items.add(item);
    itemCounter = items.size();
  }

  public synchronized int getClipBoardSize()
  {
    return items.size();
  }

  /**
   * The next item, left on the clipboard; null after the last one (the next call starts over).
   */
  public synchronized ClipBoardItemBean nextClipBoardItemWithoutRemove()
  {
    if (itemCounter <= 0 || itemCounter > items.size())
    {
      itemCounter = items.size();
      return null;
    }
    itemCounter--;
    return (ClipBoardItemBean) items.get(itemCounter);
  }

  /**
   * Removes the item the walk returned last; the walk goes on with the one before it.
   */
  public synchronized void removeActualClipboardItem()
  {
    if (itemCounter >= 0 && itemCounter < items.size())
    {
      items.remove(itemCounter);
    }
  }

  /**
   * Sets where the walk goes on (the clipboard's size: a new walk).
   */
  public synchronized void setItemCounter(int itemCounter)
  {
    this.itemCounter = itemCounter;
  }
}
