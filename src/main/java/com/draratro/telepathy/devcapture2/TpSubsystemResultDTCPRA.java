package com.draratro.telepathy.devcapture2;

/**
 * TpSubsystemResultDTCPRA.java
 */
public interface TpSubsystemResultDTCPRA {
  /** Subsystem Result: Not supported */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_SUBSYSTEM_NOT_SUPPORTED     =  101;
  /** Subsystem Result: Invalid function argument */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_SUBSYSTEM_INVALID_ARG       =  102;
  /** Subsystem Result: Invalid internal state */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_SUBSYSTEM_INVALID_STATE     =  103;
  /** Subsystem Result: Access done, but not notified. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_SUBSYSTEM_ACCESS            =  104;
  /** Subsystem Result: Invalid function argument */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_INVALID_ARG          =  105;
  /** Subsystem Result: Invalid internal state */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_INVALID_STATE        =  106;
  /** Subsystem Result: No memory space was available. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_NO_MEMORY            =  107;
  /** Subsystem Result: No resource was available. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_NO_RESOURCE          =  108;
  /** Subsystem Result: Requested item was not found.  */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_NO_ENTRY             =  109;
  /** Subsystem Result: Operation was timed out. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_TIMEOUT              =  110;
  /** Subsystem Result: Reached the end of the stream. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_EOS                  =  111;
  /** Subsystem Result: Requested feature is not supported. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_NOT_SUPPORTED        =  112;
  /** Subsystem Result: Requested feature is not implemented. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_NOT_IMPLEMENTED      =  113;
  /** Subsystem Result: Other error. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_GENERAL              =  114;
  /** Subsystem Result: Fatal error. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_FATAL                =  115;
  /** Subsystem Result: Previous operation of same type is in progress. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_IN_PROGRESS          =  116;
  /** Subsystem Result: Operation was cancelled. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_CANCEL               =  117;
  /** Subsystem Result: Operation was done, but onResult was not invoked. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_ACCESS               =  118;
  /** Subsystem Result: Operation was rejected. */
  public static final int TP_SUBSYSTEM_DTCPRA_CLIENT_PLUGIN_REJECTED             =  119;

  /** Subsystem Result: Not supported */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_SUBSYSTEM_NOT_SUPPORTED     =  201;
  /** Subsystem Result: Invalid internal state */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_SUBSYSTEM_INVALID_STATE     =  202;
  /** Subsystem Result: Invalid function argument */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_INVALID_ARG             =  203;
  /** Subsystem Result: Invalid internal state */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_INVALID_STATE           =  204;
  /** Subsystem Result: No memory space was available. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_NO_MEMORY               =  205;
  /** Subsystem Result: No resource was available. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_NO_RESOURCE             =  206;
  /** Subsystem Result: Requested item was not found.   */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_NO_ENTRY                =  207;
  /** Subsystem Result: Operation was timed out. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_TIMEOUT                 =  208;
  /** Subsystem Result: Reached the end of the stream. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_EOS                     =  209;
  /** Subsystem Result: Requested feature is not supported. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_NOT_SUPPORTED           =  210;
  /** Subsystem Result: Requested feature is not implemented. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_NOT_IMPLEMENTED         =  211;
  /** Subsystem Result: Other error. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_GENERAL                 =  212;
  /** Subsystem Result: Fatal error. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_FATAL                   =  213;
  /** Subsystem Result: Previous operation of same type is in progress. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_IN_PROGRESS             =  214;
  /** Subsystem Result: Operation was cancelled. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_CANCEL                  =  215;
  /** Subsystem Result: Operation was done, but onResult was not invoked. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_ACCESS                  =  216;
  /** Subsystem Result: Operation was rejected. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_REJECTED                =  217;
  /** Subsystem Result: Operation was rejected. Certificate is valid but client system time is not adjusted. Please input time from the setting menu of mobile phone. */
  public static final int TP_SUBSYSTEM_DTCPRA_SERVER_DAL_TIME_NOT_ADJUSTED       =  218;

  /** Subsystem Result: Success */
  public static final int TP_SUBSYSTEM_DTCPRA_SUCCESS                            =    0;
  /** Subsystem Result: Unknown Error  */
  public static final int TP_SUBSYSTEM_DTCPRA_UNKNOWN                            =    1;

  // The "RESULT_" prefixed codes below are deprecated; use the codes above.
  /** Subsystem Result: Success */
  @Deprecated
  public static final int TP_SUBSYSTEM_RESULT_SUCCESS                            =    0;
  /** Subsystem Result: Unknown Error  */
  @Deprecated
  public static final int TP_SUBSYSTEM_RESULT_UNKNOWN                            =    1;
  /** Subsystem Result: Not supported */
  @Deprecated
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_SUBSYSTEM_NOT_SUPPORTED     =  101;
  /** Subsystem Result: Invalid function argument */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_SUBSYSTEM_INVALID_ARG       =  102;
  /** Subsystem Result: Invalid internal state */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_SUBSYSTEM_INVALID_STATE     =  103;
  /** Subsystem Result: Access done, but not notified. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_SUBSYSTEM_ACCESS            =  104;
  /** Subsystem Result: Invalid function argument */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_INVALID_ARG          =  105;
  /** Subsystem Result: Invalid internal state */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_INVALID_STATE        =  106;
  /** Subsystem Result: No memory space was available. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_NO_MEMORY            =  107;
  /** Subsystem Result: No resource was available. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_NO_RESOURCE          =  108;
  /** Subsystem Result: Requested item was not found.  */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_NO_ENTRY             =  109;
  /** Subsystem Result: Operation was timed out. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_TIMEOUT              =  110;
  /** Subsystem Result: Reached the end of the stream. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_EOS                  =  111;
  /** Subsystem Result: Requested feature is not supported. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_NOT_SUPPORTED        =  112;
  /** Subsystem Result: Requested feature is not implemented. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_NOT_IMPLEMENTED      =  113;
  /** Subsystem Result: Other error. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_GENERAL              =  114;
  /** Subsystem Result: Fatal error. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_FATAL                =  115;
  /** Subsystem Result: Previous operation of same type is in progress. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_IN_PROGRESS          =  116;
  /** Subsystem Result: Operation was cancelled. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_CANCEL               =  117;
  /** Subsystem Result: Operation was done, but onResult was not invoked. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_ACCESS               =  118;
  /** Subsystem Result: Operation was rejected. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_PLUGIN_REJECTED             =  119;
  /** Subsystem Result: Not supported */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_SUBSYSTEM_NOT_SUPPORTED     =  201;
  /** Subsystem Result: Invalid internal state */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_SUBSYSTEM_INVALID_STATE     =  202;
  /** Subsystem Result: Invalid function argument */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_INVALID_ARG             =  203;
  /** Subsystem Result: Invalid internal state */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_INVALID_STATE           =  204;
  /** Subsystem Result: No memory space was available. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_NO_MEMORY               =  205;
  /** Subsystem Result: No resource was available. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_NO_RESOURCE             =  206;
  /** Subsystem Result: Requested item was not found.   */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_NO_ENTRY                =  207;
  /** Subsystem Result: Operation was timed out. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_TIMEOUT                 =  208;
  /** Subsystem Result: Reached the end of the stream. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_EOS                     =  209;
  /** Subsystem Result: Requested feature is not supported. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_NOT_SUPPORTED           =  210;
  /** Subsystem Result: Requested feature is not implemented. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_NOT_IMPLEMENTED         =  211;
  /** Subsystem Result: Other error. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_GENERAL                 =  212;
  /** Subsystem Result: Fatal error. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_FATAL                   =  213;
  /** Subsystem Result: Previous operation of same type is in progress. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_IN_PROGRESS             =  214;
  /** Subsystem Result: Operation was cancelled. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_CANCEL                  =  215;
  /** Subsystem Result: Operation was done, but onResult was not invoked. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_ACCESS                  =  216;
  /** Subsystem Result: Operation was rejected. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_REJECTED                =  217;
  /** Subsystem Result: Operation was rejected. Certificate is valid but client system time is not adjusted. Please input time from the setting menu of mobile phone. */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_DAL_TIME_NOT_ADJUSTED       =  218;
  /** Subsystem Result: Success */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_CLIENT_SUCCESS                     =    0;
  /** Subsystem Result: Success */
  @Deprecated  
  public static final int TP_SUBSYSTEM_RESULT_SERVER_SUCCESS                     =    0;
}
