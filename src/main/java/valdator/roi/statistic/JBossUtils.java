package valdator.roi.statistic;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.policy.PolicyEntry;

/**
 * Settings of the JMS server of the application server: the memory its messages may take before
 * they are paged out (high memory mark) and at most (max memory mark). The JMS server is the
 * in-VM ActiveMQ broker of the start: its memory limit is the max mark, the cursor high water
 * mark (percent of it) the high mark.
 */
public class JBossUtils {

	private static BrokerService getBroker() throws Exception {
		BrokerService broker = BrokerRegistry.getInstance().findFirst();
		if (broker == null) {
			throw new Exception("No JMS broker running");
		}
		return broker;
	}

	/**
	 * @return bytes
	 */
	public static long getJmsMaxMemoryMark() throws Exception {
		return getBroker().getSystemUsage().getMemoryUsage().getLimit();
	}

	/**
	 * @return bytes
	 */
	public static long getJmsHighMemoryMark() throws Exception {
		BrokerService broker = getBroker();
		int percent = new PolicyEntry().getCursorMemoryHighWaterMark();
		if (broker.getDestinationPolicy() != null && broker.getDestinationPolicy().getDefaultEntry() != null) {
			percent = broker.getDestinationPolicy().getDefaultEntry().getCursorMemoryHighWaterMark();
		}
		return broker.getSystemUsage().getMemoryUsage().getLimit() * percent / 100;
	}
}
