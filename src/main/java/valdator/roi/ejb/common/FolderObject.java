package valdator.roi.ejb.common;

/**
 * A folder as the API sees it: an object holding items.
 */
public interface FolderObject extends BaseObject {

   public BaseObject[] items() throws Exception;

   public void add(BaseObject object) throws Exception;

   public void remove(BaseObject object) throws Exception;

   /** the number of items, those the session may not see included */
   public int getRealItemsCount() throws Exception;

   public int getItemsCount() throws Exception;
}
