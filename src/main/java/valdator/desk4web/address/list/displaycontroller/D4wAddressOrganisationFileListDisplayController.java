package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.list.beans.AddressPhoneBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressOrganisationFileListEntryBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;

/**
 * 
 * Entry displaycontroller for file-list,
 * 
 */
public class D4wAddressOrganisationFileListDisplayController extends DefaultDisplayController {
	
	/* ----------- Instance Variables --------- */
	private SessionController sessionController = null;
	private OptionListHelper optionListHelper = null;
	/**
	 * Helpers and address data are kept per controller instance and reused by the fill methods,
	 * which recreate or reload them only while null.
	 */
	private D4wAddressDataClientBean addressData = null;
	private AddressUtils addressUtils = null;

	
	/**
	 * 
	 * Fills the entrybean for the fileList
	 * 
	 * Gets the following data for each address organisation: 
	 * name, telephone number(s), email,
	 *  address data, link
	 * 
	 * @param webContext WebContext
	 * @param entryBean ListEntryBean
	 * @throws Exception
	 * 
	 */
	public void fillEntryBean (WebContext webContext, ListEntryBean entryBean) throws Exception {
		//erst einmal die daten der super-klasse fillen
		super.fillEntryBean(webContext, entryBean);
		
		//Session vom Session-Controller holen, um spaeter zur Uebertragung der Laendervor-
		//waehlerwerte die Zugriffsmethoden auf die Optionlist zu nutzen
		RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
		sessionController = login.getSessionController();
		
		/* Hilfsklasse initialisieren */
		optionListHelper = new OptionListHelper(sessionController);
		
		/* &Uuml;ber die Adresse-Utils wollen wir spaeter mehrere Daten holen, z.B. Telefonnummer und Mailadresse */
		addressUtils = new AddressUtils();
		
		/* Jetzt wollen wir auf das Organisation-Objekt dieser List-Seite zugreifen */
		D4wAddressOrganisationFileListEntryBean organisationEntry = (D4wAddressOrganisationFileListEntryBean) entryBean;
		D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) organisationEntry.getObject();
		//Jetzt greifen wir auf das Bean mit den Adressdaten der Organisation zu an der Stelle, d.h. Strassenanschrift, Land etc.
		addressData = organisationObject.getD4wAddressData();
		organisationEntry.setAddressData(addressData);
		
		
		/* Jetzt rufen wir die Daten ab */
		fillName();
		fillPhone();
		fillEmail();
		fillAddressData();
		fillLinkSubject();
		
		//jetzt m\u00FCssen wir eine weitere spalte dranf\u00FCgen
		//Das machen wir so, dass wir eine neuen leeren bean an die liste anh\u00E4ngen und auf das padding dort hinweisen
		SubPanelsBean subPanel = new SubPanelsBean();
		subPanel.setTileName("/address_module/list/TileFileListContactData.jsp");
		// The contact data tile is added at position 0 of the right sub panels of the inherited
		// listEntryBean, not of the parameter.
		listEntryBean.addSubPanelsRight(0, subPanel);
		
		
	} //END fillEntryBean


	/**
	 * L&auml;d den Namen des Organisations-Objektes aus der Datenbank.
	 * Dieser Name wird als Name in der Liste angezeigt.
	 * 
	 */
	public synchronized void fillName() {
		
		try {
			
			if (!listEntryBean.getIsNameFilled() ) {
				//Organisation-Objekt des EntryBeans holen
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean.getObject();
				
				//Daten des Organisation-Objektes auslesen
				listEntryBean.setName (organisationObject.getDisplayName());
				
				// The flag is set only after a successful read; a failed read leaves it false so
				// the next call retries.
				listEntryBean.setIsNameFilled(true);
			} 
		
		} catch (Exception e) {
			
			//Attribute auf Leerstring stellen
			listEntryBean.setName ("");
		 }
		
	} //END fillName
	
	
	
	/**
	 * Holt die Telefonnummer/n aus dem Organisations-Objekt,
	 * und packt eine ArrayList mit weiteren AddessPhoneBeans als dataElement in's Bean
	 */
	public synchronized void fillPhone()
	{
		//Nur wenn noch nicht vorhanden...
		if (listEntryBean.getAttribute("phoneList") == null) {
	    	try {
	    		//Nochmal sichergehen, dass der sessionController auch vorhanden ist
	    		if (sessionController == null) {
	    			// The fill methods are public and may run without fillEntryBean, so the
	    			// session controller and helpers are created here when missing.
	    			RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
	    			sessionController = login.getSessionController();
	    		} //END if
	    		//falls nicht schon angelegt, legen wir die Hilfsklassen an
	    		if (optionListHelper == null)
	    			optionListHelper = new OptionListHelper(sessionController);
	    		if (addressUtils == null)
	    			addressUtils = new AddressUtils();
	    		
	    		//Das Organisations-Objekt des EntryBeans holen
	    		D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)listEntryBean.getObject();
	    		//Jetzt greifen wir \u00FCber die Utils auf die Telefonnummern zu
	    		ArrayList phones = addressUtils.getAllDefaultPhones(sessionController,organisationObject, true);
	    		ArrayList phoneList = new ArrayList();
	    		for ( int i=0; i< phones.size(); i++)
	    		{
	    			AddressPhoneBean phoneBean = new AddressPhoneBean();
	    			//jetzt holen wir den m\u00F6glichen Wert der telefontypen aus der optionlist so, 
	    			//dass wir im display nicht den String angeben, sondern den richtigen \u00FCbersetzen.
	    			optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/PhoneTypesOptionList");
	    			phoneBean.setPhoneType(optionListHelper.getTextByValue( ((D4wAddressPhoneClientBean)phones.get(i)).getType()) );
	    			phoneBean.setCompleteNumber( ((D4wAddressPhoneClientBean)phones.get(i)).getCompleteNumber() );
	    			// Only the last bean is flagged, e.g. with three phones only index 2 gets
	    			// isLast; an empty result gives an empty list with no flagged bean.
	    			if ( i == phones.size() - 1) phoneBean.setIsLast(true);
	    			phoneList.add(phoneBean);
	    		}
	    		
	    		
	    		listEntryBean.setAttribute("phoneList", phoneList);
	    	} catch (Exception e) {
	    		// On failure the attribute holds an empty string instead of a list, so readers of
	    		// phoneList must accept both types; the non-null value also stops any retry.
	    		listEntryBean.setAttribute("phoneList", "");
	    	}
		}
	} //END fillPhone
	
	
	
	/**
	 * Holt die Mailadresse aus dem Organisations-Objekt.
	 * 
	 */
	public synchronized void fillEmail()
	{
		if (listEntryBean.getAttribute("email") == null) {
	    	try {
	    		//Nochmal sichergehen, dass der sessionController auch vorhanden ist
	    		if (sessionController == null) {
	    			RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
	    			sessionController = login.getSessionController();
	    		} //END if
	    		//falls nicht schon angelegt, legen wir eine Hilfsklasse an
	    		if (addressUtils == null)
	    			addressUtils = new AddressUtils();
	    		
	    		//Das Organisation-Objekt des EntryBeans holen
	    		D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)listEntryBean.getObject();
	    		//Jetzt greifen wir \u00FCber die Utils auf die Mailadressen zu
	    		ArrayList phones = addressUtils.getAllDefaultMailAddresses(sessionController,organisationObject, true);
	    		
	    		// Only the first default mail address is stored; an empty list throws on index 0
	    		// and the attribute becomes the empty string.
	    		listEntryBean.setAttribute("email", ((D4wAddressEmailClientBean)phones.get(0)).getMailAddress());
	    		//Kennwert, dass Mail-/Linkdaten vorhanden sind
	    		listEntryBean.setAttribute("mailLinkData", new Boolean(true));
	            
	    	} catch (Exception e) {
	    		listEntryBean.setAttribute("email", "");
	    	}
		}
	} //END fillEmail
	
	
	/**
	 * Holt die Adressdaten (Strasse, PLZ, Stadt, Land) aus dem Organisations-Objekt
	 */
	public synchronized void fillAddressData()
	{
		// Only a missing addressData attribute triggers loading; a failed load sets it to false,
		// which is non-null, so it is not retried on later calls.
		if (listEntryBean.getAttribute("addressData") == null) {
			try {
				//Das Organisations-Objekt des EntryBeans holen
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)listEntryBean.getObject();
				
				//Zugriff auf das D4wAddressData-Objekt machen, falls es noch nicht mal der Fall war
				if ( addressData == null )
					addressData = organisationObject.getD4wAddressData();
				
				// Street and house number are joined with one space, e.g. "Main Street" and "12"
				// give "Main Street 12".
				listEntryBean.setAttribute("street", ((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " " + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim() );
				listEntryBean.setAttribute("zip",addressData.getZip());
				listEntryBean.setAttribute("city", addressData.getCity());
				// Country is stored as the raw value here, without option list translation.
				listEntryBean.setAttribute("country", addressData.getCountry());
				listEntryBean.setAttribute("addressData", new Boolean(true));
				
	    } catch (Exception e) {
	    	listEntryBean.setAttribute("street", "");
	    	listEntryBean.setAttribute("zip", "");
	    	listEntryBean.setAttribute("city", "");
			listEntryBean.setAttribute("country", "");
			listEntryBean.setAttribute("addressData",new Boolean(false));
	    }
		} //END if
	} //END fillAddressData
	
	
	
	
	/**
	 * Holt die Connection-Adresse aus dem Organisations-Objekt
	 */
	public synchronized void fillLinkSubject()
	{
		if (listEntryBean.getAttribute("linkSubject") == null) {
			try {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)listEntryBean.getObject();						
				// Only the first link is used; when none can be read, linkSubject and link both
				// become empty strings, which also blocks a retry.
				D4wAddressLinkClientBean linkBean = organisationObject.getAllD4wAddressLink(true)[0];
				listEntryBean.setAttribute("linkSubject",linkBean.getSubject());
				listEntryBean.setAttribute("link", linkBean.getLink());
				listEntryBean.setAttribute("mailLinkData", new Boolean(true));
	            
	    	} catch (Exception e) {
	    		listEntryBean.setAttribute("linkSubject", "");
	        	listEntryBean.setAttribute("link", "");
	    	}
		} //END if
	} //END fillLinkSubject
	

} //END class D4wAddressOrganisationFileListDisplayController
