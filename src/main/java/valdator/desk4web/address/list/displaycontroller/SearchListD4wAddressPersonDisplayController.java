/*
 * Fills the display attributes of one person row in an address search list: full name, parent
 * organisation and department, default phones, first default mail address, street address and
 * first default link. fillEntryBean first reads the person and address data from the entry's
 * container object into fields and sets up AddressUtils and the option list helper. It marks
 * master data as linked when the person sits in more than one container and copies the attachment
 * flag. It then runs the fill methods in order and adds the contact-data sub panel. Apart from
 * fillParents, the fill methods take addressUtils, optionListHelper, addressPerson or addressData
 * from these fields and never load them, so fillEntryBean must set them first. Every fill method
 * except fillName is skipped once its guard attribute exists.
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
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.SearchListDisplayController;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SearchListD4wAddressPersonDisplayController extends SearchListDisplayController {

   /**
    * Set in fillEntryBean from the login's session controller; fillPhone uses it to turn phone
    * type values into display text.
    */
   private OptionListHelper optionListHelper = null;
   private D4wAddressDataClientBean addressData = null;
   private D4wAddressPersonClientBean addressPerson = null;
   private AddressUtils addressUtils = null;

   public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
      // The entry object here is a container bean rather than a person; the person and the address
      // data are both read from it.
      D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
      addressPerson = containerObject.getD4wAddressPerson();
      addressData = containerObject.getD4wAddressData();
      addressUtils = new AddressUtils();
      super.fillEntryBean(webContext, entryBean);
      RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
      optionListHelper = new OptionListHelper(login
            .getSessionController());
      try {
         // An exception from this check is swallowed and leaves isMasterDataLinked unset, as it
         // also stays with one container or none.
         if (addressPerson.getMyContainers().length > 1) {
            entryBean.setAttribute("isMasterDataLinked", "true"); //$NON-NLS-1$ //$NON-NLS-2$
         }
      } catch (Exception e) {
      }
      ((DefaultEntryBean)entryBean).setHasAttachments(addressPerson.hasAttachments());
      fillParents();
      fillPhone();
      fillEmail();
      fillAddressData();
      fillLinkSubject();
      
      SubPanelsBean subPanel = new SubPanelsBean();
      subPanel.setTileName("/address_module/list/TileSearchListContactData.jsp"); //$NON-NLS-1$
      ((DefaultEntryBean)entryBean).addSubPanelsRight(0, subPanel);
   }

   /**
    * Searches the entry's folder paths for the nearest enclosing organisation and department. The
    * guard keys on organisation, which is written both on success and in the catch.
    */
   public synchronized void fillParents() {
      if (listEntryBean.getAttribute("organisation") == null) { //$NON-NLS-1$
         try {
            D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) listEntryBean
            .getObject();
            boolean departmentFound = false;
            boolean orgaFound = false;
            Hashtable allFolders = containerObject.getAllFolderPathObjects();
            // Paths are visited in the Hashtable's enumeration order, which is not defined; the
            // first path that contains an organisation ends the search.
            for (Enumeration folderEnum = allFolders.elements(); folderEnum.hasMoreElements();) {
               Vector allFolderObjects = (Vector) folderEnum.nextElement();
               if (allFolderObjects != null) {
                  // walk the folder path from the innermost folder outwards
                  for (int i = allFolderObjects.size() - 1; i >= 0; i--) {
                     // For a path [A, Org, B, Dept, C] the walk meets C, then Dept, which it
                     // records with departmentFolderId taken from B. It then passes B and meets
                     // Org, which it records with organisationFolderId taken from A, and stops. A
                     // department lying further out than the organisation in that path is never
                     // reached.
                     GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects
                     .elementAt(i);
                     // Only the first department met is kept, even one from an earlier path with
                     // no organisation. A match at index 0 has no element at i - 1, so elementAt
                     // throws and the catch blanks both names.
                     if (!departmentFound && parentFolder instanceof D4wAddressDepartmentClientBean) {
                        listEntryBean
                              .setAttribute(
                                    "department", ((D4wAddressDepartmentClientBean) parentFolder).getName()); //$NON-NLS-1$
                        listEntryBean.setAttribute("departmentId", parentFolder.getId()); //$NON-NLS-1$
                        listEntryBean
                              .setAttribute(
                                    "departmentFolderId", ((GlobalObjectClientBean) allFolderObjects.elementAt(i - 1)).getId()); //$NON-NLS-1$
                        departmentFound = true;
                     }
                     // No found flag is checked here because the break ends the walk at the first
                     // organisation.
                     if (parentFolder instanceof D4wAddressOrganisationClientBean) {
                        listEntryBean
                              .setAttribute(
                                    "organisation", ((D4wAddressOrganisationClientBean) parentFolder).getDisplayName()); //$NON-NLS-1$
                        listEntryBean.setAttribute("organisationId", parentFolder.getId()); //$NON-NLS-1$
                        listEntryBean
                              .setAttribute(
                                    "organisationFolderId", ((GlobalObjectClientBean) allFolderObjects.elementAt(i - 1)).getId()); //$NON-NLS-1$
                        orgaFound = true;
                        break;
                     }
                  }
               }
               if (orgaFound) {
                  break;
               }
            }
            // A missing parent becomes an empty name, while its id attributes stay unset.
            if (!orgaFound) {
               listEntryBean.setAttribute("organisation", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (!departmentFound) {
               listEntryBean.setAttribute("department", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
         } catch (Exception e) {
            listEntryBean.setAttribute("organisation", ""); //$NON-NLS-1$ //$NON-NLS-2$
            listEntryBean.setAttribute("department", ""); //$NON-NLS-1$ //$NON-NLS-2$
         }
      }
   }

   /**
    * This method has no guard, so the name is rebuilt from the addressPerson field on every call.
    */
   public synchronized void fillName() {
      try {
         listEntryBean.setName(addressPerson.getFullName());
      } catch (Exception e) {
         listEntryBean.setName(""); //$NON-NLS-1$
      }
   }

   public synchronized void fillPhone() {
      if (listEntryBean.getAttribute("phoneList") == null) { //$NON-NLS-1$
         try {
            D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) listEntryBean
            .getObject();
            // This uses the container's own session controller. If fillEntryBean has not yet set
            // addressUtils or optionListHelper, the resulting exception stores an empty phoneList.
            ArrayList phones = addressUtils.getAllDefaultPhones(containerObject.getSessionController(), containerObject, true);
            ArrayList phoneList = new ArrayList();
            // With two phones, index 1 is flagged as last; no phones gives an empty list, which
            // still satisfies the guard.
            for (int i = 0; i < phones.size(); i++) {
               AddressPhoneBean phoneBean = new AddressPhoneBean();
               optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/PhoneTypesOptionList"); //$NON-NLS-1$
               phoneBean.setPhoneType(this.optionListHelper
                     .getTextByValue(((D4wAddressPhoneClientBean) phones.get(i)).getType()));
               phoneBean.setCompleteNumber(((D4wAddressPhoneClientBean) phones.get(i)).getCompleteNumber());
               if (i == phones.size() - 1) {
                  phoneBean.setIsLast(true);
               }
               phoneList.add(phoneBean);
            }
            listEntryBean.setAttribute("phoneList", phoneList); //$NON-NLS-1$
         } catch (Exception e) {
            listEntryBean.setAttribute("phoneList", ""); //$NON-NLS-1$ //$NON-NLS-2$
         }
      }
   }

   public synchronized void fillEmail() {
      if (listEntryBean.getAttribute("email") == null) { //$NON-NLS-1$
         try {
            D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) listEntryBean
            .getObject();
            // The list holds mail address beans and only the first is shown. An empty list makes
            // get(0) throw, which gives an empty email while mailLinkData keeps its earlier value.
            ArrayList phones = addressUtils.getAllDefaultMailAddresses(containerObject.getSessionController(), containerObject, true);
            listEntryBean.setAttribute("email", ((D4wAddressEmailClientBean) phones.get(0)) //$NON-NLS-1$
                  .getMailAddress());
            // Shared with fillLinkSubject: it becomes true when either a mail address or a link is
            // found.
            listEntryBean.setAttribute("mailLinkData", new Boolean(true)); //$NON-NLS-1$
         } catch (Exception e) {
            listEntryBean.setAttribute("email", ""); //$NON-NLS-1$ //$NON-NLS-2$
         }
      }
   }

   public synchronized void fillAddressData() {
      if (listEntryBean.getAttribute("addressData") == null) { //$NON-NLS-1$
         try {
            Object street1 = addressData.getStreet1();
            Object houseNumber1 = addressData.getHouseNumber1();
            // Each part is added only when it is non-null. Street "Main St" with no house number
            // gives "Main St " trimmed to "Main St", no street with house number 7 gives "7", and
            // both null give "".
            listEntryBean.setAttribute("street", ((street1 != null ? street1 + " " : "") + (houseNumber1 != null ? houseNumber1.toString() : "")).trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            listEntryBean.setAttribute("zip", addressData.getZip()); //$NON-NLS-1$
            listEntryBean.setAttribute("city", addressData.getCity()); //$NON-NLS-1$
            listEntryBean.setAttribute("country", addressData.getCountry()); //$NON-NLS-1$
            // addressData becomes true only if some field is non-empty; otherwise it stays null,
            // so a later call recomputes all four values.
            if ((listEntryBean.getAttribute("street") != null && listEntryBean.getAttribute("street").toString().length() > 0) //$NON-NLS-1$ //$NON-NLS-2$
                  || (listEntryBean.getAttribute("zip") != null && listEntryBean.getAttribute("zip").toString().length() > 0) //$NON-NLS-1$ //$NON-NLS-2$
                  || (listEntryBean.getAttribute("city") != null && listEntryBean.getAttribute("city").toString().length() > 0) //$NON-NLS-1$ //$NON-NLS-2$
                  || (listEntryBean.getAttribute("country") != null && listEntryBean.getAttribute("country").toString().length() > 0)) { //$NON-NLS-1$ //$NON-NLS-2$
               listEntryBean.setAttribute("addressData", new Boolean(true)); //$NON-NLS-1$
            }
         } catch (Exception e) {
            // The false flag marks the failure as handled, so the guard prevents a retry.
            listEntryBean.setAttribute("street", ""); //$NON-NLS-1$ //$NON-NLS-2$
            listEntryBean.setAttribute("zip", ""); //$NON-NLS-1$ //$NON-NLS-2$
            listEntryBean.setAttribute("city", ""); //$NON-NLS-1$ //$NON-NLS-2$
            listEntryBean.setAttribute("country", ""); //$NON-NLS-1$ //$NON-NLS-2$
            listEntryBean.setAttribute("addressData", new Boolean(false)); //$NON-NLS-1$
         }
      }
   }

   public synchronized void fillLinkSubject() {
      if (listEntryBean.getAttribute("linkSubject") == null) { //$NON-NLS-1$
         try {
            D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) listEntryBean
            .getObject();
            // Only the first default link is used. An empty list or a null addressUtils throws and
            // leaves linkSubject and link empty, with mailLinkData untouched.
            D4wAddressLinkClientBean linkObject = (D4wAddressLinkClientBean) addressUtils
                  .getAllDefaultLinks(containerObject.getSessionController(), containerObject, true).get(0);
            listEntryBean.setAttribute("linkSubject", linkObject.getSubject()); //$NON-NLS-1$
            listEntryBean.setAttribute("link", linkObject.getLink()); //$NON-NLS-1$
            listEntryBean.setAttribute("mailLinkData", new Boolean(true)); //$NON-NLS-1$
         } catch (Exception e) {
            listEntryBean.setAttribute("linkSubject", ""); //$NON-NLS-1$ //$NON-NLS-2$
            listEntryBean.setAttribute("link", ""); //$NON-NLS-1$ //$NON-NLS-2$
         }
      }
   }
}
