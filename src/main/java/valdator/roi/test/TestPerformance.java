/*
 * Measures how long fifteen million calls to SuperObjectClientCachedBean.getTransactionIdent take
 * and prints the elapsed milliseconds.
 */
package valdator.roi.test;

import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;

public class TestPerformance {


  public static void main(String[] args) {
    long time = System.currentTimeMillis();
    for(long i = 0; i < 15000000; i++) {
      SuperObjectClientCachedBean.getTransactionIdent();
    }
    System.out.println("time: " + (System.currentTimeMillis() - time));
  }

}
