/*
 * Private constructor keeps this result-code class from being instantiated.
 */
package com.draratro.scalar.webapi.client.api.encryption;

import com.draratro.scalar.webapi.client.ResultCode;

public class EncryptionResult extends ResultCode
{
    private EncryptionResult()
    {
    }
}
