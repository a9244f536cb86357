/*
 * Times random byte writes into large freshly allocated arrays and prints the timings. main runs
 * three passes, and each pass builds random lookup tables, then fills ten buffers by writing table
 * bytes at table positions. printPerformance adds each pass's elapsed time to a totals map keyed
 * by label, and the totals are averaged over the pass count at the end.
 */
package valdator.support.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class RAMTester {

  /**
   * Prints the time since the given start and adds it to the running total for msg, starting from
   * zero when the label is new.
   */
  private static void printPerformance(String msg, long time, Map<String, Long> times) {
    long duration = System.currentTimeMillis() - time;
    System.out.println(msg + ": " + duration + " ms");
    Long td= times.get(msg);
    if (td == null) {
      td = (long) 0;
    }
    td = td + duration;
    times.put(msg, td);
  }


  public static void main(String[] args) throws Exception {

    long time1;
    Map<String, Long> times = new LinkedHashMap<String, Long>();
    try {
      long passes = 0;
      for (int pass = 0; pass < 3; pass++) {
        passes++;
        // array size
        int max = (50 * 10 * 1024 * 1024); // 500mb

        // random data setup overhead
        time1 = System.currentTimeMillis();
        int randomCount = 1000000;
        byte[] randomBytes = new byte[randomCount];
        int[] randomPos = new int[randomCount];
        Random rand = new Random(System.currentTimeMillis());
        for (int i = 0; i < randomCount; i++) {
          // nextInt(255) gives 0 to 254 before the byte cast. Positions range over 0 to max - 1,
          // so every write lands inside the buffer.
          randomBytes[i] = (byte) rand.nextInt(255);
          randomPos[i] = rand.nextInt(max);
        }
        System.out.println("Random warmup: " + (System.currentTimeMillis() - time1) + " ms");

        // random write performance
        long time = System.currentTimeMillis();
        for (int c = 0; c < 10; c++) {
            // Each of the ten rounds allocates a new zero-filled buffer of max bytes, so the
            // allocation cost is timed along with the writes.
            byte[] buffer = new byte[max];
            for (int i = 0; i < max; i++) {
              // The index i % randomCount stays within 0..999,999, so both lookup
              // tables are accessed in range. For example, i = 1,000,001 gives 1.
              buffer[randomPos[i % randomCount]] = randomBytes[i % randomCount];
            }
        }
        printPerformance("Test 1", time, times);
      }

      System.out.println("");
      System.out.println("Results");
      long sum = 0;
      for (Map.Entry<String, Long> timesEntry : times.entrySet()) {
        // Integer division by passes gives the mean per label; for example, a total of 9,001 ms
        // over 3 passes prints 3000 ms. The overall sum adds these rounded means.
        sum += timesEntry.getValue() / passes;
        System.out.println(timesEntry.getKey() + ": " + timesEntry.getValue() / passes + " ms");
      }
      System.out.println("Overall sum: " + sum + " ms");
      System.out.println("");
      System.out.println("");

    } catch (Exception e) {
      throw e;
    }
  }
}
