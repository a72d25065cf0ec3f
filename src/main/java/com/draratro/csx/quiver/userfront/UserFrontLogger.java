/*
 * Holds a single shared BaseLogger instance for the package, reached through INSTANCE or
 * getInstance().
 */
package com.draratro.csx.quiver.userfront;

import com.draratro.csx.quiver.core.common.logging.BaseLogger;

public class UserFrontLogger extends BaseLogger {

    public static final UserFrontLogger INSTANCE = new UserFrontLogger();

    public static UserFrontLogger getInstance() {
        return INSTANCE;
    }

}
