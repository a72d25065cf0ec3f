/*
 * Holds one compile-time boolean constant, sIsPreInstalled, set to false.
 */
package jp.co.prirolix.util;

public class LoaderConfig
{
    public static final boolean sIsPreInstalled = false;
}
