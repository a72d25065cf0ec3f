package jsonutil;

import org.json.JSONObject;

/**
 * Converts one model type to and from its JSON object. Both directions return null for null.
 */
public interface JsonSerializer2<T> {

    T fromJson(JSONObject root);

    JSONObject toJson(T object);
}
