/*
 * Works out, address by address, which delivery actions (e-mail, fax, print, save) a form letter
 * run should take. setActions reads the requested actions and fallbacks from the form once; for
 * each address checkEMail and checkFax look up the first e-mail or fax entry, fall back to the
 * configured alternatives when it is missing, and flag duplicates against every address already
 * accepted. checkPrint and checkSave apply the plain print and save requests. The per-address
 * "Act" flags are only ever raised by these methods, so setAllAct(false) is needed between
 * addresses, while the uniqueness tables are kept for the life of the instance.
 */
package valdator.desk4web.address.editmasks.d4waddressformletter.common;

import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import java.util.Hashtable;

public class FormLetterHelper
{
  private boolean eMailDoc       = false;
  private boolean faxDoc         = false;
  private boolean printDoc       = false;
  private boolean saveDoc        = false;
  private boolean eMailAltFax    = false;
  private boolean eMailAltPrint  = false;
  private boolean eMailAltSave   = false;
  private boolean faxAltEMail    = false;
  private boolean faxAltPrint    = false;
  private boolean faxAltSave     = false;
  private boolean eMailActDoc    = false;
  private boolean faxActDoc      = false;
  private boolean printActDoc    = false;
  private boolean saveActDoc     = false;
  private String eMailAddress  = "";
  private String faxNumber     = "";
  /**
   * Hold every e-mail address and fax number already accepted; setAllAct does not clear them, so a
   * repeat on a later address is reported as a duplicate.
   */
  private Hashtable uniqueMailHash = null;
  private Hashtable uniqueFaxHash  = null;
  private boolean dupMailActDoc = false;
  private boolean dupFaxActDoc  = false;
  
  
  
  public FormLetterHelper()
  {
    uniqueMailHash = new Hashtable();
    uniqueFaxHash = new Hashtable();
  }
  
  
  
  /**
   * The four main actions are read first because each fallback is accepted only when its own
   * action was not requested; for example eMailAltPrint is ignored when printDoc is true. Flags
   * are only set to true here, never reset.
   */
  public void setActions(GenericEditMaskActionForm actionForm)
  {
    if( actionForm.getAttribute("eMailDoc") != null && ((String)actionForm.getAttribute("eMailDoc")).equals("true") )
    {
      eMailDoc = true;
    }
    if( actionForm.getAttribute("faxDoc") != null && ((String)actionForm.getAttribute("faxDoc")).equals("true") )
    {
      faxDoc = true;
    }
    if( actionForm.getAttribute("printDoc") != null && ((String)actionForm.getAttribute("printDoc")).equals("true") )
    {
      printDoc = true;
    }
    if( actionForm.getAttribute("saveDoc") != null && ((String)actionForm.getAttribute("saveDoc")).equals("true") )
    {
      saveDoc = true;
    }
    if( actionForm.getAttribute("eMailAltFax") != null && ((String)actionForm.getAttribute("eMailAltFax")).equals("true") && !faxDoc )
    {
      eMailAltFax = true;
    }
    if( actionForm.getAttribute("eMailAltPrint") != null && ((String)actionForm.getAttribute("eMailAltPrint")).equals("true") && !printDoc )
    {
      eMailAltPrint = true;
    }
    if( actionForm.getAttribute("eMailAltSave") != null && ((String)actionForm.getAttribute("eMailAltSave")).equals("true") && !saveDoc )
    {
      eMailAltSave = true;
    }
    if( actionForm.getAttribute("faxAltEMail") != null && ((String)actionForm.getAttribute("faxAltEMail")).equals("true") && !eMailDoc )
    {
      faxAltEMail = true;
    }
    if( actionForm.getAttribute("faxAltPrint") != null && ((String)actionForm.getAttribute("faxAltPrint")).equals("true") && !printDoc )
    {
      faxAltPrint = true;
    }
    if( actionForm.getAttribute("faxAltSave") != null && ((String)actionForm.getAttribute("faxAltSave")).equals("true") && !saveDoc )
    {
      faxAltSave = true;
    }
  }
  
  public void checkEMail(GlobalObjectClientBean addressObject) throws Exception
  {
    // Cleared first so getEMailAddress reflects this address even when the lookup fails.
    eMailAddress = "";
    D4wAddressEmailClientBean mailObject = null; 
    try 
    { 
      if( (Object)addressObject instanceof D4wAddressClientBean )
      {
        // Any exception, including an empty result array, is swallowed, leaving mailObject null or
        // eMailAddress empty, which selects the fallback branch.
        mailObject = ((D4wAddressClientBean)(Object)addressObject).getAllD4wAddressEmail("mail", true)[0];
      }
      else 
      {
        mailObject = ((D4wAddressContainerClientBean)addressObject).getAllD4wAddressEmail("mail", true)[0];
      }
      eMailAddress = mailObject.getMailAddress();
    } 
    catch (Exception e) 
    { 
    }
    if( mailObject == null || eMailAddress.length() == 0 )
    {
      // fax alternative
      if( eMailAltFax && !faxActDoc )
      {
        checkFax(addressObject);
      }
      // print alternative
      if( !printActDoc )
      {
        printActDoc = eMailAltPrint;
      }
      // save alternative
      if( !saveActDoc )
      {
        saveActDoc = eMailAltSave;
      }
    }
    else if( !uniqueMailHash.containsKey(eMailAddress) )
    {
      uniqueMailHash.put(eMailAddress, eMailAddress);
      eMailActDoc = true;  
    }
    else
    {
      // set the duplicated warning
      dupMailActDoc = true;
    }
  }
  
  public void checkFax(GlobalObjectClientBean addressObject) throws Exception
  {
    faxNumber = "";
    D4wAddressPhoneClientBean phoneObject = null;
    try
    { 
      if( (Object)addressObject instanceof D4wAddressClientBean )
      {
        phoneObject = ((D4wAddressClientBean)(Object)addressObject).getAllD4wAddressPhone("fax", true)[0];
      }
      else
      {
        phoneObject = ((D4wAddressContainerClientBean)addressObject).getAllD4wAddressPhone("fax", true)[0];
      }
      // The fax number is built from country code, prefix and number, with the direct access part
      // added only when it is not null; the same text is the key for duplicate detection.
      faxNumber = phoneObject.getCountryCode()+phoneObject.getPrefix()+phoneObject.getNumber();
      if( phoneObject.getDirectAccess() != null )
      {
        faxNumber += phoneObject.getDirectAccess();
      }
    } 
    catch (Exception e) 
    { 
    }
    if( phoneObject == null || faxNumber.length() == 0 )
    {
      // email alternative
      if( faxAltEMail && !eMailActDoc )
      {
        checkEMail(addressObject);
      }
      // print alternative
      if( !printActDoc )
      {
        printActDoc = faxAltPrint;
      }
      // save alternative
      if( !saveActDoc )
      {
        saveActDoc = faxAltSave;
      }
    }
    else if( !uniqueFaxHash.containsKey(faxNumber) )
    {
      uniqueFaxHash.put(faxNumber, faxNumber);
      faxActDoc = true;  
    }
    else
    {
      // set the duplicated warning
      dupFaxActDoc = true;
    }
  }

  public void checkPrint()
  {
    // Applied only when no fallback has already turned printing on for this address.
    if( !printActDoc )
    {
      printActDoc = printDoc;
    }
  }
  
  public void checkSave()
  {
    if( !saveActDoc )
    {
      saveActDoc = saveDoc;
    }
  }
  
  public String getFileName(GlobalObjectClientBean addressObject) throws Exception
  {
    String fName = "";
    
    if( (Object)addressObject instanceof D4wAddressClientBean )
    {
      fName = ((D4wAddressClientBean)(Object)addressObject).getName();
    }
    else 
    {
      fName = ((D4wAddressContainerClientBean)addressObject).getDisplayName();
    }
    // The id is appended so two addresses with the same name get different file names, e.g.
    // "Example 7" and "Example 9".
    fName = fName + " " + addressObject.getId();
    
    return fName;
  }
  
  /**
   * Called with false to reset all per-address results; the requested actions, uniqueness tables
   * and last address and fax number are left unchanged.
   */
  public void setAllAct(boolean b)
  {
    eMailActDoc = b;
    faxActDoc = b;
    printActDoc = b;
    saveActDoc = b;
    dupMailActDoc = b;
    dupFaxActDoc = b;
  }
  
  public boolean getEMailDoc()
  {
    return eMailDoc;
  }

  public boolean getFaxDoc()
  {
    return faxDoc;
  }
  
  public boolean getEMailActDoc()
  {
    return eMailActDoc;
  }

  public boolean getFaxActDoc()
  {
    return faxActDoc;
  }
  
  public boolean getPrintActDoc()
  {
    return printActDoc;
  }
  
  public boolean getSaveActDoc()
  {
    return saveActDoc;
  }
  
  public String getEMailAddress()
  {
    return eMailAddress;
  }
  
  public String getFaxNumber()
  {
    return faxNumber;
  }

  public boolean getDupMailActDoc()
  {
    return dupMailActDoc;
  }
  
  public boolean getDupFaxActDoc()
  {
    return dupFaxActDoc;
  }
  
}
