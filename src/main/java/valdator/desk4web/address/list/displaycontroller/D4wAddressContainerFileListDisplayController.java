/*
 * Fills one address-container entry of the file list as generic attributes: the nearest department
 * and organisation above the contact, its default phones with readable types, the first default
 * mail address, the postal address and the first link. It then attaches the contact-data tile as a
 * right sub panel. fillEntryBean prepares the session controller, option-list helper and
 * AddressUtils, caches the person and address-data beans on the entry, and calls the fill methods
 * in that order. Each fill method checks a guard attribute on the inherited listEntryBean and
 * stores empty values on failure. The fill methods share this controller's fields and are
 * synchronized on it.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.list.beans.AddressPhoneBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressContainerFileListEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;

public class D4wAddressContainerFileListDisplayController extends
        DefaultDisplayController
{
    /**
     * Helpers shared by the fill methods; fillEntryBean rebuilds them for each entry, and
     * fillPhone and fillEmail create them lazily when they are still null.
     */
    private OptionListHelper optionListHelper = null;
    private SessionController sessionController = null;

    /**
     * Beans of the entry last passed to fillEntryBean; of these, only addressData is read again,
     * by fillAddressData.
     */
    private D4wAddressPersonClientBean addressPerson = null;
    private D4wAddressDataClientBean addressData = null;

    private AddressUtils addressUtils = null;

    /**
     * Fill the content-model attributes to be displayed.
     * @param webContext - WebContext
     * @param entryBean - ListEntryBean
     */
    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean)
            throws Exception
    {
        super.fillEntryBean(webContext, entryBean);

        RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
        sessionController = login.getSessionController();

        optionListHelper = new OptionListHelper(sessionController);

        addressUtils = new AddressUtils();


        // The cast throws ClassCastException when the list's entry beans are of another type.
        D4wAddressContainerFileListEntryBean containerEntry = (D4wAddressContainerFileListEntryBean) entryBean;

        if(containerEntry.getAddressPerson() == null)
        {
            D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean)
                    containerEntry.getObject();

            addressPerson = containerObject.getD4wAddressPerson();
            addressData = containerObject.getD4wAddressData();

            // Saves the client beans in the container entry bean so they are fetched only once
            containerEntry.setAddressPerson(addressPerson);
            containerEntry.setAddressData(addressData);

            // mark the entry when the person belongs to more than one container
            try
            {
                // Stored as the string "true", not as a Boolean. A failure here, such as a null
                // person, leaves the attribute unset without stopping the rest.
                if(addressPerson.getMyContainers().length > 1)
                    containerEntry.setAttribute("isMasterDataLinked", "true");
            }
            catch(Exception e){}
        }
        else // client beans already saved in the entry bean
        {
            addressPerson = containerEntry.getAddressPerson();
            addressData = containerEntry.getAddressData();
        }
        
        // fillEmail and fillLinkSubject both set mailLinkData to true, so data from either one
        // marks the entry.
        fillParents();
        fillPhone();
        fillEmail();
        fillAddressData();
        fillLinkSubject();

        // Adds the contact-data JSP tile at position 0 of the entry's right-hand sub panels.
        SubPanelsBean subPanel = new SubPanelsBean();
        subPanel.setTileName("/address_module/list/TileFileListContactData.jsp");
        listEntryBean.addSubPanelsRight(0,subPanel);
    }

    /**
     * The organisation attribute is the guard: each path through this method sets it, so a later
     * call skips the walk.
     */
    public synchronized void fillParents()
    {
        if(listEntryBean.getAttribute("organisation") == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) listEntryBean.getObject();
                
                // Reading [0] first makes a null or empty parent array throw into the catch, which
                // blanks organisation and department. Otherwise the first parent is the fallback
                // when none of the loop's types match.
                GlobalObjectClientBean globalObject = containerObject.getParents()[0];

                GlobalObjectClientBean[] parents = containerObject.getParents();
                int len = parents != null ? parents.length : 0;

                // the first department or organisation parent wins over folders and address books
                for(int i=0; i<len; i++)
                {
                    // Example: parents [folder, book, organisation] first take the folder, then
                    // the book, and stop at the organisation. A later folder or book replaces an
                    // earlier one, and parents after the first department or organisation are
                    // never reached.
                    if(parents[i] instanceof D4wAddressDepartmentClientBean)
                    {
                        globalObject = parents[i];
                        break;
                    }
                    else if(parents[i] instanceof D4wAddressOrganisationClientBean)
                    {
                        globalObject = parents[i];
                        break;
                    }
                    else if(parents[i] instanceof D4wAddressFolderClientBean ||
                        parents[i] instanceof D4wAddressBookClientBean)
                        globalObject = parents[i];
                }

                // A direct department parent gives the department name, its id and the id of its
                // own first parent.
                if(globalObject instanceof D4wAddressDepartmentClientBean)
                {
                    listEntryBean.setAttribute("department",
                            ((D4wAddressDepartmentClientBean)globalObject)
                            .getName());
                    listEntryBean.setAttribute("departmentId", globalObject.getId());
                    listEntryBean.setAttribute("departmentFolderId", globalObject.getParents()[0].getId());
                }
                else
                    listEntryBean.setAttribute("department", "");

                // Otherwise the first-parent chain is walked upward until an organisation, an
                // address book or a null parent is met.
                if(globalObject instanceof D4wAddressOrganisationClientBean)
                {
                    listEntryBean.setAttribute("organisation",
                            ((D4wAddressOrganisationClientBean)globalObject)
                            .getDisplayName());
                    listEntryBean.setAttribute("organisationId", globalObject.getId());
                    listEntryBean.setAttribute("organisationFolderId", globalObject.getParents()[0].getId());
                }
                else
                {
                    boolean noOrgaFound = false;
                    // When the start is already a department, departmentFound keeps a department
                    // higher up from replacing it; otherwise the first department met on the way
                    // is recorded.
                    boolean departmentFound = globalObject instanceof D4wAddressDepartmentClientBean;

                    while(!(globalObject instanceof D4wAddressOrganisationClientBean))
                    {
                        // inside an address book there is no organisation
                        if(globalObject instanceof D4wAddressBookClientBean)
                        {
                            noOrgaFound = true;
                            break;
                        }
                        else
                        {
                            // Only the first parent is followed at each level.
                            globalObject = globalObject.getParents()[0];
                            if(globalObject == null)
                            {
                                noOrgaFound = true;
                                break;
                            }

                            if(globalObject instanceof D4wAddressOrganisationClientBean)
                            {
                                listEntryBean.setAttribute("organisation",
                                        ((D4wAddressOrganisationClientBean)globalObject).getDisplayName());
                                listEntryBean.setAttribute("organisationId", globalObject.getId());
                                listEntryBean.setAttribute("organisationFolderId", globalObject.getParents()[0].getId());
                                break;
                            }
                            else if(!departmentFound &&
                                globalObject instanceof D4wAddressDepartmentClientBean)
                            {
                                listEntryBean.setAttribute("department",
                                        ((D4wAddressDepartmentClientBean)globalObject)
                                        .getName());
                                listEntryBean.setAttribute("departmentId", globalObject.getId());
                                listEntryBean.setAttribute("departmentFolderId", globalObject.getParents()[0].getId());
                                // only the nearest department is kept, then go further to get the organisation
                                departmentFound = true;
                            }
                        }
                    }

                    // When the walk ends without an organisation, both attributes are blanked,
                    // which also drops any department recorded on the way.
                    if(noOrgaFound)
                    {
                        listEntryBean.setAttribute("organisation", "");
                        listEntryBean.setAttribute("department", "");
                    }
                }
            }
            catch(Exception e)
            {
                listEntryBean.setAttribute("organisation", "");
                listEntryBean.setAttribute("department", "");
            }
        }
    }

    /**
     * Builds a list of AddressPhoneBean from the container's default phones. Each bean gets its
     * type text from the phone-types option list and its complete number, and the last one is
     * flagged, for example index 2 of three phones. No phones give an empty list, while a failure
     * stores an empty string, so phoneList can hold either type.
     */
    public synchronized void fillPhone()
    {
        if(listEntryBean.getAttribute("phoneList") == null)
        {
            try
            {
                if(sessionController == null)
                {
                    RoiWebUILogin login =
                            RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
                    sessionController = login.getSessionController();
                }

                if(optionListHelper == null)
                    optionListHelper = new OptionListHelper(sessionController);

                if(addressUtils == null)
                    addressUtils = new AddressUtils();                    

                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) listEntryBean.getObject();
                ArrayList phones = addressUtils.getAllDefaultPhones(sessionController, containerObject, true);

                ArrayList phoneList = new ArrayList();

                for(int i = 0; i < phones.size(); i++)
                {
                    AddressPhoneBean phoneBean = new AddressPhoneBean();
                    // The option-list name is set on every pass because the helper is a shared
                    // field.
                    optionListHelper.setOptionListName(
                                "MAIN_MODULE_MANAGEMENT/desk4web/address/control/" +
                                        "PhoneTypesOptionList");
                    phoneBean.setPhoneType(optionListHelper.getTextByValue(((D4wAddressPhoneClientBean)
                            phones.get(i)).getType()));
                    phoneBean.setCompleteNumber(((D4wAddressPhoneClientBean)
                            phones.get(i)).getCompleteNumber());

                    if(i == phones.size()-1)
                        phoneBean.setIsLast(true);

                    phoneList.add(phoneBean);
                }

                listEntryBean.setAttribute("phoneList", phoneList);

            }
            catch(Exception e)
            {
                // empty String marks the attribute as already filled
                listEntryBean.setAttribute("phoneList", "");
            }
        }
    }

    /**
     * Stores only the first default mail address returned by AddressUtils; the list held in phones
     * contains mail beans. An empty list makes get(0) throw, which leaves email empty and
     * mailLinkData untouched.
     */
    public synchronized void fillEmail()
    {
        if(listEntryBean.getAttribute("email") == null)
        {
            try
            {
                if(sessionController == null)
                {
                    RoiWebUILogin login =
                            RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
                    sessionController = login.getSessionController();
                }

                if(addressUtils == null)
                    addressUtils = new AddressUtils();

                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) listEntryBean.getObject();
                ArrayList phones = addressUtils.getAllDefaultMailAddresses(sessionController, containerObject, true);

                listEntryBean.setAttribute("email", ((D4wAddressEmailClientBean)phones.get(0)).getMailAddress());

                // marks that mail or link data is present
                listEntryBean.setAttribute("mailLinkData", new Boolean(true));


            }
            catch(Exception e)
            {
                // empty String marks the attribute as already filled
                listEntryBean.setAttribute("email", "");
            }
        }
    }

    /**
     * The addressData attribute is both guard and flag: true after a successful fill, false after
     * a failure, and non-null in both cases, so the method does not run again. The country is
     * stored as its raw value, with no option-list lookup.
     */
    public synchronized void fillAddressData()
    {
        if(listEntryBean.getAttribute("addressData") == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) listEntryBean.getObject();

                if(addressData == null) // If not already saved
                    addressData = containerObject.getD4wAddressData();

                // Street and house number are joined with one space, e.g. "Main Street" and "12"
                // give "Main Street 12". Missing parts are left out.
                listEntryBean.setAttribute("street", ((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " " +
                            (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
                listEntryBean.setAttribute("zip", addressData.getZip());
                listEntryBean.setAttribute("city", addressData.getCity());
                listEntryBean.setAttribute("country", addressData.getCountry());

                listEntryBean.setAttribute("addressData", new Boolean(true));
            }
            catch(Exception e)
            {
                listEntryBean.setAttribute("street", "");
                listEntryBean.setAttribute("zip", "");
                listEntryBean.setAttribute("city", "");
                listEntryBean.setAttribute("country", "");
                listEntryBean.setAttribute("addressData", new Boolean(false));
            }
        }
    }

    /**
     * Guarded by linkSubject. On failure, subject and link are blanked, but mailLinkData is left
     * as fillEmail set it.
     */
    public synchronized void fillLinkSubject()
    {
        if(listEntryBean.getAttribute("linkSubject") == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) listEntryBean.getObject();
                D4wAddressLinkClientBean linkBean = containerObject.getAllD4wAddressLink(true)[0];
                listEntryBean.setAttribute("linkSubject", linkBean.getSubject());
                listEntryBean.setAttribute("link", linkBean.getLink());

                // marks that mail or link data is present
                listEntryBean.setAttribute("mailLinkData", new Boolean(true));
            }
            catch(Exception e)
            {
                listEntryBean.setAttribute("linkSubject", "");
                listEntryBean.setAttribute("link", "");
            }
        }
    }


}
