/*
 * Fills the main tab of an organisation address view mask. The first of the form's comma-separated
 * object ids is loaded as an organisation. Its names, numbers, address data, default phones,
 * e-mails, links, description and last modifier are then copied into form attributes for the mask
 * to display. The organisation's container goes into the view mask context, and its id goes into
 * the form. A failed lookup forwards to "closeTab"; otherwise the method returns null, and it does
 * nothing when no object ids are set.
 */
package valdator.desk4web.address.viewmasks.d4waddressorganisation.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.viewmasks.beans.AddressEmailBean;
import valdator.desk4web.address.viewmasks.beans.AddressLinkBean;
import valdator.desk4web.address.viewmasks.common.AddressEmailSortComparator;
import valdator.desk4web.address.viewmasks.common.AddressHelper;
import valdator.desk4web.address.viewmasks.common.AddressLinkSortComparator;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load hook for the organisation main tab; it keeps no fields, so each call works only on its
 * arguments.
 */
public class D4wAddressOrganisationMainTabLoadAction implements ViewMaskLoadActionInterface
{
    /**
     * Only the first token of getObjectIds() is used, so for "17,42" only object 17 is loaded and
     * 42 is ignored.
     */
    public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
    {
        // Used only at the end, to resolve the last modifier's full name.
        WebContext webContext = WebContext.getInstance(request);
        // Shared by the country translation below, where its option list name must be set before
        // getTextByValue is called.
        OptionListHelper optionListHelper = new OptionListHelper(sessionController);
        // Stays null on every path that reaches the end; only the lookup failure returns a real
        // forward.
        ActionForward actionForward = null;
        
        if (actionForm.getObjectIds() != null)
        {
            // An empty id string has no token, so nextElement throws NoSuchElementException, which
            // this method does not catch.
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
            String objectId = st.nextElement().toString();
            D4wAddressOrganisationClientBean organisationObject = null; 
            try
            {
                // A non-numeric id makes new Long throw NumberFormatException, and an object of
                // another type fails the cast; both land in the catch below.
                organisationObject = (D4wAddressOrganisationClientBean) sessionController.getGlobalObjectById(new Long(objectId));
            }
            catch(Exception e)
            {
                // Any failure to load or cast the object closes the tab before any attribute has
                // been set.
                return mapping.findForward("closeTab");
            }
            // The container, not the organisation, is what the view mask context and the link
            // lookup below receive.
            D4wAddressContainerClientBean containerObject = organisationObject.getD4wAddressContainer();
            viewMaskContext.setAttribute("containerObject", containerObject);
            // Container ID für essentielle Funktionen setzen
            actionForm.setAttribute("containerId",""+containerObject.getId());
            
            // May be null; then every address attribute, webMapUrl and country are left unset on
            // the form.
            D4wAddressDataClientBean addressDataObject = organisationObject.getD4wAddressData();
            
            StringUtils su = new StringUtils();

            // These values are stored as returned, without getStrValue, so null values reach the
            // form unchanged.
            actionForm.setAttribute("name", organisationObject.getName());
            actionForm.setAttribute("additionalName1", organisationObject.getAdditionalName1());
            actionForm.setAttribute("additionalName2", organisationObject.getAdditionalName2());
            actionForm.setAttribute("customerNumber", organisationObject.getCustomerNumber());
            actionForm.setAttribute("taxNumber", organisationObject.getTaxNumber());
            actionForm.setAttribute("salesTaxIdNumber", organisationObject.getSalesTaxIdentificationNumber());

            if (addressDataObject != null)
            {
                // Each part goes through getStrValue and is joined to the next by one space;
                // zip/city and the post-box zip/city below are built the same way.
                actionForm.setAttribute("streetNr", su.getStrValue(addressDataObject.getStreet1()) +" "+ su.getStrValue(addressDataObject.getHouseNumber1()));
                actionForm.setAttribute("zipCity", su.getStrValue(addressDataObject.getZip()) +" "+ su.getStrValue(addressDataObject.getCity()));
                // State is the only address part stored here without getStrValue.
                actionForm.setAttribute("state", addressDataObject.getState());
                actionForm.setAttribute("postBox", su.getStrValue(addressDataObject.getPostBox()));
                actionForm.setAttribute("zipCityPostBox", su.getStrValue(addressDataObject.getZipPostBox()) +" "+ su.getStrValue(addressDataObject.getCityPostBox()));
                
                // Web-Map-Url
                AddressHelper adrHelper = new AddressHelper();
                // The organisation name is passed along with the street, number, zip and city; a
                // null result leaves webMapUrl unset.
                String url = adrHelper.buildWebMapUrl(sessionController, organisationObject.getName(), addressDataObject.getStreet1(), addressDataObject.getHouseNumber1(), addressDataObject.getZip(), addressDataObject.getCity());
                if (url != null)
                    actionForm.setAttribute("webMapUrl", url);
                
                // Optionliste übersetzen
                String country = "";
                // Any failure of the translation is swallowed, so country falls back to an empty
                // string instead of aborting the whole load.
                try
                {
                    optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/CountriesOptionList");
                    country = optionListHelper.getTextByValue(addressDataObject.getCountry());
                }
                catch (Exception e) 
                {
                }
                actionForm.setAttribute("country", country);
            }

            // Standard-Telefonnummern laden
            AddressUtils addressUtils = new AddressUtils();
            // Stored as returned, even when null or empty, unlike the e-mail and link lists below.
            ArrayList phoneBundle = addressUtils.getAllDefaultPhonesBundled(sessionController, organisationObject, false);
            actionForm.setAttribute("phoneBundle", phoneBundle);
            
            // Standard-EMail-Adressen laden
            ArrayList emails = addressUtils.getAllDefaultMailAddresses(sessionController, organisationObject, false);
            // Stays null when there are no default addresses, and then emailList is never set on
            // the form.
            ArrayList emailList = null;
            if (emails != null && emails.size() > 0)
            {
                emailList = new ArrayList();
                int len = emails.size();
                for (int i = 0; i < len; i++)
                {
                    // Each client bean is copied into a view bean that holds only the address and
                    // its default flag.
                    D4wAddressEmailClientBean emailObject = (D4wAddressEmailClientBean)emails.get(i);
                    AddressEmailBean emailBean = new AddressEmailBean();
                    emailBean.setEmail(emailObject.getMailAddress());
                    emailBean.setDefaultEmail(emailObject.getDefaultMailAddress());
                    emailList.add(emailBean);
                }
                if (len > 0)
                {
                    AddressEmailSortComparator comp = new AddressEmailSortComparator();
                    // Sorting must come before flagging, so the last element of the sorted order
                    // is marked; with three addresses, index 2 after sorting gets isLast.
                    Collections.sort(emailList, comp);
                    ((AddressEmailBean)emailList.get(len-1)).setIsLast(true);
                }
                actionForm.setAttribute("emailList", emailList);
            }

            // Standard-Links laden
            ArrayList links = addressUtils.getAllDefaultLinks(sessionController, containerObject, false);
            // Links are read from the container, not the organisation, then copied with subject,
            // link and default flag, sorted and last-flagged like the e-mails.
            ArrayList linkList = null;
            if (links != null && links.size() > 0)
            {
                linkList = new ArrayList();
                int len = links.size();
                for (int i = 0; i < len; i++)
                {
                    D4wAddressLinkClientBean linkObject = (D4wAddressLinkClientBean)links.get(i);
                    AddressLinkBean linkBean = new AddressLinkBean();
                    linkBean.setSubject(linkObject.getSubject());
                    linkBean.setLink(linkObject.getLink());
                    linkBean.setDefaultLink(linkObject.getDefaultLink());
                    linkList.add(linkBean);
                }
                if (len > 0)
                {
                    AddressLinkSortComparator comp = new AddressLinkSortComparator();
                    Collections.sort(linkList, comp);
                    ((AddressLinkBean)linkList.get(len-1)).setIsLast(true);
                }
                actionForm.setAttribute("linkList", linkList);
            }
            
            // Line breaks become <br> for HTML display, e.g. "a\nb" becomes "a<br>b"; a null
            // description becomes an empty string.
            String description = organisationObject.getDescription();
            if (description != null)
                description = su.strReplace(description, "\n", "<br>");
            else
                description = "";
            actionForm.setAttribute("description", description);
            
            // Letzter Benutzer
            RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
            // The name is resolved from the organisation object through this request's web
            // context.
            actionForm.setAttribute("lastModifier", webUIHelper.getFullNameFromLastModifier(webContext, organisationObject));            
        }
        return actionForward;
    }

}
