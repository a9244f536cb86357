package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressOrganisationEntryBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class D4wAddressOrganisationDisplayController extends DefaultDisplayController {
	
	/* ----------- Instance Variables --------- */
	private SessionController sessionController = null;
	private OptionListHelper optionListHelper = null;
	/**
	 * Address data is kept per controller instance and shared by the street, zip, city and country
	 * fills, which load it from the entry's object only while the field is still null.
	 */
	private D4wAddressDataClientBean addressData = null;


	/**
	 * Fills the entrybean for the list
	 *
	 * Gets the following data for each address organisation: 
	 * name / telephone number / email / address data / link 
	 *
	 * @param webContext WebContext
	 * @param entryBean ListEntryBean
	 * @throws Exception
	 */
	public void fillEntryBean (WebContext webContext, ListEntryBean entryBean) throws Exception {
		//ersteinmal die data der super -klasse befuellen		
		super.fillEntryBean(webContext, entryBean);
		
		//Session vom Session-Controller holen, um spaeter zur Uebetragung der Laendervor-
		//waehlerwerte die Zugriffsmethoden auf die Optionlist zu nutzen
		RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
		sessionController = login.getSessionController();		
		
		//Hilfsklasse initialisieren
		optionListHelper = new OptionListHelper(sessionController);
		
		// The entry must be an organisation entry holding an organisation client bean, otherwise
		// the cast throws and the exception leaves this method.
		D4wAddressOrganisationEntryBean organisationEntry = (D4wAddressOrganisationEntryBean) entryBean;
		D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) organisationEntry.getObject();		
		
		//Adressdaten holen; Fehler werden hier ignoriert
		try {
		// A failure here is swallowed; the later fills fetch the address data again while the
		// field is still null.
		addressData = organisationObject.getD4wAddressData();
		organisationEntry.setAddressData(addressData);
		} catch (Exception e) { }
		
		//jetzt die name-eigenschaft der Organisation holen
		fillName();
		
		//jetzt die Daten uebertragen
		fillTelephone();
		// Each fill below writes only values that are still unset, so calling fillEntryBean again
		// on a filled entry keeps the earlier values.
		fillMobile();
		fillEmail();
		fillStreet();
		fillZip();
		fillCity();
		fillCountry();
		fillDescription();
		fillLinkSubject();
	} 
	
	
	
	
	/**
	 * Läd den Namen des Organisations-Objektes aus der Datenbank.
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
				
				// The flag is set only after a successful read, so a failed read leaves it false
				// and the next call tries again.
				listEntryBean.setIsNameFilled(true);
			} 
		
		} catch (Exception e) {
			
			//Attribute auf Leerstring stellen
			listEntryBean.setName ("");
		 }
		
	}
	
	
	
	
	/**
	 * Holt die Telefonnummer aus dem Organisations-Objekt 
	 * 
	 */
	public synchronized void fillTelephone()
	{
		// Synchronized serialises access to the helper and address data fields shared by this
		// controller instance.
		D4wAddressOrganisationEntryBean entryBean = (D4wAddressOrganisationEntryBean)listEntryBean;
		// A null telephone means not yet loaded; a failure stores an empty string, so a later call
		// does not query the object again.
		if (entryBean.getTelephone() == null) {
	    	try {
	    		D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)entryBean.getObject();	    		
	    		// Only the first entry of the returned array is shown; an empty array throws on
	    		// index 0 and ends in the empty string.
	    		entryBean.setTelephone(organisationObject.getAllD4wAddressPhone("telephone", true)[0].getCompleteNumber());	    		
	    	} catch (Exception e) {
	    		entryBean.setTelephone ("");
	    	}
		}
	}
	
	
	
	
	/**
	 * Holt die Mobilnummer aus dem Organisations-Objekt
	 */
	public synchronized void fillMobile()
	{
		D4wAddressOrganisationEntryBean entryBean = (D4wAddressOrganisationEntryBean) listEntryBean;
		if (entryBean.getMobile() == null) {
			try {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)entryBean.getObject();				
				entryBean.setMobile(organisationObject.getAllD4wAddressPhone("mobile",true)[0].getCompleteNumber());
		    } catch (Exception e)
		    {
		        entryBean.setMobile("");
		    }
		}
	}
	
	
	
	
	/**
	 * Holt die Mailadresse aus dem Organisations-Objekt
	 */
	public synchronized void fillEmail()
	{
		D4wAddressOrganisationEntryBean entryBean = (D4wAddressOrganisationEntryBean) listEntryBean;
		if (entryBean.getEmail() == null) {
			try {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)entryBean.getObject();				
				entryBean.setEmail(organisationObject.getAllD4wAddressEmail("mail", true)[0].getMailAddress());
			} catch (Exception e)
			{
				entryBean.setEmail("");
			}
		}
	}
	
	
	
	
	/**
	 * Holt die Strassendaten aus dem Organisations-Objekt
	 */
	public synchronized void fillStreet()
	{
		D4wAddressOrganisationEntryBean entryBean = (D4wAddressOrganisationEntryBean) listEntryBean;
		if (entryBean.getStreet() == null) {
		try {
			D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)entryBean.getObject();
			
			//Zugriff auf das D4wAddressData-Objekt machen, falls es noch nicht mal der Fall war
			if (addressData == null)
				addressData = organisationObject.getD4wAddressData();
			
			// Street and house number are joined with one space, e.g. "Main Street" and "12" give
			// "Main Street 12".
			entryBean.setStreet ( ((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " " + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim() );
			
    } catch (Exception e) {
    	entryBean.setStreet ("");
    }
		}
	}
	
	
	
	
	/**
	 * Holt die Zip-Daten aus dem Organisations-Objekt
	 */
	public synchronized void fillZip()
	{
		D4wAddressOrganisationEntryBean entryBean = (D4wAddressOrganisationEntryBean) listEntryBean;
		if (entryBean.getZip() == null) {
		try {
			D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)entryBean.getObject();
			
			//Zugriff auf das D4wAddressData-Objekt machen, falls es noch nicht mal der Fall war
			if ( addressData == null )
				addressData = organisationObject.getD4wAddressData();
			
			entryBean.setZip ( addressData.getZip() );
			
    } catch (Exception e) {
    	entryBean.setZip ("");
    }
		}
	}
	
	

	
	/**
	 * Holt die Stadt-Daten aus dem Organisations-Objekt
	 */
	public synchronized void fillCity()
	{
		D4wAddressOrganisationEntryBean entryBean = (D4wAddressOrganisationEntryBean) listEntryBean;
		if (entryBean.getCity() == null) {
		try {
			D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)entryBean.getObject();
			
			//Zugriff auf das D4wAddressData-Objekt machen, falls es noch nicht mal der Fall war
			if ( addressData == null )
				addressData = organisationObject.getD4wAddressData();
			
			entryBean.setCity (addressData.getCity());
			
    } catch (Exception e) {
    	entryBean.setCity ("");
    }
		}
	}
	

	
	
	/**
	 * Holt die Land-Daten aus dem Organisations-Objekt
	 */
	public synchronized void fillCountry()
	{
		D4wAddressOrganisationEntryBean entryBean = (D4wAddressOrganisationEntryBean) listEntryBean;
		if (entryBean.getCountry() == null) {
		try {
			//Nochmal sichergehen, dass der sessionController und der optionListHelper vorhanden sind
			if (sessionController == null)  
			{
				// The fill methods are public and may run without fillEntryBean, so the session
				// controller and helper are created here when missing.
				RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
				sessionController = login.getSessionController();
			} //END if
			if (optionListHelper == null)
				optionListHelper = new OptionListHelper(sessionController);
			
			D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)entryBean.getObject();
			
			//Zugriff auf das D4wAddressData-Objekt machen, falls es noch nicht mal der Fall war
			if ( addressData == null )
				addressData = organisationObject.getD4wAddressData();
			
			//die optionListe ueber den Controller laden
			optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/CountriesOptionList");
			
			// The option list name is set right before this lookup, because the helper maps the
			// stored country value to its display text in whichever list is current.
			entryBean.setCountry (optionListHelper.getTextByValue (addressData.getCountry()) );
			
    } catch (Exception e) {
    	entryBean.setCountry ("");
    }
		}
	}
	
	
	
	
	/**
	 * Holt die Connection-Subject aus dem Organisations-Objekt
	 */
	public synchronized void fillLinkSubject()
	{
		D4wAddressOrganisationEntryBean entryBean = (D4wAddressOrganisationEntryBean) listEntryBean;
		if (entryBean.getLinkSubject() == null) {
			try {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)entryBean.getObject();				
				// Only the first link is used; subject and link are cleared together when none can
				// be read.
				D4wAddressLinkClientBean linkBean = organisationObject.getAllD4wAddressLink(true)[0];
				entryBean.setLinkSubject(linkBean.getSubject());
				entryBean.setLink(linkBean.getLink());
		    } catch (Exception e)
		    {
		        entryBean.setLinkSubject("");
		        entryBean.setLink("");
		    }
		}
	}
	

} //END class D4wAddressOrganisationDisplayController
