/*
 * Fills the main tab of a person address view mask. The first of the form's comma-separated object
 * ids is loaded as an address container. The container's person, address data, enclosing folders,
 * default phones, e-mails, links, image and job information are copied into form attributes. The
 * container goes into the view mask context, and its id goes into the form. A walk over the
 * container's folder paths finds a department and an organisation above it and records their ids
 * and folder ids. A failed lookup forwards to "closeTab"; otherwise the method returns null, and
 * it does nothing when no object ids are set.
 */
package valdator.desk4web.address.viewmasks.d4waddressperson.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressImageClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressInfoClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.viewmasks.beans.AddressEmailBean;
import valdator.desk4web.address.viewmasks.beans.AddressLinkBean;
import valdator.desk4web.address.viewmasks.common.AddressEmailSortComparator;
import valdator.desk4web.address.viewmasks.common.AddressHelper;
import valdator.desk4web.address.viewmasks.common.AddressLinkSortComparator;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load hook for the person main tab; it keeps no fields, so all data comes from the arguments of
 * each call.
 */
public class D4wAddressPersonMainTabLoadAction implements ViewMaskLoadActionInterface
{
    /**
     * Only the first token of getObjectIds() is used; for "8,9" only container 8 is loaded.
     */
    public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
    {
        // Stays null on every path that reaches the end; only the lookup failure returns a real
        // forward.
        ActionForward actionForward = null;
        WebContext webContext = WebContext.getInstance(request);
        OptionListHelper optionListHelper = new OptionListHelper(sessionController);
        
        if (actionForm.getObjectIds() != null)
        {
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
            // An empty id string has no token, so nextElement throws NoSuchElementException here,
            // outside the try below.
            String objectId = st.nextElement().toString();
            D4wAddressContainerClientBean containerObject = null; 
            try
            {
                // Unlike the organisation tab, the id names the container itself, and person and
                // address data are read from it. Number-parse and cast failures both reach the
                // catch.
                containerObject = (D4wAddressContainerClientBean) sessionController.getGlobalObjectById(new Long(objectId));
            }
            catch(Exception e)
            {
                // Any failure to load or cast the container closes the tab before any attribute
                // has been set.
                return mapping.findForward("closeTab");
            }
            viewMaskContext.setAttribute("containerObject", containerObject);
            // Container ID für essentielle Funktionen setzen
            actionForm.setAttribute("containerId",""+containerObject.getId());
            
            // Assumed non-null: salutation, names, birth date and description below are read from
            // it without a check.
            D4wAddressPersonClientBean personObject = containerObject.getD4wAddressPerson();
            // May be null; then the address attributes, webMapUrl and country are left unset.
            D4wAddressDataClientBean addressDataObject = containerObject.getD4wAddressData();
            
            StringUtils su = new StringUtils();

            //alle übergeordneten Ordner des AG holen
            boolean departmentFound = false;
            // Each value is a Vector of folder objects. For a matching element at index i, the id
            // of the element at index i-1 is recorded as its folder id.
            Hashtable allFolders = containerObject.getAllFolderPathObjects();
            // Paths are visited in Hashtable enumeration order, which is unspecified.
            // departmentFound stays set across paths, so the department comes from the first path
            // that has one. Organisation attributes are overwritten by each later path that
            // contains an organisation.
            Enumeration folderEnum = allFolders.elements();
            while(folderEnum.hasMoreElements())
            {
                Vector allFolderObjects = (Vector)folderEnum.nextElement();
                if (allFolderObjects != null)
                {
                    int len = allFolderObjects.size();
                    // Walks each path from its end toward index 0. For [A, Org, F, Dept], i=3 sets
                    // department with F's id as folder id, and i=1 sets organisation with A's id,
                    // then the scan of this path stops.
                    for (int i = len-1; i >= 0; i--)
                    {
                        GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(i);
                        if (!departmentFound && (parentFolder instanceof D4wAddressDepartmentClientBean))
                        {
                            actionForm.setAttribute("department", ((D4wAddressDepartmentClientBean)parentFolder).getName());
                            actionForm.setAttribute("departmentId", parentFolder.getId());
                            actionForm.setAttribute("departmentFolderId", ((GlobalObjectClientBean)allFolderObjects.elementAt(i-1)).getId());
                            departmentFound = true;
                        }
                        if (parentFolder instanceof D4wAddressOrganisationClientBean)
                        {
                            actionForm.setAttribute("organisation", ((D4wAddressOrganisationClientBean)parentFolder).getDisplayName());
                            actionForm.setAttribute("organisationId", parentFolder.getId());
                            actionForm.setAttribute("organisationFolderId", ((GlobalObjectClientBean)allFolderObjects.elementAt(i-1)).getId());
                            // Leaves only the inner loop; the outer loop goes on with the next
                            // path.
                            break;
                        }
                    }
                }
            }

            String salutation = "";
            // Any failure of the translation is swallowed, so salutation stays an empty string.
            try
            {
                // Optionliste übersetzen
                optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/SalutationsOptionList");
                salutation = optionListHelper.getTextByValue(personObject.getSalutation());
            }
            catch (Exception e) 
            {
            }
            actionForm.setAttribute("salutation", salutation);
            actionForm.setAttribute("title", su.getStrValue(personObject.getTitle()));
            // The given name goes through getStrValue and is joined to the family name by one
            // space.
            actionForm.setAttribute("fullName", su.getStrValue(personObject.getGivenName()) +" "+ personObject.getFamilyName());
            actionForm.setAttribute("maidenName", su.getStrValue(personObject.getMaidenName()));
            // Geburtstag nur anzeigen, wenn er ungleich dem Default-Datum 01.01.0001 ist
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            // sdf.parse builds the date in the JVM's default time zone, and Date.equals compares
            // exact milliseconds. So only a value at that exact instant is hidden. The else branch
            // stores the Date object itself, not a formatted string.
            if (personObject.getDateOfBirth().equals(sdf.parse("01.01.0001")))
                actionForm.setAttribute("dateOfBirth", "");
            else
                actionForm.setAttribute("dateOfBirth", personObject.getDateOfBirth());

            if (addressDataObject != null)
            {
                actionForm.setAttribute("streetNr", su.getStrValue(addressDataObject.getStreet1()) +" "+ su.getStrValue(addressDataObject.getHouseNumber1()));
                actionForm.setAttribute("zipCity", su.getStrValue(addressDataObject.getZip()) +" "+ su.getStrValue(addressDataObject.getCity()));
                // Unlike the organisation tab, state here also goes through getStrValue.
                actionForm.setAttribute("state", su.getStrValue(addressDataObject.getState()));
                actionForm.setAttribute("postBox", su.getStrValue(addressDataObject.getPostBox()));
                actionForm.setAttribute("zipCityPostBox", su.getStrValue(addressDataObject.getZipPostBox()) +" "+ su.getStrValue(addressDataObject.getCityPostBox()));
                
                // Web-Map-Url (ohne Organisationsangabe)
                AddressHelper adrHelper = new AddressHelper();
                String url = adrHelper.buildWebMapUrl(sessionController, "", addressDataObject.getStreet1(), addressDataObject.getHouseNumber1(), addressDataObject.getZip(), addressDataObject.getCity());
                // A null URL leaves webMapUrl unset.
                if (url != null)
                    actionForm.setAttribute("webMapUrl", url);
                
                // Optionliste übersetzen
                String country = "";
                // A failed country translation is swallowed and leaves country as an empty string.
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
            // Phones and e-mails are looked up on the container, not the person.
            ArrayList phoneBundle = addressUtils.getAllDefaultPhonesBundled(sessionController, containerObject, false);
            actionForm.setAttribute("phoneBundle", phoneBundle);

            // Standard-EMail-Adressen laden
            ArrayList emails = addressUtils.getAllDefaultMailAddresses(sessionController, containerObject, false);
            // Stays null when there are no default addresses, and then emailList is never set on
            // the form.
            ArrayList emailList = null;
            if (emails != null && emails.size() > 0)
            {
                emailList = new ArrayList();
                int len = emails.size();
                for (int i = 0; i < len; i++)
                {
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
                    // gets isLast; with two addresses, index 1 after sorting is marked.
                    Collections.sort(emailList, comp);
                    ((AddressEmailBean)emailList.get(len-1)).setIsLast(true);
                }
                actionForm.setAttribute("emailList", emailList);
            }
            
            // Standard-Links laden
            ArrayList links = addressUtils.getAllDefaultLinks(sessionController, containerObject, false);
            // Links are copied with subject, link and default flag, sorted and last-flagged like
            // the e-mails; with no links, linkList is not set.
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
            
            // The description comes from the person, not the container; line breaks become <br>,
            // e.g. "x\ny" becomes "x<br>y", and null becomes an empty string.
            String description = personObject.getDescription();
            if (description != null)
                description = su.strReplace(description, "\n", "<br>");
            else
                description = "";
            actionForm.setAttribute("description", description);
            
            // Bild des Containers ermitteln
            D4wAddressImageClientBean[] images = containerObject.getMyD4wAddressImage(true);
            // The lookup is tried first with true and, if that gives null or an empty array, again
            // with false.
            if (images == null || images.length <= 0)
                images = containerObject.getMyD4wAddressImage(false);
            // Only the first image's id is used; if both lookups give nothing, imageId stays
            // unset.
            if (images != null && images.length > 0)
                actionForm.setAttribute("imageId", images[0].getId());

            // AddressInformation
            D4wAddressInfoClientBean addressInfoObject = containerObject.getD4wAddressInfo();
            // Without an info object, hasAddressInfo is not set at all, unlike the explicit false
            // below.
            if (addressInfoObject != null)
            {
                // nur wenn er nicht default-leer ist
                if ((addressInfoObject.getJobTitle() != null && !addressInfoObject.getJobTitle().equals("")) || (addressInfoObject.getActivityRate() > 0))
                {
                    // Any non-empty job title or any positive activity rate counts. For example,
                    // an empty title with rate 50 sets hasAddressInfo true and activityRate "50".
                    actionForm.setAttribute("hasAddressInfo", new Boolean(true));
                    actionForm.setAttribute("jobTitle", su.getStrValue(addressInfoObject.getJobTitle()));
                    actionForm.setAttribute("activityRate", ""+addressInfoObject.getActivityRate());
                }
                else
                    actionForm.setAttribute("hasAddressInfo", new Boolean(false));
            }
            
            // Letzter Benutzer
            RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
            // The last modifier is read from the container, not from the person object.
            actionForm.setAttribute("lastModifier", webUIHelper.getFullNameFromLastModifier(webContext, containerObject));            
        }
        return actionForward;
    }
}
