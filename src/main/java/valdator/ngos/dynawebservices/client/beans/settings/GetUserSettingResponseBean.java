package valdator.ngos.dynawebservices.client.beans.settings;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of SettingsService.getUserSetting: the value (null: not set).
 */
public class GetUserSettingResponseBean extends DynaGenericResponseBean
{
  private String value;

  public String getValue()
  {
    return this.value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
