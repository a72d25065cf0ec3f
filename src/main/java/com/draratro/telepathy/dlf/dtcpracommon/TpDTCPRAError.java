package com.draratro.telepathy.dlf.dtcpracommon;

/**
 * A declare class that has the constant of the error value.
 *
 */
public interface TpDTCPRAError {

    /** The value of success */
    public static final int TP_DTCPPLUGIN_SUCCESS = (0);

    /** The value of failure */
    public static final int TP_DTCPPLUGIN_FAILED = (1);

    /** The argument of the function is abnormal. */
    public static final int TP_DTCPPLUGIN_ERR_INVALID_ARG = (2);

    /** A function is called in the state that can not be executed. */
    public static final int TP_DTCPPLUGIN_ERR_INVALID_STATE = (3);

    /** Memory securing is failed. */
    public static final int TP_DTCPPLUGIN_ERR_NO_MEMORY = (4);

    /** The resource currently can not be used. */
    public static final int TP_DTCPPLUGIN_ERR_NO_RESOURCE = (5);

    /** The data has not been transmitted yet */
    public static final int TP_DTCPPLUGIN_ERR_NO_ENTRY = (6);

    /** Time-out */
    public static final int TP_DTCPPLUGIN_ERR_TIMEOUT = (7);

    /** The end of data was arrived (except temporary loss) */
    public static final int TP_DTCPPLUGIN_ERR_EOS = (8);

    /** It is the function that is not supported. */
    public static final int TP_DTCPPLUGIN_ERR_NOT_SUPPORTED = (9);

    /** It is the function that is not implemented. */
    public static final int TP_DTCPPLUGIN_ERR_NOT_IMPLEMENTED = (10);

    /** Other general problems */
    public static final int TP_DTCPPLUGIN_ERR_GENERAL = (11);

    /** Fatal errors (In a state that can not continue moving) */
    public static final int TP_DTCPPLUGIN_ERR_FATAL = (12);

    /** In the process */
    public static final int TP_DTCPPLUGIN_ERR_IN_PROGRESS = (13);

    /** Cancelled */
    public static final int TP_DTCPPLUGIN_ERR_CANCEL = (14);

    /** The operation was denied. */
    public static final int TP_DTCPPLUGIN_ERR_ACCESS = (15);

    /** Rejected */
    public static final int TP_DTCPPLUGIN_ERR_REJECTED = (196609);

    /**
     * The error code returned from the DLF plug-in
     * (no server)
     */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_REJECTED = (296909);

    /** No time adjustment for clients */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_TIME_NOT_ADJUSTED = (296910);

    /** Invalid argument */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_INVALID_ARG = (100302);

    /** Invalid state */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_INVALID_STATE = (100303);

    /** Memory allocation failed */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_NO_MEMORY = (100304);

    /** No resource */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_NO_RESOURCE = (100305);

    /** No entry */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_NO_ENTRY = (100306);

    /** Timeout */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_TIMEOUT = (100307);

    /** EOS */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_EOS = (100308);

    /** Not supported */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_NOT_SUPPORTED = (100309);

    /** Not implemented */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_NOT_IMPLEMENTED = (100310);

    /** General error */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_GENERAL = (100311);

    /** Fatal error */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_FATAL = (100312);

    /** In progress */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_IN_PROGRESS = (100313);

    /** Cancel */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_CANCEL = (100314);

    /** Access error (it is sent the permission error) */
    public static final int TP_ERR_DTCPRA_SERVER_DAL_ACCESS = (100315);

    /**
     * The error code returned from the DLF plug-in
     * (there is no client)
     */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_REJECTED = (296709);

    /** Invalid argument */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_INVALID_ARG = (100102);

    /** Invalid state */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_INVALID_STATE = (100103);

    /** Memory allocation failed */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_NO_MEMORY = (100104);

    /** No resource */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_NO_RESOURCE = (100105);

    /** No entry */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_NO_ENTRY = (100106);

    /** Timeout */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_TIMEOUT = (100107);

    /** EOS */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_EOS = (100108);

    /** Not supported */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_NOT_SUPPORTED = (100109);

    /** Not implemented */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_NOT_IMPLEMENTED = (100110);

    /** General error */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_GENERAL = (100111);

    /** Fatal error */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_FATAL = (100112);

    /** In progress */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_IN_PROGRESS = (100113);

    /** Cancel */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_CANCEL = (100114);

    /** Access error (it is sent the permission error) */
    public static final int TP_ERR_DTCPRA_CLIENT_PLUGIN_ACCESS = (100115);

    /**
     * The error code returned by DLF
     * (on the server side)
     */
    public static final int TP_ERR_SUBSYSTEM_DTCPRA_SERVER_BASE_OFFSET = (100200);

    /** Not supported */
    public static final int TP_ERR_DTCPRA_SERVER_SUBSYSTEM_NOT_SUPPORTED =
        (TP_ERR_SUBSYSTEM_DTCPRA_SERVER_BASE_OFFSET + 0x01); // 100201
    
    /** Invalid state */
    public static final int TP_ERR_DTCPRA_SERVER_SUBSYSTEM_INVALID_STATE = 
        (TP_ERR_SUBSYSTEM_DTCPRA_SERVER_BASE_OFFSET + 0x02); // 100202

    /** Offset */
    public static final int TP_ERR_SUBSYSTEM_DTCPRA_SERVER_OFFSET = 
        (TP_ERR_SUBSYSTEM_DTCPRA_SERVER_BASE_OFFSET + 100); // 100300

    /** Error of other platform */
    public static final int TP_ERR_SUBSYSTEM_DTCPRA_CLIENT_BASE_OFFSET = (100000);

    /** Not supported */
    public static final int TP_ERR_DTCPRA_CLIENT_SUBSYSTEM_NOT_SUPPORTED = 
        (TP_ERR_SUBSYSTEM_DTCPRA_CLIENT_BASE_OFFSET + 0x01); // 100001

    /** Invalid argument */
    public static final int TP_ERR_DTCPRA_CLIENT_SUBSYSTEM_INVALID_ARG = 
        (TP_ERR_SUBSYSTEM_DTCPRA_CLIENT_BASE_OFFSET + 0x02); // 100002

    /** Invalid state */
    public static final int TP_ERR_DTCPRA_CLIENT_SUBSYSTEM_INVALID_STATE = 
        (TP_ERR_SUBSYSTEM_DTCPRA_CLIENT_BASE_OFFSET + 0x03); // 100003

    /** Access error (permission sent)*/
    public static final int TP_ERR_DTCPRA_CLIENT_SUBSYSTEM_ACCESS = 
        (TP_ERR_SUBSYSTEM_DTCPRA_CLIENT_BASE_OFFSET + 0x04); // 100004

    /** Server response offset */
    public static final int TP_ERR_SUBSYSTEM_DTCPRA_CLIENT_OFFSET = 
        (TP_ERR_SUBSYSTEM_DTCPRA_CLIENT_BASE_OFFSET + 100); // 100100

    /** The value of the server success */
    public static final int TP_DTCPRA_SERVER_SUCCES = 0;

    /** The value of the client success */
    public static final int TP_DTCPRA_CLIENT_SUCCES = 0;

}
