/*
 * Fills one export-list entry for an address department. fillEntryBean loads the session
 * controller, the department's address data and an AddressUtils into fields, then runs the
 * helpers, which write to the inherited listEntryBean cast to D4wAddressExportEntryBean. Each
 * helper acts only while its value is null and turns failures into empty strings, so repeated
 * calls keep the first result. fillAddressbook resolves address book, organisation and department
 * in one pass, and fillOrganisation and fillDepartment reuse it.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ExportListD4wAddressDepartmentDisplayController extends DefaultDisplayController {

  private SessionController sessionController = null;
  private D4wAddressDataClientBean addressData = null;
  private AddressUtils addressUtils = null;

  /**
   * If the object is not a department, the cast throws before any helper runs.
   */
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);
    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
    sessionController = login.getSessionController();

    D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
    addressData = departmentObject.getD4wAddressData();
    addressUtils = new AddressUtils();
    fillEmail();
    fillStreet();
    fillZip();
    fillCity();
    fillAddressbook();
    fillOrganisation();
    fillDepartment();
    fillFolderId();
  }
  
  public synchronized void fillEmail(){
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
    if (entryBean.getEmail() == null) {
      try{
        // Created here when null, so fillEmail also works when called on its own.
        if (sessionController == null) {
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = login.getSessionController();
        }
        if (addressUtils == null){
          addressUtils = new AddressUtils();
        }
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
        // The list is read as mail addresses. Only the first is exported, and an empty list gives
        // an empty email.
        ArrayList phones = addressUtils.getAllDefaultMailAddresses(sessionController, departmentObject, true);
        entryBean.setEmail(((D4wAddressEmailClientBean)phones.get(0)).getMailAddress());
      }catch (Exception e) {
        entryBean.setEmail("");
      }
    }
  }

  public synchronized void fillStreet(){
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
    if (entryBean.getStreet() == null) {
      try{
        // Reloaded from the department only when fillEntryBean has not set it; fillZip and
        // fillCity do the same.
        if (addressData == null){
          D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
          addressData = departmentObject.getD4wAddressData();
        }
        // Nulls are left out, e.g. null street and "3" give "3".
        entryBean.setStreet(((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " " + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
      }catch (Exception e) {
        entryBean.setStreet("");
      }
    }
  }

  public synchronized void fillZip(){
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
    if (entryBean.getZip() == null) {
      try{
        if (addressData == null){
          D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
          addressData = departmentObject.getD4wAddressData();
        }
        // A null zip is stored as null, so the guard lets a later call read it again.
        entryBean.setZip(addressData.getZip());
      }catch (Exception e) {
        entryBean.setZip("");
      }
    }
  }

  public synchronized void fillCity(){
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
    if (entryBean.getCity() == null) {
      try{
        if (addressData == null){
          D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
          addressData = departmentObject.getD4wAddressData();
        }
        entryBean.setCity(addressData.getCity());
      }catch (Exception e) {
        entryBean.setCity("");
      }
    }
  }

  /**
   * Walks each path from its last element back to the first. The first department met and every
   * organisation met store a name, an id and the preceding element's id as a folder id; an address
   * book ends the scan. Trace: [Book, F1, Org, F3, Dept, F5] gives Dept with folder F3, Org with
   * folder F1, then Book, and the scan stops.
   */
  public synchronized void fillAddressbook(){
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
    if (entryBean.getAddressbook() == null) {
      try{
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
        boolean addressbookFound = false;
        boolean departmentFound = false;
        boolean orgaFound = false;
        Hashtable allFolders = departmentObject.getAllFolderPathObjects();
        Enumeration folderEnum = allFolders.elements();
        while(folderEnum.hasMoreElements()) {
          Vector allFolderObjects = (Vector)folderEnum.nextElement();
          if (allFolderObjects != null) {
            int len = allFolderObjects.size();
            for (int i = len - 1; i >= 0; i--) {
              GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(i);
              if (!departmentFound && parentFolder instanceof D4wAddressDepartmentClientBean) {
                entryBean.setDepartment(((D4wAddressDepartmentClientBean) parentFolder).getName());
                entryBean.setDepartmentId("" + parentFolder.getId());
                // A match at index 0 makes elementAt(i - 1) throw, and the catch blanks all seven
                // fields, including values already found.
                entryBean.setDepartmentFolderId("" + ((GlobalObjectClientBean)allFolderObjects.elementAt(i - 1)).getId());
                departmentFound = true;
              }
              if (parentFolder instanceof D4wAddressOrganisationClientBean) {
                entryBean.setOrganisation(((D4wAddressOrganisationClientBean) parentFolder).getName());
                entryBean.setOrganisationId("" + parentFolder.getId());
                entryBean.setOrganisationFolderId("" + ((GlobalObjectClientBean)allFolderObjects.elementAt(i - 1)).getId());
                // No found check guards this branch, so an organisation nearer the start of the
                // path overwrites one met earlier in the scan.
                orgaFound = true;
                // no break, also an addressbook needs to be found if there is one or not
              }
              if (parentFolder instanceof D4wAddressBookClientBean) {
                entryBean.setAddressbook(((D4wAddressBookClientBean)parentFolder).getName());
                addressbookFound = true;
                break;
              }
            }
          }
          if (addressbookFound) {
            break;
          }
        }
        if (!addressbookFound) {
          entryBean.setAddressbook("");
        }
        if (!orgaFound) {
          entryBean.setOrganisation("");
          entryBean.setOrganisationId("");
          entryBean.setOrganisationFolderId("");
        }
        if (!departmentFound) {
          entryBean.setDepartment("");
          entryBean.setDepartmentId("");
          entryBean.setDepartmentFolderId("");
        }
      } catch (Exception e) {
        entryBean.setAddressbook("");
        entryBean.setOrganisation("");
        entryBean.setOrganisationId("");
        entryBean.setOrganisationFolderId("");
        entryBean.setDepartment("");
        entryBean.setDepartmentId("");
        entryBean.setDepartmentFolderId("");
      }
    }
  }

  /**
   * Once fillAddressbook has set an address book, this repeat call returns at its guard.
   */
  public synchronized void fillOrganisation(){
    fillAddressbook();
  }

  public synchronized void fillDepartment(){
    fillAddressbook();
  }

  public synchronized void fillFolderId(){
    D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
    if (entryBean.getFolderId() == null) {
      try{
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
        // Uses the first parent's id. A department with no parents makes the index throw, which
        // leaves the folder id empty.
        entryBean.setFolderId("" + departmentObject.getParents()[0].getId());
      }catch (Exception e) {
        entryBean.setFolderId("");
      }
    }
  }

}
