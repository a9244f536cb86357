package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of NgOSAdministrationService.createUser: the new user's data and folder; the mail
 * addresses separated by ";" or ",".
 */
public class CreateUserRequestBean extends DynaGenericRequestBean
{
  private ObjectLookupBean destinationFolder;
  private String userName;
  private String passWord;
  private String eMailAddresses;
  private boolean adminEnabled;
  private String description;
  private String familyName;
  private String givenName;
  private String language;
  private String mandatorIdent;
  private String[] aliases;

  public ObjectLookupBean getDestinationFolder()
  {
    return this.destinationFolder;
  }

  public void setDestinationFolder(ObjectLookupBean destinationFolder)
  {
    this.destinationFolder = destinationFolder;
  }

  public String getUserName()
  {
    return this.userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getPassWord()
  {
    return this.passWord;
  }

  public void setPassWord(String passWord)
  {
    this.passWord = passWord;
  }

  public String getEMailAddresses()
  {
    return this.eMailAddresses;
  }

  public void setEMailAddresses(String eMailAddresses)
  {
    this.eMailAddresses = eMailAddresses;
  }

  public boolean getAdminEnabled()
  {
    return this.adminEnabled;
  }

  public void setAdminEnabled(boolean adminEnabled)
  {
    this.adminEnabled = adminEnabled;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getFamilyName()
  {
    return this.familyName;
  }

  public void setFamilyName(String familyName)
  {
    this.familyName = familyName;
  }

  public String getGivenName()
  {
    return this.givenName;
  }

  public void setGivenName(String givenName)
  {
    this.givenName = givenName;
  }

  public String getLanguage()
  {
    return this.language;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public String getMandatorIdent()
  {
    return this.mandatorIdent;
  }

  public void setMandatorIdent(String mandatorIdent)
  {
    this.mandatorIdent = mandatorIdent;
  }

  public String[] getAliases()
  {
    return this.aliases;
  }

  public void setAliases(String[] aliases)
  {
    this.aliases = aliases;
  }
}
