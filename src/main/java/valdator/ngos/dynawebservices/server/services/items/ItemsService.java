/*
 * Serves item queries for a web service layer: listing a folder's contents (flat, filtered by
 * class or recursive), counting them, following relations, reading attributes, and finding objects
 * by attribute value or UUID. Each public query method passes its request and a fresh response
 * bean to the inherited invoke and casts what comes back, while the matching Impl method does the
 * work against the SessionController. The folder listings share one pipeline: resolve the folder,
 * build an optional sort, resolve class filters, gather ItemTreeBean entries recursively, then
 * page them into ItemBeans. Each Impl method catches its exceptions and records them in the
 * response bean rather than propagating them.
 */
package valdator.ngos.dynawebservices.server.services.items;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsAttributesRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsCountFromFolderRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsCountFromFolderResponseBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsFromFolder2RequestBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsFromFolderRecRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsFromFolderRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsFromRelationRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.GetObjectByAttributeRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.GetObjectsByUUIDRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ItemsService extends BaseItemService
{
   public ItemsService()
   {
   }

   /**
    * Get items from a given folder.
    */
   public ItemsResponseBean getItemsFromFolder(GetItemsFromFolderRequestBean requestBean) throws DynaWebservicesException
   {
      // The request bean and an empty ItemsResponseBean are handed to the inherited invoke, whose
      // result is cast back to the concrete response type; the other public query methods below
      // follow the same pattern.
      return (ItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
   }
   /**
    * Get items from a given folder, restricted by class name filters.
    */
   public ItemsResponseBean getItemsFromFolder2(GetItemsFromFolder2RequestBean requestBean) throws DynaWebservicesException
   {
      return (ItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
   }
   /**
    * Get recursively items from a given folder.
    */
   public ItemsResponseBean getItemsFromFolderRec(GetItemsFromFolderRecRequestBean requestBean) throws DynaWebservicesException
   {
      return (ItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
   }

   /**
    * Get the count of the items from a given folder.
    */
   public GetItemsCountFromFolderResponseBean getItemsCountFromFolder(GetItemsCountFromFolderRequestBean requestBean) throws DynaWebservicesException
   {
      // Unlike the other public methods, the default bean passed here is a
      // DynaGenericResponseBean, while the result is still cast to
      // GetItemsCountFromFolderResponseBean.
      return (GetItemsCountFromFolderResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
   }

   /**
    * Get items from a given object through a relation.
    */
   public ItemsResponseBean getItemsFromRelation(GetItemsFromRelationRequestBean requestBean) throws DynaWebservicesException
   {
      return (ItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
   }

   /**
    * Get attributes of one or more objects.
    */
   public ItemsResponseBean getItemsAttributes(GetItemsAttributesRequestBean requestBean) throws DynaWebservicesException
   {
      return (ItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
   }

   /**
    * Get object(s) by attribute value.
    */
   public ItemsResponseBean getObjectByAttribute(GetObjectByAttributeRequestBean requestBean) throws DynaWebservicesException
   {
      return (ItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
   }

   /**
    * Get ROi item(s) by UUID.
    */
   public ItemsResponseBean getObjectsByUUID(GetObjectsByUUIDRequestBean requestBean) throws DynaWebservicesException
   {
      return (ItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
   }

   /*************************/
   /** Implementations **/
   /*************************/

   /**
    * Get items from a given folder.
    * @see getItemsFromFolder
    */
   public ItemsResponseBean getItemsFromFolderImpl(GetItemsFromFolderRequestBean requestBean,
                                          WebServiceSessionBean wsSessionBean,
                                          SessionController sessionController) throws DynaWebservicesException
   {
     // A plain listing: no class-name filters and maxDepth 0, so only the folder's direct children
     // are returned.
     return getItemsFromFolderInternal(requestBean, wsSessionBean, sessionController, null, 0);
   }

   public ItemsResponseBean getItemsFromFolder2Impl(GetItemsFromFolder2RequestBean requestBean,
                                          WebServiceSessionBean wsSessionBean,
                                          SessionController sessionController) throws DynaWebservicesException
   {
     // The assignment compiles because the Folder2 request is a subtype of the plain folder
     // request, so the shared internal routine can read its folder, sort and paging fields.
     GetItemsFromFolderRequestBean req = requestBean;
     return getItemsFromFolderInternal(req, wsSessionBean, sessionController, requestBean.getClassNameFilters(), 0);
   }

   public ItemsResponseBean getItemsFromFolderRecImpl(GetItemsFromFolderRecRequestBean requestBean,
                                       WebServiceSessionBean wsSessionBean,
                                       SessionController sessionController) throws DynaWebservicesException
   {
     // Passing the request's maxDepth lets gatherItemsRec descend that many folder levels below
     // the start folder.
     return getItemsFromFolderInternal(requestBean, wsSessionBean, sessionController, requestBean.getClassNameFilters(), requestBean.getMaxDepth());
   }

  public ItemsResponseBean getItemsFromFolderInternal(GetItemsFromFolderRequestBean requestBean,
                                          WebServiceSessionBean wsSessionBean,
                                          SessionController sessionController,
                                          String classNameFilters[],
                                          int maxDepth) throws DynaWebservicesException
   {
      ItemsResponseBean responseBean = new ItemsResponseBean();
      try
      {
         // If the looked-up object is not a folder, the cast throws ClassCastException, which the
         // outer catch turns into an error in the response bean.
         FolderObjectClientBean folder = (FolderObjectClientBean)lookupObject(sessionController, requestBean.getFolder());
         if (folder == null)
         {
            // A missing folder is reported through ExceptionUtils with its own message key and
            // code; the rest of the method assumes folder is non-null.
            ExceptionUtils.handleException( "Given folder was not found: " + requestBean.getFolder(),
                                            "valdator.roi.remote.exception.FolderNotFound", 64 );
         }
         SortSpecification sp = null;
         // A sort is built only when attribute, order and class name are all non-empty; otherwise
         // sp stays null and folders keep whatever ordering they already have.
         if (!isEmpty(requestBean.getSortAttribute()) &&
             !isEmpty(requestBean.getSortOrder()) &&
             !isEmpty(requestBean.getSortClassname()) )
         {
           int sortOrder[] = new int[1];
           // The order string is matched case-insensitively: ascending_ignorecase gives 3,
           // ascending 2, descending_ignorecase 1, descending 0. An unrecognised string leaves the
           // array's default of 0, which is the same as descending.
           if (requestBean.getSortOrder().equalsIgnoreCase("ascending_ignorecase"))
             sortOrder[0] = 3;
           else if (requestBean.getSortOrder().equalsIgnoreCase("ascending"))
             sortOrder[0] = 2;
           else if (requestBean.getSortOrder().equalsIgnoreCase("descending_ignorecase"))
             sortOrder[0] = 1;
           else if (requestBean.getSortOrder().equalsIgnoreCase("descending"))
             sortOrder[0] = 0;
           sp = new SortSpecification(new String[]{requestBean.getSortClassname()},
                                      new String[]{requestBean.getSortAttribute()},
                                      sortOrder);
         }

         String[] sArray = null;
         // Each filter is a MetaDb property key; every entry listed under it is read as
         // "filter/entry", and the first value of each is taken as a class name. With filter "F"
         // having entries "a" and "b", the class names come from "F/a" and "F/b".
         if (classNameFilters != null) {
         try {
           int len = classNameFilters.length;
           MetaDb metaDb = sessionController.getMetaDbInstance();
           ArrayList classList = new ArrayList();
           for (int i=0;i< len; i++) {
             String classDefs [] = metaDb.listSimplePropertyEntry(classNameFilters[i]);
             int classDefsLen = classDefs.length;
             for (int j=0; j<classDefsLen; j++) {
               String classNames [] = metaDb.getSimplePropertyValue(classNameFilters[i] + "/" + classDefs[j]);
                 classList.add(classNames[0]);
             }               
           }
           // sArray is assigned only after every filter resolved, so a failure in any filter
           // leaves it null and the listing falls back to classNames or to all items.
           sArray = new String[classList.size()];
           for (int i=0; i<classList.size(); i++) {
             sArray[i] = (String) classList.get(i);
           }  
         }  catch(Throwable t) {
           // filters that cannot be resolved are ignored
         }
         }
         // subItems is the complete flattened tree. Paging is applied afterwards, so the whole
         // tree is gathered even when only one page is returned.
         List subItems = getItemsRec(folder, sp, sArray, requestBean.getClassNames(), maxDepth);         

         Vector itemList = null;
         int resultCount = 0;

         // The start folder's path is prefixed to each item's relative path to form the full path
         // sent back to the caller.
         String startPath = folder.getAnyFolderPath();
         itemList = new Vector();
         int len = subItems.size();         
         // Paging end is startItem plus itemsPerRequest, capped at the list size. With 30 items,
         // startItem 10 and itemsPerRequest 5, the end is 15, so items 10 to 14 are returned. When
         // both are 0 the end is 0, the cap is skipped and every item is returned.
         int totItemsPerRequest = requestBean.getStartItem() + requestBean.getItemsPerRequest();          
         if (totItemsPerRequest < len && totItemsPerRequest != 0) { 
           len = totItemsPerRequest;
         }  
         // A startItem at or past the end makes the loop run zero times, giving an empty page
         // rather than an error.
         for (int i = requestBean.getStartItem(); i < len; i++)
         {            
            ItemTreeBean itemTreeBean = (ItemTreeBean) subItems.get(i);
            // The six-argument fillItemBean also receives the item's depth and its name-based and
            // id-based relative paths from the tree entry.
            ItemBean itemBean = fillItemBean(itemTreeBean.item, requestBean.getRequestAttributes(), startPath + "/" + itemTreeBean.relativePath, itemTreeBean.depth, itemTreeBean.relativePath, itemTreeBean.relativePathIds);
            itemList.addElement(itemBean);
            resultCount++;
         }

         ItemBean[] itemBeans = getItemBeans(itemList);
         // resultCount is the number of items in this page, not the total number found.
         responseBean.setResultCount(resultCount);
         responseBean.setItems(itemBeans);
      }
      catch (Exception e)
      {
         handleException(e, responseBean);
      }
      return responseBean;
   }

   /**
    * Wraps the recursion, starting at depth 0 with null paths so that top-level items get paths
    * with no leading slash.
    */
   private List getItemsRec(FolderObjectClientBean folder, SortSpecification sp, String[] sArray, String[] classNames, int maxDepth) throws Exception {
      List result = new ArrayList();
      gatherItemsRec(folder, sp, sArray, classNames, maxDepth, 0, null, null, result);
      return result;
   }

   /**
    * Fills result with every item in this folder before descending into any subfolder. For a
    * folder holding x, F1 and y, where F1 holds z, the order is x, F1, y, z, and z has relative
    * path "F1/z".
    */
   private void gatherItemsRec(FolderObjectClientBean folder, SortSpecification sp, String[] sArray, String[] classNames, int maxDepth, int depth, String relativePathIds, String relativePath, List result) throws Exception {
      // The sort is set on each folder before its items are fetched, so every level of the tree
      // uses the same ordering.
      if (sp != null) {
        folder.setSortSpecification(sp);
      }
      // A null prefix marks the top level and becomes ""; a non-null prefix from the parent gains
      // a trailing slash before the child's id or name is appended.
      if (relativePathIds==null) {
        relativePathIds = "";
      } else {
        relativePathIds += "/";
      }
      if (relativePath==null) {
        relativePath = "";
      } else {
        relativePath += "/";
      }
  
      GlobalObjectClientBean[] subItems = null;
      // Resolved MetaDb filters take precedence over the request's class names. If the filters
      // resolved to an empty array, the class names are used instead, and with neither set all
      // items are listed.
      if (sArray != null && sArray.length > 0) {
        subItems = folder.getItemsObjectsOnly(sArray);
      } else if (classNames != null && classNames.length > 0) {
        subItems = folder.getItems(false, classNames, null, null, null, null, null, null, null, null);
      } else {
        subItems = folder.getItems();
      }
      // A null item array from the folder is treated as empty, so no entries are added and no
      // recursion happens.
      if (subItems == null) return;
      int len = subItems.length;
      for (int i = 0; i < len; i++) {
        result.add(new ItemTreeBean(subItems[i], depth, relativePathIds + subItems[i].getId(),relativePath + subItems[i].getName()));
      }
      // maxDepth counts the levels still allowed below this one. With 0 only this folder is
      // listed; with 1 its direct subfolders are listed too, and each recursive call lowers
      // maxDepth by one and raises depth by one.
      if (maxDepth > 0) {
        for (int i = 0; i < len; i++) {
          if (subItems[i].getIsFolder()) {
            // Only items whose getIsFolder is true are descended into, and they are cast to
            // folders; the paths passed down are the parent's paths extended by this folder's id
            // and name.
            gatherItemsRec((FolderObjectClientBean)subItems[i], sp, sArray, classNames, maxDepth-1, depth + 1, relativePathIds + subItems[i].getId(), relativePath + subItems[i].getName(), result);
          }
        }
      }
    }

    /**
     * Non-static inner class holding one gathered item with its depth and its relative paths,
     * built from names and from ids, measured from the start folder.
     */
    class ItemTreeBean {
       public GlobalObjectClientBean item;
       public int depth;
       public String relativePathIds;
       public String relativePath;

       public ItemTreeBean(GlobalObjectClientBean item, int depth, String relativePathIds, String relativePath) {
         this.item = item;
         this.depth = depth;
         this.relativePathIds = relativePathIds;
         this.relativePath = relativePath;
       }
    }

   /**
    * Get the count of the items from a given folder.
    * @see getItemsCountFromFolder
    */
   public GetItemsCountFromFolderResponseBean getItemsCountFromFolderImpl(GetItemsCountFromFolderRequestBean requestBean,
                                          WebServiceSessionBean wsSessionBean,
                                          SessionController sessionController) throws DynaWebservicesException
   {
      GetItemsCountFromFolderResponseBean responseBean = new GetItemsCountFromFolderResponseBean();
      try
      {
         FolderObjectClientBean folder = null;
         // The folder is resolved the same way as in the listing methods, so a non-folder object
         // again ends in a ClassCastException that is recorded in the response.
         folder = (FolderObjectClientBean)lookupObject(sessionController, requestBean.getFolder());
         if (folder == null)
         {
            ExceptionUtils.handleException( "Given folder was not found: " + requestBean.getFolder(),
                                            "valdator.roi.remote.exception.FolderNotFound", 64 );
         }

         int itemsCount = 0;
         // With a non-empty class-name array, only items of those classes are counted; otherwise
         // the folder's full item count is returned. No recursion or paging is involved here.
         if (requestBean.getClassNames() != null && requestBean.getClassNames().length > 0)
             itemsCount = folder.getItemsCount(requestBean.getClassNames(),null,null,null,null,null);
         else
             itemsCount = folder.getItemsCount();

         responseBean.setResultCount(itemsCount);
      }
      catch (Exception e)
      {
         handleException(e, responseBean);
      }
      return responseBean;
   }

   /**
    * Get items from a given object through a relation.
    * @see getItemsFromRelation
    */
   public ItemsResponseBean getItemsFromRelationImpl(GetItemsFromRelationRequestBean requestBean,
                                          WebServiceSessionBean wsSessionBean,
                                          SessionController sessionController) throws DynaWebservicesException
   {
      ItemsResponseBean responseBean = new ItemsResponseBean();
      try
      {
         GlobalObjectClientBean globalObject = null;
         globalObject = lookupObject(sessionController, requestBean.getObject());
         if (globalObject == null)
         {
            ExceptionUtils.handleException( "Given object was not found: " + requestBean.getObject(),
                                            "valdator.roi.remote.exception.ObjectNotFound", 100 );
         }

         GlobalObjectClientBean subItems[] = null;

         // The direction is compared case-insensitively with "rightWard"; every other value
         // selects leftward relations, and a null direction throws and ends up recorded in the
         // response.
         if (requestBean.getListDirection().equalsIgnoreCase("rightWard"))
         {
            subItems = globalObject.getRightwardRelationObjects(requestBean.getRelationClass());
         }
         else
         {
            subItems = globalObject.getLeftwardRelationObjects(requestBean.getRelationClass());
         }

         Vector itemList = null;
         int resultCount = 0;

         // When the relation returns null, itemList stays null and resultCount stays 0, and that
         // null list is what reaches getItemBeans.
         if (subItems != null)
         {
            itemList = new Vector();
            int len = subItems.length;
            // Paging follows the same startItem plus itemsPerRequest rule as the folder listing.
            int totItemsPerRequest = requestBean.getStartItem() + requestBean.getItemsPerRequest();          
            if (totItemsPerRequest < len && totItemsPerRequest != 0) { 
              len = totItemsPerRequest;
            }  
            for (int i = requestBean.getStartItem(); i < len; i++)
            {
               // The three-argument fillItemBean is given a null path, because related objects
               // have no folder-relative position.
               ItemBean itemBean = fillItemBean(subItems[i], requestBean.getRequestAttributes(), null);
               itemList.addElement(itemBean);
               resultCount++;
            }
         }

         ItemBean itemBeans[] = getItemBeans(itemList);

         responseBean.setResultCount(resultCount);
         responseBean.setItems(itemBeans);
      }
      catch (Exception e)
      {
         handleException(e, responseBean);
      }
      return responseBean;
   }

   /**
    * Get the set of the itemIds and the set of the requested attributes for one or more objects.
    * @see getItemsAttributes
    */
   public ItemsResponseBean getItemsAttributesImpl(GetItemsAttributesRequestBean requestBean,
                                          WebServiceSessionBean wsSessionBean,
                                          SessionController sessionController) throws DynaWebservicesException
   {
      ItemsResponseBean responseBean = new ItemsResponseBean();
      try
      {
         Vector itemList = new Vector();
         int resultCount = 0;

         try
         {
            // Objects are looked up in request order, and each one found adds one item and one to
            // resultCount. An empty objects array produces an empty item list.
            int len = requestBean.getObjects().length;
            for (int i=0; i<len; i++) {
               GlobalObjectClientBean globalObject = lookupObject(sessionController, requestBean.getObjects()[i]);
               if (globalObject == null)
               {
                  ExceptionUtils.handleException( "Given object was not found: " + requestBean.getObjects()[i],
                                                  "valdator.roi.remote.exception.ObjectNotFound", 100 );
               }
               ItemBean itemBean = fillItemBean(globalObject, requestBean.getRequestAttributes(), null);
               itemList.addElement(itemBean);
               resultCount++;
            }
         }
         catch (Exception e)
         {
            // Every exception from the lookups or from filling beans is passed to ExceptionUtils
            // here, inside the outer try, so anything it throws is still caught below and recorded
            // in the response.
            ExceptionUtils.handleException(e);
         }

         ItemBean itemBeans[] = getItemBeans(itemList);

         responseBean.setResultCount(resultCount);
         responseBean.setItems(itemBeans);
      }
      catch (Exception e)
      {
         handleException(e, responseBean);
      }
      return responseBean;
   }

   /**
    * Get object(s) by attribute value.
    * @see getObjectByAttribute
    */
   public ItemsResponseBean getObjectByAttributeImpl(GetObjectByAttributeRequestBean requestBean,
                                                 WebServiceSessionBean wsSessionBean,
                                                 SessionController sessionController) throws DynaWebservicesException
   {
      ItemsResponseBean responseBean = new ItemsResponseBean();
      try
      {
         // The attribute value arrives as a String (apart from object lookups) and is converted
         // according to the declared data type before the search.
         int attributeValueDataType = requestBean.getAttributeValueDataType();
         Object o = (Object)requestBean.getAttributeValue();

         Object attributeValue = null;
         // 4 = object, 3 = boolean, 1 = integer, 6 = number, 2 = long, 0 = text, 5 = date
         if (attributeValueDataType == 4) {
            GlobalObjectClientBean globalObject = null;
            // For object-typed values the target is found through a separate lookup bean, not the
            // raw value, while the not-found message quotes the raw value.
            globalObject = lookupObject(sessionController, requestBean.getAttributeValueObjectLookupBean());
            attributeValue = (Object) globalObject;
            if (globalObject == null)
            {
               ExceptionUtils.handleException( "Given object was not found: " + requestBean.getAttributeValue(),
                                               "valdator.roi.remote.exception.ObjectNotFound", 100 );
            }
         }
         else if (attributeValueDataType == 3) {
             // Boolean's String constructor yields true only for "true", ignoring case, so any
             // other text, for example "yes", searches for false.
             attributeValue = (Object) new Boolean((String) o);
           }
         else if (attributeValueDataType == 1) {
             // Numeric text is parsed by the wrapper constructors; "42" becomes 42, while
             // non-numeric text throws NumberFormatException, which the outer catch records.
             attributeValue = (Object) new Integer((String) o);
           }
         else if (attributeValueDataType == 6) {
             attributeValue = (Object) new Double((String) o);
           }
         else if (attributeValueDataType == 2) {
             attributeValue = (Object) new Long((String) o);
           }
         else if (attributeValueDataType == 0) {
             attributeValue = (Object) (String) o;
           }
         else if (attributeValueDataType == 5) {
             // Dates are parsed with the pattern supplied in the request, so the value text must
             // match that pattern, for example "dd.MM.yyyy" with "01.02.2003".
             SimpleDateFormat sdf = new SimpleDateFormat(requestBean.getAttributeValueFormat());
             attributeValue = (Object) sdf.parse((String) o);
         }
         else if (o != null) {
            ExceptionUtils.handleException( "Datatype (" + attributeValueDataType + ") not supported",
                                            "valdator.ngos.dynawebservices.remote.exception.DatatypeNotSupported",
                                            6011);
         }         

         Vector itemList = null;
         int resultCount = 0;

         SuperObjectClientBean subItems[] = null;

         // An attribute named "ID", in any case, bypasses the attribute search and loads a single
         // object by id. This cast requires the value to be a Long, so the data type must be 2;
         // for example, type 1 yields an Integer and fails with ClassCastException.
         if (requestBean.getAttributeName().equalsIgnoreCase("ID")) {
           GlobalObjectClientBean gocb = sessionController.getGlobalObjectById((Long)attributeValue);
           if (gocb != null) {
             subItems = new SuperObjectClientBean[1];
             subItems[0] = gocb;
           }
         }
         else
           subItems = sessionController.getSuperObjectByAttribute(sessionController,
                                            requestBean.getAttributeName(),
                                            attributeValue,
                                            requestBean.getIgnoreCase(),
                                            (requestBean.getOperator()==null)?"=":requestBean.getOperator(),
                                            sessionController.getClassObject(requestBean.getObjectClassName()));

         if (subItems != null)
         {
            itemList = new Vector();
            int len = subItems.length;
            int totItemsPerRequest = requestBean.getStartItem() + requestBean.getItemsPerRequest();          
            if (totItemsPerRequest < len && totItemsPerRequest != 0) { 
              len = totItemsPerRequest;
            }  
            for (int i = requestBean.getStartItem(); i < len; i++)
            {
               // Null results and results that are not GlobalObjectClientBean are skipped but
               // still use up slots in the page, so resultCount can be below itemsPerRequest.
               if (subItems[i] != null && subItems[i] instanceof GlobalObjectClientBean) {
                 ItemBean itemBean = fillItemBean((GlobalObjectClientBean)subItems[i], requestBean.getRequestAttributes(), null);
                 itemList.addElement(itemBean);
                 resultCount++;
               }  
            }
         }

         ItemBean itemBeans[] = getItemBeans(itemList);

         responseBean.setResultCount(resultCount);
         responseBean.setItems(itemBeans);
      }
      catch (Exception e)
      {
         handleException(e, responseBean);
      }
      return responseBean;
   }
   
   /**
    * Get ROi item(s) by UUID.
    * @see getObjectsByUUID
    */
   public ItemsResponseBean getObjectsByUUIDImpl(GetObjectsByUUIDRequestBean requestBean,
                                                 WebServiceSessionBean wsSessionBean,
                                                 SessionController sessionController) throws DynaWebservicesException
   {
      ItemsResponseBean responseBean = new ItemsResponseBean();
      try
      {
         // No paging is applied here; every non-null object returned for the UUID becomes an item,
         // and null entries are skipped without counting.
         GlobalObjectClientBean gocbArr[] = sessionController.getGlobalObjectsByUUID(requestBean.getUuid());

         Vector itemList = null;
         int resultCount = 0;

         // A null array leaves itemList null, and it is passed to getItemBeans in that state with
         // resultCount 0.
         if (gocbArr != null)
         {
            itemList = new Vector();
            int len = gocbArr.length;
            for (int i = 0; i < len; i++)
            {
               if (gocbArr[i] != null) {
                 ItemBean itemBean = fillItemBean(gocbArr[i], requestBean.getRequestAttributes(), null);
                 itemList.addElement(itemBean);
                 resultCount++;
               } 
            }
         }

         ItemBean itemBeans[] = getItemBeans(itemList);

         responseBean.setResultCount(resultCount);
         responseBean.setItems(itemBeans);
      }
      catch (Exception e)
      {
         handleException(e, responseBean);
      }
      return responseBean;
   }

}
