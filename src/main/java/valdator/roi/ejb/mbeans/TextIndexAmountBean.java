package valdator.roi.ejb.mbeans;

import java.io.Serializable;

/**
 * How many documents of each queue (totextindex, totextindex1, totextindex2) one run of the text
 * index takes.
 */
public class TextIndexAmountBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private int amount0;
   private int amount1;
   private int amount2;

   public int getAmount0() {
      return amount0;
   }

   public void setAmount0(int amount0) {
      this.amount0 = amount0;
   }

   public int getAmount1() {
      return amount1;
   }

   public void setAmount1(int amount1) {
      this.amount1 = amount1;
   }

   public int getAmount2() {
      return amount2;
   }

   public void setAmount2(int amount2) {
      this.amount2 = amount2;
   }

   public int getAllAmount() {
      return amount0 + amount1 + amount2;
   }
}
