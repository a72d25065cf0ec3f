/*
 * Maps resource types to the ints passed to native code. Constants without an argument take the
 * next value from a shared counter, so BATTERY is 0 and COMMUNICATION is 1. swigToEnum maps an int
 * back to its constant.
 */
package com.draratro.csx.enclave.client.resource.saving;

public enum ResourceType {
  RESOURCE_TYPE_BATTERY,
  RESOURCE_TYPE_COMMUNICATION,
  /**
   * The explicit -1 also sets the counter to 0, so a constant added after this one would get 0.
   */
  RESOURCE_TYPE_UNKNOWN(-1);

  public final int swigValue() {
    return swigValue;
  }

  public static ResourceType swigToEnum(int swigValue) {
    ResourceType[] swigValues = ResourceType.class.getEnumConstants();
    // Fast path for values that equal their ordinal: 1 gives RESOURCE_TYPE_COMMUNICATION. The
    // value -1 fails the bounds check and falls through to the loop.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ResourceType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ResourceType.class + " with value " + swigValue);
  }

  private ResourceType() {
    this.swigValue = SwigNext.next++;
  }

  private ResourceType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private ResourceType(ResourceType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  public static class SwigNext {
    private static int next = 0;

    private SwigNext() {}
  }
}
