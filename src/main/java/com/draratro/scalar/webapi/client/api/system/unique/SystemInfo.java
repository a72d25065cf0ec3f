/*
 * Turns the first entry of a JSON "result" array into an immutable record of fourteen device
 * strings such as model, serial and MAC address. createSystemInfo reads each key, passes it to a
 * matching Builder setter, then calls build, which hands the Builder to the constructor that
 * copies every field across. Ten keys are required and four are optional. Builder.copy reloads a
 * Builder from an existing instance so a caller can change some fields and build again.
 */
package com.draratro.scalar.webapi.client.api.system.unique;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class stores information about system.<br>
 * <br>
 * The following is a typical JSON object format.<br>
 * {<br>
 * "result": [{<br>
 * "product": string,<br>
 * "region": string,<br>
 * "language": string,<br>
 * "model": string,<br>
 * "serial": string,<br>
 * "macAddr": string,<br>
 * "name": string,<br>
 * "generation": string,<br>
 * "area": string,<br>
 * "cid": string,<br>
 * "helpUrl": string,<br>
 * "deviceID": string,<br>
 * "version": string,<br>
 * "duid": string<br>
 * }]<br>
 * }<br>
 */
public class SystemInfo {
    public final String name;
    public final String generation;
    public final String area;
    /**
     * Filled from the "cid" key through Builder.mCid; the capitalisation differs between the JSON
     * key, the Builder field and this field.
     */
    public final String cID;
    public final String product;
    public final String region;
    public final String language;
    public final String model;
    public final String serial;
    /**
     * Filled from the JSON key "macAddr", not "macAddress".
     */
    public final String macAddress;
    public final String helpUrl;
    public final String deviceID;
    public final String version;
    public final String duID;

    /**
     * Each field is copied straight from the Builder with no check, so a value left unset stays ""
     * from the Builder defaults, while a null passed to a setter is kept as null.
     */
    public SystemInfo(final Builder builder) {
        name = builder.mName;
        generation = builder.mGeneration;
        area = builder.mArea;
        cID = builder.mCid;

        product = builder.mProduct;
        region = builder.mRegion;
        language = builder.mLanguage;
        model = builder.mModel;
        serial = builder.mSerial;
        macAddress = builder.mMacAddress;
        helpUrl = builder.mHelpUrl;
        deviceID = builder.mDeviceID;
        version = builder.mVersion;
        duID = builder.mDuid;
    }

    public static SystemInfo createSystemInfo(final JSONObject json)
            throws JSONException {
        // Only element 0 is read and any further entries are ignored; a missing "result" key or an
        // empty array throws JSONException.
        final JSONObject resultJSON = json.getJSONArray("result").getJSONObject(
                0);
        // Each setter writes a separate field, so the order of calls here does not matter. The
        // first ten keys use getString and throw JSONException when absent; "helpUrl", "deviceID",
        // "version" and "duid" use optString, which yields "" for a missing key, so a reply
        // without "helpUrl" still builds with helpUrl equal to "".
        return new Builder()
                .setProduct(resultJSON.getString("product"))
                .setRegion(resultJSON.getString("region"))
                .setLanguage(resultJSON.getString("language"))
                .setModel(resultJSON.getString("model"))
                .setSerial(resultJSON.getString("serial"))
                .setMacAddress(resultJSON.getString("macAddr"))
                .setName(resultJSON.getString("name"))
                .setGeneration(resultJSON.getString("generation"))
                .setArea(resultJSON.getString("area"))
                .setCid(resultJSON.getString("cid"))
                .setHelpUrl(resultJSON.optString("helpUrl"))
                .setDeviceID(resultJSON.optString("deviceID"))
                .setVersion(resultJSON.optString("version"))
                .setDuid(resultJSON.optString("duid"))
                .build();
    }

    public static class Builder {

        /**
         * Every field starts as "", so build can be called after any subset of setters and never
         * leaves an unset field null.
         */
        String mProduct = "";
        String mRegion = "";
        String mLanguage = "";
        String mModel = "";
        String mSerial = "";
        String mMacAddress = "";
        String mName = "";
        String mGeneration = "";
        String mArea = "";
        String mCid = "";
        String mHelpUrl = "";
        String mDeviceID = "";
        String mVersion = "";
        String mDuid = "";
        
        /** Sets name */
        public Builder setName(final String name) {
            mName = name;
            return this;
        }
        
        /** Sets generation */
        public Builder setGeneration(final String generation) {
            mGeneration = generation;
            return this;
        }
        
        /** Sets area */
        public Builder setArea(final String area) {
            mArea = area;
            return this;
        }
        
        /** Sets cid */
        public Builder setCid(final String cid) {
            mCid = cid;
            return this;
        }

        /** Sets product */
        public Builder setProduct(final String product) {
            mProduct = product;
            return this;
        }
        
        /** Sets region */
        public Builder setRegion(final String region) {
            mRegion = region;
            return this;
        }
        
        /** Sets language */
        public Builder setLanguage(final String language) {
            mLanguage = language;
            return this;
        }
        
        /** Sets model */
        public Builder setModel(final String model) {
            mModel = model;
            return this;
        }
        
        /** Sets serial */
        public Builder setSerial(final String serial) {
            mSerial = serial;
            return this;
        }
        
        /** Sets macAddress */
        public Builder setMacAddress(final String mac) {
            mMacAddress = mac;
            return this;
        }
        
        /** Sets helpUrl */
        public Builder setHelpUrl(final String helpUrl) {
            mHelpUrl = helpUrl;
            return this;
        }
        
        /** Sets deviceID */
        public Builder setDeviceID(final String deviceID) {
            mDeviceID = deviceID;
            return this;
        }
        
        /** Sets version */
        public Builder setVersion(final String version) {
            mVersion = version;
            return this;
        }
        
        /** Sets duid */
        public Builder setDuid(final String duid) {
            mDuid = duid;
            return this;
        }
        
        /** This returns SystemInfo by this parameter.*/
        public SystemInfo build() {
            // build can be called more than once, and each call creates a new SystemInfo from the
            // Builder's current values.
            return new SystemInfo(this);
        }

        /** In order to duplicate the parameter.*/
        public Builder copy(final SystemInfo fromTarget) {
            // copy overwrites all fourteen Builder fields from the given instance and replaces any
            // values set earlier; for example, calling setName and then copy keeps the copied
            // name, not the one just set.
            this.mName = fromTarget.name;
            this.mGeneration = fromTarget.generation;
            this.mArea = fromTarget.area;
            this.mCid = fromTarget.cID;
            this.mProduct = fromTarget.product;
            this.mRegion = fromTarget.region;
            this.mLanguage = fromTarget.language;
            this.mModel = fromTarget.model;
            this.mSerial = fromTarget.serial;
            this.mMacAddress = fromTarget.macAddress;
            this.mHelpUrl = fromTarget.helpUrl;
            this.mDeviceID = fromTarget.deviceID;
            this.mVersion = fromTarget.version;
            this.mDuid = fromTarget.duID;
            return this;
        }
    }
}
