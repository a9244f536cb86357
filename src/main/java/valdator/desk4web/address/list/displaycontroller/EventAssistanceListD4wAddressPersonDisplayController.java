/*
 * Fills one event-assistance list entry for an address person. fillEntryBean resolves the
 * container behind the entry's EventAssistanceBean, keeps its person and address data in fields,
 * runs the fill helpers in a fixed order and then adds the contact-data sub panel. Each helper
 * writes attributes on the inherited listEntryBean and skips its work when its guard attribute is
 * already set. Failures inside the helpers become empty values. The session controller, option
 * list helper and address utilities are fields shared by the helpers; fillPhone and fillEmail
 * create them when absent, but fillLinkSubject expects them to be set already.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.list.beans.AddressPhoneBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.EventAssistanceListDisplayController;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrybeans.EventAssistanceListEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EventAssistanceListD4wAddressPersonDisplayController extends EventAssistanceListDisplayController{

  /**
   * Replaced on every fillEntryBean call; fillPhone and fillEmail reload it from the HTTP session
   * only while it is still null.
   */
  private SessionController sessionController = null;
  private OptionListHelper optionListHelper = null;
  private D4wAddressDataClientBean addressData = null;
  private D4wAddressPersonClientBean addressPerson = null;
  private AddressUtils addressUtils = null;

  /**
   * The fields are set before the helpers run, so fillLinkSubject finds sessionController and
   * addressUtils. A wrong object type or a null person throws out of this method, while failures
   * inside the helpers are absorbed.
   */
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);
    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
    sessionController = login.getSessionController();
    optionListHelper = new OptionListHelper(sessionController);
    addressUtils = new AddressUtils();
    
    EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
    D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean)eventBean.getGlobalObject();
    addressPerson = containerObject.getD4wAddressPerson();
    addressData = containerObject.getD4wAddressData();
    
    // load the MasterDataElements to know if this address is linked with other persons or not
    try{
      // More than one container means the master data is shared, so for example two containers set
      // the flag. With one container the attribute stays unset, and any failure, such as a null
      // person, is ignored.
      if (addressPerson.getMyContainers().length > 1){
        entryBean.setAttribute("isMasterDataLinked", "true");
      }
    }catch (Exception e) {
      // nothing
    }
    
    ((DefaultEntryBean) entryBean).setHasAttachments(addressPerson.hasAttachments());
    ((EventAssistanceListEntryBean)entryBean).setDate(addressPerson.getLastModifyDate());
    
    fillParents();
    fillName();
    fillPhone();
    fillEmail();
    fillAddressData();
    fillLinkSubject();
    SubPanelsBean subPanel = new SubPanelsBean();
    subPanel.setTileName("/address_module/list/TileEventAssistanceListContactData.jsp");
    listEntryBean.addSubPanelsRight(0, subPanel);
  }

  /**
   * Walks each folder path from its last element back to the first. The first department met, and
   * the organisation that ends the scan, each store a name, an id and the id of the element just
   * before them as a folder id. Trace: [F0, Org, F2, Dept] gives department Dept with folder F2,
   * then organisation Org with folder F0, and the scan stops.
   */
  public synchronized void fillParents() {
    if (listEntryBean.getAttribute("organisation") == null) {
      try{
        EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
        D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean)eventBean.getGlobalObject();

        boolean departmentFound = false;
        boolean orgaFound = false;
 
       // Hashtable enumeration order is undefined, so with several paths the first one scanned is
       // arbitrary. Later paths are read only while no organisation has been found, and a
       // department from an earlier path is kept.
       Hashtable allFolders = containerObject.getAllFolderPathObjects();
        Enumeration folderEnum = allFolders.elements();
        while(folderEnum.hasMoreElements()) {
          Vector allFolderObjects = (Vector)folderEnum.nextElement();
          if (allFolderObjects != null) {
            int len = allFolderObjects.size();
            for (int i = len - 1; i >= 0; i--) {
              GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(i);
              if (!departmentFound && parentFolder instanceof D4wAddressDepartmentClientBean) {
                listEntryBean.setAttribute("department" , ((D4wAddressDepartmentClientBean) parentFolder).getName());
                listEntryBean.setAttribute("departmentId" , parentFolder.getId());
                // A match at index 0 makes elementAt(i - 1) throw. The catch then blanks
                // organisation and department but leaves any id attributes already written.
                listEntryBean.setAttribute("departmentFolderId" , ((GlobalObjectClientBean)allFolderObjects.elementAt(i - 1)).getId());
                departmentFound = true;
              }
              if (parentFolder instanceof D4wAddressOrganisationClientBean) {
                listEntryBean.setAttribute("organisation" , ((D4wAddressOrganisationClientBean) parentFolder).getDisplayName());
                listEntryBean.setAttribute("organisationId" , parentFolder.getId());
                listEntryBean.setAttribute("organisationFolderId" , ((GlobalObjectClientBean)allFolderObjects.elementAt(i - 1)).getId());
                orgaFound = true;
                break;
              }
            }
          }
          if (orgaFound) {
            break;
          }
        }
        // An empty organisation still satisfies the null guard, so a lookup that found nothing is
        // not repeated.
        if (!orgaFound) {
          listEntryBean.setAttribute("organisation", "");
        }
        if (!departmentFound) {
          listEntryBean.setAttribute("department", "");
        }
      } catch (Exception e) {
        listEntryBean.setAttribute("organisation", "");
        listEntryBean.setAttribute("department", "");
      }
    }
  }

  public synchronized void fillName(){
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    try{
      // Loaded here only when fillEntryBean has not set the field. A null container or person
      // gives an empty name.
      if (addressPerson == null){
        EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
        D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean)eventBean.getGlobalObject();
        addressPerson = containerObject.getD4wAddressPerson();
      }
      eventEntryBean.setName(addressPerson.getFullName());
    }catch (Exception e){
      eventEntryBean.setName("");
    }
  }

  public synchronized void fillPhone(){
    EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();   
    GlobalObjectClientBean globalObject = null;
    try{
      globalObject = eventBean.getGlobalObject();
    }catch (Exception e) {
      //nothing
    }
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    // A phoneList already present stops a rebuild, even the empty string left by an earlier
    // failure.
    if (eventEntryBean.getAttribute("phoneList") == null) {
      try{
        if (sessionController == null) {
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = (login.getSessionController());
        }
        if (optionListHelper == null){
          optionListHelper = new OptionListHelper(sessionController);
        }
        if (addressUtils == null){
          addressUtils = new AddressUtils();
        }
        D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean)globalObject;
        ArrayList phones = addressUtils.getAllDefaultPhones(sessionController, containerObject, true);
        ArrayList phoneList = new ArrayList();
        for (int i = 0; i < phones.size(); i++) {
          AddressPhoneBean phoneBean = new AddressPhoneBean();
          // The option list is selected before each lookup, so getTextByValue can turn the stored
          // type value into display text.
          optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/PhoneTypesOptionList");
          phoneBean.setPhoneType(optionListHelper.getTextByValue(((D4wAddressPhoneClientBean)phones.get(i)).getType()));
          phoneBean.setCompleteNumber(((D4wAddressPhoneClientBean) phones.get(i)).getCompleteNumber());
          // Only the last phone is flagged; with three phones only index 2 gets isLast. An empty
          // result gives an empty list with no flag.
          if (i == (phones.size() - 1)) {
            phoneBean.setIsLast(true);
          }
          phoneList.add(phoneBean);
        }
        eventEntryBean.setAttribute("phoneList", phoneList);
      }catch (Exception e) {
        // On failure the attribute holds an empty string rather than a list.
        eventEntryBean.setAttribute("phoneList", "");
      }
    }
  }
  
  public synchronized void fillEmail(){
    EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
    GlobalObjectClientBean globalObject = null;
    try{
      globalObject = eventBean.getGlobalObject();
    }catch (Exception e) {
      //nothing
    }
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    // Only the first default mail address is shown. An empty list makes get(0) throw, which leaves
    // email empty and mailLinkData unset by this method.
    if (eventEntryBean.getAttribute("email") == null) {
      try{
        if (sessionController == null) {
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = login.getSessionController();
        }
        if (addressUtils == null){
          addressUtils = new AddressUtils();
        }
        D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean)globalObject;
        ArrayList emails = addressUtils.getAllDefaultMailAddresses(sessionController, containerObject, true);
        eventEntryBean.setAttribute("email", ((D4wAddressEmailClientBean)emails.get(0)).getMailAddress());
        // Shared with fillLinkSubject: a success in either method sets it true, and neither method
        // sets it false.
        eventEntryBean.setAttribute("mailLinkData", new Boolean(true));
      }catch (Exception e) {
        eventEntryBean.setAttribute("email", "");
      }
    }
  }
  
  public synchronized void fillAddressData(){
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    // The guard is written only when some part is non-empty or on failure, so an entry whose parts
    // are all empty is recomputed on each call.
    if (eventEntryBean.getAttribute("addressData") == null) {
      try{
        if (addressData == null){
          EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
          D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean)eventBean.getGlobalObject();
          addressData = containerObject.getD4wAddressData();
        }
        // Street and house number are joined with a space, e.g. "Main" and "5" give "Main 5".
        // Missing parts are left out, so the street value is empty when neither is stored.
        eventEntryBean.setAttribute("street", ((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " "
            + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
        eventEntryBean.setAttribute("zip", addressData.getZip());
        eventEntryBean.setAttribute("city", addressData.getCity());
        eventEntryBean.setAttribute("country", addressData.getCountry());
        
        // Street is always a trimmed string, while zip, city and country may be null. For example,
        // an empty street with zip "12345" still sets addressData true.
        if ((eventEntryBean.getAttribute("street") != null && (eventEntryBean.getAttribute("street").toString().length() > 0))
            || (eventEntryBean.getAttribute("zip") != null && (eventEntryBean.getAttribute("zip").toString().length() > 0))
            || (eventEntryBean.getAttribute("city") != null && (eventEntryBean.getAttribute("city").toString().length() > 0))
            || (eventEntryBean.getAttribute("country") != null && (eventEntryBean.getAttribute("country").toString().length() > 0))){
          eventEntryBean.setAttribute("addressData", new Boolean(true));
        }
      }catch (Exception e){
        eventEntryBean.setAttribute("street", "");
        eventEntryBean.setAttribute("zip", "");
        eventEntryBean.setAttribute("city", "");
        eventEntryBean.setAttribute("country", "");
        eventEntryBean.setAttribute("addressData", new Boolean(false));
      }
    }
  }
  
  /**
   * sessionController and addressUtils are not created here. If no earlier call set them, the
   * NullPointerException lands in the catch and the link fields become empty.
   */
  public synchronized void fillLinkSubject(){
    EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
    GlobalObjectClientBean globalObject = null;
    try{
      globalObject = eventBean.getGlobalObject();
    }catch (Exception e) {
      //nothing
    }
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    if (eventEntryBean.getAttribute("linkSubject") == null) {
      try{
        D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean)globalObject;
        // Only the first default link is used. An empty list makes get(0) throw, which leaves
        // subject and link empty.
        D4wAddressLinkClientBean linkObject = (D4wAddressLinkClientBean)addressUtils.getAllDefaultLinks(sessionController, containerObject, true).get(0);
        eventEntryBean.setAttribute("linkSubject", linkObject.getSubject());
        eventEntryBean.setAttribute("link", linkObject.getLink());
        eventEntryBean.setAttribute("mailLinkData", new Boolean(true));
      }catch (Exception e) {
        eventEntryBean.setAttribute("linkSubject", "");
        eventEntryBean.setAttribute("link", "");
      }
    }
  }

}
