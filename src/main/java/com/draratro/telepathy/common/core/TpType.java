/*
 * Shared integer codes passed to and returned from the native Telepathy calls, grouped by the call
 * argument they describe (connection, crypto, container, log, state and other kinds). Interface
 * constants are compile-time values, so code that uses them keeps the number it was compiled with.
 * Most groups reserve 0 for an undefined value. Groups that end in _MAX or _NUM hold a count one
 * past the last real code.
 */
package com.draratro.telepathy.common.core;

/**
 * Telepathy Universal type definition.
 */
public interface TpType {

    /****************************************************************
     * Constants
     ****************************************************************/
    public final static int TPCONNECTION_INDEX_UNDEF = -1;

    /**
     * Only the 16-bit limit fits as a positive int (65535).
     */
    public final static int TPUINT16_MAX = 0xFFFF;
    /**
     * Java has no unsigned types, so 0xFFFFFFFF stored as an int is -1.
     * Integer.toUnsignedLong(TPUINT32_MAX) gives 4294967295, and plain signed comparisons treat it
     * as negative.
     */
    public final static int TPUINT32_MAX = 0xFFFFFFFF;
    /**
     * Likewise this long equals -1. Use Long.compareUnsigned or Long.toUnsignedString to treat it
     * as 18446744073709551615.
     */
    public final static long TPUINT64_MAX = 0xFFFFFFFFFFFFFFFFL;

    /**
     * The signed maxima equal Short.MAX_VALUE (32767), Integer.MAX_VALUE and Long.MAX_VALUE.
     */
    public final static int TPINT16_MAX = 0x7FFF;
    public final static int TPINT32_MAX = 0x7FFFFFFF;
    public final static long TPINT64_MAX = 0x7FFFFFFFFFFFFFFFL;

    /**
     * An undefined L4 port is 0, while an undefined port ID (TPPORTNO_UNDEF) is 0xFFFF. Keep the
     * two sentinels apart.
     */
    public final static int TPL4PORTNO_UNDEF = 0;

    /** Indicates an undefined port ID. */
    public final static int TPPORTNO_UNDEF = 0xFFFF;

    /**
     * For port IDs, 0 is a real value (the system port), not the undefined marker.
     */
    public final static int TPPORTNO_SYSTEM = 0;
    /**
     * @deprecated
     * This constants are not used anymore
     */
    @Deprecated
    public final static int TPPORTNO_ROUTER = 1;
    /**
     * Owner IDs use -1 as their undefined sentinel.
     */
    public final static int TPPORTOWNERID_UNDEF = -1;
    /**
     * Same numeric value (65535) as TPPORTNO_UNDEF.
     */
    public final static int TPPACKETPOOLNO_UNDEF = 0xFFFF;
    public final static int TPCONFKEY_UNDEF = 0;
    public final static int TPCONFVERSION_UNDEF = 0;

    /**
     * Connection mode
     */
    public final static int TP_CONNECTION_MODE_UNDEF = 0;
    /**
     * Connection modes run 1 to 4 after the undefined 0.
     */
    public final static int TP_CONNECTION_MODE_ALWAYSON = 1;
    public final static int TP_CONNECTION_MODE_POLLING = 2;
    public final static int TP_CONNECTION_MODE_ONDEMAND = 3;
    public final static int TP_CONNECTION_MODE_AUTO = 4;

    /**
     * Connection type
     */
    public final static int TP_CONNECTION_TYPE_UNDEF = 0;
    public final static int TP_CONNECTION_TYPE_CLOUD = 1;

    /**
     * @deprecated
     * Use of TP_CONNECTION_TYPE_IPC instead
     */
    @Deprecated
    public final static int TP_CONNECTION_TYPE_DIRECT = 2;
    /**
     * IPC and the deprecated DIRECT share the value 2, so they compare equal and cannot both be
     * case labels in one switch.
     */
    public final static int TP_CONNECTION_TYPE_IPC = 2;
    public final static int TP_CONNECTION_TYPE_P2P = 3;
    public final static int TP_CONNECTION_TYPE_AUTO = 4;

    /**
     * Connection dead reason
     */
    public final static int TP_CONNECTION_DEAD_REASON_GENERAL = 0;
    public final static int TP_CONNECTION_DEAD_REASON_BEFORE_ATTAH = 1;
    public final static int TP_CONNECTION_DEAD_REASON_CONNECT_FAIL = 2;
    public final static int TP_CONNECTION_DEAD_REASON_EXPIRE = 3;
    public final static int TP_CONNECTION_DEAD_REASON_NO_HEARTBEAT = 4;

    /**
     * Connection option
     */
    public final static int TP_CONNECTION_OPTION_UNDEF = 0;

    /** Proxy connection */
    public final static int TP_CONNECTION_OPTION_USE_PROXY = 1;

    /** Keep connection */
    public final static int TP_CONNECTION_OPTION_KEEP_CONNECTED = 2;

    /** Force close */
    public final static int TP_CONNECTION_OPTION_FORCE_CLOSE = 256;

    /** P2P connection method */
    public final static int TP_P2P_TYPE_UNDEF = 0;
    /**
     * The P2P types are distinct bits (1, 2, 4, 8), so an OR such as DIRECT_TCP | RELAY_TCP = 5
     * can be split back into its parts.
     */
    public final static int TP_P2P_TYPE_DIRECT_TCP = 1;
    public final static int TP_P2P_TYPE_STUN_UDP = 2;
    public final static int TP_P2P_TYPE_RELAY_TCP = 4;
    public final static int TP_P2P_TYPE_TURN_UDP = 8;

    /** P2P connection direction */
    public final static int TP_P2P_DIR_UNDEF = 0;
    /**
     * Direction values are plain codes 1 and 2 after the undefined 0.
     */
    public final static int TP_P2P_DIR_FORWARD = 1;
    public final static int TP_P2P_DIR_REVERSE = 2;

    /**
     * Crypto type
     */
    public final static int TP_CRYPTO_TYPE_UNDEF = 0;
    /**
     * Numeric order differs from declaration order: NOENC is 1, ENC is 2 and AUTHNOENC is 3. These
     * are the codes named for TpRPC.setCryptoType and getCryptoType.
     */
    public final static int TP_CRYPTO_TYPE_ENC = 2;
    public final static int TP_CRYPTO_TYPE_NOENC = 1;
    public final static int TP_CRYPTO_TYPE_AUTHNOENC = 3;

    /** Container Type */
    public final static int TP_CONTAINER_TYPE_UNDEF = 0;
    /**
     * These are the contType codes for the TpRPC request and response container calls. No constant
     * here has the value 4, and KEYVALUE is 5.
     */
    public final static int TP_CONTAINER_TYPE_ACL = 1;
    public final static int TP_CONTAINER_TYPE_DATA = 2;
    public final static int TP_CONTAINER_TYPE_VALUE = 3;
    public final static int TP_CONTAINER_TYPE_KEYVALUE = 5;
    public final static int TP_CONTAINER_TYPE_JSON = 6;
    public final static int TP_CONTAINER_TYPE_XML = 7;
    public final static int TP_CONTAINER_TYPE_PROTOBUF = 8;

    /** External proxy server type */
    public final static int TP_PFS_PORTFORWARD = 0;
    /**
     * Proxy server types start at 0 and have no undefined entry.
     */
    public final static int TP_PFS_DLNAPROXY = 1;
    public final static int TP_PFS_LIVESTREAMING = 2;
    public final static int TP_PFS_WEBAPIPROXY = 3;

    /** L4Protocol type */
    public final static int TP_PROTO_TYPE_UNDEF = 0;
    public final static int TP_PROTO_TYPE_TCP_STREAM = 1;
    public final static int TP_PROTO_TYPE_UDP_DGRAM = 2;
    /**
     * NUM is 3, the count of protocol codes 0 to 2, so it can size an array indexed by protocol
     * type.
     */
    public final static int TP_PROTO_TYPE_NUM = 3;

    /** System event type */
    public final static int TP_SYSEVENT_SLEEP = 0;
    public final static int TP_SYSEVENT_WAKEUP = 1;
    public final static int TP_SYSEVENT_WAKEUP_RPCONLY = 2;
    public final static int TP_SYSEVENT_RPCONLY = 3;
    public final static int TP_SYSEVENT_MASTER_STOP = 4;
    public final static int TP_SYSEVENT_APP_START = 5;
    public final static int TP_SYSEVENT_APP_STOP = 6;
    public final static int TP_SYSEVENT_IFUP = 7;
    public final static int TP_SYSEVENT_IFDOWN = 8;
    public final static int TP_SYSEVENT_IPCHANGE = 9;
    public final static int TP_SYSEVENT_NEWSYSCONF = 10;
    public final static int TP_SYSEVENT_DLSYSCONF = 11;
    /**
     * Event codes run 0 to 11, and MAX (12) is one past the last. A value below 0 or at MAX or
     * above is not an event here.
     */
    public final static int TP_SYSEVENT_MAX = 12;

    /** Log Level */
    public final static int TP_LOGLV_NONE = 0;
    /**
     * Levels rise numerically from NONE (0) to TRACE (7).
     */
    public final static int TP_LOGLV_ERROR = 1;
    public final static int TP_LOGLV_WARN = 2;
    public final static int TP_LOGLV_NOTICE = 3;
    public final static int TP_LOGLV_INFO = 4;
    public final static int TP_LOGLV_DEBUG = 5;
    public final static int TP_LOGLV_VERBO = 6;
    public final static int TP_LOGLV_TRACE = 7;

    /** Log Module */
    public final static int TP_LOGMOD_SAL = 0;
    public final static int TP_LOGMOD_CU = 1;
    public final static int TP_LOGMOD_JNI = 2;
    public final static int TP_LOGMOD_SSDP = 3;
    public final static int TP_LOGMOD_UPNPIGD = 4;
    public final static int TP_LOGMOD_PF = 5;
    public final static int TP_LOGMOD_CORE = 6;
    public final static int TP_LOGMOD_DAL = 7;
    public final static int TP_LOGMOD_BASE = 8;
    public final static int TP_LOGMOD_MODULE = 9;
    public final static int TP_LOGMOD_UTIL = 10;
    public final static int TP_LOGMOD_APP = 11;
    public final static int TP_LOGMOD_RMTFILE = 12;
    public final static int TP_LOGMOD_SEC = 13;
    public final static int TP_LOGMOD_STUN = 14;
    public final static int TP_LOGMOD_DLF = 15;
    /**
     * MAX (16) counts the modules 0 to 15.
     */
    public final static int TP_LOGMOD_MAX = 16;

    /** ADDR type */
    public final static int TP_ADDR_TYPE_UNDEF = 0;
    public final static int TP_ADDR_TYPE_IPV4 = 1;
    public final static int TP_ADDR_TYPE_IPV6 = 2;

    /** On/Off */
    public final static boolean TP_TRUE = true;
    /**
     * Boolean aliases that match Java true and false exactly.
     */
    public final static boolean TP_FALSE = false;

    /** State */
    public final static int TP_STATE_INIT = 0;
    public final static int TP_STATE_RUNNING = 1;
    public final static int TP_STATE_RPCONLY = 2;
    public final static int TP_STATE_SLEEP = 3;
    public final static int TP_STATE_FATAL = 4;
    public final static int TP_STATE_OUTOFSVC = 5;
    public final static int TP_STATE_END = 6;
    /**
     * States run 0 to 6, and MAX (7) is one past END.
     */
    public final static int TP_STATE_MAX = 7;

    /** StateChangeReason */
    public final static int TP_STATECHANGEREASON_NORMAL = 0;
    public final static int TP_STATECHANGEREASON_BADSECUREFLASH = 1;
    public final static int TP_STATECHANGEREASON_BADSECURESTORAGE = 2;
    public final static int TP_STATECHANGEREASON_BADMASTER = 3;
    /**
     * Reasons run 0 to 3, and MAX (4) is one past BADMASTER.
     */
    public final static int TP_STATECHANGEREASON_MAX = 4;

    /** Value Type */
    public final static int TP_VALUE_TYPE_UNDEF = 0;
    /**
     * Each value type is a multiple of 16 (16 up to 112), so its low four bits are zero. STRING
     * (80) is declared after DATA (96) but sorts before it.
     */
    public final static int TP_VALUE_TYPE_INT32 = 16;
    public final static int TP_VALUE_TYPE_UINT32 = 32;
    public final static int TP_VALUE_TYPE_INT64 = 48;
    public final static int TP_VALUE_TYPE_UINT64 = 64;
    public final static int TP_VALUE_TYPE_DATA = 96;
    public final static int TP_VALUE_TYPE_STRING = 80;
    public final static int TP_VALUE_TYPE_CONTAINER = 112;

    /** Selector event type */
    public final static int TP_SELECTOR_EVENT_READ = 1;
    /**
     * READ and WRITE are separate bits, so both events together are 3.
     */
    public final static int TP_SELECTOR_EVENT_WRITE = 2;

    public final static int TP_DEVICE_SECURITYCLASS_UNDEF = 0;
    public final static int TP_DEVICE_SECURITYCLASS_CLASS1 = 1;
    public final static int TP_DEVICE_SECURITYCLASS_CLASS2 = 2;
    public final static int TP_DEVICE_SECURITYCLASS_CLASS3 = 3;
    public final static int TP_DEVICE_SECURITYCLASS_CLASS4 = 4;
    /**
     * ANY (15) lies outside the 1 to 4 range of the specific classes, so a range check on 1..4
     * does not accept it.
     */
    public final static int TP_DEVICE_SECURITYCLASS_ANY = 15;

}
