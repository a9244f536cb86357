package valdator.commons.statistic;

import java.util.Map;

/**
 * Settings of a part of the server, shown and changed by an administrator.
 */
public abstract class SystemConfig extends Statistic
{
  /** values entered but not saved yet */
  protected Map<String, Object> tmpConfig;
  protected String relativeOpenId;

  protected SystemConfig(String name, SystemStatistic parent)
  {
    super(name, parent);
    if (parent != null)
      parent.registerConfig(this);
    else
      SystemStatistic.register(this);
  }

  /**
   * The settings with their values; tmpValues (may be null) are values entered but not saved
   * yet, taken instead of the saved ones.
   */
  public abstract Map<String, SystemConfigAttribute> getConfig(Map<String, Object> tmpValues);

  /**
   * Saves the values.
   */
  public abstract void setConfig(Map<String, Object> configData) throws Exception;

  /**
   * Whether the settings must be shown anew after a button (their set may change).
   */
  public boolean getReload()
  {
    return false;
  }

  /**
   * A button pressed with the values entered so far: they are kept as not yet saved values.
   *
   * @return whether the settings must be shown anew
   */
  public boolean button(String button, Map<String, Object> configData)
  {
    tmpConfig = configData;
    return getReload();
  }

  public Map<String, Object> getTmpConfig()
  {
    return tmpConfig;
  }

  public void setTmpConfig(Map<String, Object> tmpConfig)
  {
    this.tmpConfig = tmpConfig;
  }

  public String getRelativeOpenId()
  {
    return relativeOpenId;
  }
}
