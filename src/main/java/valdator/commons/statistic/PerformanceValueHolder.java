package valdator.commons.statistic;

/**
 * A measured value with its reference value, filled by a benchmark and turned into a
 * {@link SystemCheckDetail} by the check.
 */
public class PerformanceValueHolder
{
  public String title;
  public String detail;
  public String unit;
  public Double performanceValue;
  public Double performanceReferenceValue;

  public PerformanceValueHolder()
  {
  }

  public PerformanceValueHolder(String title, String detail, String unit, Double performanceValue, Double performanceReferenceValue)
  {
    this.title = title;
    this.detail = detail;
    this.unit = unit;
    this.performanceValue = performanceValue;
    this.performanceReferenceValue = performanceReferenceValue;
  }

  /**
   * The value in percent of the reference value (0 if either is missing or the reference is 0).
   */
  public double getPerformanceValuePercent()
  {
    if (performanceValue == null || performanceReferenceValue == null || performanceReferenceValue.doubleValue() == 0.0)
      return 0.0;
    return performanceValue.doubleValue() / performanceReferenceValue.doubleValue() * 100.0;
  }
}
