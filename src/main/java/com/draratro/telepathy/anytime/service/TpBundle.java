/*
 * Implements a typed key/value container over an Android Bundle that can be sent across processes
 * as a Parcelable. 32-bit numbers, strings and byte arrays go straight into params_. 64-bit
 * numbers and containers are stored in two places: a TpBundleParam marker holding a type code in
 * params_, and a child TpBundle in bundles_ under the same key that holds the payload under that
 * key again. Strict getters compare the stored type code and throw on a missing key or a mismatch,
 * while the defaulted getters return the fallback instead. TpAnyTimeID converts between 16-byte
 * IDs and their 36-character hyphenated hex text.
 */
package com.draratro.telepathy.anytime.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Set;

public class TpBundle implements Parcelable {
    private static final int TPB_VERSION = 1;
    /**
     * Text-form IDs in the 36-character layout that TpAnyTimeID.strToByte accepts, so they can be
     * passed to setValue_ID.
     */
    public static final String NULL_ID = "00000000-0000-0000-0000-000000000000";
    public static final String LOCAL_ID = "02FF0000-0000-0000-0000-000000000000";
    public static final String TTS_ID = "02080000-0000-0000-0000-000000000000";

    private int version_ = TPB_VERSION;
    /**
     * Every key lives here: the value itself for 32-bit, string and byte-array kinds, or a
     * TpBundleParam marker for 64-bit and container kinds.
     */
    private Bundle params_ = new Bundle();
    /**
     * Zero means invalid. A container sets all of the 0x70 bits and keeps its kind in the low
     * nibble, so the default 5 | (7 << 4) is 0x75.
     */
    private int dataType_;
    /**
     * Children keyed like their markers in params_; each child stores its payload under that same
     * key.
     */
    private HashMap<String, TpBundle> bundles_;

    // + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - +
    // constructors
    // + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - +
    public TpBundle() {
        // Defaults to a TP container (0x75), which is the only kind that setValue_TpContainer
        // accepts as an argument.
        this(true);
    }

    /**
     * Gets fresh params_ and bundles_ from this(), but HashMap.putAll copies references, so child
     * TpBundle objects stay shared with other.
     */
    public TpBundle(TpBundle other){
        // アドレスそのものはコピーしない！
        this();
        this.version_ = other.getVersion();
        Bundle params = other.getParams();
        params_.putAll(params);
        this.dataType_ = other.getDataType();
        this.bundles_.putAll(other.getBundleMap());
    }

    /**
     * With init false, dataType_ stays 0, so isValid returns false and getContainerType returns 0.
     */
    public TpBundle(boolean init) {
        dataType_ = 0;
        bundles_ = new HashMap<String, TpBundle>();
        if (init) {
            // basic container (0x70) holding a TP container (5)
            dataType_ = 5 | (7 << 4);
        }
    }
    
    // + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - +
    private TpBundle(Parcel in) {
        // Running the default constructor first creates params_ and bundles_, which readFromParcel
        // merges into. It also overwrites dataType_.
        this();                 // インスタンスを生成する（デフォルト値）
        this.readFromParcel(in);// デシリアライズする
    }

    /**
     * Maps a stored value to a type code: Integer 0x10, Long 0x20 (values from setValue_UInt32
     * report uint), String 0x50, byte arrays 0x60, and a marker's own code such as 0x40 or 0x75.
     * Anything else gives 0.
     */
    private int getType(Object param) {
        // convert java type to tpbundle type
        if (param instanceof Integer) {
            return 0x10; // int
        }
        if (param instanceof Long) {
            return 0x20; // uint
        }
        if (param instanceof String) {
            return 0x50; // string
        }
        if (param instanceof byte[] || param instanceof Byte[]) {
            return 0x60; // data
        }
        if (param instanceof TpBundleParam) {
            return ((TpBundleParam)param).type_;
        }
        return 0;
    }

    /**
     * Returns normally only when the key exists, its value is non-null and getType equals type.
     * For example, after setValue_Int64("a", 1), type 0x30 passes, while 0x20 throws "a param is
     * 48, not 32".
     */
    public void checkEnableKeyAndData(String key, int type) throws InvalidKeyException, InvalidParameterException {
        if (!params_.containsKey(key)) {
            throw new InvalidKeyException(key + " is None");
        }

        Object itemObj = params_.get(key);
        if (itemObj == null) {
            throw new InvalidParameterException(key + " param is null");
        }
        int dataType = 0;
        dataType = getType(itemObj);

        if (dataType != type) {
            throw new InvalidParameterException(key + " param is " + dataType + ", not " + type);
        }
    }

    /**
     * Gives 0 both for a missing key and for a null value, so 0 cannot tell those two cases apart.
     */
    public int getValueType(String key) {
        if (!params_.containsKey(key)) {
            return 0;
        }
        Object itemObj = params_.get(key);
        if (itemObj == null) {
            return 0;
        }
        return getType(itemObj);
    }

    public int getItemCount() {
        return params_.size();
    }

    /**
     * Copies only String keys, then trims if any were skipped. For keys {"a", null, "b"}, dist
     * becomes ["a","b",null] with index 2, and the result is ["a","b"].
     */
    public String[] getKeyList() {
        Set<String> keyList = params_.keySet();
        if (keyList == null) {
            return new String[0];
        }
        Object[] keys = keyList.toArray();
        if (keys.length <= 0) {
            return new String[0];
        }
        
        String[] dist = new String[keys.length];
        int index = 0, num;
        for (Object key : keys) {
            if (key instanceof String) dist[index++] = (String)key;
        }
        if (keys.length == index) return dist;
        num = index;
        String[] trimmed = new String[num];
        for (index = 0; index < num; index++) trimmed[index] = dist[index];
        return trimmed;
    }

    public int getVersion() { 
        return version_;
    } 

   private int getDataType() { 
        return dataType_;
    }

    private Bundle getParams() {
        return params_;
    }

    /**
     * Hands out the live map, so changes made by callers affect this bundle.
     */
    public HashMap<String, TpBundle> getBundleMap() {
        return bundles_;
    }

    private void setDataType(int update) {
        dataType_ = update;
    }

    public boolean isValid() {
        if (dataType_ == 0) {
            return false;
        }
        return true;
    }

    // + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - +
    // setter
    // + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - +
    // uint32
    public int setValue_UInt32(String key, long value){
        // Each setter first drops any child under the key. Switching a key from a 64-bit or
        // container kind to a direct kind therefore leaves no stale child, and the params_ put
        // replaces the old marker.
        if (bundles_.containsKey(key)) bundles_.remove(key);
        params_.putLong(key, value);
        return 0;
    }
        
    // int32
    public int setValue_Int32(String key, int value){
        if (bundles_.containsKey(key)) bundles_.remove(key);
        params_.putInt(key, value);
        return 0;
    }
        
    // uint64
    public int setValue_UInt64(String key, long value){
        if (bundles_.containsKey(key)) bundles_.remove(key);
        // The child's dataType_ is overridden to 0x40. The value sits in the child's params_ under
        // the same key, while the parent keeps only a 0x40 marker.
        TpBundle ubuntu = new TpBundle();
        ubuntu.setDataType(0x40);
        ubuntu.getParams().putLong(key, value);
        this.bundles_.put(key, ubuntu);
        TpBundleParam ubuntuParam = new TpBundleParam(0x40);
        params_.putSerializable(key, ubuntuParam);
        return 0;
    }
        
    // int64
    public int setValue_Int64(String key, long value){
        if (bundles_.containsKey(key)) bundles_.remove(key);
        TpBundle ubuntu = new TpBundle();
        ubuntu.setDataType(0x30);
        ubuntu.getParams().putLong(key, value);
        this.bundles_.put(key, ubuntu);
        TpBundleParam ubuntuParam = new TpBundleParam(0x30);
        params_.putSerializable(key, ubuntuParam);
        return 0;
    }

    // TP Container
    public int setValue_TpContainer(String key, TpBundle in_bundle){
        // Return code 2 means rejected input and 0 means stored. Only TP containers (kind 5) are
        // accepted, and in_bundle is kept by reference.
        if (in_bundle == null) {
            return 2;
        }
        int containerType = in_bundle.getContainerType();
        if( containerType != 5){
            return 2;
        }
        if (bundles_.containsKey(key)) bundles_.remove(key);
        bundles_.put(key, in_bundle);
        // 5 | 0x70 = 0x75, the marker code for a nested TpBundle.
        TpBundleParam ubuntuParam = new TpBundleParam((containerType | 0x70));
        params_.putSerializable(key, ubuntuParam);
        return 0;
    }

    // String
    public int setValue_String(String key, String value){
        if (value == null) {
            return 2;
        }
        if (bundles_.containsKey(key)) bundles_.remove(key);
        params_.putString(key, value);
        return 0;
    }

    // ID 
    public int setValue_ID(String key, String id){
        if (id == null) {
            return 2;
        }
        if (bundles_.containsKey(key)) bundles_.remove(key);
        // The ID is stored as 16 raw bytes, so it reads back as type 0x60 and getValue_Data also
        // returns it.
        byte[] byteID = TpAnyTimeID.strToByte(id);
        params_.putByteArray(key, byteID);
        return 0;
    }

    // Data 全指定
    public int setValue_Data(String key, byte[] data){
        if (data == null) {
            return 2;
        }
        if (bundles_.containsKey(key)) bundles_.remove(key);
        params_.putByteArray(key, data);
        return 0;
    }

    // Container 
    public int setValue_Container(String key, int type, byte[] data){
        if (data == null) {
            return 2;
        }
        // Kind 5 is reserved for nested TpBundles added through setValue_TpContainer. Here the
        // child holds raw bytes, so for example type 3 gives a child dataType of 0x73 and a 0x73
        // marker.
        if (type == 5) {
            return 2;
        }
        if (bundles_.containsKey(key)) bundles_.remove(key);
        TpBundle ubuntu = new TpBundle();
        ubuntu.setDataType(type | 0x70);
        // The payload is stored as data in the child under the same key, which getValue_Container
        // later reads through the child's getValue_Data.
        ubuntu.setValue_Data(key, data);
        this.bundles_.put(key, ubuntu);
        TpBundleParam ubuntuParam = new TpBundleParam((type | 0x70));
        params_.putSerializable(key, ubuntuParam);
        return 0;
    }

    // Data 分指定
    public int setValue_Data(String key, byte[] data, int size){
        // The array is clamped to the smaller of its length and size. For length 10 and size 4,
        // the first 4 bytes are copied. For size 20, all 10 bytes are copied into a new array.
        // When the two match, the original array is stored.
        if (data == null || size <= 0 || data.length <= 0) {
            return 2;
        }
        if (bundles_.containsKey(key)) bundles_.remove(key);
        if (data.length != size) {
            size = (data.length < size) ? data.length : size;
            byte[] tempData = new byte[size];
            System.arraycopy(data, 0, tempData, 0, size);
            data = tempData;
        }
        return(setValue_Data(key, data));
    }

    // Container 分指定
    public int setValue_Container(String key, int type, byte[] data, int size){
        // Unlike the data variant, this does not reject an empty array. With size > 0, an empty
        // array clamps to 0 and an empty payload is stored.
        if (data == null || size <= 0) {
            return 2;
        }
        if (type == 5) {
            return 2;
        }
        if (bundles_.containsKey(key)) bundles_.remove(key);
        if (data.length != size) {
            size = (data.length < size) ? data.length : size;
            byte[] tempData = new byte[size];
            System.arraycopy(data, 0, tempData, 0, size);
            data = tempData;
        }
        return(setValue_Container(key, type, data));
    }

    /**
     * Returns 2 for a null key, 1 when the key is absent, and 0 after removing both the entry and
     * any child.
     */
    public int deleteItemByKey(String key) {
        if (key == null) {
            return 2;
        }
        if (!params_.containsKey(key)) {
            return 1;
        }
        // Bundles 用
        params_.remove(key);
        if (bundles_.containsKey(key)) bundles_.remove(key);
        return 0;
    }
    // + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - +
    // getter
    // + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - +
    // uint32
    public long getValue_UInt32(String key) throws InvalidKeyException, InvalidParameterException {
        // setValue_UInt32 stores a Long, so the expected code is 0x20 (uint).
        checkEnableKeyAndData(key, 0x20);
        return params_.getLong(key);
    }

    /**
     * The defaulted getters do no type check of their own and rely on Bundle returning
     * default_value when the key is missing or holds another type.
     */
    public long getValue_UInt32(String key, long default_value) {
        return params_.getLong(key, default_value);
    }

    public int getValue_Int32(String key) throws InvalidKeyException, InvalidParameterException {
        checkEnableKeyAndData(key, 0x10);
        return params_.getInt(key);
    }

    public int getValue_Int32(String key, int default_value) {
        return params_.getInt(key, default_value);
    }

    public long getValue_UInt64(String key) throws InvalidKeyException, InvalidParameterException {
        // The check passes only for a 0x40 marker. The following test also requires the child, and
        // the value is read from the child under the same key.
        checkEnableKeyAndData(key, 0x40);
        Serializable bundleParameter = params_.getSerializable(key);
        if (bundleParameter == null || !(bundleParameter instanceof TpBundleParam) || !bundles_.containsKey(key)) {
            throw new InvalidParameterException(key + " param is null");
        }
        int dataType = ((TpBundleParam)bundleParameter).type_;
        if (dataType != 0x40) {
            throw new InvalidParameterException(key + " param is " + dataType + ", not " + 0x40);
        }
        TpBundle ubuntu = this.bundles_.get(key);
        return ubuntu.getLong(key);
    }

    /**
     * Returns default_value if the marker is missing, its code is not 0x40, or there is no child.
     */
    public long getValue_UInt64(String key, long default_value) {
        Serializable bundleParameter = params_.getSerializable(key);
        if (bundleParameter instanceof TpBundleParam && bundles_.containsKey(key) && ((TpBundleParam)bundleParameter).type_ == 0x40) {
            TpBundle ubuntu = bundles_.get(key);
            return ubuntu.getLong(key, default_value);
        }
        return default_value;
    }

    public long getValue_Int64(String key) throws InvalidKeyException, InvalidParameterException {
        checkEnableKeyAndData(key, 0x30);
        Serializable bundleParameter = params_.getSerializable(key);
        if (bundleParameter == null || !(bundleParameter instanceof TpBundleParam) || !bundles_.containsKey(key)) {
            throw new InvalidParameterException(key + " param is null");
        }
        int dataType = ((TpBundleParam)bundleParameter).type_;
        if (dataType != 0x30) {
            throw new InvalidParameterException(key + " param is " + dataType + ", not " + 0x30);
        }
        TpBundle ubuntu = this.bundles_.get(key);
        return ubuntu.getLong(key);
    }

    public long getValue_Int64(String key, long default_value) {
        Serializable bundleParameter = params_.getSerializable(key);
        if (bundleParameter instanceof TpBundleParam && bundles_.containsKey(key) && ((TpBundleParam)bundleParameter).type_ == 0x30) {
            TpBundle ubuntu = bundles_.get(key);
            return ubuntu.getLong(key, default_value);
        }
        return default_value;
    }
    
    public String getValue_String(String key) throws InvalidKeyException, InvalidParameterException {
        checkEnableKeyAndData(key, 0x50);
        return params_.getString(key);
    }

    public String getValue_String(String key, String default_value) {
        String value = params_.getString(key);
        // Bundle.getString gives null for a missing or non-string value, and either case falls
        // back here.
        if (value == null) return default_value;
        return value;
    }

    public String getValue_ID(String key) throws InvalidKeyException, InvalidParameterException {
        checkEnableKeyAndData(key, 0x60);
        // byteToStr reads 16 bytes, so the stored array must be at least that long.
        return TpAnyTimeID.byteToStr(params_.getByteArray(key));
    }

    /**
     * Used on child bundles to read the 64-bit payload stored under the parent's key.
     */
    public long getLong(String key) {
        return params_.getLong(key);
    }

    public long getLong(String key, long default_value) {
        return params_.getLong(key, default_value);
    }

    /**
     * Returns the stored child itself, not a copy, so changes to it show in this bundle. A direct
     * value such as a String has no marker and ends at the final throw.
     */
    public TpBundle getValue_TpContainer(String key) throws InvalidKeyException, InvalidParameterException {
        Serializable bundleParameter = params_.getSerializable(key);
        if (bundleParameter instanceof TpBundleParam && bundles_.containsKey(key)) {
            TpBundle ubuntu = bundles_.get(key);
            if (ubuntu.getContainerType() == 5) {
                return ubuntu;
            }
            throw new InvalidParameterException(key + " param is not container");
        }
        else {
            if (!params_.containsKey(key)) {
                throw new InvalidKeyException(key + " is None");
            }
            if (bundleParameter == null) {
                throw new InvalidParameterException(key + " param is null");
            }
        }
        throw new InvalidParameterException(key + " param is not container");
    }

    public byte[] getValue_Data(String key) throws InvalidKeyException, InvalidParameterException {
        checkEnableKeyAndData(key, 0x60);
        return params_.getByteArray(key);
    }

    /**
     * A caller passes an array of length one or more in containerType to receive the child's kind,
     * for example 3 for a 0x73 child. A 64-bit child has kind 0, so it gets past the kind-5 test,
     * but then getValue_Data throws "param is 32, not 96".
     */
    public byte[] getValue_Container(String key, int[] containerType) throws InvalidKeyException, InvalidParameterException {
        Serializable bundleParameter = params_.getSerializable(key);
        if (bundleParameter instanceof TpBundleParam && bundles_.containsKey(key)) {
            TpBundle ubuntu = bundles_.get(key);
            if (ubuntu.getContainerType() == 5) {
                throw new InvalidParameterException(key + " param is not container");
            }
            if (containerType != null) {
                containerType[0] = ubuntu.getContainerType();
            }
            return ubuntu.getValue_Data(key);
        }
        else {
            if (!params_.containsKey(key)) {
                throw new InvalidKeyException(key + " is None");
            }
            if (bundleParameter == null) {
                throw new InvalidParameterException(key + " param is null");
            }
        }
        throw new InvalidParameterException(key + " param is not container");
    }

    /**
     * All of the 0x70 bits must be set, and the result clears them. So 0x75 gives 5 and 0x73 gives
     * 3, while 0x40 gives 0 because 0x40 & 0x70 is 0x40.
     */
    public int getContainerType() {
        int check = dataType_ & 0x70;
        if (check != 0x70) {
            return 0;
        }
        return (dataType_ & 0xFF0F);
    }

    /**
     * Works from the marker alone and returns 0 for direct kinds. Codes 0x30 and 0x40 also mask to
     * 0, while 0x75 gives 5.
     */
    public int getContainerType(String key) {
        Object value = params_.get(key);
        if (!(value instanceof TpBundleParam)) {     
            return 0;
        }
        return (((TpBundleParam)value).type_ & 0xFF0F);
    }

    /*
     * Parcelable用の実装
     * ------------------------------------------------------------------
     */
    @Override
    public int describeContents() { return 0; }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order must match readFromParcel exactly. writeMap writes each child TpBundle
        // as a Parcelable, while markers inside params_ go through Java serialization.
        out.writeInt(version_);
        out.writeBundle(params_);
        out.writeInt(dataType_);
        out.writeMap(bundles_);
    }
    
    public void readFromParcel(Parcel in) {
        version_ = in.readInt();
        Bundle tmp = in.readBundle();
        // Merges into the existing params_ rather than replacing it.
        params_.putAll(tmp);
        dataType_ = in.readInt();
        // The class loader lets readMap locate CREATOR for nested TpBundle values.
        in.readMap(bundles_, getClass().getClassLoader());
    }
    
    /**
     * Required by Parcelable so that Parcel can rebuild instances through the private Parcel
     * constructor.
     */
    public static final Creator<TpBundle> CREATOR = new Creator<TpBundle>() {
        @Override
        public TpBundle createFromParcel(Parcel in) {
            return new TpBundle(in);
        }
        @Override
        public TpBundle[] newArray(int size) {
            return new TpBundle[size];
        }
    };

    public static class TpAnyTimeID {
        /**
         * Output is always uppercase, while parsing also accepts lowercase.
         */
        private static final byte HEX_DIGITS[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

        private static final int BINARY_LEN = 16;
        private static final int UUID_STR_LEN = 36;

        /**
         * Writes two characters at start and start + 1. Masking with 0xf after the shift undoes
         * sign extension, so byte 0xAB gives 'A','B' rather than garbage.
         */
        private static void byteToHexStr(byte num, byte[] hex_str, int start){
            hex_str[start + 1] = HEX_DIGITS[num&0xf];
            hex_str[start] = HEX_DIGITS[(num>>4)&0xf];
            return;
        }

        /**
         * Any character outside 0-9, A-F and a-f maps to 0.
         */
        private static byte hexStrToByte(byte ch){
            if(ch >= '0' && ch <= '9') return (byte)(ch-'0');
            if(ch >= 'A' && ch <= 'F') return (byte)((ch-'A')+10);
            if(ch >= 'a' && ch <= 'f') return (byte)((ch-'a')+10);
            return 0;
        }

        private static byte hexStrToByte(byte ch0, byte ch1){
            return ((byte)((hexStrToByte(ch0)<<4)|hexStrToByte(ch1)));
        }

        private TpAnyTimeID() {
        }
  
        /**
         * Fills 36 positions, putting '-' at 8, 13, 18 and 23 and two hex characters per input
         * byte elsewhere. That makes 16 × 2 + 4 = 36 characters in groups of 8-4-4-4-12. id must
         * hold at least 16 bytes.
         */
        public static String byteToStr(byte[] id) {
            int             idx_str;
            int             idx_bin;
            byte[] ch_uuid_str = new byte[UUID_STR_LEN];

            /********************************************************************
            *   Step.1  IDをBIN>Stringに変換し、一時的に格納
            *********************************************************************/
            idx_str = 0;
            idx_bin = 0;
  
            // For a 16-byte id, both indexes reach their limits on the same pass.
            while((idx_str < UUID_STR_LEN) && (idx_bin < BINARY_LEN))
            {
                switch( idx_str ){
                    case 8:
                    case 13:
                    case 18:
                    case 23:
                        ch_uuid_str[idx_str++] = '-';
                        break;
                    default:
                        byteToHexStr(id[idx_bin++], ch_uuid_str, idx_str);
                        idx_str++;
                        idx_str++;
                        break;
                }
            }
            return (new String(ch_uuid_str));
        }

        /**
         * Reads the first 36 bytes of str, so shorter input fails with an index exception. Hyphens
         * are skipped wherever they appear, and each other pair of characters becomes one byte,
         * for example "AB" becomes 0xAB.
         */
        public static byte[] strToByte(String str) throws InvalidParameterException {
            int idx_str;
            int idx_bin = 0;
            byte[] uuid_utf8 = str.getBytes();
            byte[] uuid_bin = new byte[BINARY_LEN];
    
            /********************************************************************
            *   Step.1  UUIDをString>BINに変換し、一時的に格納
            *********************************************************************/
            for(idx_str = 0; idx_str < UUID_STR_LEN; idx_bin++)
            {
                if (uuid_utf8[idx_str] == '-') {
                    idx_str++;
                    // Cancels the loop's idx_bin++, so a hyphen consumes no output byte.
                    idx_bin--;
                } else if (uuid_utf8[idx_str] >= '0' && uuid_utf8[idx_str] <= 'f') {
                    uuid_bin[idx_bin] = hexStrToByte(uuid_utf8[idx_str], uuid_utf8[idx_str + 1]);
                    idx_str++;
                    idx_str++;
                } else {
                    byte[] errorMsg = { 'n','u','m',' ','o','f',' '};
                    throw new InvalidParameterException(new String(errorMsg) + idx_str + "(" + uuid_utf8[idx_str] + ") of outof 0-f");
                }
            }
            return uuid_bin;
        }
    }
    
    /**
     * The marker put in params_ in place of values that live in bundles_. type_ holds the full
     * code: 0x30, 0x40, or 0x70 combined with the kind.
     */
    public static class TpBundleParam implements Serializable {
        /**
         * Fixed so that Java serialization of markers inside params_ matches between writer and
         * reader.
         */
        static final long serialVersionUID = -2790720097009544918L;
        int type_;
        public TpBundleParam(int type) {
          type_ = type;
        }
    }
}
