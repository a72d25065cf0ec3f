package jp.obnotia.sscore.adid;

/**
 * The advertising id client of Google Play services is not on the class path.
 */
public final class SSCoreAdIdClientNotFoundException extends Exception {
    public SSCoreAdIdClientNotFoundException() {
        super("AdvertisingIdClient class not found.");
    }
}
