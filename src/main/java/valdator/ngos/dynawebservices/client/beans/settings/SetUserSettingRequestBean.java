package valdator.ngos.dynawebservices.client.beans.settings;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of SettingsService.setUserSetting: area, name and value of the setting.
 */
public class SetUserSettingRequestBean extends DynaGenericRequestBean
{
  private String area;
  private String name;
  private String value;

  public String getArea()
  {
    return this.area;
  }

  public void setArea(String area)
  {
    this.area = area;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getValue()
  {
    return this.value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
