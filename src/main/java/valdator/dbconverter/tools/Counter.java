/*
 * Tracks progress against a fixed total; inc bumps the count under a lock and returns
 * "(current/total)".
 */
package valdator.dbconverter.tools;

// Simple Counter

public class Counter
{
  final int total;
  int current = 0;
    
  public Counter(int total) {
    this.total = total;
  }

  public synchronized String inc() {
	current++;
    return toString();
  }

  public String toString() {
    return "(" + current + "/" + total + ")";
  }
}
