/*
 * Fills the display fields of a department list entry from the department object it holds.
 * fillEntryBean lets the base class fill the entry first. It then gets the session controller from
 * the HTTP session login, builds an option-list helper, and caches the department's address data
 * in a field and on the entry. Finally it calls each fill method in turn. Each fill method reads
 * the inherited listEntryBean, sets its field only while that field is null, and writes an empty
 * string when anything throws.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressDepartmentEntryBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class D4wAddressDepartmentDisplayController extends DefaultDisplayController {

  /**
   * Rebuilt from the HTTP session login on every fillEntryBean call. fillCountry creates it, and
   * the option-list helper, only when they are still null, which happens if it runs before
   * fillEntryBean.
   */
  private SessionController sessionController = null;
  private OptionListHelper optionListHelper = null;
  /**
   * Address data of the current department, replaced on every fillEntryBean call. fillStreet,
   * fillZip, fillCity and fillCountry load it only when it is null, so when called on their own
   * they keep whatever value is already held.
   */
  private D4wAddressDataClientBean addressData = null;

  public D4wAddressDepartmentDisplayController() {
    super();
  }

  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);

    // Both casts throw when the entry or its object has another type. Nothing here catches that,
    // so fillEntryBean fails before any field of this class is filled.
    D4wAddressDepartmentEntryBean departmentEntry = (D4wAddressDepartmentEntryBean) entryBean;
    D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) departmentEntry.getObject();

    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
    sessionController = login.getSessionController();

    optionListHelper = new OptionListHelper(sessionController);

    addressData = departmentObject.getD4wAddressData();

    departmentEntry.setAddressData(addressData);

    // These steps work on the inherited listEntryBean, not on the entryBean parameter, and each
    // leaves an already non-null field alone.
    fillName();
    fillTelephone();
    fillMobile();
    fillEmail();
    fillJobtitle();
    fillStreet();
    fillZip();
    fillCity();
    fillCountry();
    fillDescription();
    fillLinkSubject();
  }

  public synchronized void fillTelephone() {
    D4wAddressDepartmentEntryBean entryBean = (D4wAddressDepartmentEntryBean) listEntryBean;

    // Only a null field is loaded, so an empty string written after an earlier failure stays and
    // is not retried.
    if (entryBean.getTelephone() == null) {
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();

        // Uses the first phone of type telephone. An empty array throws an index error and a null
        // array a null-pointer error; both end in the catch with an empty number.
        entryBean.setTelephone(departmentObject.getAllD4wAddressPhone("telephone", true)[0].getCompleteNumber());
      } catch (Exception e) {
        entryBean.setTelephone("");
      }
    }
  }

  public synchronized void fillMobile() {
    D4wAddressDepartmentEntryBean entryBean = (D4wAddressDepartmentEntryBean) listEntryBean;

    if (entryBean.getMobile() == null) {
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();

        // Same first-element rule as fillTelephone, using the mobile type.
        entryBean.setMobile(departmentObject.getAllD4wAddressPhone("mobile", true)[0].getCompleteNumber());
      } catch (Exception e) {
        entryBean.setMobile("");
      }
    }
  }

  public synchronized void fillEmail() {
    D4wAddressDepartmentEntryBean entryBean = (D4wAddressDepartmentEntryBean) listEntryBean;

    if (entryBean.getEmail() == null) {
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();

        // First address of type mail. When there is none, the catch gives an empty string.
        entryBean.setEmail(departmentObject.getAllD4wAddressEmail("mail", true)[0].getMailAddress());
      } catch (Exception e) {
        entryBean.setEmail("");
      }
    }
  }

  public synchronized void fillJobtitle() {
    D4wAddressDepartmentEntryBean entryBean = (D4wAddressDepartmentEntryBean) listEntryBean;
    if (entryBean.getJobtitle() == null) {
      // d4wAddressDepartmentClientBean can't have a JobTitle, so always fill
      // the fields empty
      entryBean.setJobtitle("");
    }
  }

  public synchronized void fillStreet() {
    D4wAddressDepartmentEntryBean entryBean = (D4wAddressDepartmentEntryBean) listEntryBean;

    if (entryBean.getStreet() == null) {
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();

        if (addressData == null) {
          addressData = departmentObject.getD4wAddressData();
        }

        // Street "Main Street" and house number "5" give "Main Street 5". A null part is left
        // out.
        entryBean.setStreet(((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " " + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
      } catch (Exception e) {
        entryBean.setStreet("");
      }
    }
  }

  public synchronized void fillZip() {
    D4wAddressDepartmentEntryBean entryBean = (D4wAddressDepartmentEntryBean) listEntryBean;

    if (entryBean.getZip() == null) {
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();

        if (addressData == null) {
          addressData = departmentObject.getD4wAddressData();
        }

        // Null address data makes this call throw, which leaves the zip empty.
        entryBean.setZip(departmentObject.getD4wAddressData().getZip());
      } catch (Exception e) {
        entryBean.setZip("");
      }
    }
  }

  public synchronized void fillCity() {
    D4wAddressDepartmentEntryBean entryBean = (D4wAddressDepartmentEntryBean) listEntryBean;

    if (entryBean.getCity() == null) {
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();

        if (addressData == null) {
          addressData = departmentObject.getD4wAddressData();
        }

        // If getCity returns null, the field stays null and the next fillCity call tries again.
        entryBean.setCity(addressData.getCity());
      } catch (Exception e) {
        entryBean.setCity("");
      }
    }
  }

  public synchronized void fillCountry() {
    D4wAddressDepartmentEntryBean entryBean = (D4wAddressDepartmentEntryBean) listEntryBean;

    if (entryBean.getCountry() == null) {
      try {
        // Only null when fillCountry runs without a prior fillEntryBean; the inherited webContext
        // then supplies the session.
        if (sessionController == null) {
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = login.getSessionController();
        }

        if (optionListHelper == null) {
          optionListHelper = new OptionListHelper(sessionController);
        }

        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();

        if (addressData == null) {
          addressData = departmentObject.getD4wAddressData();
        }

        // The list name is set just before the lookup. The country shown is the text that this
        // list holds for the stored country value.
        optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/CountriesOptionList");
        entryBean.setCountry(optionListHelper.getTextByValue(addressData.getCountry()));
      } catch (Exception e) {
        entryBean.setCountry("");
      }
    }
  }

  public synchronized void fillLinkSubject() {
    D4wAddressDepartmentEntryBean entryBean = (D4wAddressDepartmentEntryBean) listEntryBean;

    if (entryBean.getLinkSubject() == null) {
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
        // Only the first link is shown. An empty or null array sends both subject and link to
        // empty strings through the catch.
        D4wAddressLinkClientBean linkBean = departmentObject.getAllD4wAddressLink(true)[0];

        entryBean.setLinkSubject(linkBean.getSubject());
        entryBean.setLink(linkBean.getLink());
      } catch (Exception e) {
        entryBean.setLinkSubject("");
        entryBean.setLink("");
      }
    }
  }
}
