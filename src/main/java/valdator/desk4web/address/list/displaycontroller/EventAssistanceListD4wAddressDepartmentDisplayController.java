/*
 * Fills a list entry bean for an event-assistance row whose global object is an address
 * department. The parent organisation and department, default phones, first default e-mail, postal
 * address and first default link are written as named attributes, and a contact-data tile is added
 * to the right sub-panels. fillEntryBean resolves the session controller, option-list helper,
 * address data and utilities into fields, then calls the five fill methods in turn. Each fill
 * method is public and runs only while its key attribute is still null. It creates shared fields
 * it needs when they are null, and catches failures of its lookups by writing empty values, so one
 * missing part does not stop the others.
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
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.EventAssistanceListDisplayController;
import valdator.roiwebui.list.entrybeans.EventAssistanceListEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;

/**
 * This class fills the needed informations to an object for displaying the EventAssistance List for D4W Address Department.
 *
 */
public class EventAssistanceListD4wAddressDepartmentDisplayController extends EventAssistanceListDisplayController
{

    /**
     * Session controller from the login kept in the HTTP session; set in fillEntryBean, and
     * fetched again by any fill method that finds it null.
     */
    private SessionController sessionController = null;

    /**
     * Turns stored phone type values into display text; only fillPhone uses it, and it recreates
     * it from the session controller when null.
     */
    private OptionListHelper optionListHelper = null;

    /**
     * Department address data read once in fillEntryBean; fillAddressData reloads it from the
     * event's global object when it is null.
     */
    private D4wAddressDataClientBean addressData = null;

    /**
     * Helper for default phone, mail and link lookups; each fill method that uses it creates it
     * when null.
     */
    private AddressUtils addressUtils = null;


    /**
     * Fills the entry bean with the parents, phones, email, address data and link
     * of the department and adds the contact data tile.
     * 
     */
    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
    {
        // The base class fills the entry first; the code below reads this.listEntryBean, and the
        // fill methods fall back to this.webContext when their fields are null.
        super.fillEntryBean(webContext, entryBean);
        // Resolving these fields here lets the fill methods skip their own lazy lookups when run
        // through this method.
        RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
        this.sessionController = login.getSessionController();
        optionListHelper = new OptionListHelper(sessionController);

        EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
        // The cast is not guarded: an event object that is not a department throws
        // ClassCastException out of fillEntryBean before any fill method runs.
        D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) eventBean.getGlobalObject();
        addressData = departmentObject.getD4wAddressData();
        addressUtils = new AddressUtils();

        // get informations for the infoCenter
        fillParents();
        fillPhone();
        fillEmail();
        fillAddressData();
        fillLinkSubject();

        // set special tile showing the contact data
        SubPanelsBean subPanel = new SubPanelsBean();
        subPanel.setTileName("/address_module/list/TileEventAssistanceListContactData.jsp");
        // Index 0 puts the contact-data tile first among the right sub-panels.
        this.listEntryBean.addSubPanelsRight(0, subPanel);
    }


    /**
     * Finds the nearest department and organisation above this department and stores their names,
     * their ids and the ids of their first parents. It writes empty strings for both when the
     * lookup fails or no organisation is reached.
     */
    public synchronized void fillParents()
    {
        EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
        GlobalObjectClientBean gobc = null;
        // A failure here leaves gobc null; the getParents call below then throws and the catch
        // writes empty values.
        try
        {
            gobc = eventBean.getGlobalObject();
        }
        catch (Exception e)
        {}

        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) this.listEntryBean;

        if (eventEntryBean.getAttribute("organisation") == null)
        {

            try
            {
                D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) gobc;
                // Default when the loop finds nothing better; a null or empty parent array throws
                // here and ends in the catch with organisation and department empty.
                GlobalObjectClientBean globalObject = departmentObject.getParents()[0];

                GlobalObjectClientBean[] parents = departmentObject.getParents();
                int len = parents != null ? parents.length : 0;
                // The first department or organisation in the array wins and stops the scan; a
                // folder is taken but the scan goes on, so the last folder wins when neither
                // appears. Example: parents [folder A, folder B] select B; [folder A,
                // organisation, department] select the organisation.
                for (int i = 0; i < len; i++)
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

                if (globalObject instanceof D4wAddressDepartmentClientBean)
                {
                    this.listEntryBean.setAttribute("department", ((D4wAddressDepartmentClientBean)globalObject).getName());
                    this.listEntryBean.setAttribute("departmentId", globalObject.getId());
                    // The folder id is the id of the department's first parent; a department
                    // without parents throws here and the catch resets organisation and department
                    // to empty strings.
                    this.listEntryBean.setAttribute("departmentFolderId", globalObject.getParents()[0].getId());
                }
                else
                    this.listEntryBean.setAttribute("department", "");

                if (globalObject instanceof D4wAddressOrganisationClientBean)
                {
                    this.listEntryBean.setAttribute("organisation", ((D4wAddressOrganisationClientBean)globalObject)
                            .getDisplayName());
                    this.listEntryBean.setAttribute("organisationId", globalObject.getId());
                    this.listEntryBean.setAttribute("organisationFolderId", globalObject.getParents()[0].getId());
                }
                else
                {
                    boolean noOrgaFound = false;
                    // A department chosen by the loop is kept; the climb below fills the
                    // department only when none was chosen.
                    boolean departmentFound = globalObject instanceof D4wAddressDepartmentClientBean;
                    while (!(globalObject instanceof D4wAddressOrganisationClientBean))
                    {
                        // Climbs by first parent only. A null first parent means no organisation
                        // exists; a null or empty parent array throws instead and reaches the
                        // catch.
                        globalObject = globalObject.getParents()[0];
                        if (globalObject == null)
                        {
                            noOrgaFound = true;
                            break;
                        }
                        else
                        {
                            if (globalObject instanceof D4wAddressOrganisationClientBean)
                            {
                                this.listEntryBean.setAttribute("organisation", ((D4wAddressOrganisationClientBean)globalObject).getDisplayName());
                                this.listEntryBean.setAttribute("organisationId", globalObject.getId());
                                this.listEntryBean.setAttribute("organisationFolderId", globalObject.getParents()[0].getId());
                                break;
                            }
                            else if (!departmentFound)
                            {
                                // Only the first department met while climbing is written, and
                                // only when no department was set before the climb.
                                if(globalObject instanceof D4wAddressDepartmentClientBean)
                                {
                                    this.listEntryBean.setAttribute("department", ((D4wAddressDepartmentClientBean)globalObject).getName());
                                    this.listEntryBean.setAttribute("departmentId", globalObject.getId());
                                    this.listEntryBean.setAttribute("departmentFolderId", globalObject.getParents()[0].getId());
                                    departmentFound = true;
                                }
                            }
                        }
                    }
                    // Clears the department as well, even one written above, so a department is
                    // shown only together with its organisation. Example: department, then folder,
                    // then a null parent ends here with both empty.
                    if (noOrgaFound)
                    {
                        this.listEntryBean.setAttribute("organisation", "");
                        this.listEntryBean.setAttribute("department", "");
                    }
                }
            }
            catch (Exception e)
            {
                this.listEntryBean.setAttribute("organisation", "");
                this.listEntryBean.setAttribute("department", "");
            }
        }
    }


    /**
     * Builds the phoneList attribute from the department's default phones, turning each one into
     * an AddressPhoneBean with a display type and the full number.
     */
    public synchronized void fillPhone()
    {
        EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
        GlobalObjectClientBean globalObject = null;
        try
        {
            globalObject = eventBean.getGlobalObject();
        }
        catch (Exception e)
        {}

        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) this.listEntryBean;

        if (eventEntryBean.getAttribute("phoneList") == null)
        {
            try
            {
                // fill the sessionController if necessary
                if (this.sessionController == null)
                {
                    RoiWebUILogin login = RoiWebUILogin.getInstance(this.webContext.getHttpSession(), null);
                    this.sessionController = login.getSessionController();
                }
                // These null checks let the method run on its own, without fillEntryBean having
                // set the fields.
                if (this.optionListHelper == null)
                    this.optionListHelper = new OptionListHelper(this.sessionController);
                if (this.addressUtils == null)
                    this.addressUtils = new AddressUtils();
                D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) globalObject;
                ArrayList phones = addressUtils.getAllDefaultPhones(this.sessionController, departmentObject, true);

                ArrayList phoneList = new ArrayList();
                // An empty result gives an empty list, which is still stored and so stops later
                // reloads.
                for (int i = 0; i < phones.size(); i++)
                {
                    AddressPhoneBean phoneBean = new AddressPhoneBean();
                    optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/PhoneTypesOptionList");
                    phoneBean.setPhoneType(optionListHelper.getTextByValue(((D4wAddressPhoneClientBean) phones.get(i)).getType()));
                    phoneBean.setCompleteNumber(((D4wAddressPhoneClientBean) phones.get(i)).getCompleteNumber());
                    // Only the last entry is flagged: with three phones, index 2 gets isLast and
                    // indices 0 and 1 do not.
                    if (i == (phones.size() - 1))
                        phoneBean.setIsLast(true);
                    phoneList.add(phoneBean);
                }
                eventEntryBean.setAttribute("phoneList", phoneList);
            }
            catch (Exception e)
            {
                // On failure the attribute holds an empty string instead of a list; it is still
                // non-null, so the lookup is not retried.
                eventEntryBean.setAttribute("phoneList", "");
            }
        }
    }


    /**
     * Stores only the first default mail address; an empty result throws on get(0), which leaves
     * email empty and mailLinkData unchanged.
     */
    public synchronized void fillEmail()
    {
        EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
        GlobalObjectClientBean globalObject = null;
        try
        {
            globalObject = eventBean.getGlobalObject();
        }
        catch (Exception e)
        {}

        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) this.listEntryBean;

        if (eventEntryBean.getAttribute("email") == null)
        {
            try
            {
                // fill the sessionController if necessary
                if (this.sessionController == null)
                {
                    RoiWebUILogin login = RoiWebUILogin.getInstance(this.webContext.getHttpSession(), null);
                    this.sessionController = login.getSessionController();
                }
                if (this.addressUtils == null)
                    this.addressUtils = new AddressUtils();

                D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) globalObject;
                ArrayList emails = addressUtils.getAllDefaultMailAddresses(this.sessionController, departmentObject, true);

                eventEntryBean.setAttribute("email", ((D4wAddressEmailClientBean) emails.get(0)).getMailAddress());
                // fillLinkSubject also sets mailLinkData, so it becomes true when either an e-mail
                // or a link was found.
                eventEntryBean.setAttribute("mailLinkData", new Boolean(true));
            }
            catch (Exception e)
            {
                eventEntryBean.setAttribute("email", "");
            }
        }
    }


    /**
     * With every address part empty no addressData flag is set, so a later call repeats the work.
     */
    public synchronized void fillAddressData()
    {
        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) this.listEntryBean;
        if (eventEntryBean.getAttribute("addressData") == null)
        {
            try
            {
                // Null when this method runs without fillEntryBean or when the department has no
                // address data; if it is still null, the next line throws and the catch blanks
                // every field and sets addressData false.
                if (addressData == null)
                {
                    EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
                    GlobalObjectClientBean globalObject = eventBean.getGlobalObject();
                    D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) globalObject;
                    this.addressData = departmentObject.getD4wAddressData();
                }

                // Street and house number are joined with one space; missing parts are left out.
                eventEntryBean.setAttribute("street", ((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " "
                        + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
                eventEntryBean.setAttribute("zip", addressData.getZip());
                eventEntryBean.setAttribute("city", addressData.getCity());
                eventEntryBean.setAttribute("country", addressData.getCountry());

                // Street and house number are tested raw, so a street of only spaces counts as
                // content here; zip, city and country are read back from the attributes just set.
                // Example: only zip 12345 present gives street "" and addressData true.
                if ((addressData.getStreet1() != null && addressData.getStreet1().toString().length() > 0)
                        || (addressData.getHouseNumber1() != null && addressData.getHouseNumber1().toString().length() > 0)
                        || (eventEntryBean.getAttribute("zip") != null && eventEntryBean.getAttribute("zip").toString().length() > 0)
                        || (eventEntryBean.getAttribute("city") != null && eventEntryBean.getAttribute("city").toString().length() > 0)
                        || (eventEntryBean.getAttribute("country") != null && eventEntryBean.getAttribute("country").toString().length() > 0))
                {
                    eventEntryBean.setAttribute("addressData", new Boolean(true));
                }
            }
            catch (Exception e)
            {
                eventEntryBean.setAttribute("street", "");
                eventEntryBean.setAttribute("zip", "");
                eventEntryBean.setAttribute("city", "");
                eventEntryBean.setAttribute("country", "");
                eventEntryBean.setAttribute("addressData", new Boolean(false));
            }
        }
    }


    /**
     * Stores subject and target of the department's first default link and sets mailLinkData; runs
     * only while linkSubject is null.
     */
    public synchronized void fillLinkSubject()
    {
        EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
        GlobalObjectClientBean globalObject = null;
        try
        {
            globalObject = eventBean.getGlobalObject();
        }
        catch (Exception e)
        {}

        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) this.listEntryBean;

        if (eventEntryBean.getAttribute("linkSubject") == null)
        {
            try
            {
                // fill the sessionController if necessary
                if (this.sessionController == null)
                {
                    RoiWebUILogin login = RoiWebUILogin.getInstance(this.webContext.getHttpSession(), null);
                    this.sessionController = login.getSessionController();
                }
                if (this.addressUtils == null)
                    this.addressUtils = new AddressUtils();

                D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) globalObject;
                // An empty link list throws on get(0); the catch then sets linkSubject and link
                // empty and leaves mailLinkData as fillEmail set it.
                D4wAddressLinkClientBean linkObject = (D4wAddressLinkClientBean) addressUtils
                        .getAllDefaultLinks(this.sessionController, departmentObject, true).get(0);

                eventEntryBean.setAttribute("linkSubject", linkObject.getSubject());
                eventEntryBean.setAttribute("link", linkObject.getLink());
                eventEntryBean.setAttribute("mailLinkData", new Boolean(true));
            }
            catch (Exception e)
            {
                eventEntryBean.setAttribute("linkSubject", "");
                eventEntryBean.setAttribute("link", "");
            }
        }
    }
}
