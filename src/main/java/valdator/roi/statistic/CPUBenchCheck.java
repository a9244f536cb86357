/*
 * Measures how fast the JVM runs a fixed set of string, math, allocation and memory-copy
 * workloads, and turns the total time into one score that sets this check's performance status.
 * performCheck runs nine timed workloads three times. printPerformance adds each workload's
 * elapsed milliseconds into a map keyed by its label. The per-label averages are then summed and
 * inverted into the score, which picks CRITICAL, WARN or OK and is logged and stored as one
 * detail. The testN methods share no state with each other or with the check; each builds its own
 * strings, buffers or Random.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 *
 * This sytem check just does a simple benchmark of the performance of the java
 * process<br>
 * only useful for very low cpu servers, set recommendations in the status if it
 * seems too slow
 *
 */
public class CPUBenchCheck extends SystemCheck {

    /**
     * Single shared instance, created when the class initializes, with CoreSystemStatistic's
     * singleton passed as the parent statistic; getInstance hands it out.
     */
    private static final CPUBenchCheck instance = new CPUBenchCheck("CoreSystem.CPUBenchCheck",
            CoreSystemStatistic.class, CoreSystemStatistic.getInstance());

    /**
     * Score thresholds: below 7 is CRITICAL, from 7 up to below 10 is WARN, and 10 or more is OK.
     * SCORE_GOOD is also the reference value reported with the result.
     */
    private static final double SCORE_MID = 7;
    private static final double SCORE_GOOD = 10;

    public static CPUBenchCheck getInstance() {
        return instance;
    }

    protected CPUBenchCheck(String name, Class<?> logClazz, SystemStatistic parent) {
        super(name, logClazz, parent);
    }

    /**
     * some String concats
     *
     * @param rounds
     */
    public void test1(long rounds) {

        // Each round builds a 100-part string by repeated concatenation, so the work is mostly
        // small String allocations and copies; the string is dropped at the end of each round.
        for (int i = 0; i < rounds; i++) {

            String s = "";
            for (int j = 0; j < 100; j++) {
                s += "" + j;
            }

        }
    }

    /**
     * some math
     *
     * @param rounds
     */
    public void test2(long rounds) {

        for (int i = 0; i < rounds; i++) {

            double d = 1.0;
            // Ten thousand multiply-and-square-root steps per round, restarting from 1.0 each
            // time.
            for (int j = 0; j < 10000; j++) {
                d = d * j + Math.sqrt(d);
            }

        }
    }

    /**
     * some String concats and math
     *
     * @param rounds
     */
    public void test3(long rounds) {

        // Runs the combined string and math body three times over the given rounds, so its cost
        // grows as 3 × rounds.
        for (int c = 0; c < 3; c++) {

            for (int i = 0; i < rounds; i++) {

                String s = "";
                for (int j = 0; j < 100; j++) {
                    s += "" + j;
                }

                double d = 1.0;
                for (int j = 0; j < 10000; j++) {
                    d = d * 1;
                    d += Math.sqrt(d);
                }
            }

        }
    }

    /**
     * fills a buffer with random bytes
     *
     * @param rounds
     */
    public void test4(long rounds) {

        // One 10 MiB buffer is reused for every round, so the timed work is random byte
        // generation, not allocation.
        byte[] buffer = new byte[1024 * 1024 * 10];

        // Get a new random instance, seeded from the clock
        Random rand = new Random(System.currentTimeMillis());

        for (int i = 0; i < rounds; i++) {

            rand.nextBytes(buffer);
        }
    }

    /**
     * allocates new buffers and fills them with random bytes
     *
     * @param rounds
     */
    public void test5(long rounds) {

        // Get a new random instance, seeded from the clock
        Random rand = new Random(System.currentTimeMillis());

        for (int i = 0; i < rounds; i++) {

            // Unlike test4, a fresh 10 MiB array is allocated each round, which adds allocation
            // and garbage collection to the timed work.
            byte[] buffer = new byte[1024 * 1024 * 10];

            rand.nextBytes(buffer);
        }
    }

    /**
     * basic operations, recursion
     *
     * @param rounds
     */
    public void test6(long rounds) {

        for (int i = 0; i < rounds; i++) {

            // please do not simplify this...
            final class TestClass {

                /**
                 * Recurses from 0 until i reaches 100 and appends one dash per level, so each
                 * round makes 100 nested calls and 100 new strings.
                 */
                void recurseTest(int i, String s) {

                    if (i < 100) {

                        i++;

                        s += "-";
                        recurseTest(i, s);
                    }
                }
            }

            TestClass tc = new TestClass();
            tc.recurseTest(0, "");
        }
    }

    /**
     * basic operations, memory bound
     *
     * @param rounds
     */
    public void test7(long rounds) {

        // Get a new random instance, seeded from the clock
        Random rand = new Random(System.currentTimeMillis());

        // Both 10 MiB arrays are allocated, and the source is filled, once before the loop, so
        // each round is only one full-length arraycopy. The 2500 rounds used by performCheck copy
        // about 25,000 MiB.
        byte[] buffer = new byte[1024 * 1024 * 10];
        byte[] buffer2 = new byte[1024 * 1024 * 10];

        rand.nextBytes(buffer);

        for (int i = 0; i < rounds; i++) {

            System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
        }
    }

    /**
     * basic operations, math
     *
     * @param rounds
     */
    public void test9(long rounds) {

        double d = 2.38942398473298E14;

        for (int i = 0; i < rounds; i++) {

            // The divisor i + 1 is an int; with the 200,000,000 rounds used by performCheck it
            // stays positive and within int range.
            double d1 = d / (i + 1);

            if (d1 == 0.0) {
                d1 *= 2.0;
            }
        }
    }

    /**
     * basic operations, math
     *
     * @param rounds
     */
    public void test10(long rounds) {

        double d = 9.47593487539487E14;

        for (int i = 0; i < rounds; i++) {

            // Same loop shape as test9, but it multiplies by i + 1 instead of dividing.
            double d1 = d * (i + 1);

            if (d1 == 0.0) {
                d1 *= 2.0;
            }
        }
    }

    /**
     * all microbenchmarks combined
     *
     * @param rounds
     */
    public void test8(long rounds) {

        // Each round calls test1, test4, test5, test6, test7, test9 and test10 once, each with a
        // single round; test2 and test3 are not included.
        for (int i = 0; i < rounds; i++) {

            test1(1);

            test4(1);

            test5(1);

            test6(1);

            test7(1);

            test9(1);

            test10(1);
        }
    }

    /**
     * Starts the given number of threads, each running test8 with the same rounds, and then joins
     * them in start order. The call returns only after each join has returned or thrown.
     */
    public void test11(long rounds, int threads) {

        List<Thread> tL = new ArrayList<>();

        for (int t = 0; t < threads; t++) {

            class TestCpuThread extends Thread {

                long rounds;

                TestCpuThread(long rounds) {
                    this.rounds = rounds;
                }

                @Override
                public void run() {
                    test8(rounds);
                }
            };

            TestCpuThread tct = new TestCpuThread(rounds);
            tct.start();
            tL.add(tct);
        }

        for (Thread t : tL) {
            try {
                t.join();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Measures from the start time passed in to now, logs the duration, and adds it to the running
     * total under msg. Each label's three passes therefore accumulate in one entry, and a missing
     * key starts from 0.
     */
    private void printPerformance(String msg, long time, Map<String, Long> times) {

        long duration = System.currentTimeMillis() - time;

        addToLog(msg, "Duration: " + duration + " ms", null, false);

        Long td = times.get(msg);
        if (td == null) {
            td = 0L;
        }
        td += duration;
        times.put(msg, td);
    }

    @Override
    public void performCheck() throws SystemCheckException {

        try {

            // LinkedHashMap keeps the labels in the order the tests first ran. Each test has its
            // own label, so the map ends with nine entries.
            Map<String, Long> times = new LinkedHashMap<>();

            addToLog("Starting benchmark", "Doing some operations, please standby...", null, false);

            long passes = 0;

            // Three passes; each label's total is later divided by passes to get its per-pass
            // average.
            for (int pass = 0; pass < 3; pass++) {

                passes++;

                addToLog("Loop " + passes + "/" + 3, "Perform operations 3 times", null, false);

                // time is reset just before each call, so each printPerformance measures only that
                // one test.
                long time = 0;

                time = System.currentTimeMillis();
                test1(600000);
                printPerformance("Test 1 (strings)", time, times);

                time = System.currentTimeMillis();
                test4(100);
                printPerformance("Test 2 (random buffers)", time, times);

                time = System.currentTimeMillis();
                test5(100);
                printPerformance("Test 3 (random buffers 2)", time, times);

                time = System.currentTimeMillis();
                test6(200000);
                printPerformance("Test 4 (recursion)", time, times);

                time = System.currentTimeMillis();
                test7(2500);
                printPerformance("Test 5 (buffer copy)", time, times);

                time = System.currentTimeMillis();
                test8(50);
                printPerformance("Test 6 (combined tests)", time, times);

                time = System.currentTimeMillis();
                test9(200 * 1000000);
                printPerformance("Test 7 (math 2)", time, times);

                time = System.currentTimeMillis();
                test10(200 * 1000000);
                printPerformance("Test 8 (math 3)", time, times);

                time = System.currentTimeMillis();
                // Two threads, each running the combined test8 for 50 rounds.
                test11(50, 2);
                printPerformance("Test 9 (multithreading)", time, times);
            }

            long sum = 0;
            // Integer division truncates each average: a label totalling 1000 ms over 3 passes
            // adds 333.
            for (Map.Entry<String, Long> timesEntry : times.entrySet()) {
                sum += timesEntry.getValue() / passes;
            }

            DecimalFormat df = new DecimalFormat("0.00");

            // The score is 320,000 divided by the summed averages in ms, so a faster machine
            // scores higher. 32,000 ms gives 10 (OK), 40,000 ms gives 8 (WARN) and 50,000 ms gives
            // 6.4 (CRITICAL). If every average truncates to 0, the double division yields
            // Infinity, which falls into the OK branch.
            double score = (double) (800 * 400) / (double) sum;

            double percentScore = RoiStatistics.percent(score, SCORE_GOOD);

            SystemCheckDetail detail = new SystemCheckDetail();
            detail.title = "Result";

            // Branches are tested from worst to best, so the first threshold the score falls under
            // decides the status.
            if (score < SCORE_MID) {

                performanceStatus = PerformanceStatus.CRITICAL;

                addToLog("JVM cpu is too slow",
                        "The benchmark did not achieve a good score " + df.format(score) + " (" + percentScore
                                + "%), status: " + performanceStatus,
                                null, false);

                detail.detail = "JVM cpu is too slow, please use CPU cores, with more GHz";

            } else if (score < SCORE_GOOD) {

                performanceStatus = PerformanceStatus.WARN;

                addToLog("JVM cpu is a bit too slow",
                        "The benchmark did not achieve a perferct score " + df.format(score) + "  (" + percentScore
                                + "%), status: " + performanceStatus,
                                null, false);

                detail.detail = "JVM cpu is a bit too slow, please use CPU cores, with more GHz";

            } else {

                performanceStatus = PerformanceStatus.OK;

                addToLog("JVM cpu is fast enough",
                        "The bench did fairly well, score  " + df.format(score) + " (" + percentScore + "%), status: "
                                + performanceStatus,
                                null, false);

                detail.detail = "JVM cpu is fast enough";
            }

            // The detail carries the raw score, SCORE_GOOD as its reference, and the same status
            // as the check itself.
            detail.unit = "score";
            detail.performanceStatus = performanceStatus;
            detail.performanceValue = score;
            detail.performanceReferenceValue = SCORE_GOOD;

            details.add(detail);

            addToLog("Finished benchmark",
                    "Benchmark finished, time: " + df.format(score) + " / " + SCORE_GOOD + " (" + percentScore + "%)",
                    null, false);

        } catch (Exception e) {
            // Any Exception raised while benchmarking or reporting is wrapped with a fixed
            // message. If it happens before the detail is added, the check ends with no detail.
            throw new SystemCheckException("Error performing benchmark", e);
        }
    }

    @Override
    public String getDescription() {
        return "Checking CPU performance of the valdator core server";
    }

    @Override
    public String getShortDescription() {
        return "CPU benchmark";
    }

    @Override
    public boolean offersPerformanceStatus() {
        return true;
    }
}
