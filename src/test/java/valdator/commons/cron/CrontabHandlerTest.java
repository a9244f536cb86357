package valdator.commons.cron;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Cron times as CronJobService hands them over, and which tasks fire at a minute.
 */
class CrontabHandlerTest
{
  private static Calendar at(int year, int month, int day, int hour, int minute)
  {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month - 1, day, hour, minute, 0);
    return c;
  }

  @Test
  void parsesFieldsRangesStepsAndNames()
  {
    CrontabHandler.CronTime t = new CrontabHandler.CronTime("*/15 8-17 * * mon-fri");
    // 2024-03-04 is a Monday
    assertTrue(t.matches(at(2024, 3, 4, 8, 0)));
    assertTrue(t.matches(at(2024, 3, 4, 17, 45)));
    assertFalse(t.matches(at(2024, 3, 4, 17, 50)));
    assertFalse(t.matches(at(2024, 3, 4, 18, 0)));
    assertFalse(t.matches(at(2024, 3, 9, 9, 0)), "Saturday");

    CrontabHandler.CronTime list = new CrontabHandler.CronTime("5,10-20/5 0 1 jan,JUL 7");
    assertTrue(list.matches(at(2024, 7, 1, 0, 15)), "day of month matches");
    assertTrue(list.matches(at(2024, 1, 7, 0, 5)), "Sunday (7) matches although not the 1st");
    assertFalse(list.matches(at(2024, 1, 8, 0, 5)), "neither the 1st nor a Sunday");
    assertFalse(list.matches(at(2024, 2, 1, 0, 5)), "month not listed");
    assertFalse(list.matches(at(2024, 7, 1, 0, 25)));

    for (String bad : new String[] { "* * * *", "60 * * * *", "* * 0 * *", "*/0 * * * *", "x * * * *", null })
      assertThrows(IllegalArgumentException.class, () -> new CrontabHandler.CronTime(bad), String.valueOf(bad));
  }

  @Test
  void firesDueTasksOnlyAndRemovesByPrefix() throws Exception
  {
    final CountDownLatch ran = new CountDownLatch(1);
    CronBaseTask task = new CronBaseTask()
    {
      public void runTask()
      {
        ran.countDown();
      }
    };
    CronBaseTask never = new CronBaseTask()
    {
      public void runTask()
      {
        fail("not due");
      }
    };
    CrontabHandler.addCronTask("CrontabHandlerTest_due", "30 12 * * *", task);
    CrontabHandler.addCronTask("CrontabHandlerTest_other", "31 12 * * *", never);
    CrontabHandler.addCronTask("Other_due", "30 12 * * *", task);
    try
    {
      CrontabHandler.removeCronTask("Other_due");
      List<String> started = CrontabHandler.runDue(at(2024, 5, 5, 12, 30));
      assertEquals(List.of("CrontabHandlerTest_due"), started);
      assertTrue(ran.await(5, TimeUnit.SECONDS));

      CrontabHandler.removeAllCronTasks("CrontabHandlerTest_");
      assertTrue(CrontabHandler.runDue(at(2024, 5, 5, 12, 30)).isEmpty());
      assertThrows(IllegalArgumentException.class, () -> CrontabHandler.addCronTask("CrontabHandlerTest_bad", "* *", task));
    }
    finally
    {
      CrontabHandler.removeAllCronTasks("CrontabHandlerTest_");
    }
  }
}
