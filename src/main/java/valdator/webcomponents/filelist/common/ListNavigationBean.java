package valdator.webcomponents.filelist.common;

/**
 * The paging of a list: where the page shown starts, how many rows a page has and how many rows
 * there are; the start of the previous, next and last page.
 */
public class ListNavigationBean
{
  private int startPos;
  private int maxListCount;
  private int itemCount;

  public ListNavigationBean(int startPos, int maxListCount, int itemCount)
  {
    this.maxListCount = maxListCount > 0 ? maxListCount : 1;
    this.itemCount = itemCount;
    this.startPos = Math.max(0, Math.min(startPos, getLastPos()));
  }

  public int getStartPos()
  {
    return startPos;
  }

  /** index after the last row shown */
  public int getEndPos()
  {
    return Math.min(itemCount, startPos + maxListCount);
  }

  /** lets the page shown start at that row */
  public void setStartPosition(int startPosition)
  {
    this.startPos = Math.max(0, Math.min(startPosition, getLastPos()));
  }

  /** 1 for the first row shown */
  public int getDisplayStartPosition()
  {
    return startPos + 1;
  }

  /** index after the last row shown */
  public int getEndPosition()
  {
    return getEndPos();
  }

  public int getMaxListCount()
  {
    return maxListCount;
  }

  public int getItemCount()
  {
    return itemCount;
  }

  /** 1 for the first page */
  public int getCurrentPage()
  {
    return startPos / maxListCount + 1;
  }

  public int getPageCount()
  {
    return itemCount == 0 ? 1 : (itemCount + maxListCount - 1) / maxListCount;
  }

  public boolean getHasPrevious()
  {
    return startPos > 0;
  }

  public boolean getHasNext()
  {
    return startPos + maxListCount < itemCount;
  }

  public int getPreviousPos()
  {
    return Math.max(0, startPos - maxListCount);
  }

  public int getNextPos()
  {
    return getHasNext() ? startPos + maxListCount : startPos;
  }

  public int getLastPos()
  {
    return (getPageCount() - 1) * maxListCount;
  }
}
