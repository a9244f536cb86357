/*
 * Loads and edits the address export result list kept in the session. A request either adds
 * comma-separated address ids or, when remove ids are sent, removes them. On add, each id not yet
 * in the form's id hash is recorded there, loaded through the session controller and turned into
 * list entries. On remove, the ids are dropped from both the id hash and the stored item list. In
 * both cases the header is rebuilt and the list sorted and paged before forwarding to
 * "showResult".
 */
package valdator.desk4web.address.list.actions;

import valdator.desk4web.address.list.actionforms.D4wAddressExportResultListActionForm;
import valdator.desk4web.address.list.actionforms.D4wAddressExportResultListHolderActionForm;
import valdator.desk4web.address.list.common.AddressExportItemContainer;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actions.BaseListLoadAction;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load-Action für die Ergebnisliste des Adressexports.
 */
public class D4wAddressExportResultListLoadAction extends BaseListLoadAction
{
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    // Any exception thrown inside the block is printed to stderr and the method then returns null
    // instead of a forward.
    try
    {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null forward from the session timeout check skips all loading and is returned
      // unchanged.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      BaseListActionForm blf = null;
      
      if(actionForward == null)
      {
        SessionController sessionController = login.getSessionController();
        System.err.print("HolderActionForm-Name: " + form.getClass().getName());
        D4wAddressExportResultListHolderActionForm holderForm = (D4wAddressExportResultListHolderActionForm)form;
        int startPos = 0;
        if (holderForm.getNavigateStartPos()!=null)
        {
          // A non-numeric start position throws NumberFormatException, which the outer catch turns
          // into a null return.
          startPos = Integer.parseInt(holderForm.getNavigateStartPos());
        }        
        
        DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);        
        
        // The incoming ids are saved locally and then cleared on the holder form before it is
        // passed to getSessionActionForm.
        String newAddressIds = holderForm.getAddressIds();
        holderForm.setAddressIds("");
        String removeIds = holderForm.getRemoveIds();  
        
        blf = listHelper.getSessionActionForm(request,new D4wAddressExportResultListActionForm(),holderForm);
        D4wAddressExportResultListActionForm resultListForm = (D4wAddressExportResultListActionForm)blf;
        
        // The hash keys are the ids already in the result list. The values are unused empty
        // strings, so the hash works as a set shared across requests through the session form.
        Hashtable idHash = resultListForm.getAddressIdHash();
        
        // An empty or missing remove string selects the add branch. Any other value selects the
        // remove branch, and the incoming add ids are then ignored.
        if (removeIds==null || removeIds.equals(""))
        {
          ArrayList newAddressIdList = new ArrayList();
          if (newAddressIds!=null)
          {
            StringTokenizer st = new StringTokenizer(newAddressIds,",");
            int len = st.countTokens();
            for(int i=0;i<len;i++)
            {
              String id = st.nextToken();
              // Skips ids already listed, including repeats within the same request. For example,
              // with 7 already in the hash, "5,7,5" yields only [5].
              if (!(idHash.containsKey(id)))
              {
                idHash.put(id,"");
                newAddressIdList.add(id);
              }
            }
          }
          
          // The variable is reused to hold only the ids of objects that were actually loaded in
          // this request. It is rebuilt from go.getId().
          newAddressIds = "";
          ArrayList resultList = new ArrayList();
          int len = newAddressIdList.size();
          for (int i=0;i<len;i++)
          {
            try
            {
              // A non-numeric token makes new Long throw. That exception, like a failed lookup, is
              // printed and the id is skipped without stopping the loop.
              GlobalObjectClientBean go = sessionController.getGlobalObjectById(new Long((String)newAddressIdList.get(i))).getMainObject();
              if (go!=null)
              {
                AddressExportItemContainer item = new AddressExportItemContainer(go,null,null);
                resultList.add(item);
                if (!newAddressIds.equals(""))
                {
                  newAddressIds += ",";
                }
                newAddressIds += "" + go.getId();
              }
            }
            catch(Exception e)
            {
              e.printStackTrace(System.err);
            }
          }
          len = resultList.size();
          AddressExportItemContainer[] itemContainer = new AddressExportItemContainer[len];
          for(int i=0;i<len;i++)
          {
            itemContainer[i] = (AddressExportItemContainer)resultList.get(i);
          }
          
          // Only the entries loaded in this request are built here. They are handed to addItemList
          // after the holder form has copied the session form's values.
          ArrayList searchList = listHelper.getItemList(resultListForm.getChainId(),itemContainer,0);
          holderForm.setAddressIds(newAddressIds);  
          holderForm.copyValues(resultListForm);        
          resultListForm.addItemList(searchList);
        }
        else
        {
          Hashtable removeIdHash = new Hashtable();
          String remainingIds = "";
          // Each remove id goes into a local set used to scan the item list, and is also taken out
          // of the shared id hash.
          StringTokenizer st = new StringTokenizer(removeIds,",");
          int len = st.countTokens();
          for(int i=0;i<len;i++)
          {
            String id = st.nextToken();
            removeIdHash.put(id,"");
            if (idHash.containsKey(id))
            {
              idHash.remove(id);
            }
          }
          
          // The remaining ids are joined in the Hashtable's enumeration order, which does not
          // follow insertion order.
          Enumeration enumIds = idHash.keys();
          while(enumIds.hasMoreElements())
          {
            if (!remainingIds.equals(""))
            {
              remainingIds += ",";
            }
            remainingIds += (String)enumIds.nextElement();
          }
          
          ArrayList itemList = resultListForm.getItemList();
          int listLen = itemList.size();
          for(int i=0;i<listLen;i++)
          {
            // The entry id is turned into a String so it can match the String keys of
            // removeIdHash.
            String id = "" + ((DefaultEntryBean)itemList.get(i)).getId();
            if (removeIdHash.containsKey(id))
            {
              // After a removal, decrementing both i and listLen makes the loop check the entry
              // that has shifted into index i. For example, ids [1,3,4] with remove "3" remove
              // index 1 and then check 4 at index 1.
              itemList.remove(i);
              removeIdHash.remove(id);
              listLen--;
              i--;
            }
            // Scanning stops once every requested id has been found. Ids that are not in the list
            // keep the set non-empty, so the scan then runs to the end.
            if (removeIdHash.size()==0)
            {
              break;
            }
          }
          
          holderForm.setAddressIds(remainingIds);  
          resultListForm.setAddressIds(remainingIds);
          resultListForm.setItemList(itemList);
        }
        
        resultListForm.setAddressIdHash(idHash);
        resultListForm.setListHeader(createFileListHeader(blf));
        
        listHelper.sortList(resultListForm); 
        listHelper.sortFolderList(resultListForm);
        int subItemsCount = 0;
        if(resultListForm.getItemList()!=null)
          subItemsCount = resultListForm.getItemList().size();
        // Paging uses the full current item count, after sorting, from the requested start
        // position.
        listHelper.createListNavigation(startPos,subItemsCount,resultListForm);

        actionForward = mapping.findForward("showResult");
      }

      return actionForward;
    }
    catch(Exception e)
    {
      e.printStackTrace(System.err);
    }
    return null;
  }


  /**
   * Initialisiert die Überschriften
   * @param listForm BaseListActionForm
   * @return ListHeaderBean
   */
  protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
  {
    // Builds the column headers: name first, then any columns added by createAdminListRows, then
    // the fixed address columns.
    ListHeaderBean headerBean = new ListHeaderBean();

    ArrayList alH = new ArrayList();
    // The name column is the only one built with a final argument of true, and it is also set as
    // the header's sort attribute.
    ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean, "name", "valdator.d4w.address.list.header.Name", true, "30%", "left", true);
    headerBean.setSortAttribute("name");
    alH.add(headerTitle);

    //Name Spalte und die optionalen Spalten eintragen
    BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);
      
    headerTitle = new ListHeaderTitleBean(headerBean, "addressbook", "valdator.d4w.address.list.header.Addressbook", true, "20%", "left", false);
    alH.add(headerTitle);
    headerTitle = new ListHeaderTitleBean(headerBean, "organisation", "valdator.d4w.address.list.header.Organisation", true, "20%", "left", false);
    alH.add(headerTitle);
    headerTitle = new ListHeaderTitleBean(headerBean, "department", "valdator.d4w.address.list.header.Department", true, "20%", "left", false);
    alH.add(headerTitle);
    headerTitle = new ListHeaderTitleBean(headerBean, "email", "valdator.d4w.address.list.header.Email", true, "10%", "left", false);
    alH.add(headerTitle);
    headerTitle = new ListHeaderTitleBean(headerBean, "street", "valdator.d4w.address.list.header.Street", true, "10%", "left", false);
    alH.add(headerTitle);
    headerTitle = new ListHeaderTitleBean(headerBean, "zip", "valdator.d4w.address.list.header.Zip", true, "10%", "left", false);
    alH.add(headerTitle);
    headerTitle = new ListHeaderTitleBean(headerBean, "city", "valdator.d4w.address.list.header.City", true, "10%", "left", false);
    alH.add(headerTitle);
    
    headerBean.setHeaderTitleBeans(alH);
    return headerBean;
  }

}
