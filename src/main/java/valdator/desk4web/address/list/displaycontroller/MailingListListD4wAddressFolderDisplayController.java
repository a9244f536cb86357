/*
 * Fills the export entry for an address folder with the names and ids of the address book,
 * organisation and department found on the folder's paths, plus the folder's own id and its start
 * folder id. fillEntryBean runs the parent fill and then four fill methods that read the inherited
 * listEntryBean, not the parameter. fillOrganisation and fillDepartment only re-enter
 * fillAddressbook, which sets all three groups in one pass. Each fill method returns early once
 * its guard field is non-null, so repeated calls do no extra work.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MailingListListD4wAddressFolderDisplayController extends DefaultDisplayController
{
  /**
   * 
   * Ermittelt alle Infos zu einem GlobalObjectClientBean
   * 
   * Diese Methode überschreibt die fillEntryBean-Methode der Superklasse und
   * befüllt das entryBean mit den eigentlich Daten
   */
  @Override
  public void fillEntryBean( WebContext webContext, ListEntryBean entryBean) throws Exception 
  {
    // Superklasse
    super.fillEntryBean(webContext, entryBean);
    
    fillAddressbook();
    
    fillOrganisation();
    
    fillDepartment();
    
    fillFolderIds();    
  }
  
  /**
   * Sets address book, organisation and department together. It scans each path Vector from its
   * last element down to index 0 and stops at the first address book. The first path, in the
   * Hashtable's enumeration order, that reaches an address book ends the search; Hashtable defines
   * no order among its values. Any group not found gets empty strings, and any exception blanks
   * all seven fields.
   */
  public synchronized void fillAddressbook()
  {
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean)listEntryBean;
    
    // Every path through this method writes the address book, so a non-null value means an earlier
    // call already filled all three groups.
    if( entryBean.getAddressbook() != null)
      return;
    
    try
    {
      D4wAddressFolderClientBean folderObject = (D4wAddressFolderClientBean) entryBean.getObject();           
      GlobalObjectClientBean parentFolder = null; 
      
      boolean addressbookFound = false;
      boolean departmentFound  = false;
      boolean orgaFound        = false;
      
      Hashtable allFolders = folderObject.getAllFolderPathObjects();            
      Enumeration folderEnum = allFolders.elements();      
      while(folderEnum.hasMoreElements()) 
      {
        Vector allFolderObjects = (Vector)folderEnum.nextElement();            
        if( allFolderObjects != null)
        {
          for( int i = allFolderObjects.size()-1; i >= 0; i--) 
          {
            parentFolder = (GlobalObjectClientBean)allFolderObjects.elementAt(i);            
            if( !departmentFound && parentFolder instanceof D4wAddressDepartmentClientBean) 
            {                
              entryBean.setDepartment(((D4wAddressDepartmentClientBean) parentFolder).getName());
              entryBean.setDepartmentId(""+parentFolder.getId());                
              // The element one index below the department, at i - 1, is stored as its folder id.
              // At i == 0, elementAt(-1) throws and the catch block blanks every field.
              entryBean.setDepartmentFolderId(""+((GlobalObjectClientBean)allFolderObjects.elementAt(i - 1)).getId());
              departmentFound = true;
            }                            
            // Organisation has no found-guard, so a later match in this downward scan, at a lower
            // index, overwrites an earlier one.
            if (parentFolder instanceof D4wAddressOrganisationClientBean)
            {              
              entryBean.setOrganisation(((D4wAddressOrganisationClientBean) parentFolder).getName());
              entryBean.setOrganisationId(""+parentFolder.getId());                
              entryBean.setOrganisationFolderId(""+((GlobalObjectClientBean)allFolderObjects.elementAt(i - 1)).getId());
              orgaFound = true;
            }                            
            
            if (parentFolder instanceof D4wAddressBookClientBean)
            {
              entryBean.setAddressbook(((D4wAddressBookClientBean) parentFolder).getName());
              addressbookFound = true;
              // break leaves only the inner loop; the addressbookFound check below then leaves the
              // outer loop.
              break;
            }
          }
        }
        if( addressbookFound)
          break;
      }
      if( !addressbookFound)
        entryBean.setAddressbook("");
      
      if( !orgaFound)
      {
        entryBean.setOrganisation("");
        entryBean.setOrganisationId("");
        entryBean.setOrganisationFolderId("");
      }
      
      if( !departmentFound)
      {
        entryBean.setDepartment("");
        entryBean.setDepartmentId("");
        entryBean.setDepartmentFolderId("");
      }
    }
    catch( Exception e)
    {      
      entryBean.setAddressbook("");
      entryBean.setOrganisation("");
      entryBean.setOrganisationId("");
      entryBean.setOrganisationFolderId("");
      entryBean.setDepartment("");
      entryBean.setDepartmentId("");
      entryBean.setDepartmentFolderId("");
    }    
  }  
  
  public synchronized void fillOrganisation()
  {
    fillAddressbook();    
  }
  
  public synchronized void fillDepartment()
  {
    fillAddressbook();
  }  
  
  /**
   * Stores the folder's own id and the start folder id that PathHelper derives from the folder's
   * first parent, using the inherited configurator and webContext. An empty parents array, or any
   * other exception, sets both ids to empty strings.
   */
  public synchronized void fillFolderIds()
  {
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean)listEntryBean;
    
    if( entryBean.getFolderId() != null)
      return;
    
    try
    {
      D4wAddressFolderClientBean folderObject = (D4wAddressFolderClientBean) entryBean.getObject();           
      
      PathHelper pathHelper = new PathHelper();
      PathInfoBean pathInfoBean = pathHelper.getPath( folderObject.getParents()[0], configurator, webContext);
      
      entryBean.setFolderId( ""+folderObject.getId());
      entryBean.setStartFolderId(pathInfoBean.getStartFolderId());      
    }
    catch( Exception e)
    {      
      entryBean.setFolderId("");
      entryBean.setStartFolderId("");
    }
  }  
}
