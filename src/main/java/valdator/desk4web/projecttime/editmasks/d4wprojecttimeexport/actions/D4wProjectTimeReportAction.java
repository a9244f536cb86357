/*
 * Builds a project-time report for a date range and a set of filters, then forwards to the report
 * viewer. Once the session check passes, exported rows are written as semicolon-separated text
 * after a header line into memory. The text is read back as a CSV data source. A single address
 * row is built from per-customer metadata parameters and a configured address object. Both data
 * sources go into a report ticket, which is stored on the form before forwarding to "openReport".
 * A timed-out session returns the login's forward instead, and any Throwable is printed and yields
 * null.
 */
package valdator.desk4web.projecttime.editmasks.d4wprojecttimeexport.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.projecttime.editmasks.d4wprojecttimeexport.actionforms.D4wProjectTimeReportActionForm;
import valdator.desk4web.projecttime.export.ExportD4wProjectTime;
import valdator.reporting.beans.ReportViewerControlBean;
import valdator.reporting.common.ReportUtils;
import valdator.reporting.common.SaveHandlerInterface;
import valdator.reporting.datasources.JRHashDataSource;
import valdator.reporting.datasources.csv.JRCSVHash;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wProjectTimeReportAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try {
      // check if session is still open
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A null forward means the session is still valid; otherwise the timeout forward is returned
      // unchanged.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);

      // no timeout - action can run.
      if (actionForward == null) {
        WebResourcesProperties wrp = WebResourcesProperties.getInstance();
        WebContext webContext = WebContext.getInstance(request);
    	  
        D4wProjectTimeReportActionForm actionForm = (D4wProjectTimeReportActionForm) form;
        SessionController sessionController = login.getSessionController();

        ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();

        // write head
        String headLine = "Company;CustomerName;Association;ProjectName;State;I1;I2;I3;WorkDate;Worker;Description;WorkTime;TravelTime;TravelWay\n";
        tmpStream.write(headLine.getBytes());

        // 2. Export the ProjectTime Data to the Stream
        ExportD4wProjectTime export = new ExportD4wProjectTime(sessionController, request);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        // Converte fromDate
      	Date fromDate = null;
      	// Missing bounds are widened: an empty fromDate becomes Date(0), the epoch start, and an
      	// empty toDate becomes the current time, so an empty form covers everything up to now.
      	if (actionForm.getFromDate().length() > 0) {
      		fromDate = sdf.parse(actionForm.getFromDate());
      	} else {
      		fromDate = new Date(0);
      	}
      	
          // Convert todate
      	Date toDate = null;
      	if (actionForm.getToDate().length() > 0) {
      		toDate = sdf.parse(actionForm.getToDate());
      	} else {
      		toDate = new Date();
      	}
      	
      	// Empty filter fields are passed as null through the helpers below, e.g. a status of "3"
      	// becomes Integer 3 and "" becomes null.
      	export.export(fromDate,
              toDate,    
              returnNullOrInteger(actionForm.getStatus()),
              returnNullOrString(actionForm.getWorkClassification()),
              returnNullOrString(actionForm.getWorkman()),
              returnNullOrString(actionForm.getWorkmanCompany()),
              returnNullOrString(actionForm.getCustomerName()),
              returnNullOrString(actionForm.getPayScale()),
              returnNullOrString(actionForm.getWorkSkill()),
      	      returnNullOrString(actionForm.getProjectName()),
              tmpStream);
        
        
        //If CSVHash use InputStream need to convert from the OutputStream
        StringUtils stringUtils = new StringUtils();
    	// The bytes are turned back into a String with the platform default charset, the same one
    	// getBytes used when writing the header.
    	InputStream inputStream = stringUtils.stringToStream(new String(tmpStream.toByteArray()));
        // create Datasource
    	JRCSVHash csvHash = new JRCSVHash();
    	JRHashDataSource reportDataSource = (JRHashDataSource) csvHash.getTheDatasource(inputStream);
        
        //Addressdata
        ArrayList addressDataList = new ArrayList();
        Hashtable addressRow = new Hashtable();
        
        // get MetaDB to read KonfParam, Parametername and Parameterwerte
        MetaDb metaDb = sessionController.getMetaDbInstance();
        // Report metadata is keyed by the raw customer name, e.g. customer "X" reads
        // ".../Reporting/X/ParameterNames" and ".../Reporting/X/ParameterValues".
        String key = "MAIN_MODULE_MANAGEMENT/desk4web/projecttime/control/Reporting/" + actionForm.getCustomerName();
        String[] paramNames = metaDb.getSimplePropertyValue(key + "/ParameterNames");
        String[] paramValues = metaDb.getSimplePropertyValue(key + "/ParameterValues");
        Hashtable parameters = new Hashtable();

        // Names and values are paired by index into the address row, not into the report
        // parameters, so paramValues needs at least as many entries as paramNames.
        if (paramNames != null) {
          int len = paramNames.length;
          for (int i = 0; i < len; i++) {
            addressRow.put(paramNames[i], paramValues[i]);
          }
        }
        // Holt das Parameter AddressEntry des aktuellen Kunden Metadatum
        GlobalObjectClientBean addressObject = null;
        try {
        	String addressEntry = null;
        	// Only the first AddressEntry value is used. It is tried as a numeric object id first
        	// and then as a path, so "1234" is looked up by id and "/a/b" fails the Long parse and
        	// is found by path.
        	addressEntry = metaDb.getSimplePropertyValue(key + "/AddressEntry")[0];
      	    try {
      	      Long adrId = new Long(addressEntry);
      	      addressObject = sessionController.getGlobalObjectById(adrId);
      	    }
      	    catch (Exception e) {
      	    }
      	    if (addressObject == null) {
      	      addressObject = sessionController.findGlobalObjectByPath(addressEntry);
      	    }
        } catch (Exception e) {
        }
	      // If no address object was found, the row keeps only the metadata parameters.
	      if (addressObject != null) {
	        D4wAddressPersonClientBean person = null;
	        D4wAddressOrganisationClientBean orga = null;
	        D4wAddressDataClientBean addressData = null;
	        // Only a container yields a person; an organisation or department yields only
	        // organisation and address data, and any other type leaves all three null.
	        if (addressObject instanceof D4wAddressContainerClientBean) {
	          D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) addressObject;
	          person = container.getD4wAddressPerson();
	          orga = container.getOrganisation();
	          addressData = container.getD4wAddressData();
	        }
	        else if (addressObject instanceof D4wAddressOrganisationClientBean) {
	          orga = (D4wAddressOrganisationClientBean) addressObject;
	          addressData = orga.getD4wAddressData();
	        }
	        else if (addressObject instanceof D4wAddressDepartmentClientBean) {
	          D4wAddressDepartmentClientBean department = (D4wAddressDepartmentClientBean) addressObject;
	          orga = department.getOrganisation();
	          addressData = department.getD4wAddressData();
	        }
	        
	        	          
	        // Organisation values override metadata values with the same key, while the empty
	        // defaults only fill keys that metadata left unset.
	        if (orga != null) {
	          addressRow.put("CompanyName", orga.getName());
	          addressRow.put("CustomerNumber", "" + orga.getCustomerNumber());
	        } else {
	        	if (!addressRow.containsKey("CompanyName")) {addressRow.put("CompanyName", "");}
	        	if (!addressRow.containsKey("CustomerNumber")) {addressRow.put("CustomerNumber", "");}
	        }
	        
	        
	        if (person != null) {
		          String firstName = person.getGivenName();
		          // The given name gets a trailing space only when present, so given name G and
		          // family name F give "<salutation> G F", and a missing given name gives
		          // "<salutation> F".
		          if (firstName != null && firstName.length() > 0) {
		            firstName = firstName + " ";
		          }
		          else {
		            firstName = "";
		          }
		          // get textkey for salutation
		          String salutation = "";
		          try {
		            // The salutation code is mapped through the property bundle to a text key and
		            // then localized; on any failure it stays empty and Person starts with a
		            // space.
		            salutation = sessionController.getPropertyBundleByName("valdator.d4waddress.properties.Salutation").getProperty(person.getSalutation()).getPropertyTextkey();
		            salutation = wrp.getText(webContext.getLocale(), salutation);
		          }
		          catch (Exception e) {
		          }
		          
		          addressRow.put("Person", salutation + " " + firstName + person.getFamilyName());
		          addressRow.put("Salutation", person.getWelcomeMessage());
		        } else {
		        	if (!addressRow.containsKey("Person")) {addressRow.put("Person", "");}
		        	if (!addressRow.containsKey("Salutation")) {addressRow.put("Salutation", "");}
		        }
	        
	          if (addressData != null) {
	            // Street and house number are joined with a space and trimmed, so either part can
	            // be missing without leaving stray spaces.
	            addressRow.put("StreetAddress", ((addressData.getStreet1() != null ? addressData.getStreet1() + " " : "") + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
	            addressRow.put("ZIP", addressData.getZip());
	            addressRow.put("City", addressData.getCity());
	            String country = "";
	            try
	            {
	              country = sessionController.getPropertyBundleByName("valdator.d4waddress.properties.Country").getProperty(addressData.getCountry()).getPropertyTextkey();
	              country = wrp.getText(webContext.getLocale(), country);
	            }
	            catch (Exception e) {
	            }
	            addressRow.put("Country", country);
	          }
	      }// Adressdaten ende

	        
        // The address data source always holds exactly one row.
        addressDataList.add(addressRow);
        JRHashDataSource addressDS = new JRHashDataSource(addressDataList);


    	// Parametersammlung für Jasperreports
        parameters.put("ProjectTimeMainDataSource", addressDS);
        parameters.put("ProjectTimeDataSource", reportDataSource);

        // Initialziere Bean fuer Steuerung des reportviewer
        ReportViewerControlBean controlBean = new ReportViewerControlBean();
        controlBean.setHasHtmlEdit(true);
        controlBean.setHasPdfView(true);
        controlBean.setHasRtfView(true);
        controlBean.setHasSave(true);

        String customerName = (String) parameters.get("customerName");
        
        SaveHandlerInterface saveHandler = null;

        // save handler configured in the metadata, if any
		String keySH = key + "/SaveHandler";
		try {
			// Any failure while loading the configured save handler is ignored, and a null handler
			// is passed on.
			saveHandler = ReportUtils.getSaveHandler(metaDb, keySH);
		} catch (Throwable e) {
		}

        // generate report ticket
        String ticketNumber = ReportUtils.generateReportTicket(parameters, "ProjectTimeStandard", controlBean, saveHandler, addressDS);
        // set ticketID to actionForm
        actionForm.setReportTicket(ticketNumber);
        // show report with ticketID
        actionForward = mapping.findForward("openReport");

      }
      return actionForward;
    } catch (Throwable e) {
      // Every error, including parse and lookup failures, ends here, and the null forward means no
      // page is chosen.
      e.printStackTrace(System.err);
      return null;
    }
  } // execute

 	private String returnNullOrString(String str)
	{
		// An empty string maps to null so the export can treat the filter as unset.
		if (str.length() > 0) {
			return str;
		}
		return null;
	}

	private Integer returnNullOrInteger(String str)
	{
		if (str.length() > 0) {
			// Non-numeric text throws NumberFormatException, which is caught by the Throwable
			// handler in execute.
			return new Integer(str);
		}
		return null;
	}
} // class
