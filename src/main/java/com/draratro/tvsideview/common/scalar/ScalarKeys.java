/*
 * Holds string key constants, and Permission groups the access-permission key.
 */
package com.draratro.tvsideview.common.scalar;

public final class ScalarKeys
{
    public static final class Permission
    {
        public static final String ACCESS_PERMISSION = "accessPermission";
    }
}
