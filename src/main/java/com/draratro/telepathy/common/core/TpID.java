/*
 * Wraps a 16-byte identifier whose byte 0 is a type tag and whose top two bits of byte 8 select a
 * variant. The tags are 1 user, 2 alias, 3 device, 4 server and 5 app, equal to the TPID_TYPE_*
 * values. Each setXxxID overwrites the buffer in that type's byte layout. The matching getXxxID
 * checks the tag and unpacks the same bytes into one-element output arrays, returning 0 on
 * success, 2 on a null argument and 3 on a tag mismatch. Raw bytes and UUID-style hex text convert
 * to and from the same buffer, and static factories build the null id, the any id and the
 * well-known alias ids.
 */
package com.draratro.telepathy.common.core;

import java.util.Arrays;

public class TpID implements TpError, TpIDDef {
    public static final int BINARY_LEN = 16;
    public static final int UUID_STR_LEN = 36;
    private static final byte[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * The only state of an id; every setter writes into this array in place, and getVal hands it
     * out directly.
     */
    private byte[] val = new byte[BINARY_LEN];

    /**
     * The alias is read unsigned from byte 1, so a stored 0xFF comes back as 255, the value
     * getLocal writes.
     */
    public int getAliasID(int[] alias) {
        if (alias == null) {
            return 2;
        } else {
            if (this.val[0] != ((byte)2)) {
                return 3;
            } else {
                alias[0] = this.val[1] & 255;
                return 0;
            }
        }
    }

    /**
     * Only the low four bits of byte 2 come back in _val, so setAppID with _val 0x12 reads back as
     * 2. unique is bytes 12-15 big-endian, in the range 0 to 0xFFFFFFFF.
     */
    public int getAppID(int[] type, int[] _val, int[] prod, int[] vendor, long[] unique) {
        if (type != null && _val != null && prod != null && vendor != null && unique != null) {
            if (this.val[0] != ((byte)5)) {
                return 3;
            } else {
                type[0] = this.val[1] & 255;
                _val[0] = this.val[2] & 15;
                prod[0] = (this.val[3] & 255) << 8 | this.val[4] & 255;
                vendor[0] = (this.val[5] & 255) << 8 | this.val[6] & 255;
                // Widening to long before the 24-bit shift keeps a byte 12 of 0x80 or above from
                // producing a negative result.
                unique[0] = (long)(this.val[12] & 255) << 24
                        | ((this.val[13] & 255) << 16 | (this.val[14] & 255) << 8 | this.val[15] & 255);
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * The variant in byte 8 is tested before the type tag. 0x00 decodes the layout setDevID
     * writes, 0x40 yields fixed system values without reading byte 0, and 0x80 or 0xC0 returns 9.
     * Null arrays still return 2 first.
     */
    public int getDevID(int[] type, int[] prod, int[] _val, int[] vendor, long[] unique) {
        int byteMask = 255;
        if (type != null && prod != null && _val != null && vendor != null && unique != null) {
            int variant = this.val[8] & 192;
            switch(variant) {
                case 0:
                    if (this.val[0] != ((byte)3)) {
                        return 3;
                    }

                    type[0] = this.val[1] & 255;
                    _val[0] = this.val[2] & 255;
                    prod[0] = (this.val[3] & 255) << 8 | this.val[4] & 255;
                    vendor[0] = (this.val[5] & 255) << 8 | this.val[6] & 255;
                    // Seven bytes give exactly 56 bits, the width of this mask, so byte 7 is never
                    // read; setDevID with 0x0102030405060708 reads back as 0x02030405060708.
                    long uniqueMask = 72057594037927935L;
                    long value = 0L;
                    // Big-endian accumulation: each pass shifts the earlier bytes up by eight,
                    // leaving byte 9 in bits 48-55 and byte 15 in bits 0-7.
                    int i = 9;
                    while(i < BINARY_LEN) {
                        value = value << 8 | (long)(this.val[i] & byteMask);
                        ++i;
                    }

                    unique[0] = value & uniqueMask;
                    return 0;
                case 64:
                    // Type 6 is TPID_TYPE_SYSTEM, and product and vendor 1 equal the anonymous
                    // device values in TpIDDef.
                    type[0] = 6;
                    _val[0] = this.val[2] & 255;
                    prod[0] = 1;
                    vendor[0] = 1;
                    unique[0] = 0;
                    return 0;
                default:
                    return 9;
            }
        } else {
            return 2;
        }
    }

    /**
     * Copies exactly BINARY_LEN bytes to the start of id, which must hold at least 16 bytes or
     * System.arraycopy throws.
     */
    public void getID(byte[] id, long idSize) {
        System.arraycopy(this.val, 0, id, 0, BINARY_LEN);
    }

    /**
     * Group and subtype come from bytes 1 and 2; unique is only the 16 bits in bytes 14-15, as
     * setServerID stores it.
     */
    public int getServerID(int[] group, int[] type, long[] unique) {
        if (group != null && type != null && unique != null) {
            if (this.val[0] != ((byte)4)) {
                return 3;
            } else {
                group[0] = this.val[1] & 255;
                type[0] = this.val[2] & 255;
                unique[0] = (long)((this.val[14] & 255) << 8 | this.val[15] & 255);
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * Byte 0 is returned only for variant 0x00 with byte 8 entirely zero, which every setter here
     * writes. Variant 0x40 reports 3. A byte 8 such as 0x05, or a variant of 0x80 or 0xC0, gives
     * 0.
     */
    public int getType() {
        int variant = this.val[8] & 192;
        switch(variant) {
            case 0:
                if(this.val[8] == (byte)0x00) {
                    return this.val[0];
                }
                break;
            case 64:
                return 3;
            default:
                break;
        }
        return 0;
    }

    /**
     * Reads the same 56 bits from bytes 9-15 as the device path; byte 7, written by setUserID, is
     * not read, so a unique above 2^56-1 loses its top byte.
     */
    public int getUserID(int[] type, long[] unique) {
        int byteMask = 255;
        if (type != null && unique != null) {
            if (this.val[0] != ((byte)1)) {
                return 3;
            } else {
                type[0] = this.val[1] & byteMask;
                long value = 0;

                int i = 9;
                while(i < BINARY_LEN) {
                    value = value << 8 | (long)(this.val[i] & byteMask);
                    ++i;
                }

                final long uniqueMask = 72057594037927935L;
                unique[0] = value & uniqueMask;
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * Writes 36 uppercase hex characters in 8-4-4-4-12 groups from index 0, with no terminator.
     * Only uuid_strlen is checked, so the array itself must really hold 36 bytes.
     */
    public int getUuidStr(byte[] uuid_str, int uuid_strlen) {
        if (uuid_str != null && uuid_strlen >= UUID_STR_LEN) {
            int insPos = 0;

            // After byte i the write position is 2(i+1) plus the dashes already written. It
            // reaches 8 after byte 3, 13 after byte 5, 18 after byte 7 and 23 after byte 9, and
            // ends at 36.
            for(int i = 0; i < BINARY_LEN; ++i) {
                byteToHexStr(this.val[i], uuid_str, insPos);
                insPos += 2;
                // dashes separate the 8-4-4-4-12 groups
                switch(insPos) {
                    case 8:
                    case 13:
                    case 18:
                    case 23:
                        uuid_str[insPos] = '-';
                        ++insPos;
                }
            }

            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Returns the internal array, not a copy, so writes through it change this id.
     */
    public byte[] getVal() {
        return this.val;
    }

    /**
     * Compares all 16 bytes; a null argument gives false.
     */
    public boolean isEqual(TpID compID) {
        if (compID == null) {
            return false;
        } else {
            return Arrays.equals(compID.val, this.val);
        }
    }

    /**
     * Performs the same full 16-byte comparison as isEqual.
     */
    public boolean isMatch(TpID compID) {
        if (compID == null) {
            return false;
        } else {
            return Arrays.equals(compID.val, this.val);
        }

    }

    /**
     * Only the low eight bits of alias are kept, so 256 stores 0. Bytes 2-15 are cleared, which
     * makes byte 8 zero, so getType then reports 2.
     */
    public int setAliasID(int alias) {
        this.val[0] = ((byte)2);
        this.val[1] = (byte)alias;
        int i = 2;

        while(i < BINARY_LEN) {
            this.val[i] = ((byte)0);
            ++i;
        }

        return 0;
    }

    /**
     * prod and vendor keep their low 16 bits big-endian, and unique keeps its low 32 bits in bytes
     * 12-15, so 0x123456789 stores 23 45 67 89. Bytes 7-11 are zeroed, leaving the variant at
     * 0x00.
     */
    public int setAppID(int type, int _val, int prod, int vendor, long unique) {
        this.val[0] = ((byte)5);
        this.val[1] = (byte)type;
        this.val[2] = (byte)_val;
        this.val[3] = (byte)(prod >> 8);
        this.val[4] = (byte)prod;
        this.val[5] = (byte)(vendor >> 8);
        this.val[6] = (byte)vendor;
        this.val[7] = ((byte)0);
        this.val[8] = ((byte)0);
        this.val[9] = ((byte)0);
        this.val[10] = ((byte)0);
        this.val[11] = ((byte)0);
        this.val[12] = (byte)((int)(unique >> 24));
        this.val[13] = (byte)((int)(unique >> 16));
        this.val[14] = (byte)((int)(unique >> 8));
        this.val[15] = (byte)((int)unique);
        return 0;
    }

    /**
     * Byte 8 is forced to zero so that the variant bits select the layout getDevID decodes. The
     * top byte of unique goes to byte 7 and its low seven bytes to bytes 9-15.
     */
    public int setDevID(int type, int prod, int _val, int vendor, long unique) {
        this.val[0] = ((byte)3);
        this.val[1] = (byte)type;
        this.val[2] = (byte)_val;
        this.val[3] = (byte)(prod >> 8);
        this.val[4] = (byte)prod;
        this.val[5] = (byte)(vendor >> 8);
        this.val[6] = (byte)vendor;
        this.val[7] = (byte)((int)(unique >> 56));
        this.val[8] = ((byte)0);

        // Fills from byte 15 downward, shifting unique after each write: 0x0102030405060708 gives
        // bytes 9-15 = 02 03 04 05 06 07 08 in seven passes.
        for(int i = 15; i > 8; unique >>= 8) {
            this.val[i] = (byte)((int)(unique & 255));
            --i;
        }

        return 0;
    }

    /**
     * Overwrites the buffer with the first 16 bytes of id, making no type or variant check; a
     * shorter array throws.
     */
    public void setID(byte[] id, long idSize) {
        System.arraycopy(id, 0, this.val, 0, BINARY_LEN);

    }

    /**
     * Bytes 3-13 are cleared and the loop leaves i at 14, so the low 16 bits of unique land
     * big-endian in bytes 14 and 15.
     */
    public int setServerID(int group, int type, long unique) {
        this.val[0] = ((byte)4);
        this.val[1] = (byte)group;
        this.val[2] = (byte)type;

        int i;
        for(i = 3; i < 14; ++i) {
            this.val[i] = ((byte)0);
        }

        this.val[i] = (byte)((int)(unique >> 8));
        this.val[i + 1] = (byte)((int)unique);
        return 0;
    }

    /**
     * Uses the same unique layout as setDevID, with bytes 2-6 and 8 cleared; 0x0102030405060708
     * puts 01 in byte 7 and 02 through 08 in bytes 9-15.
     */
    public int setUserID(int type, long unique) {
        this.val[0] = ((byte)1);
        this.val[1] = (byte)type;
        this.val[2] = ((byte)0);
        this.val[3] = ((byte)0);
        this.val[4] = ((byte)0);
        this.val[5] = ((byte)0);
        this.val[6] = ((byte)0);
        this.val[7] = (byte)((int)(unique >> 56));
        this.val[8] = ((byte)0);

        for(int i = 15; i > 8; unique >>= 8) {
            this.val[i] = (byte)((int)(unique & 255));
            --i;
        }

        return 0;
    }

    /**
     * Requires a length of exactly 36, decodes hex pairs from left to right and skips a '-'
     * wherever it appears. Each byte is stored as soon as it is decoded, so a return of 2 midway
     * leaves earlier bytes changed. If fewer than 16 pairs appear, the trailing bytes keep their
     * old values.
     */
    public int setUuidStr(byte[] uuid_str, int uuid_strlen) {
        if (uuid_str != null && uuid_strlen != 0 && uuid_strlen == UUID_STR_LEN) {
            int pos = 0;
            int index = 0;
            while (pos < UUID_STR_LEN) {
                byte high = uuid_str[pos];
                if (high == '-') {
                    pos++;
                    continue;
                }

                // Only the first character of each pair is range-checked, from '0' (48) to 'f'
                // (102); the one-character decoder turns anything else into 0. An index of 16
                // means there are more than 16 pairs.
                if (index >= BINARY_LEN || high < 48 || high > 102) {
                    return 2;
                }

                byte low = uuid_str[pos + 1];
                pos += 2;
                this.val[index] = hexStrToByte(high, low);
                index++;
            }

            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Maps '0'-'9' to 0-9 and either case of 'A'-'F' to 10-15, so 'c' gives 99 - 97 + 10 = 12. Any
     * other character gives 0.
     */
    private byte hexStrToByte(byte hexStr0) {
        byte value;
        if (hexStr0 >= '0' && hexStr0 <= '9') {
            value = (byte)(hexStr0 - 48);
        } else if (hexStr0 >= 'A' && hexStr0 <= 'F') {
            value = (byte)(hexStr0 - 65 + 10);
        } else if (hexStr0 >= 'a' && hexStr0 <= 'f') {
            value = (byte)(hexStr0 - 97 + 10);
        } else {
            value = 0;
        }

        return value;
    }

    /**
     * 'A' and 'b' give 10 << 4 | 11 = 0xAB, stored as the signed byte -85.
     */
    private byte hexStrToByte(byte hexStr0, byte hexStr1) {
        int high = hexStrToByte(hexStr0);
        int low = hexStrToByte(hexStr1);
        return (byte)(high << 4 | low);
    }

    /**
     * Masking after the shift removes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 &
     * 15 is 10, giving 'A'; the low nibble 11 gives 'B'.
     */
    private void byteToHexStr(byte val, byte[] hexStr, int insPos) {
        hexStr[insPos] = hexDigits[val >> 4 & 15];
        hexStr[insPos + 1] = hexDigits[val & 15];
    }

    /**
     * Byte 0 is 0xFF, the TPID_TYPE_ANY value, and the other bytes are zero; each call builds a
     * new instance.
     */
    public static TpID getIDAny() {
        byte[] val = new byte[]{((byte)255), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0)};
        TpID id = new TpID();
        id.setID(val, 16L);
        return id;
    }

    /**
     * All sixteen bytes are zero, so the type tag is TPID_TYPE_NULL.
     */
    public static TpID getIDNull() {
        byte[] val = new byte[]{((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0), ((byte)0)};
        TpID id = new TpID();
        id.setID(val, 16L);
        return id;
    }

    /**
     * 255 equals TPID_SUBTYPE_ALIAS_LOCAL. This factory and the ones after it each return a new
     * alias id whose byte 1 holds the matching TPID_SUBTYPE_ALIAS_* value.
     */
    public static TpID getLocal() {
        TpID id = new TpID();
        id.setAliasID(255);
        return id;
    }

    public static TpID getTDS() {
        TpID id = new TpID();
        id.setAliasID(6);
        return id;
    }

    public static TpID getTKS() {
        TpID id = new TpID();
        id.setAliasID(3);
        return id;
    }

    public static TpID getTMS() {
        TpID id = new TpID();
        id.setAliasID(1);
        return id;
    }

    public static TpID getTNS() {
        TpID id = new TpID();
        id.setAliasID(2);
        return id;
    }

    public static TpID getTRS() {
        TpID id = new TpID();
        id.setAliasID(4);
        return id;
    }

    public static TpID getTSS() {
        TpID id = new TpID();
        id.setAliasID(5);
        return id;
    }

    public static TpID getTTS() {
        TpID id = new TpID();
        id.setAliasID(8);
        return id;
    }
}
