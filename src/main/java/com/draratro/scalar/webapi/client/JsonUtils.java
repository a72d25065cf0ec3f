package com.draratro.scalar.webapi.client;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides packing logic to convert arguments as to Json array.
 * <pre>
 *  Array
 *</pre>
 * <p>
 *  For an array param, two types of argument are used. One is to use discrete arguments and the other is to use List. <LI>
 * </p>
 * <pre>
 * Object obj1 = "My string"; // Primitive or JSON component
 * Object obj2 = new JSONArray(); // Non-primitive component
 * Object obj3 = new JSONObject(); // Non-primitive component
 * // (1) discrete
 * JsonUtils.jsonize(obj1, obj2, obj2, obj3);
 * // (2) List
 * ArrayList<Object> list = new ArrayList<Object>();
 * list.add(obj1);
 * list.add(obj2);
 * list.add(obj1);
 * list.add(obj3);
 * JsonUtils.jsonize(list);
 * <pre>
 *
 * <b>Note &gt;</b>The limitations of JSONArrays are as follows.
 * <ul>
 * <li> will coexist with primitive/non-primitive types </li>
 * <li> There should be no restriction with primitive types and should be kept initial type at packing if type per index are specified.</li>
 * <li> non-primitive types are JSON components (JSONObject / JSONArray / string) category</li>
 * </ul>
 * </p>
 *
 *<pre>
 * JSONObject
 * </pre>
 * <p>
 * For a struct param, one type of argument is used; Arguments are passed in pairs of String&lt;key&gt; and Object&lt;value&gt;.
 * </p>
 *<pre>
 * String key1 = "kindOfGame";
 * String value1 = "battle";
 * String key2 = "path";
 * Object value2 = new JSONArray(); // non-primitive type of JSON component
 * String key3 = "score";
 * Integer value3 = 0;
 * // (1) pairs
 * JsonUtils.jsonize(new String[]{key1, key2, key3}, value1, value2, value3)
 * </pre>
 *
 *<b>Note&gt;</b> Values which can be packed are JSON element (JSONObject / JSONArray / String), null, or the following packages of java.lang; other values are skipped.<ul>
 * <li>Boolean</li>
 * <li>Double </li>
 * <li>Integer</li>
 * <li>Long</li>
 * <li>String</li>
 *</ul>
 */
public class JsonUtils {
    static final private String TAG = JsonUtils.class.getSimpleName();

    private JsonUtils(){}

    /**
     * Converts the keys-values pair into JSONObject to pass into mehods of RemoteApiClient.
     *
     * @param keys
     *            keys of the JSON object.
     * @param values
     *            value of the JSON object. The value can be the following objects.<br>
     *            JSONObject, JSONArray, String, null, or<br>
     *            the following packages of java.lang.<br>
     *            Boolean, Integer, Long, Double and String,<br>
     *            otherwise it is skipped and not passed.
     * @return JSONObject converted from values. An invalid JSON object will be
     *         skipped.
     */
    public static JSONObject jsonize(String[] keys, Object...values) {
        // Checked before any put, so a mismatch yields no partial object. A null keys array throws
        // NullPointerException.
        if (keys.length != values.length) {
            throw new IllegalArgumentException("The number of keys and values must be same");
        }
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                Object value = values[i];
                String key = keys[i];
                if (isValidJsonValue(value)) {
                    // With org.json a null value removes the key instead of storing null, so pass
                    // JSONObject.NULL for an explicit null. A repeated key keeps the last value.
                    json.put(key, value);
                }
                else {
                    ScalarLogger.i(TAG, "Invalid value type. Skip key: " + key);
                }
            }
        } catch (JSONException e) {
            // A JSONException, for example from a null key or a NaN or infinite Double, reaches
            // the caller unchecked.
            ScalarLogger.stackTrace(e);
            throw new RuntimeException(e);
        }
        return json;
    }

    /**
     * Converts the values into JSONArray to pass into mehods of RemoteApiClient.
     *
     * @param values
     *            values of the JSON array. The value can be the following objects.<br>
     *            JSONObject, JSONArray, String, null, or<br>
     *            the following packages of java.lang.<br>
     *            Boolean, Integer, Long, Double and String.
     * @return JSONArray converted from values. An invalid JSON object will be skipped.
     */
    public static JSONArray jsonize(Object...values) {
        // A lone String[] argument binds here as the values array, not as keys. A List that is not
        // List<Object>, such as List<String>, also lands here as one element and is then skipped
        // as invalid.
        JSONArray json = new JSONArray();
        for (Object value : values) {
            if (isValidJsonValue(value)) {
                json.put(value);
            }
            else {
                ScalarLogger.i(TAG, "Invalid value type. Skip this");
            }
        }

        return json;
    }

    /**
     * Converts the list into JSONArray to pass into methods of RemoteApiClient.
     *
     * @param list
     *            list to convert into JSONArray. The value can contain the following objects.<br>
     *            JSONObject, JSONArray, String, null, or<br>
     *            the following packages of java.lang.<br>
     *            Boolean, Integer, Long, Double and String.
     * @return JSONArray converted from values. An invalid JSON object will be skipped.
     */
    public static JSONArray jsonize(List<Object> list) {
        JSONArray json = new JSONArray();
        for (Object value : list) {
            if (isValidJsonValue(value)) {
                json.put(value);
            }
            else {
                ScalarLogger.i(TAG, "Invalid value type. Skip this");
            }
        }

        return json;
    }

    /**
     * Checks the validation of value must suit JSON format.
     * @param value value to be examined if it suits JSON format.
     * @return true if applicable as JSON, otherwise false.
     */
    private static boolean isValidJsonValue(Object value) {
        // Only these exact types pass. Float, Short, Byte, Character and BigDecimal values are
        // skipped, so 1.5f is dropped while 1.5 is kept.
        return  (value == null)
                || (JSONObject.NULL == value)
                || (value instanceof JSONObject)
                || (value instanceof JSONArray)
                || (value instanceof String)
                || (value instanceof Boolean)
                || (value instanceof Integer)
                || (value instanceof Long)
                || (value instanceof Double);
    }
}
