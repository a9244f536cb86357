/*
 * Fills a list entry bean for an event-assistance row whose global object is an address
 * organisation. The display name, default phones, first default e-mail, postal address and first
 * default link become entry attributes, and a contact-data tile is added to the right sub-panels.
 * fillEntryBean resolves the session controller, option-list helper, address data and utilities
 * into fields and then calls the five fill methods in turn. Each fill method is public, skips its
 * work when its result is already present, creates shared fields it needs when they are null, and
 * replaces a failed lookup with empty values. Phones and e-mails are read from the organisation's
 * address container, the link from the organisation itself.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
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

public class EventAssistanceListD4wAddressOrganisationDisplayController extends EventAssistanceListDisplayController
{

    /**
     * Session controller from the login in the HTTP session; the fill methods fetch it again when
     * it is null.
     */
    private SessionController sessionController = null;

    /**
     * Phone-type text lookup, used only by fillPhone and recreated there when null.
     */
    private OptionListHelper optionListHelper = null;

    /**
     * Organisation address data cached for fillAddressData, which reloads it when null.
     */
    private D4wAddressDataClientBean addressData = null;

    private AddressUtils addressUtils = null;


    /**
     * Fills the entry bean with the name, phones, email, address data and link
     * of the organisation and adds the contact data tile.
     * 
     */
    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
    {
        // The base class fills the entry first; the methods below then read this.listEntryBean and
        // fall back to this.webContext when fields are null.
        super.fillEntryBean(webContext, entryBean);
        RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
        this.sessionController = login.getSessionController();
        optionListHelper = new OptionListHelper(sessionController);

        EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
        // Unguarded cast: an object that is not an organisation throws ClassCastException out of
        // this method before any fill method runs.
        D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) eventBean.getGlobalObject();
        addressData = organisationObject.getD4wAddressData();
        addressUtils = new AddressUtils();

        // get informations for the infoCenter
        fillName();
        fillPhone();
        fillEmail();
        fillAddressData();
        fillLinkSubject();

        // set special tile showing the contact data
        SubPanelsBean subPanel = new SubPanelsBean();
        subPanel.setTileName("/address_module/list/TileEventAssistanceListContactData.jsp");
        // Index 0 places the contact tile first among the right sub-panels.
        this.listEntryBean.addSubPanelsRight(0, subPanel);
    }


    /**
     * Sets the entry name to the organisation's display name once, guarded by the isNameFilled
     * flag; on failure the name is blanked without setting the flag, so a later call tries again.
     */
    public synchronized void fillName()
    {
        try
        {
            EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
            GlobalObjectClientBean globalObject = eventBean.getGlobalObject();

            if (!this.listEntryBean.getIsNameFilled())
            {
                D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) globalObject;
                this.listEntryBean.setName(organisationObject.getDisplayName());
                this.listEntryBean.setIsNameFilled(true);
            }
        }
        catch (Exception e)
        {
            this.listEntryBean.setName("");
        }
    }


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
                if (this.optionListHelper == null)
                    this.optionListHelper = new OptionListHelper(this.sessionController);
                if (this.addressUtils == null)
                    this.addressUtils = new AddressUtils();
                D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) globalObject;
                // Phones come from the organisation's address container, not from the organisation
                // itself.
                ArrayList phones = addressUtils.getAllDefaultPhones(this.sessionController, organisationObject.getD4wAddressContainer(),
                        true);

                ArrayList phoneList = new ArrayList();
                for (int i = 0; i < phones.size(); i++)
                {
                    AddressPhoneBean phoneBean = new AddressPhoneBean();
                    optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/PhoneTypesOptionList");
                    // The stored type value becomes display text through the phone-type option
                    // list.
                    phoneBean.setPhoneType(optionListHelper.getTextByValue(((D4wAddressPhoneClientBean) phones.get(i)).getType()));
                    phoneBean.setCompleteNumber(((D4wAddressPhoneClientBean) phones.get(i)).getCompleteNumber());
                    // Only the last phone is flagged: with two phones, only index 1 gets isLast.
                    if (i == (phones.size() - 1))
                        phoneBean.setIsLast(true);
                    phoneList.add(phoneBean);
                }
                eventEntryBean.setAttribute("phoneList", phoneList);
            }
            catch (Exception e)
            {
                // A failure stores an empty string instead of a list; because it is non-null, it
                // blocks later retries.
                eventEntryBean.setAttribute("phoneList", "");
            }
        }
    }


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

                D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) globalObject;
                ArrayList emails = addressUtils.getAllDefaultMailAddresses(this.sessionController, organisationObject.getD4wAddressContainer(), true);

                // Only the first default mail address is used; an empty list throws on get(0), and
                // the catch leaves email empty without touching mailLinkData.
                eventEntryBean.setAttribute("email", ((D4wAddressEmailClientBean) emails.get(0)).getMailAddress());
                eventEntryBean.setAttribute("mailLinkData", new Boolean(true));
            }
            catch (Exception e)
            {
                eventEntryBean.setAttribute("email", "");
            }
        }
    }


    /**
     * With every address part empty no addressData flag is set, so the next call repeats the work.
     */
    public synchronized void fillAddressData()
    {
        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) this.listEntryBean;
        if (eventEntryBean.getAttribute("addressData") == null)
        {
            try
            {
                // Null when called outside fillEntryBean or when the organisation has no address
                // data; if it is still null, the next line throws and the catch blanks all fields
                // and sets addressData false.
                if (addressData == null)
                {
                    EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
                    D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) eventBean.getGlobalObject();
                    this.addressData = organisationObject.getD4wAddressData();
                }

                eventEntryBean.setAttribute("street", ((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " " + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
                eventEntryBean.setAttribute("zip", addressData.getZip());
                eventEntryBean.setAttribute("city", addressData.getCity());
                eventEntryBean.setAttribute("country", addressData.getCountry());

                // Tests the trimmed street attribute, so a street and house number made only of
                // spaces count as empty: "  " + " " + "" trims to "".
                if ((eventEntryBean.getAttribute("street") != null && eventEntryBean.getAttribute("street").toString().length() > 0)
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

                D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) globalObject;
                // Unlike phones and e-mails, links are looked up on the organisation itself; an
                // empty result throws on get(0), and the catch blanks linkSubject and link.
                D4wAddressLinkClientBean linkObject = (D4wAddressLinkClientBean) addressUtils.getAllDefaultLinks(this.sessionController, organisationObject, true).get(0);

                eventEntryBean.setAttribute("linkSubject", linkObject.getSubject());
                eventEntryBean.setAttribute("link", linkObject.getLink());
                // Shared with fillEmail: true once either an e-mail or a link was found.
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
