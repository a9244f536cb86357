/*
 * Rates the SuperObjectCache size held by SuperObjectClientCachedBean against the JVM maximum
 * memory. A size of zero or less is critical; estimated use above half the memory, or a size below
 * 10000, gives a warning; anything else is OK. Each performCheck appends two details to the
 * inherited list: the rating, with a link to SuperObjectCacheConfig, and an info entry with the
 * current cached object count. Any failure is wrapped in a SystemCheckException.
 */
package valdator.roi.statistic;

import valdator.commons.cache.GenericCache;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;

import java.text.DecimalFormat;

public class SuperObjectCacheCheck extends SystemCheck {

  /**
   * Singleton attached to CoreStatistic and built when the class first loads.
   */
  private final static SuperObjectCacheCheck instance = new SuperObjectCacheCheck("CoreSystem.SuperObjectCacheCheck", CoreStatistic.class, CoreStatistic.getInstance());

  protected SuperObjectCacheCheck(final String name, final Class<?> logClazz, final SystemStatistic parent) {
    super(name, logClazz, parent);
  }

  public static SuperObjectCacheCheck getInstance() {
    return instance;
  }

  @Override
  public void performCheck() throws SystemCheckException {
    SystemCheckDetail detail = new SystemCheckDetail();
    // Added to details before it is filled, so if an exception is thrown later, the partly filled
    // detail remains in the list.
    details.add(detail);

    try {
      DecimalFormat df = new DecimalFormat("0.00");
      // Treated as bytes, since the messages below divide it by 1024 twice to get MB.
      long maxMemory = JavaUtils.getMemory("-xmx");
      GenericCache gc = SuperObjectClientCachedBean.getClientBeanCache();

      long cacheSize = SuperObjectClientCachedBean.cacheSize;

      detail.title = "Result";

      if (cacheSize <= 0) {
        performanceStatus = PerformanceStatus.CRITICAL;
        addToLog("SuperObjectCache not active", "Please activate the SuperObjectCache, this improves the overall performance of valdator core", null, false);
        detail.detail = "The SuperObjectCache is not active";
      }
      else {
        // Estimates 5242 bytes per cached object, so 10000 objects give 52,420,000 bytes, about 50
        // MB, which matches the text in the messages.
        long memUsage = cacheSize * 5242L;
        // With a 512 MB maximum of 536870912 bytes, the limit is 268435456 bytes, so sizes of
        // 51209 or more get this warning.
        if (memUsage > (maxMemory / 2)) {
          performanceStatus = PerformanceStatus.WARN;
          addToLog("SuperObjectCache size is too large", "The size of the SuperObjectCache is to large in relation of the available memory. Please consider, that a size of 10000 needs about 50 MB of RAM. Your SuperObjectCache size " + "is: " + cacheSize + ", estimated ram usage is: " + df.format(memUsage / 1024.0 / 1024.0) + " MB, your available memory is: " + df.format(maxMemory / 1024.0 / 1024.0) + " MB. Do not user more than the half of your available JVM-memory", null, false);
          detail.detail = "The SuperObjectCache size is too large";
        }
        else {
          // Reached only when the memory test passed, so the too-large warning takes precedence
          // over the too-small one.
          if (cacheSize < 10000) {

            performanceStatus = PerformanceStatus.WARN;
            addToLog("SuperObjectCache size is too small", "The size of the SuperObjectCache is below 10000 (" + cacheSize + "), please increased it. A good value is 50000", null, false);
            detail.detail = "The SuperObjectCache size is too small";
          }
          else {
            performanceStatus = PerformanceStatus.OK;
            addToLog("SuperObjectCache size is good", "Your SuperObjectCache size is: " + cacheSize + ", estimated ram usage is: " + df.format(memUsage / 1024.0 / 1024.0) + " MB, your available memory is: " + df.format(maxMemory / 1024.0 / 1024.0) + " MB.", null, false);
            detail.detail = "The SuperObjectCache size is good";
          }
        }
      }

      detail.performanceValue = new Double(cacheSize);
      // The reference value equals the 10000 lower bound used for the too-small warning.
      detail.performanceReferenceValue = new Double(10000);
      detail.performanceStatus = performanceStatus;
      SystemLink link = new SystemLink();
      link.setDescription("Open SuperObjectCache settings");
      link.setLink(SystemStatistic.getLink(SuperObjectCacheConfig.getInstance()));
      detail.link = link;

      // Reuses the variable for a second, informational detail; the first detail is already held
      // in details.
      detail = new SystemCheckDetail();
      details.add(detail);
      detail.performanceStatus = PerformanceStatus.INFO;
      detail.detail = "SuperObjectCache usage";
      detail.title = "Info";

      // A null client cache is reported as zero cached objects.
      int count = gc == null ? 0 : gc.count();
      detail.performanceValue = new Double(count);

    }
    catch (Exception e) {
      throw new SystemCheckException("Error getting SuperObjectCache info", e);
    }

  }

  @Override
  public String getDescription() {
    return "Checking SuperObjectCache";
  }

  @Override
  public String getShortDescription() {
    return "SuperObjectCache";
  }

  @Override
  public boolean offersPerformanceStatus() {
    return true;
  }

}
