/*
 * Prepares a department entry for the file list view by storing display values as named attributes
 * on the inherited listEntryBean. These are the parent organisation and department, the default
 * phones, the first default mail address, the postal address parts and the first link.
 * fillEntryBean sets up the session controller, option-list helper, AddressUtils and cached
 * address data, runs the fill steps in order, then adds a contact-data sub-panel. Each fill step
 * checks one attribute for null before working and writes empty values when anything throws. The
 * mailLinkData attribute becomes true once either a mail address or a link is found.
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
import valdator.desk4web.address.list.entrybeans.D4wAddressDepartmentFileListEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;

public class D4wAddressDepartmentFileListDisplayController extends DefaultDisplayController {

  /**
   * Set per entry in fillEntryBean. fillPhone and fillEmail recreate each one only when it is
   * null.
   */
  private SessionController sessionController = null;
  private OptionListHelper optionListHelper = null;
  /**
   * Cached address data of the current department; fillAddressData loads it only when null.
   */
  private D4wAddressDataClientBean addressData = null;
  private AddressUtils addressUtils = null;

  public D4wAddressDepartmentFileListDisplayController() {
    super();
  }

  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);

    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
    sessionController = login.getSessionController();
    optionListHelper = new OptionListHelper(sessionController);
    addressUtils = new AddressUtils();

    D4wAddressDepartmentFileListEntryBean departmentEntry = (D4wAddressDepartmentFileListEntryBean) entryBean;
    D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) departmentEntry.getObject();
    addressData = departmentObject.getD4wAddressData();

    departmentEntry.setAddressData(addressData);

    /*-----------------------------------------------------*-
     * set data to listEntryBean
    -*-----------------------------------------------------*/

    fillParents();
    // Each step is guarded by its own attribute, so a step is skipped when its attribute is
    // already present on the entry.
    fillPhone();
    fillEmail();
    fillAddressData();
    fillLinkSubject();

    // A new contact-data sub-panel is added to the right side at position 0 on every call.
    SubPanelsBean subPanel = new SubPanelsBean();
    subPanel.setTileName("/address_module/list/TileFileListContactData.jsp");
    listEntryBean.addSubPanelsRight(0, subPanel);
  }

  public synchronized void fillParents() {
    // Set the client
    if (listEntryBean.getAttribute("organisation") == null) {
      // The organisation attribute works as the guard because every path below writes it, either
      // with a value or with an empty string.
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) listEntryBean.getObject();
        // A null or empty parent array throws here and ends in the catch. Otherwise the first
        // parent is the fallback when no parent is a department, organisation or folder.
        GlobalObjectClientBean globalObject = departmentObject.getParents()[0];

        GlobalObjectClientBean parents[] = departmentObject.getParents();
        int len = (parents != null) ? parents.length : 0;
        // A department or organisation parent is taken at once. A folder is taken but the scan
        // goes on, so a later department or organisation still wins, and among several folders the
        // last one is kept.
        for (int i = 0; i < len; i++) {
          if (parents[i] instanceof D4wAddressDepartmentClientBean) {
            globalObject = parents[i];
            break;
          } else if (parents[i] instanceof D4wAddressOrganisationClientBean) {
            globalObject = parents[i];
            break;
          } else if (parents[i] instanceof D4wAddressFolderClientBean) {
            globalObject = parents[i];
          }
        }

        if (globalObject instanceof D4wAddressDepartmentClientBean) {
          listEntryBean.setAttribute("department", ((D4wAddressDepartmentClientBean) globalObject).getName());
          listEntryBean.setAttribute("departmentId", globalObject.getId());
          // The folder id is the id of the department's own first parent.
          listEntryBean.setAttribute("departmentFolderId", globalObject.getParents()[0].getId());
        } else {
          listEntryBean.setAttribute("department", "");
        }

        if (globalObject instanceof D4wAddressOrganisationClientBean) {
          listEntryBean.setAttribute("organisation", ((D4wAddressOrganisationClientBean) globalObject).getDisplayName());
          listEntryBean.setAttribute("organisationId", globalObject.getId());
          listEntryBean.setAttribute("organisationFolderId", globalObject.getParents()[0].getId());
          // A direct organisation parent ends the work here and leaves department empty; for
          // example, parents [O] give organisation O and department "".
          return;
        } else {
          // This walk follows the first parent upward until it reaches an organisation.
          // departmentFound starts true when a direct parent department was set above, so that
          // department is kept; otherwise the first department met here is used.
          boolean noOrgaFound = false;
          boolean departmentFound = globalObject instanceof D4wAddressDepartmentClientBean;
          while (!(globalObject instanceof D4wAddressOrganisationClientBean)) {
            // Only the first parent of each object is followed. Example: from folder F, whose
            // first parent is department P under organisation O, P sets the department, then O
            // sets the organisation and ends the loop.
            globalObject = globalObject.getParents()[0];
            // there is no orga
            if (globalObject == null) {
              noOrgaFound = true;
              break;
            }
            if (globalObject instanceof D4wAddressOrganisationClientBean) {
              listEntryBean.setAttribute("organisation", ((D4wAddressOrganisationClientBean) globalObject).getDisplayName());
              listEntryBean.setAttribute("organisationId", globalObject.getId());
              listEntryBean.setAttribute("organisationFolderId", globalObject.getParents()[0].getId());
              break;
            } else if (!departmentFound && globalObject instanceof D4wAddressDepartmentClientBean) {
              listEntryBean.setAttribute("department", ((D4wAddressDepartmentClientBean) globalObject).getName());
              listEntryBean.setAttribute("departmentId", globalObject.getId());
              listEntryBean.setAttribute("departmentFolderId", globalObject.getParents()[0].getId());
              departmentFound = true;
            }
          }
          // A chain that ends without an organisation clears both attributes, including any
          // department set on the way.
          if (noOrgaFound) {
            listEntryBean.setAttribute("organisation", "");
            listEntryBean.setAttribute("department", "");
          }
        }
      } catch (Exception e) {
        // Any failure, such as an empty parent array met during the walk, leaves both attributes
        // empty.
        listEntryBean.setAttribute("organisation", "");
        listEntryBean.setAttribute("department", "");
      }
    }
  }

  public synchronized void fillPhone() {
    if (listEntryBean.getAttribute("phoneList") == null) {
      try {
        if (sessionController == null) {
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = login.getSessionController();
        }
        if (optionListHelper == null) {
          optionListHelper = new OptionListHelper(sessionController);
        }
        if (addressUtils == null) {
          addressUtils = new AddressUtils();
        }

        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) listEntryBean.getObject();
        ArrayList phones = addressUtils.getAllDefaultPhones(sessionController, departmentObject, true);
        ArrayList phoneList = new ArrayList();

        // Example: three phones give three beans, each with type text and number, and only the
        // third is marked last. No phones give an empty list.
        for (int i = 0; i < phones.size(); i++) {
          AddressPhoneBean phoneBean = new AddressPhoneBean();
          // The phone types list is named before each lookup, so the lookup does not depend on a
          // name set earlier.
          optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/PhoneTypesOptionList");
          phoneBean.setPhoneType(optionListHelper.getTextByValue(((D4wAddressPhoneClientBean) phones.get(i)).getType()));
          phoneBean.setCompleteNumber(((D4wAddressPhoneClientBean) phones.get(i)).getCompleteNumber());

          if (i == phones.size() - 1) {
            phoneBean.setIsLast(true);
          }

          phoneList.add(phoneBean);
        }

        listEntryBean.setAttribute("phoneList", phoneList);
      } catch (Exception e) {
        // On failure the attribute holds an empty string instead of a list, so readers must handle
        // both.
        listEntryBean.setAttribute("phoneList", "");
      }
    }
  }

  public synchronized void fillEmail() {
    if (listEntryBean.getAttribute("email") == null) {
      try {
        if (sessionController == null) {
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = login.getSessionController();
        }

        if (addressUtils == null) {
          addressUtils = new AddressUtils();
        }

        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) listEntryBean.getObject();
        // Only the first entry of the returned list is shown. An empty list throws, which empties
        // the email and leaves mailLinkData unchanged.
        ArrayList phones = addressUtils.getAllDefaultMailAddresses(sessionController, departmentObject, true);

        listEntryBean.setAttribute("email", ((D4wAddressEmailClientBean) phones.get(0)).getMailAddress());
        // Set only after an address was found; fillLinkSubject sets the same flag.
        listEntryBean.setAttribute("mailLinkData", new Boolean(true));
      } catch (Exception e) {
        listEntryBean.setAttribute("email", "");
      }
    }
  }

  public synchronized void fillAddressData() {
    // Every path writes this attribute as true or false, so once it has run it is skipped for this
    // entry.
    if(listEntryBean.getAttribute("addressData") == null) {
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) listEntryBean.getObject();

        if (addressData == null) {
          addressData = departmentObject.getD4wAddressData();
        }

        // Street and house number are joined by one space and trimmed, so a missing part leaves no
        // stray space. The country is stored as its raw value, with no option-list lookup.
        listEntryBean.setAttribute("street", ((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " "
            + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
        listEntryBean.setAttribute("zip", addressData.getZip());
        listEntryBean.setAttribute("city", addressData.getCity());
        listEntryBean.setAttribute("country", addressData.getCountry());
        listEntryBean.setAttribute("addressData", new Boolean(true));
      } catch (Exception e) {
        // A failure, such as null address data, empties all four parts and marks addressData
        // false.
        listEntryBean.setAttribute("street", "");
        listEntryBean.setAttribute("zip", "");
        listEntryBean.setAttribute("city", "");
        listEntryBean.setAttribute("country", "");
        listEntryBean.setAttribute("addressData", new Boolean(false));
      }
    }
  }

  public synchronized void fillLinkSubject() {
    if (listEntryBean.getAttribute("linkSubject") == null) {
      try {
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) listEntryBean.getObject();
        // Only the first link is shown. Success sets mailLinkData true, as fillEmail does; failure
        // leaves the flag unchanged.
        D4wAddressLinkClientBean linkBean = departmentObject.getAllD4wAddressLink(true)[0];

        listEntryBean.setAttribute("linkSubject", linkBean.getSubject());
        listEntryBean.setAttribute("link", linkBean.getLink());
        listEntryBean.setAttribute("mailLinkData", new Boolean(true));
      } catch (Exception e) {
        listEntryBean.setAttribute("linkSubject", "");
        listEntryBean.setAttribute("link", "");
      }
    }
  }
}
