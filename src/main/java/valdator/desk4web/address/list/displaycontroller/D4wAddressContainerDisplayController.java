/*
 * Fills the display values of one address-container list entry from the container client bean
 * behind it: phone, mobile, mail, job title, street, zip, city, country, description and first
 * link. fillEntryBean sets up the session controller and option-list helper, caches the person and
 * address-data client beans on the entry bean, and then calls each fill method in turn. The fill
 * methods read the inherited listEntryBean field and share this controller's addressData and
 * helper fields, which is why they are synchronized. Each fill method treats a null value on the
 * entry bean as not yet filled. When reading fails it writes an empty string, so a failed value
 * counts as filled.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressContainerEntryBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Display controller for D4W address-containers.
 */
public class D4wAddressContainerDisplayController extends
        DefaultDisplayController
{

    /**
     * Maps stored option values to their display text; fillEntryBean rebuilds it for each entry,
     * and fillCountry creates it lazily when it is still null.
     */
    private OptionListHelper optionListHelper = null;
    private SessionController sessionController = null;

    /**
     * Beans of the entry being filled; every fillEntryBean call overwrites them, so they only hold
     * the beans of the last entry.
     */
    private D4wAddressPersonClientBean addressPerson = null;
    private D4wAddressDataClientBean addressData = null;

    /**
     * Fill the content-model attributes to be displayed.
     * @param webContext - WebContext
     * @param entryBean - ListEntryBean
     */
    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean)
            throws Exception
    {
        super.fillEntryBean(webContext, entryBean);

        // A fresh session controller and option-list helper are taken for each entry, replacing
        // whatever an earlier call left in the fields.
        RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
        sessionController = login.getSessionController();

        optionListHelper = new OptionListHelper(sessionController);

        // The cast assumes the list's entry beans are D4wAddressContainerEntryBean; any other type
        // throws ClassCastException out of this method.
        D4wAddressContainerEntryBean containerEntry = (D4wAddressContainerEntryBean) entryBean;

        if(containerEntry.getAddressPerson() == null)
        {
            D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean)
                    containerEntry.getObject();

            // the client beans are saved in the container entry bean so they are fetched only once
            addressPerson = containerObject.getD4wAddressPerson();
            addressData = containerObject.getD4wAddressData();

            containerEntry.setAddressPerson(addressPerson);
            containerEntry.setAddressData(addressData);

            // mark the entry when the person belongs to more than one container
            try
            {
                // Any failure here, for example a null person, is swallowed: the master-data flag
                // stays unset while the rest of the entry is still filled.
                if(addressPerson.getMyContainers().length > 1)
                    containerEntry.setIsMasterDataLinked(true);
            }
            catch(Exception e){}
        }
        else // client beans already saved in the entry bean
        {
            addressPerson = containerEntry.getAddressPerson();
            addressData = containerEntry.getAddressData();
        }
        
        // The order is free, because each fill method checks its own value on the entry bean and
        // fetches only what is missing.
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

    /**
     * Takes the complete number of the first phone of type "telephone". When the container has
     * none, the empty array makes [0] throw and the value becomes an empty string.
     */
    public synchronized void fillTelephone()
    {
        D4wAddressContainerEntryBean entryBean =
                (D4wAddressContainerEntryBean) listEntryBean;

        if(entryBean.getTelephone() == null )
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) entryBean.getObject();

                entryBean.setTelephone(containerObject
                        .getAllD4wAddressPhone("telephone", true)[0].getCompleteNumber());
            }
            catch(Exception e)
            {
                entryBean.setTelephone("");
            }
        }
    }

    /**
     * Same pattern as fillTelephone, for the first phone of type "mobile".
     */
    public synchronized void fillMobile()
    {
        D4wAddressContainerEntryBean entryBean =
                (D4wAddressContainerEntryBean) listEntryBean;

        if(entryBean.getMobile() == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) entryBean.getObject();

                entryBean.setMobile(containerObject
                        .getAllD4wAddressPhone("mobile", true)[0].getCompleteNumber());
            }
            catch(Exception e)
            {
                entryBean.setMobile("");
            }
        }
    }

    /**
     * Uses the address of the first mail entry of type "mail"; no entry or any error gives an
     * empty string.
     */
    public synchronized void fillEmail()
    {
        D4wAddressContainerEntryBean entryBean =
                (D4wAddressContainerEntryBean) listEntryBean;

        if(entryBean.getEmail() == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                    (D4wAddressContainerClientBean) entryBean.getObject();
                entryBean.setEmail(containerObject
                        .getAllD4wAddressEmail("mail", true)[0].getMailAddress());
            }
            catch(Exception e)
            {
                entryBean.setEmail("");
            }
        }
    }

    /**
     * The job title comes from the container's address info; a null info bean throws into the
     * catch and leaves an empty string.
     */
    public synchronized void fillJobtitle()
    {
        D4wAddressContainerEntryBean entryBean =
                (D4wAddressContainerEntryBean) listEntryBean;

        if(entryBean.getJobtitle() == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                    (D4wAddressContainerClientBean) entryBean.getObject();
                entryBean.setJobtitle(containerObject.getD4wAddressInfo().getJobTitle());
            }
            catch(Exception e)
            {
                entryBean.setJobtitle("");
            }
        }
    }

    /**
     * Joins street and house number with one space and trims. A null street with house number "12"
     * gives "12", and both null give an empty string instead of a single space.
     */
    public synchronized void fillStreet()
    {
        D4wAddressContainerEntryBean entryBean =
                (D4wAddressContainerEntryBean) listEntryBean;
                
        if(entryBean.getStreet() == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) entryBean.getObject();
                
                // fillEntryBean normally sets addressData; fetching it here lets the method also
                // work when it is called on its own.
                if(addressData == null) // If not already saved
                    addressData = containerObject.getD4wAddressData();

                entryBean.setStreet(((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " " +
                            (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
            }
            catch(Exception e)
            {
                entryBean.setStreet("");
            }
        }
    }

    /**
     * Copies the zip from the shared address data, fetching that data first when fillEntryBean has
     * not set it.
     */
    public synchronized void fillZip()
    {
        D4wAddressContainerEntryBean entryBean = 
                (D4wAddressContainerEntryBean) listEntryBean;
                
        if(entryBean.getZip() == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) entryBean.getObject();
                        
                if(addressData == null) // If not already saved
                    addressData = containerObject.getD4wAddressData();
                    
                entryBean.setZip(addressData.getZip());
            }
            catch(Exception e)
            {
                entryBean.setZip("");
            }
        }
    }

    /**
     * Same lookup as fillZip, for the city.
     */
    public synchronized void fillCity()
    {
        D4wAddressContainerEntryBean entryBean = 
                (D4wAddressContainerEntryBean) listEntryBean;
        
        if(entryBean.getCity() == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) entryBean.getObject();
        
                if(addressData == null) // If not already saved
                    addressData = containerObject.getD4wAddressData();
                    
                entryBean.setCity(addressData.getCity());
            }
            catch(Exception e)
            {
                entryBean.setCity("");
            }
        }
    }

    /**
     * Turns the stored country value into its display text through the countries option list, so
     * it needs the session controller and helper. Both are created on demand from the inherited
     * webContext when fillEntryBean has not set them.
     */
    public synchronized void fillCountry()
    {
        D4wAddressContainerEntryBean entryBean =
                (D4wAddressContainerEntryBean) listEntryBean;
                
        if(entryBean.getCountry() == null)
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
        
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) entryBean.getObject();
                        
                if(addressData == null) // If not already saved
                    addressData = containerObject.getD4wAddressData();

                // The helper is a shared field, so the list name is set again before the lookup
                // instead of being relied on from an earlier call.
                optionListHelper.setOptionListName(
                    "MAIN_MODULE_MANAGEMENT/desk4web/address/control/" +
                    "CountriesOptionList");
            
                entryBean.setCountry(
                    optionListHelper.getTextByValue(addressData.getCountry()));
            }
            catch(Exception e)
            {
                entryBean.setCountry("");
            }
        }
    }

    /**
     * overwritten, since the description is read from the address person
     * and shortened to 50 characters
     */
    public synchronized void fillDescription()
    {
        // The description is read from the person through the container bean, not from the cached
        // addressPerson field.
        D4wAddressContainerEntryBean entryBean =
                (D4wAddressContainerEntryBean) listEntryBean;
        if(entryBean.getDescription() == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                    (D4wAddressContainerClientBean) entryBean.getObject();

                String description = containerObject.getD4wAddressPerson().getDescription();

                // Only texts over 50 characters are cut: 60 characters become the first 50 plus
                // "...", 53 in all. Line breaks are turned into <br> only after the cut, which can
                // lengthen the result again, and shorter texts keep their raw line breaks.
                if(description != null && description.length() > 50)
                {
                    StringUtils stringUtils = new StringUtils();
                    description = description.substring(0, 50) + "...";
                    description = stringUtils.strReplace(description, "\n", "<br>");
                }

                entryBean.setDescription(description);
            }
            catch(Exception e)
            {
                entryBean.setDescription("");
            }
        }
    }

    /**
     * Fills both link subject and link from the container's first link, but only checks the
     * subject, so the link is written only together with it. With no links, both become empty
     * strings.
     */
    public synchronized void fillLinkSubject()
    {
        D4wAddressContainerEntryBean entryBean =
                (D4wAddressContainerEntryBean) listEntryBean;
        if(entryBean.getLinkSubject() == null)
        {
            try
            {
                D4wAddressContainerClientBean containerObject =
                        (D4wAddressContainerClientBean) entryBean.getObject();
                D4wAddressLinkClientBean linkBean = containerObject
                        .getAllD4wAddressLink(true)[0];
                entryBean.setLinkSubject(linkBean.getSubject());
                entryBean.setLink(linkBean.getLink());
            }
            catch(Exception e)
            {
                entryBean.setLinkSubject("");
                entryBean.setLink("");
            }
        }
    }
    
}
