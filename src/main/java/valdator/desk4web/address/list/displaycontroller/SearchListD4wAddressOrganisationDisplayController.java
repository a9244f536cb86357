/*
 * Fills the display attributes of one organisation row in a search result list: its name, its
 * default phone numbers, its first default mail address, its street address and its first default
 * link. fillEntryBean loads the session controller, option list helper, address data and
 * AddressUtils into fields. It then runs the four contact fill methods and adds a contact-data sub
 * panel on the right. Each fill method is synchronized on the controller and works on the
 * inherited listEntryBean rather than the entryBean argument. Each one except fillName skips its
 * work once its guard attribute is set, so repeated calls do not reload data. fillPhone, fillEmail
 * and fillLinkSubject create the session controller and AddressUtils when those fields are still
 * null, so they can also run before fillEntryBean.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.commons.string.StringReaderUtils;
import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.list.beans.AddressPhoneBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.SearchListDisplayController;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;

public class SearchListD4wAddressOrganisationDisplayController extends SearchListDisplayController {

   /**
    * Shared by the fill methods; fillEntryBean sets it, and fillPhone, fillEmail and
    * fillLinkSubject fetch it from the login when it is still null.
    */
   private SessionController sessionController = null;
   private OptionListHelper optionListHelper = null;
   /**
    * Address data of the current organisation; fillAddressData reads it from the entry object only
    * when this field is null.
    */
   private D4wAddressDataClientBean addressData = null;
   private AddressUtils addressUtils = null;

   /**
    * Every call replaces the fields, so each entry gets a fresh helper and AddressUtils and the
    * address data of its own organisation. The cast requires the entry object to be an
    * organisation bean; any other type throws before the fill methods run.
    */
   public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
      super.fillEntryBean(webContext, entryBean);
      RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
      sessionController = login.getSessionController();
      optionListHelper = new OptionListHelper(sessionController);

      D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
      addressData = organisationObject.getD4wAddressData();
      addressUtils = new AddressUtils();

      // fillEmail and fillLinkSubject both set mailLinkData to true on success, so it ends up true
      // if either a mail address or a link was found.
      fillPhone();
      fillEmail();
      fillAddressData();
      fillLinkSubject();
      
      SubPanelsBean subPanel = new SubPanelsBean();
      subPanel.setTileName("/address_module/list/TileSearchListContactData.jsp"); //$NON-NLS-1$
      ((DefaultEntryBean)entryBean).addSubPanelsRight(0, subPanel);
   }
   
   public synchronized void fillName() {
      try {
         // The isNameFilled flag makes the name load once; on an exception the name becomes an
         // empty string but the flag stays false, so the next call tries again.
         if (!listEntryBean.getIsNameFilled()) {
            D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean
            .getObject();
            listEntryBean.setName(organisationObject.getDisplayName());
            listEntryBean.setIsNameFilled(true);
         }
      } catch (Exception e) {
         listEntryBean.setName(""); //$NON-NLS-1$
      }
   }

   public synchronized void fillPhone() {
      // The guard keys on phoneList; a failure stores an empty string instead of a list, which
      // also counts as filled, so a failed load is not retried.
      if (listEntryBean.getAttribute("phoneList") == null) { //$NON-NLS-1$
         try {
            if (this.sessionController == null) {
               RoiWebUILogin login = RoiWebUILogin.getInstance(webContext
                     .getHttpSession(), null);
               this.sessionController = login
               .getSessionController();
            }
            if (this.optionListHelper == null) {
               this.optionListHelper = new OptionListHelper(this.sessionController);
            }
            if (this.addressUtils == null) {
               this.addressUtils = new AddressUtils();
            }
            D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean
            .getObject();
            // This passes the organisation's container rather than the organisation itself, as
            // fillEmail does and fillLinkSubject does not.
            ArrayList phones = addressUtils.getAllDefaultPhones(this.sessionController,
                  organisationObject.getD4wAddressContainer(), true);
            ArrayList phoneList = new ArrayList();
            for (int i = 0; i < phones.size(); i++) {
               AddressPhoneBean phoneBean = new AddressPhoneBean();
               // The option list name is set before each lookup so that getTextByValue maps the
               // stored phone type value to its display text from the phone types list.
               optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/PhoneTypesOptionList"); //$NON-NLS-1$
               phoneBean.setPhoneType(this.optionListHelper
                     .getTextByValue(((D4wAddressPhoneClientBean) phones.get(i)).getType()));
               phoneBean.setCompleteNumber(((D4wAddressPhoneClientBean) phones.get(i)).getCompleteNumber());
               // Only the final bean is flagged: with three phones, index 2 gets isLast and
               // indexes 0 and 1 do not. An empty result stores an empty ArrayList with no flagged
               // bean.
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
            if (this.sessionController == null) {
               RoiWebUILogin login = RoiWebUILogin.getInstance(webContext
                     .getHttpSession(), null);
               this.sessionController = login
               .getSessionController();
            }
            if (this.addressUtils == null) {
               this.addressUtils = new AddressUtils();
            }
            D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean
            .getObject();
            // Only the first default mail address is shown; on an empty list get(0) throws, and
            // the catch stores an empty email and leaves mailLinkData unchanged.
            ArrayList phones = addressUtils.getAllDefaultMailAddresses(this.sessionController,
                  organisationObject.getD4wAddressContainer(), true);
            listEntryBean.setAttribute("email", ((D4wAddressEmailClientBean) phones.get(0)) //$NON-NLS-1$
                  .getMailAddress());
            listEntryBean.setAttribute("mailLinkData", new Boolean(true)); //$NON-NLS-1$
         } catch (Exception e) {
            listEntryBean.setAttribute("email", ""); //$NON-NLS-1$ //$NON-NLS-2$
         }
      }
   }

   public synchronized void fillAddressData() {
      if (listEntryBean.getAttribute("addressData") == null) { //$NON-NLS-1$
         try {
            if (addressData == null) {
               D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean
               .getObject();
               addressData = organisationObject.getD4wAddressData();
            }
            // Street and house number are joined by a space and trimmed, so an empty house number
            // leaves no trailing space.
            listEntryBean.setAttribute("street", (StringReaderUtils.getStrValue(addressData.getStreet1()) + " " //$NON-NLS-1$ //$NON-NLS-2$
                  + StringReaderUtils.getStrValue(addressData.getHouseNumber1())).trim());
            listEntryBean.setAttribute("zip", addressData.getZip()); //$NON-NLS-1$
            listEntryBean.setAttribute("city", addressData.getCity()); //$NON-NLS-1$
            listEntryBean.setAttribute("country", addressData.getCountry()); //$NON-NLS-1$
            // addressData becomes true only when at least one of the four values is non-empty. If
            // all are empty or null it stays null, so the guard lets the next call rebuild the
            // values.
            if ((listEntryBean.getAttribute("street") != null && listEntryBean.getAttribute("street").toString().length() > 0)//$NON-NLS-1$ //$NON-NLS-2$
                  || (listEntryBean.getAttribute("zip") != null && listEntryBean.getAttribute("zip").toString().length() > 0) //$NON-NLS-1$ //$NON-NLS-2$
                  || (listEntryBean.getAttribute("city") != null && listEntryBean.getAttribute("city").toString().length() > 0) //$NON-NLS-1$ //$NON-NLS-2$
                  || (listEntryBean.getAttribute("country") != null && listEntryBean //$NON-NLS-1$
                        .getAttribute("country").toString().length() > 0)) { //$NON-NLS-1$
               listEntryBean.setAttribute("addressData", new Boolean(true)); //$NON-NLS-1$
            }
         } catch (Exception e) {
            // On failure all four fields are blanked and addressData is false, which still counts
            // as filled for the guard.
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
            if (this.sessionController == null) {
               RoiWebUILogin login = RoiWebUILogin.getInstance(webContext
                     .getHttpSession(), null);
               this.sessionController = login
               .getSessionController();
            }
            if (this.addressUtils == null) {
               this.addressUtils = new AddressUtils();
            }
            D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean
            .getObject();
            // This lookup receives the organisation bean itself and uses only the first default
            // link. An empty result throws at get(0), which leads to an empty linkSubject and
            // link.
            D4wAddressLinkClientBean linkObject = (D4wAddressLinkClientBean) addressUtils
                  .getAllDefaultLinks(this.sessionController, organisationObject, true).get(0);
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
