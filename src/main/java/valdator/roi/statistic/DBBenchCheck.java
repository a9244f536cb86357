/*
 * Runs a database benchmark through the session controller and turns each measured operation into
 * a graded detail. The controller receives this check and fills an ordered map of
 * PerformanceValueHolder entries. Each entry's value is divided by three, graded from its
 * percentage, copied into a SystemCheckDetail and folded into the overall performanceStatus. Start
 * and end messages are written to the log around the run.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.PerformanceValueHolder;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBBenchCheck extends SystemCheck
{
	private static final DBBenchCheck instance = new DBBenchCheck("CoreSystem.DBBenchCheck", CoreSystemStatistic.class, CoreSystemStatistic.getInstance());

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected DBBenchCheck(String name, Class<?> logClazz, SystemStatistic parent)
	{
		super(name, (Class) logClazz, parent);
	}

	public static DBBenchCheck getInstance()
	{
		return instance;
	}

	@Override
	public void performCheck() throws SystemCheckException
	{
		try
		{

			/* DATABASE PERFORMANCE CHECK - ROI */
			Map<String, PerformanceValueHolder> times = new LinkedHashMap<String, PerformanceValueHolder>();

			addToLog("Starting benchmark", "Doing some operations, please standby...", null, false);

			SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic");

			// The LinkedHashMap keeps the order in which the controller adds entries, so the
			// details appear in that same order.
			sessionController.performanceTestDb(times, this);

			// The overall state starts at OK and is combined with each entry's state through
			// setLowerState. If the map stays empty, no detail is added and the state remains OK.
			performanceStatus = PerformanceStatus.OK;

			for (Map.Entry<String, PerformanceValueHolder> time : times.entrySet())
			{
				SystemCheckDetail detail = new SystemCheckDetail();
				// The division runs before the percentage is read and before the value is copied,
				// so the detail carries the reduced figure.
				time.getValue().performanceValue = time.getValue().performanceValue / 3.0;

				double perc = time.getValue().getPerformanceValuePercent();

				detail.title = time.getValue().title;
				detail.detail = time.getValue().detail;
				detail.unit = time.getValue().unit;
				detail.performanceReferenceValue = time.getValue().performanceReferenceValue;
				detail.performanceValue = time.getValue().performanceValue;

				PerformanceStatus curState;
				// For example, a percentage of 120 gives OK, 75 gives WARN and 30 gives CRITICAL.
				if (perc >= 100.0)
				{
					curState = PerformanceStatus.OK;
				}
				else if (perc >= 50.0)
				{
					curState = PerformanceStatus.WARN;
				}
				else
				{
					curState = PerformanceStatus.CRITICAL;
				}

				detail.performanceStatus = curState;
				performanceStatus = setLowerState(curState, performanceStatus);
				details.add(detail);
			}

			addToLog("Finished benchmark", "Benchmark finished", null, false);

			/* DATABASE PERFORMANCE CHECK - ROI */
		}
		catch (Exception e)
		{
			// Any exception, from the controller lookup, the benchmark or logging, is rethrown as
			// SystemCheckException with its cause.
			throw new SystemCheckException("Error performing benchmark", e);
		}
	}

	@Override
	public String getDescription()
	{
		return "Checking database performance of the valdator core server";
	}

	@Override
	public String getShortDescription()
	{
		return "DB benchmark";
	}

	@Override
	public boolean offersPerformanceStatus()
	{
		return true;
	}

}
