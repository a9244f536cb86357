package valdator.commons.statistic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The logging settings of a statistic (its parent): the log level of its log class.
 */
public abstract class BaseLoggingConfig extends SystemConfig
{
  public static final String LOG_LEVEL = "logLevel";

  protected BaseLoggingConfig(String name, SystemStatistic parent)
  {
    super(name, parent);
  }

  public Map<String, SystemConfigAttribute> getConfig(Map<String, Object> tmpValues)
  {
    Map<String, SystemConfigAttribute> configTypes = new LinkedHashMap<String, SystemConfigAttribute>();
    String level = parent.getLogLevel();
    if (level == null)
      level = parent.getLogger().getEffectiveLevel().toString();
    SystemConfigAttribute logLevel = new SystemConfigAttribute(LOG_LEVEL, level, SystemConfigAttribute.ConfigDataType.STRING, tmpValues);
    logLevel.setDescription("Log level");
    logLevel.setAllowBlank(false);
    Map<String, Object> values = new LinkedHashMap<String, Object>();
    for (String l : new String[] { "DEBUG", "INFO", "WARN", "ERROR" })
      values.put(l, l);
    logLevel.setValueList(values);
    configTypes.put(LOG_LEVEL, logLevel);
    return configTypes;
  }

  public void setConfig(Map<String, Object> configData) throws Exception
  {
    Object level = configData.get(LOG_LEVEL);
    if (level != null)
      parent.setLogLevel(level.toString());
  }
}
