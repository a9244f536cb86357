/*
 * Fills the main tab of a department view mask. It loads the object named by the first id in the
 * form's comma-separated objectIds. It then copies that object's container, owning organisation,
 * address, map link, country text, phones, default e-mails, links, escaped description and last
 * modifier into form attributes. Nothing is set when objectIds is null, and a failing lookup
 * returns the closeTab forward; otherwise null is returned.
 */
package valdator.desk4web.address.viewmasks.d4waddressdepartment.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressDepartmentMainTabLoadAction implements ViewMaskLoadActionInterface
{
	@Override
	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception 
	{
		ActionForward actionForward = null;
		
		WebContext webContext = WebContext.getInstance(request);
		
		OptionListHelper optionListHelper = new OptionListHelper(sessionController);
		
		// check if objectIds are preset
		if (actionForm.getObjectIds()!= null)
		{
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");

			// Only the first token is used, and further ids are ignored; an empty objectIds string
			// makes nextElement throw NoSuchElementException.
			String objectId = st.nextElement().toString();
			
			D4wAddressDepartmentClientBean departmentObject = null;
			
			try
			{
				// A non-numeric id, a failed lookup or an object of another class
				// (ClassCastException) all land in the catch and close the tab.
				departmentObject = (D4wAddressDepartmentClientBean)sessionController.getGlobalObjectById(new Long(objectId));
			}
			catch (Exception e)
			{
				return mapping.findForward("closeTab");
			}
			
			D4wAddressContainerClientBean containerObject = departmentObject.getD4wAddressContainer();
			
			// The container goes into the view mask context as an object and onto the form as its
			// id string.
			viewMaskContext.setAttribute("containerObject", containerObject);
			actionForm.setAttribute("containerId", ""+containerObject.getId());
			
			D4wAddressDataClientBean addressDataObject = departmentObject.getD4wAddressData();

			StringUtils su = new StringUtils();
			
			// Organisationszuordnung
			
			Hashtable allFolders = departmentObject.getAllFolderPathObjects();
			
			Enumeration folderEnum = allFolders.elements();
			
			while (folderEnum.hasMoreElements())
			{
				Vector allFolderObjects = (Vector)folderEnum.nextElement();
				
				if (allFolderObjects!=null)
				{
					int len = allFolderObjects.size();
					
					for (int i=len-1; i>=0; i--)
					{
						GlobalObjectClientBean parentFolder = (GlobalObjectClientBean)allFolderObjects.elementAt(i);
					
						if (parentFolder instanceof D4wAddressOrganisationClientBean)
						{
							actionForm.setAttribute("organisation", ((D4wAddressOrganisationClientBean)parentFolder).getDisplayName());
							actionForm.setAttribute("organisationId", parentFolder.getId());
							// The folder id comes from the element just before the organisation in
							// the path, so the organisation must not sit at index 0, where
							// elementAt(-1) would throw.
							actionForm.setAttribute("organisationFolderId", ((GlobalObjectClientBean)allFolderObjects.elementAt(i-1)).getId());
							break;
						}
					}
				}
			}
			
			actionForm.setAttribute("name", departmentObject.getName());
		
			if (addressDataObject!=null)
			{				
				// Street and house number are joined with one space, so Hauptstr. and 5 give
				// Hauptstr. 5; zip and city are joined the same way.
				actionForm.setAttribute("streetNr", su.getStrValue(addressDataObject.getStreet1()) + " " + su.getStrValue(addressDataObject.getHouseNumber1()));
				actionForm.setAttribute("zipCity", addressDataObject.getZip() + " " + addressDataObject.getCity());
				
				actionForm.setAttribute("state", addressDataObject.getState());
				actionForm.setAttribute("postBox", su.getStrValue(addressDataObject.getPostBox()));
				actionForm.setAttribute("zipCityPostBox", su.getStrValue(addressDataObject.getZipPostBox()) + " " + su.getStrValue(addressDataObject.getCityPostBox()));
				
				// Urls für Landkarte erstellen
				
				AddressHelper adrHelper = new AddressHelper();

				// The link uses the department name with the first street and house number; when
				// no template is configured the helper returns null and webMapUrl stays unset.
				String url = adrHelper.buildWebMapUrl(sessionController, departmentObject.getName(), addressDataObject.getStreet1(), addressDataObject.getHouseNumber1(), addressDataObject.getZip(), addressDataObject.getCity());
				
				if (url != null)
				{
					actionForm.setAttribute("webMapUrl", url);
				}
				
				// land holen
				String country = "";
				
				// The stored country value is turned into display text through the countries
				// option list; any failure leaves country as the empty string.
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
			
			AddressUtils addressUtils = new AddressUtils();

			// Phones and e-mails are read from the department, while the links further down are
			// read from its container.
			ArrayList phoneBundle = addressUtils.getAllDefaultPhonesBundled(sessionController, departmentObject, false);			
			actionForm.setAttribute("phoneBundle", phoneBundle);
			
			ArrayList emails = addressUtils.getAllDefaultMailAddresses(sessionController, departmentObject, false);
			
			ArrayList emailList = null;

			// With no default addresses, emailList is never built and the emailList attribute is
			// not set.
			if ((emails != null) && (emails.size() > 0))
			{
				emailList = new ArrayList();
				
				int len = emails.size();
			
				for (int i=0; i<len; i++)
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
					// The sort puts default addresses first. Collections.sort is stable, so beans
					// that compare equal keep the order AddressUtils returned. The last bean is
					// then flagged isLast; with three addresses that is index 2.
					Collections.sort(emailList, comp);
					
					((AddressEmailBean)emailList.get(len-1)).setIsLast(true);
				}
			
				actionForm.setAttribute("emailList", emailList);
			}				

			// Links come from the container object, not the department, and are converted to
			// beans, sorted and flagged exactly like the e-mails.
			ArrayList links = addressUtils.getAllDefaultLinks(sessionController, containerObject, false);

			ArrayList linkList = null;
			
			if ((links != null) && (links.size() > 0))
			{
				linkList = new ArrayList();
				
				int len = links.size(); 
				
				for (int i=0; i<len; i++)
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
					// After sorting, the link at index len-1 gets isLast, just as the last e-mail
					// does.
					Collections.sort(linkList, comp);
				
					((AddressLinkBean)linkList.get(len-1)).setIsLast(true);
				}
				
				actionForm.setAttribute("linkList", linkList);
			}
			
			String description = departmentObject.getDescription();
			if (description != null)
			{
				// Escaping runs before the newline replacement, so the inserted <br> tags stay
				// markup while user text is shown literally; a<b followed by a newline and c
				// becomes a&lt;b<br>c.
				description = su.strReplace(escapeHtml(description), "\n", "<br>");
			}
			else
			{
				description = "";
			}
			actionForm.setAttribute("description", description);

			RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
			// The last modifier's full name is resolved through the web context of this request.
			actionForm.setAttribute("lastModifier", webUIHelper.getFullNameFromLastModifier(webContext, departmentObject));
		}

		return actionForward;
	}

	/**
	 * Replaces the five HTML-special characters with entities. For example, a<b & "c" becomes
	 * a&lt;b &amp; &quot;c&quot;. The argument must not be null.
	 */
	private String escapeHtml(String s)
	{
		// s.length() is only the starting capacity; the builder grows when entities make the text
		// longer.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
