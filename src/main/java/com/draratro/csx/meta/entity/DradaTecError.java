/*
 * Plain holder for an error code and its message, both public strings.
 */
package com.draratro.csx.meta.entity;

public class DradaTecError {

    public String error_code;
    public String error_message;

}
