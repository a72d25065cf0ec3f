/*
 * Carries five product description strings (category, product name, model name, server name and
 * interface version) and converts them to and from an org.json JSONObject. Every key is read with
 * JsonUtils.getString and written with putString, and the keys match the field names exactly. The
 * nested serializer keeps no fields, so INSTANCE is shared, and null in either direction gives
 * null.
 */
package app.device;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ProductInfo {
    public String productCategory;
    public String productName;
    public String modelName;
    public String serverName;
    public String interfaceVersion;

    public static class ProductInfoSerializer implements JsonSerializer2<ProductInfo> {
        public static final ProductInfoSerializer INSTANCE = new ProductInfoSerializer();

        @Override
        public ProductInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            ProductInfo instance = new ProductInfo();
            instance.productCategory = JsonUtils.getString(json, "productCategory");
            instance.productName = JsonUtils.getString(json, "productName");
            instance.modelName = JsonUtils.getString(json, "modelName");
            instance.serverName = JsonUtils.getString(json, "serverName");
            instance.interfaceVersion = JsonUtils.getString(json, "interfaceVersion");
            return instance;
        }

        @Override
        public JSONObject toJson(ProductInfo instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Key order here matches fromJson; adding a field means adding it to both methods
            // under the same key.
            JsonUtils.putString(json, "productCategory", instance.productCategory);
            JsonUtils.putString(json, "productName", instance.productName);
            JsonUtils.putString(json, "modelName", instance.modelName);
            JsonUtils.putString(json, "serverName", instance.serverName);
            JsonUtils.putString(json, "interfaceVersion", instance.interfaceVersion);
            return json;
        }
    }
}
