/*
 * Reports the sizes of the text index queues as a system check under the search engine statistic,
 * in the same way as the content queue check but reading the non-content counters of
 * ToTextIndexInfo. The shared instance is built during class initialisation with
 * SearchEngineStatistic's singleton as parent. performCheck resets both overall states to OK, then
 * appends five INFO details: the total, the current loop and the three queues. Failures while
 * reading are rethrown as SystemCheckException.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.mbeans.ToTextIndexInfo;

public class IndexQueueCheck extends SystemCheck {

    private static final IndexQueueCheck instance = new IndexQueueCheck("SearchEngine.IndexQueueCheck",
                                                                         SearchEngineStatistic.class,
                                                                         SearchEngineStatistic.getInstance());

    protected IndexQueueCheck(String name, Class logClazz, SystemStatistic parent) {
        super(name, logClazz, parent);
    }

    public static IndexQueueCheck getInstance() {
        return instance;
    }

    @Override
    public void performCheck() throws SystemCheckException {
        // The states are reset before the try, so they are already OK even if reading the counters
        // then fails.
        performanceStatus = PerformanceStatus.OK;
        status = Status.OK;
        try {
            SystemCheckDetail detail;
            ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();
            detail = new SystemCheckDetail();
            details.add(detail);
            // Casting the first term makes the sum double: queues of 10, 0 and 2 report a total of
            // 12.0.
            detail.performanceValue = (double)ttii.getTextIndexQueue()+ttii.getTextIndexQueue1()+ttii.getTextIndexQueue2();
            detail.title = "Queue";
            detail.detail = "Total amount of index queue entries";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;

            detail = new SystemCheckDetail();
            details.add(detail);
            // Every detail uses a reference value of 0 and INFO status, so the values are shown
            // without being graded here.
            detail.performanceValue = ttii.getActIndexQueue();
            detail.title = "Current loop";
            detail.detail = "Amount of current index loop";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;

            detail = new SystemCheckDetail();
            details.add(detail);
            // Title numbers run one ahead of the getter suffix: "Queue 1" is getTextIndexQueue,
            // "Queue 2" getTextIndexQueue1 and "Queue 3" getTextIndexQueue2.
            detail.performanceValue = ttii.getTextIndexQueue();
            detail.title = "Queue 1";
            detail.detail = "Index queue for creates";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;

            detail = new SystemCheckDetail();
            details.add(detail);
            detail.performanceValue = ttii.getTextIndexQueue1();
            detail.title = "Queue 2";
            detail.detail = "Index queue for updates";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;

            detail = new SystemCheckDetail();
            details.add(detail);
            detail.performanceValue = ttii.getTextIndexQueue2();
            detail.title = "Queue 3";
            detail.detail = "Index queue for path updates";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;
        }
        catch (Exception e) {
            throw new SystemCheckException("Error getting index queue info", e);
        }
    }

    @Override
    public String getDescription() {
        return "Index queue info";
    }

    @Override
    public String getShortDescription() {
        return "Index queue info";
    }

    @Override
    public boolean offersPerformanceStatus() {
        return true;
    }

}
