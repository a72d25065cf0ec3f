/*
 * Mutable pair of key and value strings with getters and setters; both fields are public and start
 * null.
 */
package remote.model;

public class KeyValue {
    public String key = null;

    public String value = null;

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
