package valdator.commons.statistic;

import valdator.commons.statistic.SystemCheck.PerformanceStatus;

/**
 * One result line of a check: a measured value against a reference value, rated.
 */
public class SystemCheckDetail
{
  public String title;
  public String detail;
  public String unit;
  public Number performanceValue;
  public Number performanceReferenceValue;
  public PerformanceStatus performanceStatus = PerformanceStatus.INFO;
  public SystemLink link;
}
