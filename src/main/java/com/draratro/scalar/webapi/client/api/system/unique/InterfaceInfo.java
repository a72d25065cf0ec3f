package com.draratro.scalar.webapi.client.api.system.unique;

/**
 * This class stores interface information.
 */
public class InterfaceInfo {
    public final String interfaceVersion;
    public final String serverName;
    public final String modelName;
    public final String productName;
    public final String productCategory;
    
    /**
     * Fields are copied once from the builder. An unset field is "" rather than null, but a setter
     * given null stores null.
     */
    public InterfaceInfo(Builder builder) {
        interfaceVersion = builder.mInterfaceVersion;
        serverName = builder.mServerName;
        modelName = builder.mModelName;
        productName = builder.mProductName;
        productCategory = builder.mProductCategory;
    }
    
    public static class Builder {
        /**
         * All five values default to the empty string.
         */
        String mProductCategory = "";
        String mProductName = "";
        String mModelName = "";
        String mServerName = "";
        String mInterfaceVersion = "";
        
        /**
         * Sets the device category.<br>
         * 
         * @param productCategory <br>
         */
        public Builder setProductCategory(String productCategory) {
            mProductCategory = productCategory;
            return this;
        }
        
        /**
         * Sets the product name.<br>
         * 
         * @param productName <br>
         */
        public Builder setProductName(String productName) {
            mProductName = productName;
            return this;
        }
        
        /**
         * Sets the model name.<br>
         * 
         * @param modelName <br>
         */
        public Builder setModelName(String modelName) {
            mModelName = modelName;
            return this;
        }
        
        /**
         * Sets the system service name.<br>
         * 
         * @param serverName <br>
         */
        public Builder setServerName(String serverName) {
            mServerName = serverName;
            return this;
        }
        
        /**
         * Sets the interface version.<br>
         * 
         * @param interfaceVersion <br>
         */
        public Builder setInterfaceVersion(String interfaceVersion) {
            mInterfaceVersion = interfaceVersion;
            return this;
        }
        
        /** This returns InterfaceInfo by this parameter.*/
        public InterfaceInfo build() {
            return new InterfaceInfo(this);
        }
        
        /** In order to duplicate the parameter.*/
        public Builder copy(InterfaceInfo from) {
            mInterfaceVersion = from.interfaceVersion;
            mServerName = from.serverName;
            mModelName = from.modelName;
            mProductName = from.productName;
            mProductCategory = from.productCategory;
            return this;
        }
    }

    /**
     * Defines product category values.
     */
    public static class Category {
        /**
         * Known values for productCategory. String.equals against these is case-sensitive, so
         * "internetTV" and "InternetTV" do not match.
         */
        public static final String AudioServer = "audioServer";
        public static final String TV = "tv";
        public static final String Camera = "camera";
        public static final String VideoServer = "videoServer";
        public static final String InternetTV = "internetTV";
    }
    
    /**
     * Product category constants.
     */
    @Deprecated
    public static final String PRODUCT_CATEGORY_TV = "tv";
    /**
     * Both deprecated constants hold the same text as Category.TV and Category.InternetTV, so
     * either form matches the same value.
     */
    @Deprecated
    public static final String PRODUCT_CATEGORY_INTERNET_TV = "internetTV";
}
