/*
 * Runs an index search for the address export dialog and turns the hits into a sorted, paged list
 * stored in the session form. The query is built from the non-blank search fields of the holder
 * form. When the EADesigner module is installed, it is extended with configured EADesigner
 * criteria. The query is stored on the holder form before the session form is fetched, and
 * performSearch then reads it back from that session form. The ids of address and address
 * container hits are joined into a comma-separated string for the result dialogs.
 */
package valdator.desk4web.address.list.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.extendedsearch.ExtendedSearchAddressImpl;
import valdator.desk4web.address.list.actionforms.D4wAddressExportSearchListActionForm;
import valdator.desk4web.address.list.actionforms.D4wAddressExportSearchListHolderActionForm;
import valdator.desk4web.address.list.common.AddressExportItemContainer;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.IndexSearchInfoBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.search.AbstractSearch;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actions.BaseListLoadAction;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load-Action für die Suche beim Adressexport.
 */
public class D4wAddressExportSearchListLoadAction extends BaseListLoadAction
{
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    // Any exception, including one from buildQuery or performSearch, is printed to stderr and
    // leads to a null return.
    try
    {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null forward means the session timed out. It is returned without running the search.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      BaseListActionForm blf = null;
      
      if(actionForward == null)
      {
        SessionController sessionController = login.getSessionController();
        D4wAddressExportSearchListHolderActionForm holderForm = (D4wAddressExportSearchListHolderActionForm)form;
        int startPos = 0;
        if (holderForm.getNavigateStartPos()!=null)
        {
          // A non-numeric start position throws NumberFormatException and ends in the outer catch.
          startPos = Integer.parseInt(holderForm.getNavigateStartPos());
        }
        
        DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);
        String query = buildQuery(holderForm,sessionController);
        // The query is set before the holder form is passed to getSessionActionForm. performSearch
        // reads it from the form that call returns.
        holderForm.setQuery(query);
        
        blf = listHelper.getSessionActionForm(request,new D4wAddressExportSearchListActionForm(),form);
        D4wAddressExportSearchListActionForm searchListForm = (D4wAddressExportSearchListActionForm)blf;
        // The result is null when the search returns nothing, and the id string then stays empty.
        AddressExportItemContainer[] itemContainer = performSearch(sessionController, searchListForm);
        
        //Adress-IDs für die Übergabe an die Ergebnisdialoge merken
        String addressIds = "";
        if (itemContainer!=null)
        {
          int len = itemContainer.length;
          for (int i = 0; i < len; i++)
          {
            GlobalObjectClientBean addrObj = (GlobalObjectClientBean) itemContainer[i].getObject();
            // Only address and address container objects are added to the id string. Other hit
            // types remain in the displayed list but are not passed on.
            if(addrObj instanceof D4wAddressClientBean || addrObj instanceof D4wAddressContainerClientBean)
            {
              if (!addressIds.equals(""))
              {
                addressIds += ",";
              }
              addressIds += ((GlobalObjectClientBean) itemContainer[i].getObject()).getId();
            }
          }
        }
        searchListForm.setAddressIds(addressIds);
        ArrayList searchList = listHelper.getItemList(searchListForm.getChainId(),itemContainer,0);        
        searchListForm.setItemList(searchList);
        searchListForm.setListHeader(createFileListHeader(blf));
        
        listHelper.sortList(searchListForm); 
        listHelper.sortFolderList(searchListForm);
        int subItemsCount = 0;
        if(searchList!=null)
          subItemsCount = searchList.size();
        // Paging uses the size of the list as built, before sorting, and is 0 when that list is
        // null.
        listHelper.createListNavigation(startPos,subItemsCount,searchListForm);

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
   * Runs the stored query against the index and returns one container per distinct main object,
   * leaving out address books. Returns null when the search yields no elements.
   */
  private AddressExportItemContainer[] performSearch(SessionController sessionController, D4wAddressExportSearchListActionForm searchListForm) throws Exception
  {
    AppUserProfileObjectClientBean appUp = sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.MaxListCount");
   	// The result cap defaults to 100. A profile value of MaxListCount is multiplied by 5, so "20"
   	// gives 100 and "50" gives 250. A non-numeric value keeps the default because the exception is
   	// ignored.
   	int maxSearchResult = 100;
   	if (appUp!=null)
    {
   		try
      {
        maxSearchResult = Integer.parseInt(appUp.getAppValue())*5;
      }
      catch(Exception e){}
    }

    Vector vResult = sessionController.indexSearch(searchListForm.getQuery(), maxSearchResult,true);
    AddressExportItemContainer[] itemContainer = null;
    if (vResult != null && vResult.size() > 0)
    {
      // The first element of the result vector holds the search count. It is removed so that the
      // loop sees only hit ids.
      IndexSearchInfoBean isib = (IndexSearchInfoBean) vResult.elementAt(0);
      vResult.removeElementAt(0);
      searchListForm.setSearchCount(isib.getSearchCount());

      int len = vResult.size();
      ArrayList resultList = new ArrayList();
      Hashtable resultHash = new Hashtable();
      for (int i = 0; i < len; i++)
      {
        GlobalObjectClientBean go = null;
        try
        {
          // Each hit is converted to a Long through toString. A parse or lookup failure leaves go
          // null, and the hit is silently skipped.
          Long id = new Long(vResult.elementAt(i).toString());
          go = sessionController.getGlobalObjectById(id).getMainObject();
        }
        catch(Exception e){}
        if (go!=null && !(go instanceof D4wAddressBookClientBean))
        {
          Long id = go.getId();
          // Several hits can resolve to the same main object. The hash keyed by main object id
          // keeps only the first of them.
          if(!resultHash.containsKey(id))
          {
            AddressExportItemContainer item = new AddressExportItemContainer(go,null,null);         
            resultList.add(item);
            resultHash.put(id,id);
          }
        }
      }
      
      len = resultList.size();
      itemContainer = new AddressExportItemContainer[len];
      for(int i=0;i<len;i++)
      {
        itemContainer[i] = (AddressExportItemContainer)resultList.get(i);
      }
    }
    
    return itemContainer;
  }
  

  /**
   * Baut den Such-String entsprechend der Suchkriterien auf.
   * @param holderForm D4wAddressExportSearchListHolderActionForm
   * @param sessionController SessionController
   * @return String
   */
  private String buildQuery(D4wAddressExportSearchListHolderActionForm holderForm,SessionController sessionController) throws Exception
  {
    // Only fields that are non-blank after trimming are added, but their untrimmed values are
    // stored. If every field is blank, the attribute table is empty.
    Hashtable attributes = new Hashtable();
    if((holderForm.getAddressQuery()!=null)&&(holderForm.getAddressQuery().trim().length()!=0))
      attributes.put("address_query",holderForm.getAddressQuery());
    if ((holderForm.getAddressDescription()!=null) && (holderForm.getAddressDescription().trim().length()!=0))
      attributes.put("address_description",holderForm.getAddressDescription());
    if ((holderForm.getAddressToDate()!=null) && (holderForm.getAddressToDate().trim().length()!=0))
      attributes.put("address_toDate",holderForm.getAddressToDate());
    if ((holderForm.getAddressFromDate()!=null) && (holderForm.getAddressFromDate().trim().length()!=0))
      attributes.put("address_fromDate",holderForm.getAddressFromDate());
    if ((holderForm.getAddressGivenName()!=null) && (holderForm.getAddressGivenName().trim().length()!=0))
      attributes.put("address_givenName",holderForm.getAddressGivenName());
    if ((holderForm.getAddressSurName()!=null) && (holderForm.getAddressSurName().trim().length()!=0))
      attributes.put("address_surName",holderForm.getAddressSurName());
    if ((holderForm.getAddressStreet()!=null) && (holderForm.getAddressStreet().trim().length()!=0))
      attributes.put("address_street",holderForm.getAddressStreet());
    if ((holderForm.getAddressZip()!=null) && (holderForm.getAddressZip().trim().length()!=0))
      attributes.put("address_zip",holderForm.getAddressZip());
    if ((holderForm.getAddressCity()!=null) && (holderForm.getAddressCity().trim().length()!=0))
      attributes.put("address_city",holderForm.getAddressCity());
    if ((holderForm.getAddressCompanyName()!=null) && (holderForm.getAddressCompanyName().trim().length()!=0))
      attributes.put("address_companyName",holderForm.getAddressCompanyName());
    if ((holderForm.getAddressEmail()!=null) && (holderForm.getAddressEmail().trim().length()!=0))
      attributes.put("address_email",holderForm.getAddressEmail());
    if ((holderForm.getAddressNote()!=null) && (holderForm.getAddressNote().trim().length()!=0))
      attributes.put("address_note",holderForm.getAddressNote());
    
    ExtendedSearchAddressImpl searchAddressImpl = new ExtendedSearchAddressImpl();
    
    String addressQuery = searchAddressImpl.getQuery(attributes,sessionController);
    
    String query = "";
    // The address part is wrapped in parentheses so it can be combined with AND. A null or empty
    // result leaves the query empty.
    if (addressQuery!=null && addressQuery.length() > 0)
    {
      query = "(" + addressQuery + ")";
    }
    
    if(sessionController.isModuleInstalled("EADesigner"))
    {
      String[] eaDesigners = null;
      try
      {
        // Reads the configured EADesigner names. Any Throwable is swallowed, which leaves the
        // array null and skips the whole EADesigner part.
        MetaDb metaDb = sessionController.getMetaDbInstance();
        eaDesigners = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/desk4web/address/control/settings/EADesignerForExportSearch");
      }
      catch (Throwable e)
      {
      }
        
      if(eaDesigners!=null)
      {
        String eaQuerys = "";
        int len = eaDesigners.length;
        for (int i = 0; i < len; i++)
        {
          // The helper class is loaded by reflection for each configured name. If the class cannot
          // be loaded or instantiated, the exception leaves buildQuery and ends in execute's
          // catch.
          Class clazz = Class.forName("valdator.eadesigner.commons.EADesignerSearchHelper");
          AbstractSearch eadSearchHelper = (AbstractSearch)clazz.newInstance();
          eadSearchHelper.setSessionController(sessionController);
          eadSearchHelper.setAttributes(holderForm.getAttributes());
          // Each helper gets the holder form's attributes, the configuration name and the "da_"
          // prefix. Its non-empty queries are each wrapped in parentheses and joined with AND.
          eadSearchHelper.setParameter("configName",eaDesigners[i]);
          eadSearchHelper.setParameter("attributePrefix","da_");
          String eaQuery = eadSearchHelper.getQuery();
          
          if (eaQuery!=null && eaQuery.length() > 0)
          {
            if (eaQuerys.length() > 0)
            {
              eaQuerys+= " AND ";
            }
            eaQuerys += "("+eaQuery+")";
          }
        }
        
        if (eaQuerys.length()>0)
        {
          if (query.length() > 0)
          {
            query += " AND ";
          }
          // The ancestors clause is appended only when at least one EADesigner query is non-empty,
          // and it limits those hits to the listed address object types. For example, with address
          // query X and EADesigner queries A and B, the result is "(X) AND (A) AND (B) AND
          // (ancestors:(...))".
          query += eaQuerys + " AND " + 
                   "(ancestors:(d4waddress OR "+
                   "d4waddressnote OR d4waddressbook OR d4waddressperson OR "+
                   "d4waddressdata OR d4waddressphone OR d4waddressemail OR "+
                   "d4waddressinfo OR d4waddresscontainer OR d4waddresslink OR "+
                   "d4wAddressNoteFile OR d4wAddressNoteLink OR d4wAddressNoteMedia))";
        }
      }
    }

    StringUtils stringUtils = new StringUtils();
    // The placeholder tokens are replaced after the whole query has been assembled. The
    // replacement therefore applies to the address part and to the EADesigner parts.
    query = stringUtils.strReplace(query,"XXXhokoXXX","\"");
    query = stringUtils.strReplace(query,"XXXbackslashXXX","\\");
    
    return query;
  }
  


  /**
   * Initialisiert die Überschriften
   * @param listForm BaseListActionForm
   * @return ListHeaderBean
   */
  protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
  {
    // Builds the same headers as the result list: name first and set as the sort attribute, then
    // any columns added by createAdminListRows, then the fixed address columns.
    ListHeaderBean headerBean = new ListHeaderBean();

    ArrayList alH = new ArrayList();
    // The name column is the only one built with a final argument of true.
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
