/*
 * Measures how fast the JVM writes random bytes into a large array and grades the result as
 * CRITICAL, WARN or OK. performCheck times three rounds of random writes, turns the average time
 * into a score, sets performanceStatus and fills one detail entry with that score as a percentage
 * of SCORE_GOOD. Any exception is rethrown as a SystemCheckException.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;

import java.util.Random;

public class MemoryBenchCheck extends SystemCheck {
	private static final MemoryBenchCheck instance = new MemoryBenchCheck("CoreSystem.MemoryBenchCheck", CoreSystemStatistic.class, CoreSystemStatistic.getInstance());

	/**
	 * Score thresholds; since the score is 10000 divided by the average round time in ms, 8.0
	 * corresponds to 1250 ms and 14.3 to about 699 ms.
	 */
	private static final double SCORE_MID = 8.0;
	private static final double SCORE_GOOD = 14.3;

	protected MemoryBenchCheck(String name, Class<?> logClazz, SystemStatistic parent) {
		super(name, (Class) logClazz, parent);
	}

	public static MemoryBenchCheck getInstance() {
		return instance;
	}

	@Override
	public void performCheck() throws SystemCheckException {
		SystemCheckDetail detail = new SystemCheckDetail();
		details.add(detail);

		detail.unit = "%";

		try{
			addToLog("Starting memory benchmark", "Doing some operations, please standby...", null, false);
			Random rand = new Random(System.currentTimeMillis());
			long sum = 0;
			for (int c = 0; c < 3; c++) {
				long time = System.currentTimeMillis();
				// 5 * 1024 * 1024 * 4 = 20,971,520 bytes, with the same number of writes to random
				// positions in each round.
				int max = 5 * 1024 * 1024 * 4;
				byte[] buffer = new byte[max];
				for (int i = 0; i < max; i++) {
					buffer[rand.nextInt(max)] = (byte) rand.nextInt(255);
				}
				sum += System.currentTimeMillis() - time;
			}
			// E.g. rounds of 600, 700 and 800 ms give a sum of 2100, an average of 700 and a score
			// of about 14.29, just under SCORE_GOOD, so WARN; a sum of 0 gives an infinite score
			// and OK.
			double score = (10000.0 / ((double) sum / 3.0));
			double percentScore = RoiStatistics.percent(score, SCORE_GOOD);

			detail.title = "Result";
			if (score < SCORE_MID) {
				performanceStatus = PerformanceStatus.CRITICAL;
				addToLog("JVM ram is too slow", "The benchmark did not achieve a good score (" + percentScore + "%), status: " + performanceStatus, null, false);
				detail.detail = "JVM ram is too slow, please verify your system memory architecture";
			} else if (score < SCORE_GOOD) {
				performanceStatus = PerformanceStatus.WARN;
				addToLog("JVM ram is a bit too slow", "The benchmark did not achieve a perferct score (" + percentScore + "%), status: " + performanceStatus, null, false);
				detail.detail = "JVM ram is a bit too slow, please verify your system memory architecture";
			}else {
				performanceStatus = PerformanceStatus.OK;
				addToLog("JVM ram is fast enough", "The bench did fairly well (" + percentScore + "%), status: " + performanceStatus, null, false);
				detail.detail = "JVM ram is fast enough";
			}
			addToLog("Finished benchmark", "Benchmark finished, score: " + score + " / " + SCORE_GOOD + "(" + percentScore + "%)", null, false);
			
			detail.performanceStatus = performanceStatus;
			// The percentage is shown against a fixed reference of 100.
			detail.performanceReferenceValue = 100.0;
			detail.performanceValue = percentScore;
		}catch(Exception e) {
			throw new SystemCheckException("Error performing benchmark", e);
		}
	}

	@Override
	public String getDescription() {
		return "Checking ram performance of the valdator core server";
	}

	@Override
	public String getShortDescription() {
		return "Memory benchmark";
	}

	@Override
	public boolean offersPerformanceStatus() {
		return true;
	}

}
