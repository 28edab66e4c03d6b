/*
 * Mutable int tally that starts at zero, is stepped by inc and dec, and reports via isZero whether
 * they balance.
 */
package de.evmevel.skin.client.admin.helper;

public class Counter {

   private int counter;

   public void inc() {
      ++counter;
   }

   public void dec() {
      --counter;
   }

   public boolean isZero() {
      return counter == 0;
   }
}
