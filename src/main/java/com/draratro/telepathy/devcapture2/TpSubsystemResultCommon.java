package com.draratro.telepathy.devcapture2;

/**
 * TpSubsystemResultCommon.java
 */
public interface TpSubsystemResultCommon {
  /** Subsystem Result: Success */
  public static final int TP_SUBSYSTEM_SUCCESS                  =    0;
  /** Subsystem Result: Unknown Error */
  public static final int TP_SUBSYSTEM_UNKNOWN                  =    1;
  /** Subsystem Result: Invalid Sub-system Count */
  public static final int TP_SUBSYSTEM_INVALID_SUBSYSTEMCOUNT   =  100;
  /** Subsystem Result: Not supported */
  public static final int TP_SUBSYSTEM_CLIENT_NOT_SUPPORTED     =  101;
  /** Subsystem Result: Invalid function argument */
  public static final int TP_SUBSYSTEM_CLIENT_INVALID_ARG       =  102;
  /** Subsystem Result: Invalid internal state */
  public static final int TP_SUBSYSTEM_CLIENT_INVALID_STATE     =  103;
  /** Subsystem Result: Not supported */
  public static final int TP_SUBSYSTEM_SERVER_NOT_SUPPORTED     =  201;
  /** Subsystem Result: Invalid function argument */
  public static final int TP_SUBSYSTEM_SERVER_INVALID_ARG       =  200;
  /** Subsystem Result: Invalid internal state */
  public static final int TP_SUBSYSTEM_SERVER_INVALID_STATE     =  202;

  // The "RESULT_" prefixed codes below are deprecated; use the codes above.
  /** Subsystem Result: Success */
  @Deprecated
  public static final int TP_SUBSYSTEM_RESULT_SUCCESS                  =    0;
  /** Subsystem Result: Unknown Error */
  @Deprecated
  public static final int TP_SUBSYSTEM_RESULT_UNKNOWN                  =    1;
  /** Subsystem Result: Invalid Sub-system Count */
  @Deprecated
  public static final int TP_SUBSYSTEM_RESULT_INVALID_SUBSYSTEMCOUNT   =  100;
  /** Subsystem Result: Not supported */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_NOT_SUPPORTED     =  101;
  /** Subsystem Result: Invalid function argument */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_INVALID_ARG       =  102;
  /** Subsystem Result: Invalid internal state */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_INVALID_STATE     =  103;
  /** Subsystem Result: Not supported */    
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_NOT_SUPPORTED     =  201;
  /** Subsystem Result: Invalid function argument */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_INVALID_ARG       =  200;
  /** Subsystem Result: Invalid internal state */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_INVALID_STATE     =  202;
  
}
