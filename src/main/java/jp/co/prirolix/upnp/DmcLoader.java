/*
 * The static block loads two helper libraries, then adlnadmc; calling the empty loadLibrary
 * triggers that once.
 */
package jp.co.prirolix.upnp;

import jp.co.prirolix.util.AslLoader;
import jp.co.prirolix.util.CommonLoader;

public class DmcLoader
{
    private static String LIB_NAME = "adlnadmc";

    static
    {
    	AslLoader.loadLibrary();
    	CommonLoader.loadLibrary();
        System.loadLibrary(LIB_NAME);
    }
    public static void loadLibrary() {}
}
