package valdator.commons.statistic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The statistics tree as roi/statistic builds it: registry by name, counts and status summed over
 * sub statistics, checks run in the background and rated.
 */
class SystemStatisticTest
{
  static class Root extends SystemStatistic
  {
    Root(String name)
    {
      super(name, Root.class, null);
    }

    public String getDescription()
    {
      return "root";
    }

    public String getShortDescription()
    {
      return "root";
    }
  }

  static class Sub extends SystemSubStatistic
  {
    Sub(String name, SystemStatistic parent)
    {
      super(name, Sub.class, parent);
    }

    public String getDescription()
    {
      return "sub";
    }

    public String getShortDescription()
    {
      return "sub";
    }
  }

  static class Check extends SystemCheck
  {
    final boolean fail;

    Check(String name, SystemStatistic parent, boolean fail)
    {
      super(name, Check.class, parent);
      this.fail = fail;
    }

    public void performCheck() throws SystemCheckException
    {
      if (fail)
        throw new SystemCheckException("broken", new RuntimeException("cause"));
      SystemCheckDetail d = new SystemCheckDetail();
      d.performanceValue = 3;
      d.performanceStatus = PerformanceStatus.WARN;
      details.add(d);
      performanceStatus = setLowerState(PerformanceStatus.OK, PerformanceStatus.WARN);
    }

    public boolean offersPerformanceStatus()
    {
      return true;
    }

    public String getDescription()
    {
      return "check";
    }

    public String getShortDescription()
    {
      return "check";
    }
  }

  @Test
  void countsAndStatusSumUpOverSubStatistics()
  {
    Root root = new Root("SystemStatisticTest.Root");
    Sub sub = new Sub("SystemStatisticTest.Root.Sub", root);
    assertSame(sub, SystemStatistic.getStatistic("SystemStatisticTest.Root.Sub"));
    assertTrue(SystemStatistic.getStatistics(null).contains(root));
    assertFalse(SystemStatistic.getStatistics(null).contains(sub), "only roots are listed");

    root.count(2);
    sub.count(3);
    assertEquals(5, root.getCount());
    assertEquals(2, root.getMyCount());
    assertEquals(5, root.getACount().getHourRange(1));

    sub.warn("slow", 42L, null);
    assertEquals(SystemStatistic.Status.WARN, root.getStatus());
    assertEquals(SystemStatistic.Status.OK, root.getMyStatus());
    sub.error("failed", null, new Exception("x"));
    assertEquals(SystemStatistic.Status.ERROR, root.getStatus());
    assertEquals(1, root.getErrorCount());
    assertEquals("42", root.getLastLogs().get(0).getObjectId());
    assertTrue(root.getLastLogs().get(1).isException());

    root.debug("not kept", null, null);
    assertEquals(2, root.getLastLogs().size(), "debug entries only with a log snapshot");
    assertTrue(root.toggleLogSnapshot());
    root.debug("kept", null, null);
    assertEquals("kept", root.getMyLastLogs().stream().reduce((a, b) -> b).get().getMessage());

    sub.resetErrors();
    sub.resetStatus();
    assertEquals(0, root.getErrorCount());
    assertEquals(SystemStatistic.Status.OK, root.getStatus());
  }

  @Test
  void checksRunOneAtATimeAndAreRated() throws Exception
  {
    Root root = new Root("SystemStatisticTest.Checks");
    Check good = new Check("SystemStatisticTest.Checks.Good", root, false);
    Check bad = new Check("SystemStatisticTest.Checks.Bad", root, true);
    assertTrue(root.startChecks());
    for (int i = 0; i < 100 && root.checkIsRunning(); i++)
      Thread.sleep(20);
    assertFalse(root.checkIsRunning());

    assertEquals(SystemCheck.Status.OK, good.getStatus());
    assertEquals(SystemCheck.PerformanceStatus.WARN, good.getPerformanceStatus());
    assertEquals(SystemStatistic.Status.WARN, good.getCheckStatus());
    assertEquals(1, good.getSystemCheckDetails().size());

    assertEquals(SystemCheck.Status.ERROR, bad.getStatus());
    assertEquals(SystemStatistic.Status.ERROR, bad.getCheckStatus());
    assertEquals("broken", bad.getLog().peek().getMessage());
    assertEquals(SystemStatistic.Status.ERROR, root.getCheckStatus());

    bad.reset();
    assertEquals(SystemCheck.Status.NOT_RUN, bad.getStatus());
    assertEquals(SystemStatistic.Status.WARN, root.getCheckStatus());
    root.unregisterCheck(bad);
    assertNull(SystemStatistic.getStatistic("SystemStatisticTest.Checks.Bad"));
  }
}
