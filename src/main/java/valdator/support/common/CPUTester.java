/*
 * Runs a fixed console benchmark of synthetic CPU and memory workloads and prints wall-clock
 * timings. main repeats eleven timed tests over three passes. printPerformance records each timing
 * into an insertion-ordered map that sums durations per test name. Afterwards main prints each
 * per-test average and the sum of those averages. The testN methods return nothing and just spend
 * time for a given round count: string concatenation, floating-point loops, 10 MB random fills and
 * array copies, local-class recursion, a mix of these, and that mix run on parallel threads.
 */
package valdator.support.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CPUTester {

    /**
     * Computes the time elapsed since the given start stamp, prints it, and adds it to the running
     * total for msg, starting from zero on the first call for that name; callers take the stamp
     * immediately before the measured work.
     */
    private static void printPerformance(String msg, long time, Map<String, Long> times) {
        long duration = (System.currentTimeMillis() - time);
        System.out.println(msg + ": " + duration + " ms");
        
        Long td = times.get(msg);
        if (td == null) {
            td = 0L;
        }
        td += duration;
        times.put(msg, td);
    }
    
    /**
     * Each round builds a string of the numbers 0 to 99 by repeated concatenation, so every step
     * creates a new String.
     */
    public static void test1(long rounds) {
        for (int i = 0; i < rounds; i++) {
            String s = "";
            for (int j = 0; j < 100; j++) {
                s = s + "" + j;
            }
        }
    }

    public static void test2(long rounds) {
        for (int i = 0; i < rounds; i++) {
            double d = 1.0;
            for (int j = 0; j < 10000; j++) {
                d = d * j + Math.sqrt(d);
            }
        }
    }

    /**
     * Runs the combined workload three times: test1's string building, then a square-root loop
     * that multiplies by 1.0 where test2 multiplies by j.
     */
    public static void test3(long rounds) {
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < rounds; i++) {
                String s = "";
                for (int j = 0; j < 100; j++) {
                    s = s + "" + j;
                }
                double d = 1.0;
                for (int j = 0; j < 10000; j++) {
                    d = d * 1.0 + Math.sqrt(d);
                }
            }
        }
    }

    /**
     * Reuses one 10 MB buffer and refills it with random bytes each round, whereas test5 allocates
     * a fresh buffer on every round.
     */
    public static void test4(long rounds) {
        byte[] buffer = new byte[1024 * 1024 * 10];
        Random rand = new Random(System.currentTimeMillis());
        for (int i = 0; i < rounds; i++) {
            rand.nextBytes(buffer);
        }
    }

    public static void test5(long rounds) {
        Random rand = new Random(System.currentTimeMillis());
        for (int i = 0; i < rounds; i++) {
            byte[] buffer = new byte[1024 * 1024 * 10];
            rand.nextBytes(buffer);
        }
    }

    public static void test6(long rounds) {
        for (int i = 0; i < rounds; i++) {
            // The local class recurses until count reaches 100, appending a dash at each level, so
            // each round makes 100 nested calls below the first.
            class TestClass {
                void recurseTest(int count, String s) {
                    if (count < 100) {
                        count++;
                        s += "-";
                        recurseTest(count, s);
                    }
                }
            }
            TestClass tc = new TestClass();
            tc.recurseTest(0, "");
        }
    }

    /**
     * The source is filled once before the loop, so each round measures only the copy of all 10 MB
     * into the second buffer.
     */
    public static void test7(long rounds) {
        Random rand = new Random(System.currentTimeMillis());
        byte[] buffer = new byte[1024 * 1024 * 10];
        byte[] buffer2 = new byte[1024 * 1024 * 10];
        rand.nextBytes(buffer);
        for (int i = 0; i < rounds; i++) {
            System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
        }
    }

    public static void test9(long rounds) {
        // Fill the FPU with integer (double)
        double d = 238942398473298.0;
        // Using i + 1.0 keeps the divisor at 1 or more, so the first round with i = 0 does not
        // divide by zero.
        for (int i = 0; i < rounds; i++) {
            double d1 = d / (i + 1.0);
            if (d1 == 0) {
                d1 *= 2.0;
            }
        }
    }

    public static void test10(long rounds) {
        // Fill the FPU with Double
        double d = 947593487539487.0;
        for (int i = 0; i < rounds; i++) {
            double d1 = d * (i + 1.0);
            if (d1 == 0) {
                d1 *= 2.0;
            }
        }
    }

    /**
     * Each round runs every other single-threaded test once, in order, and leaves out test11.
     */
    public static void test8(long rounds) {
        for (int i = 0; i < rounds; i++) {
            test1(1);
            test2(1);
            test3(1);
            test4(1);
            test5(1);
            test6(1);
            test7(1);
            test9(1);
            test10(1);
        }
    }

    /**
     * Starts the given number of threads, each running test8 for rounds rounds, then joins them
     * all so the caller's timing covers the slowest thread; an exception from join is discarded
     * and that thread is not waited for again.
     */
    public static void test11(final long rounds, final int threads) {
        List<Thread> tL = new ArrayList<Thread>();
        for (int t = 0; t < threads; t++) {
            class TestCpuThread extends Thread {
                long rounds;
                TestCpuThread(long rounds) {
                    this.rounds = rounds;
                }
                public void run() {
                    test8(rounds);
                }
            }
            TestCpuThread tct = new TestCpuThread(rounds);
            tct.start();
            tL.add(tct);
        }
        for (Thread t : tL) {
            try {
                t.join();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * error holds any exception from the benchmark until after the try block, and it is then
     * rethrown unchanged.
     */
    public static void main(String[] args) throws Exception {
        Map<String, Long> times = new LinkedHashMap<String, Long>();
        
        Exception error = null;
        
        try {
        
            long time;
    
            int passes = 3;
            // passes2 counts started passes; results are printed only when the loop finishes, at
            // which point it equals passes and serves as the long divisor for the averages.
            long passes2 = 0;
            
            for (int pass = 0; pass < passes; pass++) {
                passes2++;

                time = System.currentTimeMillis();
                test1(600000L);
                printPerformance("Test 1", time, times);
    
                time = System.currentTimeMillis();
                test2(200000000L);
                printPerformance("Test 2", time, times);
    
                time = System.currentTimeMillis();
                test3(200000L);
                printPerformance("Test 3", time, times);
    
                time = System.currentTimeMillis();
                test4(100L);
                printPerformance("Test 4", time, times);
    
                time = System.currentTimeMillis();
                test5(100L);
                printPerformance("Test 5", time, times);
    
                time = System.currentTimeMillis();
                test6(200000L);
                printPerformance("Test 6", time, times);
    
                time = System.currentTimeMillis();
                test7(2500L);
                printPerformance("Test 7", time, times);
    
                time = System.currentTimeMillis();
                test8(50L);
                printPerformance("Test 8", time, times);
    
                time = System.currentTimeMillis();
                test9(200000000L);
                printPerformance("Test 9", time, times);
    
                time = System.currentTimeMillis();
                test10(200000000L);
                printPerformance("Test 10", time, times);
    
                time = System.currentTimeMillis();
                // Two threads each run test8 for 50 rounds, and their combined wall time is
                // recorded as one entry.
                test11(50L, 2);
                printPerformance("Test 11", time, times);
            }
            
            System.out.println("");
            System.out.println("Results");
            long sum = 0;
            for (Map.Entry<String, Long> timesEntry : times.entrySet()) {
                // Integer division truncates each average: a 1000 ms total over 3 passes prints as
                // 333 ms, and the overall sum adds these truncated values.
                sum += timesEntry.getValue() / passes2;
                System.out.println(timesEntry.getKey() + ": " + (timesEntry.getValue() / passes2) + " ms");
            }
            System.out.println("Overall sum: " + sum + " ms");
            
            System.out.println("");
            System.out.println("");
        
        } catch (Exception e) {
            error = e;
        }
        
        if (error != null) {
            throw error;
        }
    }
}
