/*
 * Fills a search-list entry for a department and then adds a contact-data sub panel. The entry
 * gets the department and organisation names and ids, the default phones, the first default mail
 * address and link, and the postal address, all stored as named attributes. fillEntryBean loads
 * the session controller, option list helper, address data and AddressUtils into fields first.
 * fillPhone, fillEmail, fillAddressData and fillLinkSubject create whichever of these they need
 * when still null, so they also work when called on their own. Each fill method returns early when
 * its guard attribute is already non-null and stores empty values on any exception.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.list.beans.AddressPhoneBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.SearchListDisplayController;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;

public class SearchListD4wAddressDepartmentDisplayController extends SearchListDisplayController
{
  private SessionController     sessionController     = null;
  private OptionListHelper     optionListHelper      = null;  
  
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
    
    // Benutzerinformationen laden
    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
    // These fields are shared with the fill methods below and are replaced on every fillEntryBean
    // call.
    sessionController = login.getSessionController();
    optionListHelper = new OptionListHelper(sessionController);
    
    // find d4wData
    D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
    addressData = departmentObject.getD4wAddressData();
    
    addressUtils = new AddressUtils();
    
    // Orga und Abteilung setzen
    fillParents();
    
    // Phone
    fillPhone();
    
    // Email
    fillEmail();    
    
    // Adresse
    fillAddressData();
    
    // Links
    fillLinkSubject();

    SubPanelsBean subPanel = new SubPanelsBean();    
    // The panel is inserted at position 0 of the entry's right-hand sub panels, after all
    // attributes are set.
    subPanel.setTileName("/address_module/list/TileSearchListContactData.jsp");
    ((DefaultEntryBean)entryBean).addSubPanelsRight( 0, subPanel);
  }

  /**
   * Finds the nearest department and organisation above the department object. It stores their
   * names, ids and first-parent ids under the "department…" and "organisation…" attributes. Every
   * path through the method writes "organisation", which serves as the guard.
   */
  public synchronized void fillParents() 
  {
    if (this.listEntryBean.getAttribute("organisation") != null)
      return;

    try 
    {
      D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) this.listEntryBean.getObject();
      GlobalObjectClientBean globalObject = null;

      // Hole ersten Parent-Folder
      globalObject = departmentObject.getParents()[0];
      GlobalObjectClientBean[] parents = departmentObject.getParents();

      int len = parents != null ? parents.length : 0 ;
      // Scans the direct parents in order. The first department or organisation stops the scan,
      // while a folder only replaces globalObject. Example: parents [FolderA, Dept] take FolderA
      // at index 0, then Dept at index 1, and stop.
      for( int i = 0; i < len; i++)
      {
        if (parents[i] instanceof D4wAddressDepartmentClientBean) 
        {
          globalObject = parents[i];
          break;
        }
        
        if (parents[i] instanceof D4wAddressOrganisationClientBean)
        {
          globalObject = parents[i];
          break;
        }
        
        if (parents[i] instanceof D4wAddressFolderClientBean)
        {
          globalObject = parents[i];
        }
      }

      // Wenn Parent gefunden wurde, suche nach Organisation
      if (globalObject instanceof D4wAddressDepartmentClientBean)
      {
        this.listEntryBean.setAttribute("department", ((D4wAddressDepartmentClientBean) globalObject).getName());
        this.listEntryBean.setAttribute("departmentId", globalObject.getId());
        this.listEntryBean.setAttribute("departmentFolderId", globalObject.getParents()[0].getId());
      }
      else 
        this.listEntryBean.setAttribute("department", "");

      // An organisation among the direct parents ends the method here, skipping the upward walk.
      if (globalObject instanceof D4wAddressOrganisationClientBean) 
      {
        this.listEntryBean.setAttribute("organisation", ((D4wAddressOrganisationClientBean) globalObject).getDisplayName());
        this.listEntryBean.setAttribute("organisationId", globalObject.getId());
        this.listEntryBean.setAttribute("organisationFolderId", globalObject.getParents()[0].getId());
        return;
      }

      // Climbs through first parents until an organisation is reached. A department met on the way
      // is recorded only if none came from the direct parents. Example: for Dept -> FolderB ->
      // Orga, Dept is stored from the scan, the walk passes FolderB and then stores Orga.
      boolean noOrgaFound = false;
      boolean departmentFound = globalObject instanceof D4wAddressDepartmentClientBean;
      while (!(globalObject instanceof D4wAddressOrganisationClientBean)) 
      {
        // Eine Ebene nach oben gehen
        globalObject = globalObject.getParents()[0];
        // Keine Orga gefunden? -> Abluf verlassen
        if( globalObject == null) 
        {
          noOrgaFound = true;
          break;
        }

        // Wenn ORGA gefunden wurde, speichern
        if (globalObject instanceof D4wAddressOrganisationClientBean) 
        {
          this.listEntryBean.setAttribute("organisation", ((D4wAddressOrganisationClientBean) globalObject).getDisplayName());
          this.listEntryBean.setAttribute("organisationId", globalObject.getId());
          this.listEntryBean.setAttribute("organisationFolderId", globalObject.getParents()[0].getId());
          break;
        }

        // Wenn Abteillung Gefunde wurde, speichern
        if (!departmentFound && globalObject instanceof D4wAddressDepartmentClientBean) 
        {
          this.listEntryBean.setAttribute("department", ((D4wAddressDepartmentClientBean) globalObject).getName());
          this.listEntryBean.setAttribute("departmentId", globalObject.getId());
          this.listEntryBean.setAttribute("departmentFolderId", globalObject.getParents()[0].getId());
          departmentFound = true;
        }

      }
      // Without an organisation the department name is blanked too, even if one was found; the id
      // attributes keep whatever was set.
      if( noOrgaFound) {
        this.listEntryBean.setAttribute("organisation", "");
        this.listEntryBean.setAttribute("department", "");
      } 
    } catch (Exception e) {
      this.listEntryBean.setAttribute("organisation", "");
      this.listEntryBean.setAttribute("department", "");
    }
  }
  
  @SuppressWarnings("unchecked")
  public synchronized void fillPhone() 
  {
    if (this.listEntryBean.getAttribute("phoneList") != null)
      return;
    try 
    {
      // These lazy loads let fillPhone run even when fillEntryBean has not set the fields first.
      if (this.sessionController == null) 
      {
        RoiWebUILogin login = RoiWebUILogin.getInstance(this.webContext.getHttpSession(), null);
        this.sessionController = login.getSessionController();
      }

      if (this.optionListHelper == null) 
      {
        this.optionListHelper = new OptionListHelper(this.sessionController);
      }

      if (this.addressUtils == null) 
      {
        this.addressUtils = new AddressUtils();
      }

      D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) this.listEntryBean.getObject();        
      ArrayList phones = this.addressUtils.getAllDefaultPhones(sessionController, departmentObject, true);
      
      // Builds one AddressPhoneBean per default phone, holding the type's display text from the
      // phone-types option list and the complete number. The last bean is flagged with isLast. An
      // empty phone list stores an empty list, which still satisfies the guard.
      ArrayList phoneList = new ArrayList();
      for (int i = 0; i < phones.size(); i++) 
      {
        AddressPhoneBean phoneBean = new AddressPhoneBean();
        this.optionListHelper.setOptionListName( "MAIN_MODULE_MANAGEMENT/desk4web/address/control/PhoneTypesOptionList");
        phoneBean.setPhoneType(this.optionListHelper.getTextByValue(((D4wAddressPhoneClientBean) phones.get(i)).getType()));
        phoneBean.setCompleteNumber(((D4wAddressPhoneClientBean) phones.get(i)).getCompleteNumber());
        if (i == phones.size() - 1) 
          phoneBean.setIsLast(true);
        phoneList.add(phoneBean);
      }
      this.listEntryBean.setAttribute("phoneList", phoneList);
    } 
    catch (Exception e) 
    {
      // On failure the attribute holds an empty String instead of a list, which also satisfies the
      // guard.
      this.listEntryBean.setAttribute("phoneList", "");
    }
  }
  
  public synchronized void fillEmail() 
  {
    if (this.listEntryBean.getAttribute("email") != null)
      return;

    try 
    {
      if (this.sessionController == null) 
      {
        RoiWebUILogin login = RoiWebUILogin.getInstance(this.webContext.getHttpSession(), null);
        this.sessionController = login.getSessionController();
      }

      if (this.addressUtils == null) 
      {
        this.addressUtils = new AddressUtils();
      }
      
      D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) this.listEntryBean.getObject();
      // Uses only the first default mail address. An empty result makes get(0) throw and leaves
      // email as "" with mailLinkData untouched.
      ArrayList phones = this.addressUtils.getAllDefaultMailAddresses(sessionController, departmentObject, true);
      
      this.listEntryBean.setAttribute("email", ((D4wAddressEmailClientBean) phones.get(0)).getMailAddress());
      // fillLinkSubject also sets mailLinkData, so it is true when either a mail address or a link
      // was found.
      this.listEntryBean.setAttribute("mailLinkData", new Boolean(true)); 
    } 
    catch (Exception e) 
    {
      this.listEntryBean.setAttribute("email", "");
    }
  }
  
  public synchronized void fillAddressData() 
  {
    if (this.listEntryBean.getAttribute("addressData") != null)
      return;
    try 
    {
      if( this.addressData == null)
      {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) this.listEntryBean.getObject();
        this.addressData = departmentObject.getD4wAddressData();
      }
      
      
      
      // Adds the space only after a non-null street, then trims. Street "Main" with house number
      // "5" gives "Main 5", and house number "5" alone gives "5".
      String street = ((this.addressData.getStreet1() != null ? this.addressData.getStreet1() + " " : "")
          + (this.addressData.getHouseNumber1() != null ? this.addressData.getHouseNumber1() : "")).trim();
      this.listEntryBean.setAttribute("street", street);
      this.listEntryBean.setAttribute("zip", this.addressData.getZip());
      this.listEntryBean.setAttribute("city", this.addressData.getCity());
      this.listEntryBean.setAttribute("country", this.addressData.getCountry());

      // addressData becomes true only if at least one of street, zip, city or country is
      // non-empty. Otherwise it stays unset, so the guard above does not stop later calls from
      // recomputing.
      if ((this.listEntryBean.getAttribute("street") != null && this.listEntryBean.getAttribute("street").toString().length() > 0) || (this.listEntryBean.getAttribute("zip") != null && this.listEntryBean.getAttribute("zip").toString().length() > 0)
          || (this.listEntryBean.getAttribute("city") != null && this.listEntryBean.getAttribute("city").toString().length() > 0) || (this.listEntryBean.getAttribute("country") != null && this.listEntryBean.getAttribute("country").toString().length() > 0))
        this.listEntryBean.setAttribute("addressData", new Boolean(true));

    } 
    catch (Exception e) 
    {
      this.listEntryBean.setAttribute("street", "");
      this.listEntryBean.setAttribute("zip", "");
      this.listEntryBean.setAttribute("city", "");
      this.listEntryBean.setAttribute("country", "");
      this.listEntryBean.setAttribute("addressData", new Boolean(false));
    }

  }
  
  public synchronized void fillLinkSubject()
  {
    if( this.listEntryBean.getAttribute("linkSubject") != null)
      return;
    
    try
    {
      if (this.sessionController == null) 
      {
        RoiWebUILogin login = RoiWebUILogin.getInstance(this.webContext.getHttpSession(), null);
        this.sessionController = login.getSessionController();
      }

      if (this.addressUtils == null) 
      {
        this.addressUtils = new AddressUtils();
      }      
      
      D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) this.listEntryBean.getObject();
      
      // Takes the first default link; an empty list throws and leaves both link attributes empty.
      D4wAddressLinkClientBean linkObject = (D4wAddressLinkClientBean)addressUtils.getAllDefaultLinks(sessionController, departmentObject, true).get(0);
      
      this.listEntryBean.setAttribute("linkSubject", linkObject.getSubject());
      this.listEntryBean.setAttribute("link", linkObject.getLink());
      this.listEntryBean.setAttribute("mailLinkData", new Boolean(true));
    }
    catch( Exception e)
    {
      this.listEntryBean.setAttribute("linkSubject", "");
      this.listEntryBean.setAttribute("link", "");
    }
  }
}
