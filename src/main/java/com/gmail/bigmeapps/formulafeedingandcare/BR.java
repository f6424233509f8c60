package com.gmail.bigmeapps.formulafeedingandcare;

public class BR {
  /**
   * Data binding reserves id 0 (_all) to mean every bindable property at once.
   */
  public static final int _all = 0;
}
