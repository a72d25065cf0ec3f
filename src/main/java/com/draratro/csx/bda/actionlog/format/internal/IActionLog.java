package com.draratro.csx.bda.actionlog.format.internal;

import java.util.Map;

/**
 * A part of an action log that carries its own validation errors.
 */
public interface IActionLog {
    Map<String, ValidateErrorInfo> getValidateErrorInfo();
}
