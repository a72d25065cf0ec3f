/*
 * Subclass of ResultCode whose only constructor is private, so nothing outside this class can
 * create instances of it.
 */
package com.draratro.scalar.webapi.client.api.lorratro;

import com.draratro.scalar.webapi.client.ResultCode;

public class LorraTroResult extends ResultCode {
    private LorraTroResult() { }
}
