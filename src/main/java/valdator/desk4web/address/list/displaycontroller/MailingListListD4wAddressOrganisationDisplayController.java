/*
 * Fills the export entry for an organisation with its display name, first default mail address,
 * street, zip, city, address book name and parent folder id, and supplies its list icon.
 * fillEntryBean loads the organisation's address data and an AddressUtils into fields before the
 * fill methods run. fillStreet, fillZip, fillCity and fillEmail read those fields rather than
 * loading their own. Each fill method returns early when its entry field is already set and writes
 * an empty string on any exception.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListRelationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MailingListListD4wAddressOrganisationDisplayController extends DefaultDisplayController
{
  /**
   * Address data of the current organisation, replaced on every fillEntryBean call. While it is
   * null, fillStreet, fillZip and fillCity throw inside their try blocks and write empty strings.
   */
  private D4wAddressDataClientBean addressData = null;
  private AddressUtils addressUtils = null;
  
  /**
   * 
   * Ermittelt alle Infos zu einem GlobalObjectClientBean
   * 
   * Diese Methode überschreibt die fillEntryBean-Methode der Superklasse und
   * befüllt das entryBean mit den eigentlich Daten
   */
  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
  {
    // Superklasse
    super.fillEntryBean(webContext, entryBean);
    
    // find d4wData
    D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean.getObject();
    // Must be assigned before the fill calls below, which read addressData.
    addressData = organisationObject.getD4wAddressData();    
    
    addressUtils = new AddressUtils();
    
    fillName();
    
    fillEmail();
    
    fillStreet();
    
    fillZip();
    
    fillCity();
    
    fillAddressbook();
    
    fillFolderId();
  }
  
  /**
   * Erzeugt Symbol eines Organisations-Objekts in der D4W Umgebung.<br/>
   * Überschreibt die grundlegende Methode.
   * 
   * @throws Exception
   */
  protected void fillSymbol() throws Exception {
    D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean.getObject();
    
    String smallIcon = null;
     
    // The icon key is "valdator.roiwebui.listicons." plus the upper-cased class name. For example,
    // class name "foo" gives "valdator.roiwebui.listicons.FOO", or
    // "valdator.roiwebui.listicons.FOO_USECHILDS" when the matching relation uses childs.
    String praefix = organisationObject.getClassName().toUpperCase();
    
    // Id of the entry's parent object, read as a folder; it picks the mailing-list relation that
    // belongs to this folder.
    int folderId = ((FolderObjectClientBean)listEntryBean.getParentObject()).getId().intValue();
    
    RelationObjectClientBean[] mailingLists = organisationObject.getLeftwardRelations(D4wAddressMailingListRelationClientBean.CLASS_NAME);    
    
    for( int i = 0, len = mailingLists.length; i < len; i++)
    {
      // -1 marks a relation whose left object could not be read; such relations are skipped, like
      // those pointing at another folder.
      long leftObjectId = -1;
      
      try{
        leftObjectId = mailingLists[i].getLeftObject().getId();
      }catch( Exception exception){/*nothing*/}
      
      // leftObjectId is a long and folderId an int, so folderId is widened for the comparison. For
      // example, left id 42 and folder id 42 match and select the icon.
      if( leftObjectId == -1 || leftObjectId != folderId)
        continue;
      
      WebResourcesProperties wrp = WebResourcesProperties.getInstance();
      
      // The first matching relation decides the icon and the loop stops; its useChilds flag
      // chooses the _USECHILDS key.
      if(((D4wAddressMailingListRelationClientBean)mailingLists[i]).getUseChilds())
        smallIcon =wrp.getText( null, "valdator.roiwebui.listicons." + praefix + "_USECHILDS" ); 
      else
        smallIcon = wrp.getText( null, "valdator.roiwebui.listicons." + praefix ); 
      break;
    }
    
    
    // If no relation points at the parent folder, or the organisation has none, smallIcon is still
    // null and the symbol is set to null.
    listEntryBean.setSymbol(smallIcon);
  }
  
  @Override
  public synchronized void fillName()
  {
    try
    {
      // Guards on the isNameFilled flag rather than a null check. The catch writes an empty name
      // without setting the flag, so a later call tries again.
      if( listEntryBean.getIsNameFilled())
        return;
      
      D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean.getObject();
      listEntryBean.setName( organisationObject.getDisplayName());
      listEntryBean.setIsNameFilled( true);
    }
    catch( Exception e)
    {
      listEntryBean.setName("");
    }
  }
  
  public synchronized void fillEmail()
  {
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean)listEntryBean;
    
    if( entryBean.getEmail() != null)
      return;
    
    try
    {
      D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
      ArrayList phones = addressUtils.getAllDefaultMailAddresses( organisationObject.getSessionController(), organisationObject.getD4wAddressContainer(), true);
      // Takes the first address that getAllDefaultMailAddresses returns. An empty list makes
      // get(0) throw, which leaves an empty email.
      entryBean.setEmail( ((D4wAddressEmailClientBean)phones.get(0)).getMailAddress());
    }
    catch( Exception e)
    {
      entryBean.setEmail("");
    }
  }
  
  public synchronized void fillStreet()
  {
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean)listEntryBean;
    
    if( entryBean.getStreet() != null)
      return;
    
    try
    {
      // Joins street and house number with one space and trims. Street "Main" with no house number
      // gives "Main " and then "Main"; with both null it gives "".
      entryBean.setStreet(((addressData.getStreet1() != null ? addressData.getStreet1() : "")+" "+(addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
    }
    catch( Exception e)
    {
      entryBean.setStreet("");
    }
  }
  
  public synchronized void fillZip()
  {
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean)listEntryBean;
    
    if( entryBean.getZip() != null)
      return;
    
    try
    {
      // A null zip from the address data is stored as null, so the guard above does not stop a
      // later call from reading it again.
      entryBean.setZip(addressData.getZip());
    }
    catch( Exception e)
    {
      entryBean.setZip("");
    }
  }
  
  public synchronized void fillCity()
  {
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean)listEntryBean;
    
    if( entryBean.getCity() != null)
      return;
    
    try
    {
      // As with the zip, a null city is stored unchanged and leaves this method open to later
      // calls.
      entryBean.setCity(addressData.getCity());
    }
    catch( Exception e)
    {
      entryBean.setCity("");
    }
  }
  
  /**
   * Looks only for the address book. Each path Vector is scanned from its last element down, and
   * the first address book found ends both loops. Which path is checked first follows the
   * Hashtable's enumeration order; no address book, or an exception, gives an empty name.
   */
  public synchronized void fillAddressbook()
  {
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean)listEntryBean;
    
    if( entryBean.getAddressbook() != null)
      return;
    
    try
    {
      D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
      GlobalObjectClientBean parentFolder = null; 
      
      boolean addressbookFound = false;
      
      Hashtable allFolders = organisationObject.getAllFolderPathObjects();            
      Enumeration folderEnum = allFolders.elements();      
      while(folderEnum.hasMoreElements()) 
      {
        Vector allFolderObjects = (Vector)folderEnum.nextElement();            
        if( allFolderObjects != null)
        {
          for( int i = allFolderObjects.size()-1; i >= 0; i--) 
          {
            parentFolder = (GlobalObjectClientBean)allFolderObjects.elementAt(i);                        
            
            if (parentFolder instanceof D4wAddressBookClientBean)
            {
              entryBean.setAddressbook(((D4wAddressBookClientBean) parentFolder).getName());
              addressbookFound = true;
              break;
            }
          }
        }
        if( addressbookFound)
          break;
      }
      if( !addressbookFound)
        entryBean.setAddressbook("");
    }
    catch( Exception e)
    {      
      entryBean.setAddressbook("");
    }    
  }
  
  public synchronized void fillFolderId()
  {
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean)listEntryBean;
    
    if( entryBean.getFolderId() != null)
      return;
    
    try
    {
      D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();      
      
      // Only the first parent counts; an empty parents array throws and leaves an empty folder id.
      entryBean.setFolderId(organisationObject.getParents()[0].getId()+"");      
    }
    catch( Exception e)
    {
      entryBean.setFolderId("");
    }
  }
}
