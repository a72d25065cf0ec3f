package com.symerel.prc.sdk.attribute;

/**
 * Callback interface.
 * When registering to the PRC server, this sdk calls this method to get attributes' value.<br><br>
 */
public interface IPRCAttributeRegisterCallback {

    /**
     * Get attribute values for PRC registration.
     * @return String form of the attributes as a json object.<br>
     * If return null or nullstring "",
     * this sdk uses only registration id to register.<br>
     * If the returned string is not a valid json object, the registration fails.<br>
     */
    public String getPRCAttributeValues();

}
