/*
 * Runs full-text index searches and returns item beans built from the main objects of the hits.
 * search and search2 go through invoke; searchImpl and search2Impl both delegate to
 * searchImplInternal, and search2 adds class-name filters. Those filters are resolved through the
 * MetaDb into classid terms that narrow the query. Each hit id is resolved to a global object and
 * then its main object, optionally kept only if it lies under a start folder path. The result
 * stops at itemsPerRequest items.
 */
package valdator.ngos.dynawebservices.server.services.search;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.search.Search2RequestBean;
import valdator.ngos.dynawebservices.client.beans.search.SearchRequestBean;
import valdator.ngos.dynawebservices.client.beans.search.SearchResponseBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SearchService extends BaseItemService {

  public SearchResponseBean search(SearchRequestBean requestBean) throws DynaWebservicesException {
    return (SearchResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
  }
  
  public SearchResponseBean search2(Search2RequestBean requestBean) throws DynaWebservicesException {
    return (SearchResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
  }

  public SearchResponseBean searchImpl(SearchRequestBean requestBean, WebServiceSessionBean wsSessionBean,
      SessionController sessionController) throws DynaWebservicesException {
    
    // Passing null filters skips the class filter entirely, so the query runs exactly as sent.
    return searchImplInternal(requestBean, wsSessionBean, sessionController, null);
  }
  
  public SearchResponseBean search2Impl(Search2RequestBean requestBean, WebServiceSessionBean wsSessionBean,
      SessionController sessionController) throws DynaWebservicesException {
    
    return searchImplInternal(requestBean, wsSessionBean, sessionController, requestBean.getClassNameFilters());
  }
    
  public SearchResponseBean searchImplInternal(SearchRequestBean requestBean, WebServiceSessionBean wsSessionBean,
          SessionController sessionController, String metaDbClassNameFilters[]) throws DynaWebservicesException {
    SearchResponseBean responseBean = new SearchResponseBean();

    try {
      String query = requestBean.getQuery();
      if (metaDbClassNameFilters != null) {
        // Add ClassId filter
        new ArrayList();
        try {
          int len = metaDbClassNameFilters.length;
          // Every Throwable in this block is caught and dropped. Because query is only changed at
          // the very end, a failure anywhere here leaves the search unfiltered.
          MetaDb metaDb = sessionController.getMetaDbInstance();
          String addToQuery = "";
          String sep = "";

          for (int i = 0; i < len; i++) {
            String[] classDefs = metaDb
              .listSimplePropertyEntry(metaDbClassNameFilters[i]);
            int classDefCount = classDefs.length;
            for (int j = 0; j < classDefCount; j++) {
              // Each filter names a MetaDb entry whose sub-entries hold class names. Filter "F"
              // with entries "a" and "b" reads "F/a" and "F/b", and only the first value of each
              // is used.
              String[] classNames = metaDb.getSimplePropertyValue(metaDbClassNameFilters[i] + "/" + classDefs[j]);

              // check class and extract id
              Long classId = null;
              try {
                // A class name that cannot be resolved leaves classId null, and that entry adds
                // nothing to the query.
                classId = sessionController.getClassObject(classNames[0]).getId();
              } catch (Exception ex) {
                // do nothing
              }

              if (classId != null) {
                // With resolved ids 12 and 40 this builds "classid:12 OR classid:40", and the
                // query "foo" becomes "foo AND (classid:12 OR classid:40)".
                addToQuery += sep + "classid:" + classId;
                sep = " OR ";
              }
            }
          }

          if (addToQuery.length() > 0) {
            query += " AND (" + addToQuery + ")";
          }
        } catch (Throwable tt) {
        }
      }
             
      // The index is asked for five times the page size, for example 50 hits for 10 per request,
      // because hits can be dropped below by failed lookups or the path check.
      Vector vResult = sessionController.indexSearch(query, requestBean.getItemsPerRequest() * 5);

      Vector itemList = new Vector();
      
      int resultCount = 0;
      if (vResult != null) {
        int len = vResult.size();        
        for (int i = 0; i < len; i++) {
          // Each hit's string form must parse as a number; a non-numeric hit throws here and fails
          // the whole search through the outer catch.
          Long id = new Long(vResult.elementAt(i).toString());
          GlobalObjectClientBean globalObject = null;
          try {
            // A hit whose object or main object cannot be loaded is skipped silently.
            globalObject = sessionController.getGlobalObjectById(id);
          } catch (Exception e) {
            // do nothing
          }
          GlobalObjectClientBean mainObject = null;
          if (globalObject != null) {
            try {
              mainObject = globalObject.getMainObject();
            } catch (Exception e) {
              // do nothing
            }
          }
          if (mainObject != null) {
            // check existing path
            boolean isValidObject = true;
            String startPath = requestBean.getStartPath();
            String myPath = null;
            if (startPath != null && startPath.length() > 0) {
              // The start path is resolved again for every hit and must name a folder, or the cast
              // throws and fails the whole search.
              FolderObjectClientBean startFolderObject = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(startPath);              
              isValidObject = false;
              // get all folder object paths
              Hashtable folderHash = mainObject.getAllFolderPathObjects(startFolderObject.getId());              
              if (folderHash != null && folderHash.size() > 0) {
                isValidObject = true;
                // use first path only
                myPath = folderHash.keys().nextElement().toString();
              } else {
                isValidObject = false;
              }
            }
            
            if (isValidObject && mainObject != null) {
              ItemBean itemBean = fillItemBean(mainObject, requestBean.getRequestAttributes(), myPath);
              itemList.addElement(itemBean);
              resultCount++;
              // resultCount rises before this check, so the loop stops as soon as itemsPerRequest
              // items have been collected.
              if (resultCount >= requestBean.getItemsPerRequest()) {
                break;
              }
            }
          }          
        }
        ItemBean[] itemBeans = getItemBeans(itemList);

        // resultCount is the number of items returned, not the number of index hits. A null hit
        // list leaves both the count and the items unset.
        responseBean.setResultCount(resultCount);
        responseBean.setItems(itemBeans);
      }
    } catch (Exception e) {
      handleException(e, responseBean);
    }

    return responseBean;
  }

}
