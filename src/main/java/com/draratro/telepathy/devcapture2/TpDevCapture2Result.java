package com.draratro.telepathy.devcapture2;

/**
 * TpDevCapture2Result.java
 */
public interface TpDevCapture2Result {
  /** Return Code: Success */
  public static final int TP_DEVCAPTURE2_RESULT_SUCCESS                 =  0;
  /** Return Code: Access Denied */
  public static final int TP_DEVCAPTURE2_RESULT_ACCESS_DENIED           =  1;
  /** Return Code: The number of device exceeds the limitation. */
  public static final int TP_DEVCAPTURE2_RESULT_MAX_DEVICE              =  2;
  /** Return Code: The number of remote device exceeds the limitation. */
  public static final int TP_DEVCAPTURE2_RESULT_MAX_REMOTE_DEVICE       =  3;
  /** Return Code: DevCapture service is not available.*/
  public static final int TP_DEVCAPTURE2_RESULT_SERVICE_UNAVAILABLE    =  4;
  /** Return Code: The phone is not connected to the home network. */
  public static final int TP_DEVCAPTURE2_RESULT_NOT_HOMENETWORK         =  5;
  /** Return Code: Permission Denied */
  public static final int TP_DEVCAPTURE2_RESULT_PERMISSION_DENIED       =  6;
  /** Return Code: User action denied */
  public static final int TP_DEVCAPTURE2_RESULT_USERACTION_DENIED       =  7;
  /** Return Code: General Error */
  public static final int TP_DEVCAPTURE2_RESULT_GENERAL_ERR             = 100;
}
