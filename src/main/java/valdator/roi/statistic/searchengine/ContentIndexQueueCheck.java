/*
 * Reports the sizes of the content text index queues as a system check under the search engine
 * statistic. One shared instance is built when the class initialises, with SearchEngineStatistic's
 * singleton as its parent. Each performCheck call reads counters from the ToTextIndexInfo
 * singleton and appends five informational details to the inherited details list: the summed
 * total, the current loop amount and the three single queues. Any failure while reading is
 * rethrown as a SystemCheckException.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.mbeans.ToTextIndexInfo;

public class ContentIndexQueueCheck extends SystemCheck {

    /**
     * Created during class initialisation, so SearchEngineStatistic is initialised first to supply
     * the parent.
     */
    private static final ContentIndexQueueCheck instance = new ContentIndexQueueCheck("SearchEngine.ContentIndexQueueCheck",
                                                                                      SearchEngineStatistic.class,
                                                                                      SearchEngineStatistic.getInstance());

    protected ContentIndexQueueCheck(String name, Class logClazz, SystemStatistic parent) {
        super(name, logClazz, parent);
    }

    public static ContentIndexQueueCheck getInstance() {
        return instance;
    }

    @Override
    public void performCheck() throws SystemCheckException {
        try {
            // Both overall states are set to OK before any detail is built, and nothing later in
            // this method changes them, since every detail is only INFO.
            performanceStatus = PerformanceStatus.OK;
            status = Status.OK;
            SystemCheckDetail detail;
            ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();
            detail = new SystemCheckDetail();
            details.add(detail);
            // Only the first counter is cast, but that makes the whole sum use double arithmetic:
            // counters of 3, 4 and 5 give 12.0.
            detail.performanceValue = (double)ttii.getContentTextIndexQueue()+ttii.getContentTextIndexQueue1()+ttii.getContentTextIndexQueue2();
            detail.title = "Queue";
            detail.detail = "Total amount of index queue entries";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;

            detail = new SystemCheckDetail();
            details.add(detail);
            detail.performanceValue = ttii.getActContentTextIndexQueue();
            detail.title = "Current loop";
            detail.detail = "Amount of current index loop";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;

            detail = new SystemCheckDetail();
            details.add(detail);
            // The titles run one ahead of the getter suffixes: "Queue 1" shows the unsuffixed
            // counter, "Queue 2" the one suffixed 1 and "Queue 3" the one suffixed 2.
            detail.performanceValue = ttii.getContentTextIndexQueue();
            detail.title = "Queue 1";
            detail.detail = "Content queue for creates";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;

            detail = new SystemCheckDetail();
            details.add(detail);
            detail.performanceValue = ttii.getContentTextIndexQueue1();
            detail.title = "Queue 2";
            detail.detail = "Content queue for updates";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;

            detail = new SystemCheckDetail();
            details.add(detail);
            detail.performanceValue = ttii.getContentTextIndexQueue2();
            detail.title = "Queue 3";
            detail.detail = "Content queue for path updates";
            detail.performanceStatus = PerformanceStatus.INFO;
            detail.performanceReferenceValue = (double)0;
        }
        catch (Exception e) {
            throw new SystemCheckException("Error getting content queue info", e);
        }
    }

    @Override
    public String getDescription() {
        return "Content queue info";
    }

    @Override
    public String getShortDescription() {
        return "Content queue info";
    }

    @Override
    public boolean offersPerformanceStatus() {
        return true;
    }

}
