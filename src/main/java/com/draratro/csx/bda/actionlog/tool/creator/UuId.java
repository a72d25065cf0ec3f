/*
 * Returns a random version 4 UUID in its standard 36-character hyphenated string form.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import java.util.UUID;

public class UuId {

    public static String version4() {
        return UUID.randomUUID().toString();
    }
}
