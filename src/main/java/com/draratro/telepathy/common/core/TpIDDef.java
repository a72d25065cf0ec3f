/*
 * Defines the numeric constants for the 16-byte ids that TpID builds: area codes, type tags,
 * variant bits, per-type subtypes, and reserved product, vendor, group and unique values. The type
 * tags equal the values TpID's setters write to byte 0. The variant values are the top two bits of
 * byte 8. The alias subtypes are the numbers TpID's static factories pass to setAliasID. TpID
 * implements this interface, so every field, implicitly public, static and final, is in scope
 * there without qualification.
 */
package com.draratro.telepathy.common.core;

public interface TpIDDef {
    /**
     * An area takes the high nibble of a group byte, leaving the low nibble for a region within
     * it; the list is not in numeric order, with Europe at 0x30 and Oceania at 0x40.
     */
    static final int     TPID_AREA_EASTASIA              = 0x00;
    static final int     TPID_AREA_SOUTHEASTASIA         = 0x10;
    static final int     TPID_AREA_SOUTHASIA             = 0x20;
    static final int     TPID_AREA_OCEANIA               = 0x40;
    static final int     TPID_AREA_EUROPE                = 0x30;
    static final int     TPID_AREA_NORTHAMERICA          = 0x50;
    static final int     TPID_AREA_LATINAMERICA          = 0x60;
    static final int     TPID_AREA_MIDDLEEAST            = 0x70;
    static final int     TPID_AREA_CHINA                 = 0x90;
    static final int     TPID_AREA_AFRICA                = 0x80;
    /**
     * 0xF0 reserves the top nibble for test groups, and TP_DEVICE_IDGROUP_TEST 0xFE falls inside
     * it.
     */
    static final int     TPID_AREA_TEST                  = 0xF0;
    //******************************
    // TPID Type
    //******************************
    static final int     TPID_TYPE_NULL                  = 0x00;
    /**
     * Tags 1 to 5 match byte 0 as written by setUserID, setAliasID, setDevID, setServerID and
     * setAppID, in that order. 6 is the type getDevID reports for the 0x40 variant; none of TpID's
     * setters writes it.
     */
    static final int     TPID_TYPE_USER                  = 0x01;
    static final int     TPID_TYPE_ALIAS                 = 0x02;
    static final int     TPID_TYPE_DEVICE                = 0x03;
    static final int     TPID_TYPE_SERVER                = 0x04;
    static final int     TPID_TYPE_APP                   = 0x05;
    static final int     TPID_TYPE_SYSTEM                = 0x06;
    static final int     TPID_TYPE_UNDEF                 = TPID_TYPE_NULL;
    /**
     * 0xFF is byte 0 of TpID.getIDAny, and TPID_TYPE_UNDEF shares 0 with the all-zero id from
     * getIDNull.
     */
    static final int     TPID_TYPE_ANY                   = 0xFF;

    /**
     * Variants occupy the top two bits of byte 8, isolated with TPID_VARIANT_FIELD as the mask.
     * TpID decodes TYPE1 and TYPE2. TYPE3 and TYPE4 make getDevID return 9 and getType return 0.
     */
    static final int     TPID_VARIANT_TYPE1              = 0x00;
    static final int     TPID_VARIANT_TYPE2              = 0x40;
    static final int     TPID_VARIANT_TYPE3              = 0x80;
    static final int     TPID_VARIANT_TYPE4              = 0xC0;
    /**
     * Equal to TYPE4 because the mask is both top bits set.
     */
    static final int     TPID_VARIANT_FIELD              = 0xC0;

    //******************************
    // Subtype Parameter
    //******************************
    static final int     TPID_SUBTYPE_UNDEF              = 0;

    // System
    static final int     TPID_SUBTYPE_SYSTEM_UNDEF       = TPID_SUBTYPE_UNDEF;
    /**
     * Subtype numbers start again at 1 within each type, and each type's UNDEF is 0.
     */
    static final int     TPID_SUBTYPE_SYSTEM_BROADCAST   = 1;

    // TPID TYPE: User
    static final int     TPID_SUBTYPE_USER_UNDEF         = TPID_SUBTYPE_UNDEF;
    static final int     TPID_SUBTYPE_USER_SYSTEM        = 1;
    static final int     TPID_SUBTYPE_USER_CSX           = 2;

    // TPID TYPE: App
    static final int     TPID_SUBTYPE_APP_UNDEF          = TPID_SUBTYPE_UNDEF;
    static final int     TPID_SUBTYPE_APP_DEVICE         = 1;
    static final int     TPID_SUBTYPE_APP_CLOUD          = 2;

    // TPID TYPE: device
    static final int     TPID_SUBTYPE_DEVICE_UNDEF       = TPID_SUBTYPE_UNDEF;
    /**
     * The dummy values 0xFC and 0xFD sit near the top of a byte, apart from the sequential 1 to 6.
     */
    static final int     TPID_SUBTYPE_DEVICE_MACADDR     = 1;
    static final int     TPID_SUBTYPE_DEVICE_BLUETOOTH   = 2;
    static final int     TPID_SUBTYPE_DEVICE_ZIGBEE      = 3;
    static final int     TPID_SUBTYPE_DEVICE_MEID        = 4;
    static final int     TPID_SUBTYPE_DEVICE_CLOUD       = 5;
    static final int     TPID_SUBTYPE_DEVICE_RANDOM      = 6;
    static final int     TPID_SUBTYPE_DEVICE_DUMMY       = 0xFC;
    static final int     TPID_SUBTYPE_DEVICE_DUMMY_RANDOM = 0xFD;

    // TPID TYPE: Server
    static final int     TPID_SUBTYPE_SERVER_UNDEF       = TPID_SUBTYPE_UNDEF;
    static final int     TPID_SUBTYPE_SERVER_TMS         = 1;
    static final int     TPID_SUBTYPE_SERVER_TNS         = 2;
    static final int     TPID_SUBTYPE_SERVER_TKS         = 3;
    static final int     TPID_SUBTYPE_SERVER_TRS         = 4;

    // TPID TYPE: Alias
    static final int     TPID_SUBTYPE_ALIAS_UNDEF        = TPID_SUBTYPE_UNDEF;
    /**
     * TpID's factories pass these values to setAliasID: getTMS 1, getTNS 2, getTKS 3, getTRS 4,
     * getTSS 5, getTDS 6 and getTTS 8.
     */
    static final int     TPID_SUBTYPE_ALIAS_TMS          = 1;
    static final int     TPID_SUBTYPE_ALIAS_TNS          = 2;
    static final int     TPID_SUBTYPE_ALIAS_TKS          = 3;
    static final int     TPID_SUBTYPE_ALIAS_TRS          = 4;
    /**
     * From 5 onward, each server subtype is declared here and the alias with the same suffix is
     * defined equal to it, so the two numberings stay in step.
     */
    static final int     TPID_SUBTYPE_SERVER_TSS         = 5;
    static final int     TPID_SUBTYPE_ALIAS_TSS          = TPID_SUBTYPE_SERVER_TSS;
    static final int     TPID_SUBTYPE_SERVER_TDS         = 6;
    static final int     TPID_SUBTYPE_ALIAS_TDS          = TPID_SUBTYPE_SERVER_TDS;
    static final int     TPID_SUBTYPE_SERVER_TAS         = 7;
    static final int     TPID_SUBTYPE_ALIAS_TAS          = TPID_SUBTYPE_SERVER_TAS;
    static final int     TPID_SUBTYPE_SERVER_TTS         = 8;
    static final int     TPID_SUBTYPE_ALIAS_TTS          = TPID_SUBTYPE_SERVER_TTS;
    static final int     TPID_SUBTYPE_SERVER_TSRS        = 9;
    static final int     TPID_SUBTYPE_ALIAS_TSRS         = TPID_SUBTYPE_SERVER_TSRS;
    static final int     TPID_SUBTYPE_SERVER_MISC        = 10;
    static final int     TPID_SUBTYPE_ALIAS_MISC         = TPID_SUBTYPE_SERVER_MISC;
    static final int     TPID_SUBTYPE_SERVER_TSMS        = 11;
    static final int     TPID_SUBTYPE_ALIAS_TSMS         = TPID_SUBTYPE_SERVER_TSMS;
    static final int     TPID_SUBTYPE_SERVER_TSSS        = 12;
    static final int     TPID_SUBTYPE_ALIAS_TSSS         = TPID_SUBTYPE_SERVER_TSSS;
    static final int     TPID_SUBTYPE_SERVER_TSTS        = 13;
    static final int     TPID_SUBTYPE_ALIAS_TSTS         = TPID_SUBTYPE_SERVER_TSTS;
    static final int     TPID_SUBTYPE_SERVER_TLS         = 14;
    static final int     TPID_SUBTYPE_ALIAS_TLS          = TPID_SUBTYPE_SERVER_TLS;

    /**
     * One past the highest server subtype, 14.
     */
    static final int     TPID_SUBTYPE_SERVER_MAX         = 15;
    /**
     * The alias TpID.getLocal stores; setAliasID keeps it as the unsigned byte 255.
     */
    static final int     TPID_SUBTYPE_ALIAS_LOCAL        = 0xFF;

    // TPID TYPE: User
    static final long    TP_USER_UNIQUEID_NOUSER         = 0;
    /**
     * All 64 bits are set, but getUserID reads only the 56 bits in bytes 9-15, so storing this
     * value reads back as 0x00FFFFFFFFFFFFFF.
     */
    static final long    TP_USER_UNIQUEID_ANY            = 0xFFFFFFFFFFFFFFFFL;

    // TPID TYPE: Device
    static final int     TP_DEVICE_PRODUCT_UNDEF         = 0;
    static final int     TP_DEVICE_VENDER_UNDEF          = TP_DEVICE_PRODUCT_UNDEF;

    static final int     TP_DEVICE_PRODUCT_TEST          = 0xFFFE;
    static final int     TP_DEVICE_VENDER_TEST           = TP_DEVICE_PRODUCT_TEST;

    static final int     TP_DEVICE_PRODUCT_SECSYSTEM     = 0xFFFD;
    static final int     TP_DEVICE_VENDER_SECSYSTEM      = TP_DEVICE_PRODUCT_SECSYSTEM;

    static final int     TP_DEVICE_PRODUCT_ANY           = 0xFFFF;
    static final int     TP_DEVICE_VENDER_ANY            = TP_DEVICE_PRODUCT_ANY;

    /**
     * 1 is also the product and vendor that getDevID returns for the 0x40 variant.
     */
    static final int     TP_DEVICE_PRODUCT_ANONYMOUS     = 1;
    static final int     TP_DEVICE_VENDER_ANONYMOUS      = TP_DEVICE_PRODUCT_ANONYMOUS;

    static final int     TP_DEVICE_VENDER_SONY           = 2;

    /**
     * A group code combines an area's high nibble with a region in the low nibble. US_WEST 0x52 is
     * the North America area 0x50 plus 2, and JAPAN 0x01 falls under East Asia 0x00. Each *_COMMON
     * entry is the bare area code.
     */
    static final int     TP_DEVICE_IDGROUP_JAPAN         =   0x01;
    static final int     TP_DEVICE_IDGROUP_EASTASIA_COMMON =   TPID_AREA_EASTASIA;
    static final int     TP_DEVICE_IDGROUP_SOUTHEASTASIA_COMMON = TPID_AREA_SOUTHEASTASIA;
    static final int     TP_DEVICE_IDGROUP_SINGAPORE     =   0x11;
    static final int     TP_DEVICE_IDGROUP_SOUTHASIA_COMMON  = TPID_AREA_SOUTHASIA;
    static final int     TP_DEVICE_IDGROUP_EUROPE_COMMON = TPID_AREA_EUROPE;
    static final int     TP_DEVICE_IDGROUP_UK            =   0x31;
    static final int     TP_DEVICE_IDGROUP_IRELAND       =   0x32;
    static final int     TP_DEVICE_IDGROUP_GERMANY       =   0x33;
    static final int     TP_DEVICE_IDGROUP_OCEANIA_COMMON= TPID_AREA_OCEANIA;
    static final int     TP_DEVICE_IDGROUP_AUSTRALIA     =   0x41;
    static final int     TP_DEVICE_IDGROUP_NEWZEALAND    =   0x42;
    static final int     TP_DEVICE_IDGROUP_NORTHAMERICA_COMMON= TPID_AREA_NORTHAMERICA;
    static final int     TP_DEVICE_IDGROUP_US_EAST       =   0x51;
    static final int     TP_DEVICE_IDGROUP_US_WEST       =   0x52;
    static final int     TP_DEVICE_IDGROUP_CANADA_EAST   =   0x53;
    static final int     TP_DEVICE_IDGROUP_CANADA_WEST   =   0x54;
    static final int     TP_DEVICE_IDGROUP_LATINAMERICA_COMMON= TPID_AREA_LATINAMERICA;
    static final int     TP_DEVICE_IDGROUP_MIDDLEEAST_COMMON=  TPID_AREA_MIDDLEEAST;
    static final int     TP_DEVICE_IDGROUP_AFRICA_COMMON = TPID_AREA_AFRICA;

    static final int     TP_DEVICE_IDGROUP_CHINA_COMMON  = TPID_AREA_CHINA;



    /**
     * 0xFE carries the high nibble of TPID_AREA_TEST.
     */
    static final int     TP_DEVICE_IDGROUP_TEST          = 0xFE;


    static final long    TP_DEVICE_UNIQUEID_NONE         = 0;
    /**
     * Same all-ones value as the user wildcard; setDevID writes its top byte to byte 7, which
     * getDevID does not read.
     */
    static final long    TP_DEVICE_UNIQUEID_ANY          = 0xFFFFFFFFFFFFFFFFL;

    // TPID TYPE: Server
    static final int     TP_SERVER_IDGROUP_UNDEF         = 0;
    /**
     * setServerID stores the group in byte 1, so the test value 0xFE fits in one byte.
     */
    static final int     TP_SERVER_IDGROUP_TEST          = 0xFE;
    /**
     * Covers exactly the 16 bits that setServerID keeps in bytes 14-15; unlike the 64-bit user and
     * device wildcards, it is an int.
     */
    static final int     TP_SERVER_UNIQUEID_ANY          = 0xFFFF;

    //******************************
    // TPID TYPE: App
    //******************************
    static final int     TP_DEVICEAPP_INSTANCE_UNDEF     = 0;
    static final int     TP_DEVICEAPP_INSTANCE_SYSTEM    = 1;
    static final int     TP_DEVICEAPP_INSTANCE_APP       = 2;
    /**
     * If written through a (byte) cast, as TpID's setters do, SINGLE becomes 0xFE and ANY becomes
     * 0xFF.
     */
    static final int     TP_DEVICEAPP_INSTANCE_SINGLE    = -2;
    static final int     TP_DEVICEAPP_INSTANCE_ANY       = -1;

    static final int     TP_DEVICEAPP_RESERVED           = 0;

    static final int     TP_DEVICEAPP_PRODUCT_UNDEF      = 0;

    /**
     * setAppID stores the app product in bytes 3-4. SYSTEM 1 is the lowest assigned value, and
     * TEST 0xFFFE and ANY 0xFFFF take the top of the 16-bit range.
     */
    static final int     TP_DEVICEAPP_PRODUCT_SYSTEM     = 1;
    static final int     TP_DEVICEAPP_PRODUCT_TEST       = 0xFFFE;
    static final int     TP_DEVICEAPP_PRODUCT_ANY        = 0xFFFF;

    static final int     TP_DEVICEAPP_VENDER_UNDEF       = 0;

    /**
     * The vendor codes repeat the product codes value for value, stored by setAppID in bytes 5-6.
     */
    static final int     TP_DEVICEAPP_VENDER_SYSTEM      = 1;
    static final int     TP_DEVICEAPP_VENDER_TEST        = 0xFFFE;
    static final int     TP_DEVICEAPP_VENDER_ANY         = 0xFFFF;

    static final int     TP_DEVICEAPP_VENDER_SONY        = 2;

}
