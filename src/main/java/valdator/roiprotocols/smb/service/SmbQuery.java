package valdator.roiprotocols.smb.service;

import java.util.Vector;

/**
 * A directory search of a tree (SmbTree.openQuery / nextQuery): the items found (query elements
 * of getItemsOfPath), the position reached and the search id.
 */
public class SmbQuery
{
  private Vector queryElements = new Vector();

  private int index = 0;

  private int searchId = 0;

  public void setQueryElements(Vector queryElements)
  {
    this.queryElements = queryElements != null ? queryElements : new Vector();
  }

  public int getItemCount()
  {
    return queryElements.size();
  }

  public Object getItem(int index)
  {
    return queryElements.elementAt(index);
  }

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public int getSearchId()
  {
    return searchId;
  }

  public void setSearchId(int searchId)
  {
    this.searchId = searchId;
  }
}
