package valdator.commons.statistic;

import java.util.Calendar;

/**
 * Counts actions in time buckets: per minute of the current hour, per hour of the current day,
 * per day of the current week and month, per month of the current year and per year (the last
 * {@link #YEARS} years). A bucket is cleared when its time comes round again. bucketsHourRotate
 * holds the last 60 minutes in order, the current minute last; peak is the most actions counted in
 * one minute.
 */
public class ActionCounter
{
  public static final int YEARS = 10;

  private long[] bucketsHourRotate = new long[60];
  private long[] bucketsHour = new long[60];
  private long[] bucketsDay = new long[24];
  private long[] bucketsWeek = new long[7];
  private long[] bucketsMonth = new long[31];
  private long[] bucketsYear = new long[12];
  private long[] bucketsYears = new long[YEARS];
  private long peak = 0;

  /** time of the last count */
  private int minuteOfHour = -1;
  private int hourOfDay = -1;
  private int dayOfWeek = -1;
  private int dayOfMonth = -1;
  private int monthOfYear = -1;
  private int year = -1;
  /** minutes since the epoch of the last count */
  private int lastMinute = -1;

  public ActionCounter()
  {
  }

  public synchronized void count(long n)
  {
    count(n, System.currentTimeMillis());
  }

  synchronized void count(long n, long now)
  {
    advance(now);
    bucketsHourRotate[59] += n;
    bucketsHour[minuteOfHour] += n;
    bucketsDay[hourOfDay] += n;
    bucketsWeek[dayOfWeek] += n;
    bucketsMonth[dayOfMonth] += n;
    bucketsYear[monthOfYear] += n;
    bucketsYears[year % YEARS] += n;
    if (bucketsHourRotate[59] > peak)
      peak = bucketsHourRotate[59];
  }

  /**
   * Moves the buckets on to the given time, clearing those whose time has come round again.
   */
  private void advance(long now)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(now);
    int minute = (int) (now / 60000L);
    int mOfH = cal.get(Calendar.MINUTE);
    int hOfD = cal.get(Calendar.HOUR_OF_DAY);
    int dOfW = cal.get(Calendar.DAY_OF_WEEK) - 1;
    int dOfM = cal.get(Calendar.DAY_OF_MONTH) - 1;
    int mOfY = cal.get(Calendar.MONTH);
    int y = cal.get(Calendar.YEAR);

    if (lastMinute < 0)
    {
      // first count
    }
    else if (minute > lastMinute)
    {
      int passed = minute - lastMinute;
      // rotate the last 60 minutes
      if (passed >= 60)
        java.util.Arrays.fill(bucketsHourRotate, 0);
      else
      {
        System.arraycopy(bucketsHourRotate, passed, bucketsHourRotate, 0, 60 - passed);
        java.util.Arrays.fill(bucketsHourRotate, 60 - passed, 60, 0);
      }
      // minutes of the hour passed since the last count
      clearPassed(bucketsHour, minuteOfHour, mOfH, passed >= 60);
      long hoursPassed = (minute / 60) - (lastMinute / 60);
      clearPassed(bucketsDay, hourOfDay, hOfD, hoursPassed >= 24);
      boolean newDay = dOfM != dayOfMonth || mOfY != monthOfYear || y != year;
      long daysPassed = newDay ? Math.max(1, hoursPassed / 24) : 0;
      if (newDay)
      {
        clearPassed(bucketsWeek, dayOfWeek, dOfW, daysPassed >= 7);
        if (mOfY != monthOfYear || y != year)
          java.util.Arrays.fill(bucketsMonth, 0);
        else
          clearPassed(bucketsMonth, dayOfMonth, dOfM, false);
      }
      if (mOfY != monthOfYear || y != year)
        clearPassed(bucketsYear, monthOfYear, mOfY, y - year > 1 || (y != year && mOfY >= monthOfYear));
      if (y != year)
        clearPassed(bucketsYears, year % YEARS, y % YEARS, y - year >= YEARS);
    }
    lastMinute = minute;
    minuteOfHour = mOfH;
    hourOfDay = hOfD;
    dayOfWeek = dOfW;
    dayOfMonth = dOfM;
    monthOfYear = mOfY;
    year = y;
  }

  /** clears the buckets after from up to and including to (cyclic), or all */
  private static void clearPassed(long[] buckets, int from, int to, boolean all)
  {
    if (all || from < 0)
    {
      java.util.Arrays.fill(buckets, 0);
      return;
    }
    if (from == to)
      return;
    int i = from;
    do
    {
      i = (i + 1) % buckets.length;
      buckets[i] = 0;
    }
    while (i != to);
  }

  /**
   * Actions counted in the last minutes (1 = the current minute only, at most 60).
   */
  public synchronized long getHourRange(int minutes)
  {
    advance(System.currentTimeMillis());
    if (minutes > 60)
      minutes = 60;
    long sum = 0;
    for (int i = 60 - minutes; i < 60; i++)
      sum += bucketsHourRotate[i];
    return sum;
  }

  /**
   * Adds the counts of another counter (for the sum over sub statistics).
   */
  public synchronized void add(ActionCounter other)
  {
    long now = System.currentTimeMillis();
    advance(now);
    synchronized (other)
    {
      other.advance(now);
      addArr(bucketsHourRotate, other.bucketsHourRotate);
      addArr(bucketsHour, other.bucketsHour);
      addArr(bucketsDay, other.bucketsDay);
      addArr(bucketsWeek, other.bucketsWeek);
      addArr(bucketsMonth, other.bucketsMonth);
      addArr(bucketsYear, other.bucketsYear);
      addArr(bucketsYears, other.bucketsYears);
      peak = Math.max(peak, other.peak);
    }
  }

  private static void addArr(long[] to, long[] from)
  {
    for (int i = 0; i < to.length && i < from.length; i++)
      to[i] += from[i];
  }

  public long[] getBucketsHourRotate()
  {
    return bucketsHourRotate;
  }

  public void setBucketsHourRotate(long[] bucketsHourRotate)
  {
    this.bucketsHourRotate = bucketsHourRotate;
  }

  public long[] getBucketsHour()
  {
    return bucketsHour;
  }

  public void setBucketsHour(long[] bucketsHour)
  {
    this.bucketsHour = bucketsHour;
  }

  public long[] getBucketsDay()
  {
    return bucketsDay;
  }

  public void setBucketsDay(long[] bucketsDay)
  {
    this.bucketsDay = bucketsDay;
  }

  public long[] getBucketsWeek()
  {
    return bucketsWeek;
  }

  public void setBucketsWeek(long[] bucketsWeek)
  {
    this.bucketsWeek = bucketsWeek;
  }

  public long[] getBucketsMonth()
  {
    return bucketsMonth;
  }

  public void setBucketsMonth(long[] bucketsMonth)
  {
    this.bucketsMonth = bucketsMonth;
  }

  public long[] getBucketsYear()
  {
    return bucketsYear;
  }

  public void setBucketsYear(long[] bucketsYear)
  {
    this.bucketsYear = bucketsYear;
  }

  public long[] getBucketsYears()
  {
    return bucketsYears;
  }

  public void setBucketsYears(long[] bucketsYears)
  {
    this.bucketsYears = bucketsYears;
  }

  public long getPeak()
  {
    return peak;
  }

  public void setPeak(long peak)
  {
    this.peak = peak;
  }

  public int getMinuteOfHour()
  {
    return minuteOfHour;
  }

  public void setMinuteOfHour(int minuteOfHour)
  {
    this.minuteOfHour = minuteOfHour;
  }

  public int getHourOfDay()
  {
    return hourOfDay;
  }

  public void setHourOfDay(int hourOfDay)
  {
    this.hourOfDay = hourOfDay;
  }

  public int getDayOfWeek()
  {
    return dayOfWeek;
  }

  public void setDayOfWeek(int dayOfWeek)
  {
    this.dayOfWeek = dayOfWeek;
  }

  public int getDayOfMonth()
  {
    return dayOfMonth;
  }

  public void setDayOfMonth(int dayOfMonth)
  {
    this.dayOfMonth = dayOfMonth;
  }

  public int getMonthOfYear()
  {
    return monthOfYear;
  }

  public void setMonthOfYear(int monthOfYear)
  {
    this.monthOfYear = monthOfYear;
  }

  public int getYear()
  {
    return year;
  }

  public void setYear(int year)
  {
    this.year = year;
  }

  public int getLastMinute()
  {
    return lastMinute;
  }

  public void setLastMinute(int lastMinute)
  {
    this.lastMinute = lastMinute;
  }
}
