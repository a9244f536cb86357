/*
 * Adds a maximum depth to the filtered folder-items request; the depth stays 0 until set.
 */
package valdator.ngos.dynawebservices.client.beans.items;

public class GetItemsFromFolderRecRequestBean extends GetItemsFromFolder2RequestBean
{
  private int maxDepth = 0;

  public void setMaxDepth(int maxDepth)
  {
    this.maxDepth = maxDepth;
  }

  public int getMaxDepth()
  {
    return this.maxDepth;
  }
}
