/*
 * Keeps the parameter sets for ad networks, keyed by each set's network name. A set is validated
 * before it is stored, and storing a second set with the same name replaces the first. The
 * parameter classes are inner classes, so each instance is created from an enclosing
 * AdNetworkParams, for example outer.new XLParams(). Their declared fields are what AdUtil
 * serializes through reflection, so field names become JSON keys.
 */
package com.draratro.csx.ad.mobile.param;

import com.draratro.csx.ad.internal.exception.AdException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class manages the AdNetworkSDK parameters.
 */
public class AdNetworkParams {

    private Map<String, AbstractAdNetworkParams> adNetworkParamsMap = new HashMap<String, AbstractAdNetworkParams>();

    /**
     * @return adNetworkParamsMap Map<String, AbstractAdNetworkParams>
     */
    public Map<String, AbstractAdNetworkParams> getAdNetworkParams() {
        // Returns the live map itself, so changes made by a caller affect this object.
        return adNetworkParamsMap;
    }

    /**
     * set AdNetworkName, AdNetworkParams.
     *
     * @param adNetworkParams
     * @throws AdException
     */
    public void setAdNetworkParams(AbstractAdNetworkParams adNetworkParams) throws AdException {
        if (adNetworkParams == null) {
            throw new AdException("AdNetworkParams is null.");
        }
        // parameter validation.
        adNetworkParams.validate();
        this.adNetworkParamsMap.put(adNetworkParams.getAdNetworkName(), adNetworkParams);
    }

    public abstract class AbstractAdNetworkParams {

        public abstract String getAdNetworkName();

        public abstract void validate() throws AdException;
    }

    public class SAMParams extends AbstractAdNetworkParams {
        /**
         * As a declared field, this name is also written into the JSON produced by reflection,
         * under the key "adNetworkName".
         */
        private final String adNetworkName = "SCEWEB";
        /**
         * The setters store only Boolean, Integer, String, List of String or a formatted date
         * string, all of which toJsonValue can convert.
         */
        private Map<String, Object> flexibleParam = new HashMap<String, Object>();
        private String env;

        public SAMParams() {
            // env stays null until set, which serializes as JSON null.
            env = null;
        }

        @Override
        public String getAdNetworkName() {
            return adNetworkName;
        }

        /**
         * get env.
         *
         * @return SAMParams env
         */
        public String getEnv() {
            return env;
        }

        /**
         * get flexibleParam.
         *
         * @return SAMParams flexibleParam
         */
        public Map<String, Object> getFlexibleParam() {
            return flexibleParam;
        }

        /**
         * set env.
         *
         * @param env
         */
        public void setEnv(String env) {
            this.env = env;
        }

        /**
         * set Boolean param.
         *
         * @param key
         * @param flg
         */
        public void setFlexibleParamBooleanValue(String key, Boolean flg) {
            // A null flag is stored as a null value and later becomes JSON null.
            flexibleParam.put(key, flg);
        }

        /**
         * set Date param.
         *
         * @param key
         * @param date
         */
        public void setFlexibleParamDateValue(String key, Date date) {
            // Unlike the other setters, a null date stores nothing and leaves any earlier value
            // under the key.
            if (date != null) {
                // Created per call because SimpleDateFormat is not thread-safe; the 'Z' is a
                // literal, which is correct only because the zone is set to UTC on the next line.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formatDate = dateFormat.format(date);
                flexibleParam.put(key, formatDate);
            }
        }

        /**
         * set Integer param.
         *
         * @param key
         * @param value
         */
        public void setFlexibleParamIntegerValue(String key, Integer value) {
            flexibleParam.put(key, value);
        }

        /**
         * set String list param.
         *
         * @param key
         * @param list
         */
        public void setFlexibleParamListValue(String key, List<String> list) {
            // The list is stored as given, so later changes to it show up when the parameters are
            // serialized.
            flexibleParam.put(key, list);
        }

        /**
         * set String param.
         *
         * @param key
         * @param value
         */
        public void setFlexibleParamStringValue(String key, String value) {
            flexibleParam.put(key, value);
        }

        /**
         * No field is required, so any state passes validation.
         */
        @Override
        public void validate() {
        }
    }

    public class XLParams extends AbstractAdNetworkParams {
        /**
         * The field name api_key is used as the JSON key when serialized.
         */
        private String api_key;
        private final String adNetworkName = "XL";

        @Override
        public String getAdNetworkName() {
            return adNetworkName;
        }

        /**
         * get api_key.
         *
         * @return XLParams api_key
         */
        public String getApi_key() {
            return api_key;
        }

        /**
         * set api_key.
         *
         * @param api_key
         */
        public void setApi_key(String api_key) {
            this.api_key = api_key;
        }

        @Override
        public void validate() throws AdException {
            // Rejects null and "", but a blank value such as " " passes.
            if (api_key == null || api_key.isEmpty()) {
                throw new AdException("api_key is required.");
            }
        }

    }
}
