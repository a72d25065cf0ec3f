/*
 * Maps saving levels to the ints exchanged with native code: NORMAL is 0, SAVING is 1 and UNKNOWN
 * is -1. swigToEnum reverses this mapping. The type and each constant carry @Keep.
 */
package com.draratro.csx.enclave.client.resource.saving;

import com.draratro.csx.enclave.proguard.Keep;

@Keep
public enum SavingLevel {
  @Keep SAVING_LEVEL_NORMAL,
  @Keep SAVING_LEVEL_SAVING,
  @Keep SAVING_LEVEL_UNKNOWN(-1);

  public final int swigValue() {
    return swigValue;
  }

  public static SavingLevel swigToEnum(int swigValue) {
    SavingLevel[] swigValues = SavingLevel.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Slow path for values that differ from the ordinal, such as -1 for SAVING_LEVEL_UNKNOWN. An
    // unmatched value such as 2 reaches the throw.
    for (SavingLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SavingLevel.class + " with value " + swigValue);
  }

  private SavingLevel() {
    this.swigValue = SwigNext.next++;
  }

  private SavingLevel(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private SavingLevel(SavingLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter is held in a nested class because an enum's constructors may not read that enum's
   * own non-constant static fields.
   */
  public static class SwigNext {
    private static int next = 0;

    private SwigNext() {}
  }
}
