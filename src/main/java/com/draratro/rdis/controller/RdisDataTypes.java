/*
 * Collects the integer command codes that identify each protocol message, grouped as handshake,
 * PIN input, survival check, version and sensor exchange, input events, protocol name and
 * general-purpose data, strings, vibration and errors. Every value fits in 24 bits, so as a 4-byte
 * big-endian field its first byte is 0; for example 0x810542 becomes 00 81 05 42.
 */
package com.draratro.rdis.controller;

class RdisDataTypes {

    static final int CONNECT_REQUEST        		= 0x810500;
    static final int CONNECT_REPORT         		= 0x810501;
    static final int CONNECT_COMPLETION     		= 0x810502;

    static final int START_PIN_INPUT                = 0x810530;
    static final int SEND_PIN                       = 0x810531;
    static final int END_PIN_INPUT                  = 0x810532;

    static final int CHECK_SURVIVAL         		= 0x810520;
    static final int REPLY_SURVIVAL_CHECK   		= 0x810521;

    /**
     * Request and report codes pair up, each report one above its request.
     */
    static final int REQUEST_VERSION        		= 0x810510;
    static final int REPORT_VERSION         		= 0x810511;
    static final int REQUEST_SENSORS_INFO   		= 0x810550;
    static final int REPORT_SENSORS_INFO    		= 0x810551;
    static final int SEND_SENSOR_EVENT      		= 0x810554;

    static final int START_SENSOR           		= 0x810552;
    static final int STOP_SENSOR            		= 0x810553;

    static final int SEND_KEY_EVENT         		= 0x810542;
    static final int SEND_MOUSE_EVENT       		= 0x810543;
    static final int SEND_TOUCH_EVENT       		= 0x810544;

    static final int REQUEST_PROTOCOL_NAME  		= 0x810560;
    static final int REPORT_PROTOCOL_NAME   		= 0x810561;
    static final int SEND_GENERAL_PURPOSE_COMM      = 0x810562;

    static final int SEND_STRING			        = 0x810603;

	static final int REQUEST_VIBRATION              = 0x810570;

    static final int REPORT_ERROR			        = 0x81FFFF;

    public RdisDataTypes() {
    }
}
