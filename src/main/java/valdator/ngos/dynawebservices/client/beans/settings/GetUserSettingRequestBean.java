package valdator.ngos.dynawebservices.client.beans.settings;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of SettingsService.getUserSetting: area and name of the setting.
 */
public class GetUserSettingRequestBean extends DynaGenericRequestBean
{
  private String area;
  private String name;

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
}
