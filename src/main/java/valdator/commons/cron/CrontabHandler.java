package valdator.commons.cron;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import valdator.commons.logging.Log;

/**
 * Runs tasks at the times of a cron time, like a crontab: five fields, minute (0-59), hour
 * (0-23), day of month (1-31), month (1-12 or jan-dec) and day of week (0-7 or sun-sat, 0 and 7
 * are Sunday), each "*", a number, a range "a-b", a step "* /n" or "a-b/n", or a list of these
 * separated by commas. When both day of month and day of week are restricted, a day matching
 * either one is taken. A daemon thread checks at each full minute which tasks are due and starts
 * each in a thread of its own.
 */
public class CrontabHandler
{
  private static final Map<String, Entry> tasks = new LinkedHashMap<String, Entry>();
  private static Thread thread = null;
  /** the last minute (ms since the epoch / 60000) checked */
  private static long lastMinute = -1;

  private static class Entry
  {
    final CronTime time;
    final CronBaseTask task;

    Entry(CronTime time, CronBaseTask task)
    {
      this.time = time;
      this.task = task;
    }
  }

  /**
   * Adds (or replaces) the task of this name.
   *
   * @throws IllegalArgumentException if the cron time cannot be read
   */
  public static void addCronTask(String name, String cronTime, CronBaseTask task)
  {
    CronTime time = new CronTime(cronTime);
    synchronized (tasks)
    {
      tasks.put(name, new Entry(time, task));
      startThread();
    }
  }

  public static void removeCronTask(String name)
  {
    synchronized (tasks)
    {
      tasks.remove(name);
    }
  }

  /**
   * Removes every task whose name starts with the prefix.
   */
  public static void removeAllCronTasks(String prefix)
  {
    synchronized (tasks)
    {
      for (Iterator<String> it = tasks.keySet().iterator(); it.hasNext();)
      {
        if (it.next().startsWith(prefix))
          it.remove();
      }
    }
  }

  /**
   * Starts the tasks due at the minute of the given time.
   *
   * @return the names of the tasks started
   */
  static List<String> runDue(Calendar time)
  {
    List<Map.Entry<String, Entry>> due = new ArrayList<Map.Entry<String, Entry>>();
    synchronized (tasks)
    {
      for (Map.Entry<String, Entry> e : tasks.entrySet())
      {
        if (e.getValue().time.matches(time))
          due.add(e);
      }
    }
    List<String> names = new ArrayList<String>();
    for (Map.Entry<String, Entry> e : due)
    {
      Thread t = new Thread(e.getValue().task, "Cron " + e.getKey());
      t.setDaemon(true);
      t.start();
      names.add(e.getKey());
    }
    return names;
  }

  private static void startThread()
  {
    if (thread != null)
      return;
    thread = new Thread("CrontabHandler")
    {
      public void run()
      {
        while (true)
        {
          try
          {
            long now = System.currentTimeMillis();
            long minute = now / 60000L;
            if (minute != lastMinute)
            {
              lastMinute = minute;
              Calendar cal = Calendar.getInstance();
              cal.setTimeInMillis(minute * 60000L);
              runDue(cal);
            }
            long next = (minute + 1) * 60000L;
            Thread.sleep(Math.max(100, next - System.currentTimeMillis()));
          }
          catch (InterruptedException e)
          {
            return;
          }
          catch (Throwable t)
          {
            Log.error("CrontabHandler: running tasks failed", t);
          }
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * A parsed cron time.
   */
  static class CronTime
  {
    private static final String[] MONTHS = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };
    private static final String[] DAYS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };

    final BitSet minutes;
    final BitSet hours;
    final BitSet daysOfMonth;
    final BitSet months;
    final BitSet daysOfWeek;
    final boolean domRestricted;
    final boolean dowRestricted;

    CronTime(String cronTime)
    {
      if (cronTime == null)
        throw new IllegalArgumentException("No cron time");
      String[] f = cronTime.trim().split("\\s+");
      if (f.length != 5)
        throw new IllegalArgumentException("Cron time needs 5 fields: " + cronTime);
      minutes = parse(f[0], 0, 59, null, 0);
      hours = parse(f[1], 0, 23, null, 0);
      daysOfMonth = parse(f[2], 1, 31, null, 0);
      months = parse(f[3], 1, 12, MONTHS, 1);
      daysOfWeek = parse(f[4], 0, 7, DAYS, 0);
      if (daysOfWeek.get(7))
        daysOfWeek.set(0);
      domRestricted = !f[2].startsWith("*");
      dowRestricted = !f[4].startsWith("*");
    }

    boolean matches(Calendar c)
    {
      if (!minutes.get(c.get(Calendar.MINUTE)) || !hours.get(c.get(Calendar.HOUR_OF_DAY))
          || !months.get(c.get(Calendar.MONTH) + 1))
        return false;
      boolean dom = daysOfMonth.get(c.get(Calendar.DAY_OF_MONTH));
      boolean dow = daysOfWeek.get(c.get(Calendar.DAY_OF_WEEK) - 1);
      if (domRestricted && dowRestricted)
        return dom || dow;
      return dom && dow;
    }

    private static BitSet parse(String field, int min, int max, String[] names, int nameBase)
    {
      BitSet bits = new BitSet(max + 1);
      for (String part : field.split(","))
      {
        int step = 1;
        int slash = part.indexOf('/');
        if (slash >= 0)
        {
          step = Integer.parseInt(part.substring(slash + 1));
          if (step < 1)
            throw new IllegalArgumentException("Bad step: " + field);
          part = part.substring(0, slash);
        }
        int from;
        int to;
        if (part.equals("*"))
        {
          from = min;
          to = max;
        }
        else
        {
          int dash = part.indexOf('-');
          if (dash > 0)
          {
            from = value(part.substring(0, dash), names, nameBase);
            to = value(part.substring(dash + 1), names, nameBase);
          }
          else
          {
            from = value(part, names, nameBase);
            to = slash >= 0 ? max : from;
          }
        }
        if (from < min || to > max || from > to)
          throw new IllegalArgumentException("Value out of range " + min + "-" + max + ": " + field);
        for (int i = from; i <= to; i += step)
          bits.set(i);
      }
      return bits;
    }

    private static int value(String s, String[] names, int nameBase)
    {
      if (names != null)
      {
        String l = s.toLowerCase(Locale.ROOT);
        for (int i = 0; i < names.length; i++)
        {
          if (names[i].equals(l))
            return i + nameBase;
        }
      }
      try
      {
        return Integer.parseInt(s);
      }
      catch (NumberFormatException e)
      {
        throw new IllegalArgumentException("Bad cron value: " + s);
      }
    }
  }
}
