/*
 * Loads the dependent native libraries in a fixed order, then this package's own library, in a
 * static block that runs once when the class is first initialized. loadLibrary has an empty body;
 * calling it only forces that initialization.
 */
package jp.co.prirolix.dlna.dn;

import jp.co.prirolix.util.AslLoader;
import jp.co.prirolix.util.CcmLoader;
import jp.co.prirolix.util.CommonLoader;
import jp.co.prirolix.util.CprmContentWriterLoader;
import jp.co.prirolix.util.DSinkLoader;
import jp.co.prirolix.util.FsLoader;
import jp.co.prirolix.util.SdvideoContentWriterLoader;

public class DmdLoader {

    private static String LIB_NAME = "adlnadmd";

    static {
        AslLoader.loadLibrary();
        FsLoader.loadLibrary();
        CcmLoader.loadLibrary();
        CommonLoader.loadLibrary();
        CprmContentWriterLoader.loadLibrary();
        SdvideoContentWriterLoader.loadLibrary();
        DSinkLoader.loadLibrary();

        // Loaded after every dependency listed above.
        System.loadLibrary(LIB_NAME);
    }

    public static void loadLibrary() {
        //Do nothing, just to call the static constructor.
    }

}
