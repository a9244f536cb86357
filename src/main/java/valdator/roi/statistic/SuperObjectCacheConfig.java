/*
 * Exposes the SuperObjectCache size as one editable string setting stored under the
 * roi/control/superobjectcache key. getConfig reads the stored value with "0" as default, and
 * setConfig writes it back, then zeroes the cache check time on SuperObjectClientCachedBean.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemConfig;
import valdator.commons.statistic.SystemConfigAttribute;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.SystemStatisticHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class SuperObjectCacheConfig extends SystemConfig {

  /**
   * Built at class load with CoreStatistic as parent; SuperObjectCacheCheck links to this
   * instance.
   */
  private final static SuperObjectCacheConfig instance = new SuperObjectCacheConfig("CoreSystem.SuperObjectCache.Config", CoreStatistic.getInstance());

  protected SuperObjectCacheConfig(final String name, final SystemStatistic parent) {
    super(name, parent);
  }

  public static SuperObjectCacheConfig getInstance() {
    return instance;
  }

  @Override
  public String getDescription() {
    return "SuperObjectCache configuration: increases the performance of valdator core. Objects are cached in memory.";
  }

  @Override
  public String getShortDescription() {
    return "SuperObjectCache configuration";
  }

  private static final String BASE_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/superobjectcache";

  @Override
  public void setConfig(final Map<String, Object> configData) throws Exception {
    // Concatenating with "" turns a missing cacheSize entry into the text "null" instead of
    // throwing.
    SystemStatisticHelper.setConfigValueString(BASE_KEY, "CacheSize", configData.get("cacheSize") + "");

    // reset the cache check time
    SuperObjectClientCachedBean.cacheCheckTime = 0;
  }

  @Override
  public Map<String, SystemConfigAttribute> getConfig(final Map<String, Object> tmpValues) {
    Map<String, SystemConfigAttribute> configTypes = new LinkedHashMap<String, SystemConfigAttribute>();

    // Uses "0" when nothing is stored; tmpValues is passed to the attribute along with the stored
    // value.
    SystemConfigAttribute cacheSize = new SystemConfigAttribute("cacheSize", SystemStatisticHelper.getConfigValue(BASE_KEY + "/CacheSize", "0"), SystemConfigAttribute.ConfigDataType.STRING, tmpValues);
    cacheSize.setDescription("SuperObjectCache size (amount of objects to cache, 10000 Objects need about 50 MB JVM RAM)");
    // The map key matches the key that setConfig reads, so edited values return under the name
    // cacheSize.
    configTypes.put("cacheSize", cacheSize);

    return configTypes;
  }

}
