package app.signaturecheck;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the device's own TV features may be used: only when this app carries the
 * platform's signature, that is, when it came built into the device's system image.
 */
public class SignatureGuard {

    private static final String PLATFORM_PACKAGE = "android";

    public static boolean isEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(PLATFORM_PACKAGE, context.getPackageName()) == PackageManager.SIGNATURE_MATCH;
    }
}
