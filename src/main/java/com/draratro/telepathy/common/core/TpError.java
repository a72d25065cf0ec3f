package com.draratro.telepathy.common.core;

/**
 * Error definition class
 * <p/>
 * This definition class is used when an Error Code is defined.
 */

public interface TpError
{
	/**
	 * TP_SUCCESS is 0 and every failure is non-zero. Callers compare results against TP_SUCCESS.
	 */
	int TP_SUCCESS = 0x0000;
	/**
	 * General codes run from 0x0001 to 0x000F. Each later region starts at a multiple of 100
	 * decimal, for example network at 0x0064 (100), communication at 0x00C8 (200) and HTTP at
	 * 0x012C (300), up to remote file at 0x0384 (900).
	 */
	int TP_FAILED = 0x0001;
	int TP_ERR_INVALID_ARG = 0x0002;
	int TP_ERR_INVALID_STATE = 0x0003;
	int TP_ERR_NO_MEMORY = 0x0004;
	int TP_ERR_NO_RESOURCE = 0x0005;
	int TP_ERR_NO_ENTRY = 0x0006;
	int TP_ERR_TIMEOUT = 0x0007;
	int TP_ERR_EOS = 0x0008;
	int TP_ERR_NOT_SUPPORTED = 0x0009;
	int TP_ERR_NOT_IMPLEMENTED = 0x000A;
	int TP_ERR_GENERAL = 0x000B;
	int TP_ERR_FATAL = 0x000C;
	int TP_ERR_IN_PROGRESS = 0x000D;
	int TP_ERR_CANCEL = 0x000E;
	int TP_ERR_ACCESS = 0x000F;

	// the region of network error
	int TP_ERR_NET_NOIF = 0x0064;
	int TP_ERR_NET_RESOLVE = 0x0065;
	int TP_ERR_NET_PROXY = 0x0066;
	int TP_ERR_NET_BIND = 0x0067;
	int TP_ERR_NET_CONNECT = 0x0068;
	int TP_ERR_NET_GENERAL = 0x0069;
	int TP_ERR_NET_INITFAILED = 0x006A;

	// the region of communication error
	int TP_ERR_COMM_RESOLVE = 0x00C8;
	int TP_ERR_COMM_CONNECT = 0x00C9;
	int TP_ERR_COMM_GENERAL = 0x00CA;
	int TP_ERR_COMM_CRYPTOTYPE_MISMATCH = 0x00CB;
	int TP_ERR_COMM_REACH_MAX_ACCEPT = 0x00CC;
	int TP_ERR_COMM_REACH_MAX_STREAM = 0x00CD;
	int TP_ERR_COMM_PAYLOAD_SIZE = 0x00CE;

	// the region of HTTP error
	int TP_ERR_HTTP_HEADER_LINE_OVERFLOW = 0x012C;
	int TP_ERR_HTTP_HEADER_EMPTY_LINE = 0x012D;
	int TP_ERR_HTTP_HEADER_DUPLICATION = 0x012E;
	int TP_ERR_HTTP_INVALID_MESSAGE = 0x012F;
	int TP_ERR_HTTP_SEND = 0x0130;
	int TP_ERR_HTTP_RECV = 0x0131;
	int TP_ERR_HTTP_GENERAL = 0x0132;

	// the region of ID error
	int TP_ERR_ID_NO_SOURCE = 0x0190;
	int TP_ERR_ID_SOURCE_CHANGED = 0x0191;
	int TP_ERR_ID_UPDATED = 0x0192;

	// the region of authentication error
	int TP_ERR_AUTH_NOT_AUTHENTICATED = 0x01F4;
	int TP_ERR_AUTH_ACCESS_DENIED = 0x01F5;
	int TP_ERR_AUTH_NO_DEVICEKEY = 0x01F6;

	// the region of configuration error
	int TP_ERR_CONF_CANNOT_LOAD_BOOTCONFIG = 0x0258;
	int TP_ERR_CONF_CANNOT_DOWNLOAD_SYSCONFIG = 0x0259;
	int TP_ERR_CONF_CANNOT_LOAD_SYSCONFIG = 0x025A;

	// the region of security error
	int TP_ERR_SEC_CANNOT_ACCESS_SECUREFLASH = 0x02BC;
	int TP_ERR_SEC_ILLEGAL_SECUREFLASH = 0x02BD;
	int TP_ERR_SEC_CANNOT_ACCESS_SECURESTORAGE = 0x02BE;
	int TP_ERR_SEC_ILLEGAL_SECURESTORAGE = 0x02BF;
	int TP_ERR_SEC_CANNOT_ACCESS_KEYSERVER = 0x02C0;

	// the region of Platform Core Module error
	int TP_ERR_PF_DESC_ALREADY_IN_USE = 0x0320;
	/**
	 * The WebAPIproxy code 0x0352 (850) lies inside the 800 block that starts here, so new
	 * platform codes must skip that value.
	 */
	int TP_ERR_MODULE_REACH_MAX_DEVICE = 0x0321;

	// the region of Remote File error
	int TP_ERR_REMOTEFILE_BUSY = 0x0384;

	// the error region for WebAPIproxy module.
	int TP_ERR_WEBAPIPROXY_DESC_ALREADY_IN_USE = 0x0352;
}
