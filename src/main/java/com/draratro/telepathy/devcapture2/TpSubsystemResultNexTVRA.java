package com.draratro.telepathy.devcapture2;

/**
 * TpSubsystemResultNexTVRA.java
 */
public interface TpSubsystemResultNexTVRA {

  /** Subsystem Result: Invalid function argument */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_INVALID_ARG       =  105;
  /** Subsystem Result: Invalid internal state */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_INVALID_STATE     =  106;
  /** Subsystem Result: No memory space was available. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_NO_MEMORY         =  107;
  /** Subsystem Result: No resource was available. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_NO_RESOURCE       =  108;
  /** Subsystem Result: Requested item was not found. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_NO_ENTRY          =  109;
  /** Subsystem Result: Operation was timed out. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_TIMEOUT           =  110;
  /** Subsystem Result: Reached the end of the stream.  */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_EOS               =  111;
  /** Subsystem Result: Requested feature is not supported. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_NOT_SUPPORTED     =  112;
  /** Subsystem Result: Requested feature is not implemented. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_NOT_IMPLEMENTED   =  113;
  /** Subsystem Result: Other error. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_GENERAL           =  114;
  /** Subsystem Result: Fatal error. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_FATAL             =  115;
  /** Subsystem Result: Previous operation of same type is in progress. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_IN_PROGRESS       =  116;
  /** Subsystem Result: Operation was cancelled.  */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_CANCEL            =  117;
  /** Subsystem Result: Operation was done, but onResult was not invoked. */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_ACCESS            =  118;
  /** Subsystem Result: Operation was rejected */
  public static final int TP_SUBSYSTEM_NEXTVRA_CLIENT_REJECTED          =  119;

  /** Subsystem Result: Not supported */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_NOT_SUPPORTED     =  210;
  /** Subsystem Result: Invalid function argument */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_INVALID_ARG       =  203;
  /** Subsystem Result: Invalid internal state */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_INVALID_STATE     =  204;
  /** Subsystem Result: No memory space was available. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_NO_MEMORY         =  205;
  /** Subsystem Result: No resource was available. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_NO_RESOURCE       =  206;
  /** Subsystem Result: Requested item was not found. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_NO_ENTRY          =  207;
  /** Subsystem Result: Operation was timed out. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_TIMEOUT           =  208;
  /** Subsystem Result: Reached the end of the stream. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_EOS               =  209;
  /** Subsystem Result: Requested feature is not implemented. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_NOT_IMPLEMENTED   =  211;
  /** Subsystem Result: Other error. */   
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_GENERAL           =  212;
  /** Subsystem Result: Fatal error. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_FATAL             =  213;
  /** Subsystem Result: Previous operation of same type is in progress. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_IN_PROGRESS       =  214;
  /** Subsystem Result: Operation was cancelled. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_CANCEL            =  215;
  /** Subsystem Result: Operation was done, but onResult was not invoked. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_ACCESS            =  216;
  /** Subsystem Result: Operation was rejected. */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_REJECTED          =  217;
  /** Subsystem Result: Client system time is not adjusted */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_TIME_NOT_ADJUSTED =  218;
  /** Subsystem Result: Server Certificate is not accepted */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_NOT_ACCEPTED      =  219;
  /** Subsystem Result: RTT check failed */
  public static final int TP_SUBSYSTEM_NEXTVRA_SERVER_RTTCHK_FAILED     =  220;

  /** Subsystem Result: Success */
  public static final int TP_SUBSYSTEM_NEXTVRA_SUCCESS                  =  0;
  /** Subsystem Result: Unknown */      
  public static final int TP_SUBSYSTEM_NEXTVRA_UNKNOWN                  =  1;

  /** Expire Information: Expired */      
  public static final int TP_SUBSYSTEM_NEXTVRA_EXPIREINFO_EXPIRED       =  0;
  /** Expire Information: Time needs to be adjusted */      
  public static final int TP_SUBSYSTEM_NEXTVRA_EXPIREINFO_TIME_NOT_ADJUSTED =  -1;
}
