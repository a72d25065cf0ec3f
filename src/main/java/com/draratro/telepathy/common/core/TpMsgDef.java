/*
 * Integer constants for messaging: crypto types, message-type and field-ID ranges, field value
 * types and data formats. Message types and field IDs use the same three bases, 0x0000 system,
 * 0x1000 extension and 0x8000 application, and the field types are offsets from a base of 0.
 */
package com.draratro.telepathy.common.core;

public class TpMsgDef {
    public static final int TPMSG_CRYPTOTYPE_NONE = 0;
    public static final int TPMSG_CRYPTOTYPE_TYPE1 = 0x0001;
    public static final int TPMSG_TYPE_SYSTEM_BASE = 0x0000;
    public static final int TPMSG_TYPE_EXT_BASE = 0x1000;
    public static final int TPMSG_TYPE_APP_BASE = 0x8000;

    public static final int TPMSG_FIELDID_SYSTEM_BASE = 0x0000;
    public static final int TPMSG_FIELDID_EXT_BASE = 0x1000;
    public static final int TPMSG_FIELDID_APP_BASE = 0x8000;
    /**
     * The first system field ID: 0x0000 + 1 = 1.
     */
    public static final int TPMSG_FIELDID_BODY = (TPMSG_FIELDID_SYSTEM_BASE + 1);

    public static final int TPMSG_FIELDTYPE_BASE = 0x00;
    /**
     * Scalar and raw types take offsets 1 to 6; for example STRING is 0x00 + 5 = 5.
     */
    public static final int TPMSG_FIELDTYPE_INT32 = TPMSG_FIELDTYPE_BASE + 1;
    public static final int TPMSG_FIELDTYPE_UINT32 = TPMSG_FIELDTYPE_BASE + 2;
    public static final int TPMSG_FIELDTYPE_INT64 = TPMSG_FIELDTYPE_BASE + 3;
    public static final int TPMSG_FIELDTYPE_UINT64 = TPMSG_FIELDTYPE_BASE + 4;
    public static final int TPMSG_FIELDTYPE_STRING = TPMSG_FIELDTYPE_BASE + 5;
    public static final int TPMSG_FIELDTYPE_DATA = TPMSG_FIELDTYPE_BASE + 6;
    /**
     * Structured formats sit at 200 to 202, far from the scalar range.
     */
    public static final int TPMSG_FIELDTYPE_JSON = TPMSG_FIELDTYPE_BASE + 200;
    public static final int TPMSG_FIELDTYPE_PROTOBUF = TPMSG_FIELDTYPE_BASE + 201;
    public static final int TPMSG_FIELDTYPE_XML = TPMSG_FIELDTYPE_BASE + 202;

    /**
     * Data formats are plain codes 0 to 4, separate from the field types, so JSON here is 2 while
     * TPMSG_FIELDTYPE_JSON is 200.
     */
    public static final int TPMSG_DATAFORMAT_UNDEF = 0x00;
    public static final int TPMSG_DATAFORMAT_TPDATA = 0x01;
    public static final int TPMSG_DATAFORMAT_JSON = 0x02;
    public static final int TPMSG_DATAFORMAT_XML = 0x03;
    public static final int TPMSG_DATAFORMAT_PROTOBUF = 0x04;
}
