package com.draratro.csx.enclave.client.persona;

import com.draratro.csx.enclave.client.IClientApi;

import java.util.Collection;
import java.util.Map;

/**
 * Every operation reports its outcome as an int status code instead of throwing. Results come back
 * through containers the caller supplies (an array or a Map), so the return value stays free for
 * the status. In Persona, getBinary rejects a null or empty array before any native call.
 * Otherwise it sets element 0 to null and fills it only when the status is 0.
 */
public interface IPersona extends IClientApi {

    /**
     * Creates a Persona.
     *
     * @return status code.
     */
    int create();

    /**
     * Checks if a Persona exists.
     *
     * @return status code.
     */
    int exists();

    /**
     * Gets an attribute value.
     *
     * @param key    Name of the attribute.
     * @param value  Array which receives the attribute value.
     * @return       status code.
     */
    int getValue(String key, String[] value);

    /**
     * Gets attribute values by attribute names.
     *
     * @param key    Name of attributes.
     * @param value  Map object which receives these attribute values.
     * @return       status code.
     */
    int getValue(Collection<String> key, Map<String,String> value);

    /**
     * Gets all attribute values.
     *
     * @param value  Map object which receives all attribute values.
     * @return       status code.
     */
    int getValue(Map<String,String> value);

    /**
     * Removes the Persona.
     *
     * @return status code.
     */
    int remove();

    /**
     * Deletes an attribute value.
     *
     * @param key Name of the attribute
     * @return    status code.
     */
    int removeValue(String key);

    /**
     * Deletes attribute values by attribute names.
     *
     * @param key  Name of the attribute
     * @return     status code.
     */
    int removeValue(Collection<String> key);

    /**
     * Sets an attribute value.
     *
     * @param key   Name of the attribute
     * @param value Value of the attribute
     * @return      status code.
     */
    int setValue(String key, String value);

    /**
     * Sets values of attributes.
     *
     * @param value Map containing attributes to set (name to value mapping).
     * @return      status code.
     */
    int setValue(Map<String,String> value);

    /**
     * Gets a binary attribute value.
     *
     * @param key   Name of the binary attribute
     * @param value Array which receives the binary attribute
     * @return      status code.
     */
    int getBinary(String key, byte[][] value);

    /**
     * Deletes a binary attribute.
     *
     * @param key Name of the binary attribute
     * @return status code.
     */
    int removeBinary(String key);

    /**
     * Sets a binary attribute value.
     *
     * @param key        Name of the binary attribute
     * @param value      Value of the binary attribute
     * @param entryName  Entry name
     * @return           status code.
     */
    int setBinary(String key, byte[] value, String entryName);
}
