/*
 * Builds a Hashtable of text values for one address so they can fill a form letter's user fields.
 * Each key is subfix plus an upper-case field name, and each missing source value becomes "". The
 * person, address data, info, first e-mail and phone list are read first, from either of the two
 * address bean types. The globalObject field is then replaced step by step: a person's first
 * organisation or department parent, then a department's organisation parent, so that the
 * department and organisation sections read the resolved parent object.
 */
package valdator.desk4web.address.editmasks.d4waddressformletter.common;

import valdator.commons.string.StringUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressInfoClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class AddressDataBuilder
{
  /**
   * Starts as the address being merged, but getData() overwrites it with parent folders while it
   * runs, so a second call on the same instance starts from the resolved parent.
   */
  private GlobalObjectClientBean globalObject    = null;
  private HttpServletRequest     request         = null;
  private SessionController      sessionController = null;
  /**
   * Prefix for every key, so a field named FAMILYNAME is stored as
   * com.sun.star.text.fieldmaster.User.FAMILYNAME.
   */
  private String subfix         = "com.sun.star.text.fieldmaster.User.";



  public AddressDataBuilder(GlobalObjectClientBean globalObjectBean, HttpServletRequest httpRequest,
          SessionController controller)
  {
    globalObject = globalObjectBean;
    request = httpRequest;
    sessionController = controller;
  }



  /**
   * Each section below puts its keys even when its source bean is null, so the table always holds
   * the same set of keys regardless of which bean type was given.
   */
  public Hashtable getData() throws Exception
  {
    Hashtable dataHash = new Hashtable();
    StringUtils su = new StringUtils();
    WebResourcesProperties wrp = WebResourcesProperties.getInstance();
    WebContext webContext = WebContext.getInstance(request);
    OptionListHelper optionListHelper = new OptionListHelper(sessionController);
    // The date pattern comes from the resource bundle for the request locale, so the formatted
    // birth date follows the user's locale.
    SimpleDateFormat sdf = new SimpleDateFormat(wrp.getMessage(webContext.getLocale(),
                    "VALDATOR.ROIWEBUI.DatePattern"));
    D4wAddressPersonClientBean personBean = null;
    D4wAddressDataClientBean addressBean = null;
    D4wAddressInfoClientBean infoBean = null;
    D4wAddressEmailClientBean emailBean = null;
    D4wAddressPhoneClientBean[] phoneBean = null;
    // Only the container branch reads a person and info bean; for a plain address bean personBean
    // and infoBean stay null, so the person, parent search and job sections put only empty
    // strings.
    if( (Object)globalObject instanceof D4wAddressClientBean )
    {
      addressBean = ((D4wAddressClientBean)(Object)globalObject).getD4wAddressData();
      // Only the first entry of the "mail" e-mail list is used.
      D4wAddressEmailClientBean[] emailArr = ((D4wAddressClientBean)(Object)globalObject).getAllD4wAddressEmail("mail", true);
      if( emailArr != null && emailArr.length > 0 )
      {
        emailBean = emailArr[0];
      }
      phoneBean = ((D4wAddressClientBean)(Object)globalObject).getAllD4wAddressPhone(null, true);
    }
    else
    {
      personBean = ((D4wAddressContainerClientBean)globalObject).getD4wAddressPerson();
      addressBean = ((D4wAddressContainerClientBean)globalObject).getD4wAddressData();
      infoBean = ((D4wAddressContainerClientBean)globalObject).getD4wAddressInfo();
      D4wAddressEmailClientBean[] emailArr = ((D4wAddressContainerClientBean)globalObject).getAllD4wAddressEmail("mail", true);
      if( emailArr != null && emailArr.length > 0 )
      {
        emailBean = emailArr[0];
      }
      phoneBean = ((D4wAddressContainerClientBean)globalObject).getAllD4wAddressPhone(null, true);
    }
    // Family name
    String familyName = "";
    if( personBean != null )
    {
      familyName = personBean.getFamilyName();
      
      // look for a parent organisation or department and set it as globalObject
      boolean parentFound = false;
      // Each value of this table is a Vector holding one folder path; the paths are taken in the
      // table's enumeration order, which Hashtable does not fix.
      Hashtable allFolders = globalObject.getAllFolderPathObjects();
      Enumeration folderEnum = allFolders.elements();
      // Loops over the folder paths until one yields a match or the enumeration runs out; the
      // else-break is the only exit when no path holds a matching parent.
      do
      {
        if (folderEnum.hasMoreElements())
        {
          // get the folderPathObjects for each parent (Folder)
          Vector allFolderObjects = (Vector) folderEnum.nextElement();
          if (allFolderObjects != null)
          {
            // search the first parent object that is an organisation or a department and set it as globalObject
            int folderLen = allFolderObjects.size();
            // Scans each path from its last element backwards, so the entry nearest the end of the
            // path wins; for a path [org, dept] the department is chosen, which the next section
            // then resolves up to the organisation.
            for (int j = (folderLen - 1); j >= 0; j--)
            {
              GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(j);
              if (parentFolder instanceof D4wAddressOrganisationClientBean
                      || parentFolder instanceof D4wAddressDepartmentClientBean)
              {
                globalObject = parentFolder;
                parentFound = true;
                break;
              }
            }
          }
        }
        else
        {
          break;
        }
      }
      while (!parentFound);
    }
    dataHash.put(subfix + "FAMILYNAME", familyName);
    
    // Department name
    String departmentName = "";
    // This test sees either the original object or the department found for a person, which is why
    // the person section must run first.
    if( globalObject instanceof D4wAddressDepartmentClientBean )
    {
      departmentName = globalObject.getName();

      // look for a parent organisation and set it as globalObject
      boolean parentFound = false;
        // Same search as the person section, but only an organisation ends it, so a department
        // inside another department is skipped in favour of the organisation above it.
        Hashtable allFolders = globalObject.getAllFolderPathObjects();
        Enumeration folderEnum = allFolders.elements();
        do
        {
          if (folderEnum.hasMoreElements())
          {
            // get the folderPathObjects for each parent (Folder)
            Vector allFolderObjects = (Vector) folderEnum.nextElement();
            if (allFolderObjects != null)
            {
              // search the first parent object that is an organisation and set it as globalObject
              int folderLen = allFolderObjects.size();
              for (int j = (folderLen - 1); j >= 0; j--)
              {
                GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(j);
                if (parentFolder instanceof D4wAddressOrganisationClientBean)
                {
                  globalObject = parentFolder;
                  parentFound = true;
                  break;
                }
              }
            }
          }
          else
          {
            break;
          }
        }
        while (!parentFound);
    } 
    dataHash.put(subfix + "DEPARTMENTNAME", departmentName);
    
    // organisation/company name
    String organisationName = "";
    String additionalName1 = "";
    String additionalName2 = "";
    // Reached with the original organisation, or with the organisation found from a person or
    // department; otherwise all three names stay "".
    if( globalObject instanceof D4wAddressOrganisationClientBean )
    {
      D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean)globalObject;
      
      organisationName = organisationObject.getName();
      additionalName1 = organisationObject.getAdditionalName1();
      additionalName2 = organisationObject.getAdditionalName2();
    }
    dataHash.put(subfix + "ORGANISATIONNAME", organisationName);
    // The additional names are the only organisation values replaced by "" when the getter returns
    // null.
    if( additionalName1 == null )
    {
      additionalName1 = "";
    }
    dataHash.put(subfix + "ADDITIONALNAME1", additionalName1);
    if( additionalName2 == null )
    {
      additionalName2 = "";
    }
    dataHash.put(subfix + "ADDITIONALNAME2", additionalName2);
    
    // Personal data
    String salutation = "";
    String dateOfBirth = "";
    String givenName = "";
    String maidenName = "";
    String title = "";
    String welcomeMessage = "";
    if( personBean != null )
    {
      try
      {
        optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/SalutationsOptionList");
        System.out.println("AddressDataBuilder: "+personBean.getSalutation());
        System.out.println("AddressDataBuilder: "+webContext.getLocale());
        // The stored salutation value is first mapped to its text key through the salutations
        // option list, then resolved for the request locale; any failure leaves salutation as "".
        salutation = wrp.getMessage(webContext.getLocale(),
                optionListHelper.getTextByValue(personBean.getSalutation()));
        System.out.println("AddressDataBuilder: "+salutation);
      }
      catch( Exception exp )
      {
      }
      dateOfBirth = sdf.format(personBean.getDateOfBirth());
      // A formatted date equal to "01.01.0001" is written as an empty field rather than printed.
      if ((dateOfBirth == null) || dateOfBirth.equals("01.01.0001"))
      {
        dateOfBirth = "";
      }
      // Remaining person fields go through getStrValue instead of direct getters.
      givenName = su.getStrValue(personBean.getGivenName());
      maidenName = su.getStrValue(personBean.getMaidenName());
      title = su.getStrValue(personBean.getTitle());
      welcomeMessage = su.getStrValue(personBean.getWelcomeMessage());
    }
    dataHash.put(subfix + "SALUTATION", salutation);
    dataHash.put(subfix + "DATEOFBIRTH", dateOfBirth);
    dataHash.put(subfix + "GIVENNAME", givenName);
    dataHash.put(subfix + "MAIDENNAME", maidenName);
    dataHash.put(subfix + "TITLE", title);
    dataHash.put(subfix + "WELCOMEMESSAGE", welcomeMessage);
    
    // Address data
    String country = "";
    String street = "";
    String houseNumber = "";
    String postBox = "";
    String zip = "";
    String city = "";
    String state = "";
    if( addressBean != null )
    {
      try
      {
        optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/CountriesOptionList");
        // Country is translated like the salutation: value to option-list text key, then key to
        // localised message, with any exception leaving it "".
        country = wrp.getMessage(webContext.getLocale(),
                optionListHelper.getTextByValue(addressBean.getCountry()));
      }
      catch( Exception exp )
      {
      }
      street = su.getStrValue(addressBean.getStreet1());
      houseNumber = su.getStrValue(addressBean.getHouseNumber1());
      postBox = su.getStrValue(addressBean.getPostBox());
      zip = su.getStrValue(addressBean.getZip());
      city = su.getStrValue(addressBean.getCity());
      state = su.getStrValue(addressBean.getState());
    }
    dataHash.put(subfix + "COUNTRY", country);
    dataHash.put(subfix + "STREET", street);
    dataHash.put(subfix + "HOUSENUMBER", houseNumber);
    dataHash.put(subfix + "POSTBOX", postBox);
    dataHash.put(subfix + "ZIP", zip);
    dataHash.put(subfix + "CITY", city);
    dataHash.put(subfix + "STATE", state);
    
    // Job data
    String jobTitle = "";
    String activityRate = "";
    if( infoBean != null )
    {
      jobTitle = su.getStrValue(infoBean.getJobTitle());
      // Converted with string concatenation instead of getStrValue.
      activityRate = "" + infoBean.getActivityRate();
    }
    dataHash.put(subfix + "JOBTITLE", jobTitle);
    dataHash.put(subfix + "ACTIVITYRATE", activityRate);
    
    // Email
    String mailAddress = "";
    if( emailBean != null )
    {
      mailAddress = emailBean.getMailAddress();
    }
    dataHash.put(subfix + "MAILADDRESS", mailAddress);
    
    // Phone
    String telephone = "";
    String mobile = "";
    String fax = "";
    // Phones are matched by type, so for several entries of one type the last one in the array is
    // kept; entries with any other type are ignored.
    if( phoneBean != null && phoneBean.length > 0 )
    {
      int phoneLen = phoneBean.length;
      for( int j = 0 ; j < phoneLen ; j++ )
      {
        String phoneType = phoneBean[j].getType();
        if( phoneType.equals("telephone") )
        {
          telephone = phoneBean[j].getCompleteNumber();
        }
        else if( phoneType.equals("mobile") )
        {
          mobile = phoneBean[j].getCompleteNumber();
        }
        else if( phoneType.equals("fax") )
        {
          fax = phoneBean[j].getCompleteNumber();
        }
      }
    }
    dataHash.put(subfix + "TELEPHONE", telephone);
    dataHash.put(subfix + "MOBILE", mobile);
    dataHash.put(subfix + "FAX", fax);
    
    
    return dataHash;
  }

}
