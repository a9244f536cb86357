package valdator.roiprotocols.smb.service;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The date formats of SMB: the 64-bit time (100 ns units since 1601-01-01 UTC), the DOS date and
 * time words (local time) and the 32-bit UTIME (seconds since 1970-01-01 UTC).
 */
public class SmbDate
{
  /** Milliseconds between 1601-01-01 and 1970-01-01. */
  private static final long MILLIS_1601_TO_1970 = 11644473600000L;

  public SmbDate()
  {
  }

  /**
   * The 64-bit time of a date (0 for none).
   */
  public static long to1601Time(Date date)
  {
    if (date == null)
    {
      return 0;
    }
    return (date.getTime() + MILLIS_1601_TO_1970) * 10000L;
  }

  public long toTime64(Date date)
  {
    return to1601Time(date);
  }

  /**
   * The date of a 64-bit time.
   */
  public Date toDate(long time64)
  {
    return new Date(time64 / 10000L - MILLIS_1601_TO_1970);
  }

  /**
   * The date of a UTIME (seconds since 1970).
   */
  public Date toDate(int utime)
  {
    return new Date((utime & 0xFFFFFFFFL) * 1000L);
  }

  /**
   * The date of a DOS date word and time word.
   */
  public Date toDate(int smbDate, int smbTime)
  {
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(((smbDate >> 9) & 0x7F) + 1980, ((smbDate >> 5) & 0x0F) - 1, smbDate & 0x1F, (smbTime >> 11) & 0x1F,
        (smbTime >> 5) & 0x3F, (smbTime & 0x1F) * 2);
    return cal.getTime();
  }

  /**
   * The DOS date word: (year - 1980) << 9 | month << 5 | day.
   */
  public int toSmbDate(Date date)
  {
    if (date == null)
    {
      return 0;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    int year = cal.get(Calendar.YEAR) - 1980;
    if (year < 0)
    {
      return (1 << 5) | 1;
    }
    return (year << 9) | ((cal.get(Calendar.MONTH) + 1) << 5) | cal.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * The DOS time word: hour << 11 | minute << 5 | second / 2.
   */
  public int toSmbTime(Date date)
  {
    if (date == null)
    {
      return 0;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return (cal.get(Calendar.HOUR_OF_DAY) << 11) | (cal.get(Calendar.MINUTE) << 5) | (cal.get(Calendar.SECOND) / 2);
  }

  /**
   * The UTIME of a date (seconds since 1970).
   */
  public int toMilliSecs(Date date)
  {
    if (date == null)
    {
      return 0;
    }
    return (int) (date.getTime() / 1000L);
  }

  /**
   * The offset of the server's time zone from UTC now, in milliseconds (east positive).
   */
  public int getTzOffset()
  {
    return TimeZone.getDefault().getOffset(System.currentTimeMillis());
  }
}
