package valdator.roi.statistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Map;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.broker.region.policy.PolicyMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.commons.statistic.SystemCheck;
import valdator.roi.server.OwnDatabase;
import valdator.roi.server.RoiServer;

/**
 * The statistics of the core as the end of the autoupdate sets them up (RoiStatistics.getInstance):
 * each system check runs and reports its result.
 */
public class RoiStatisticsTest {

  private static RoiServer server;

  @BeforeAll
  public static void start() throws Exception {
    server = OwnDatabase.startContainer("roi_p4_statistic");
    RoiStatistics.getInstance();
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  @Test
  public void checksReportTheirResults() throws Exception {
    Map<String, SystemCheck> checks = CoreSystemStatistic.getInstance().getChecks();
    checks.putAll(CoreStatistic.getInstance().getChecks());
    // the quick ones (the benchmarks of CPU, memory, IO and the core take a minute each)
    for (String name : new String[] { "CPUCoresCheck", "CPUSpeedCheck", "MemoryCheck", "DBDriverCheck", "DBBenchCheck",
        "IOSizeCheck_core", "SuperObjectCacheCheck", "JMSCheck" }) {
      SystemCheck check = checks.get("CoreSystem." + name);
      check.runCheck();
      assertEquals(SystemCheck.Status.OK, check.getStatus(), name);
      assertFalse(check.getSystemCheckDetails().isEmpty(), name);
      assertNotEquals(SystemCheck.PerformanceStatus.INFO, check.getPerformanceStatus(), name);
    }
  }

  @Test
  public void theJmsCheckStaysCriticalForATooHighMaxMemoryMarkBesideAGoodHighMemoryMark() throws Exception {
    BrokerService broker = BrokerRegistry.getInstance().findFirst();
    long limit = broker.getSystemUsage().getMemoryUsage().getLimit();
    PolicyMap policies = broker.getDestinationPolicy();
    long xmx = JavaUtils.getMemory("-xmx"), mb = 1024 * 1024;
    try {
      // MaxMemoryMark 600 MB above -Xmx, HighMemoryMark about 100 MB below it
      broker.getSystemUsage().getMemoryUsage().setLimit(xmx + 600 * mb);
      PolicyEntry entry = new PolicyEntry();
      entry.setCursorMemoryHighWaterMark((int) (100 * (xmx - 100 * mb) / (xmx + 600 * mb)));
      broker.setDestinationPolicy(new PolicyMap());
      broker.getDestinationPolicy().setDefaultEntry(entry);
      JMSCheck check = JMSCheck.getInstance();
      check.runCheck();
      assertEquals(SystemCheck.PerformanceStatus.OK, check.getSystemCheckDetails().get(1).performanceStatus);
      assertEquals(SystemCheck.PerformanceStatus.CRITICAL, check.getPerformanceStatus());
    } finally {
      broker.getSystemUsage().getMemoryUsage().setLimit(limit);
      broker.setDestinationPolicy(policies);
    }
  }
}
