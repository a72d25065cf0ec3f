/*
 * Holds string constants: a version, a service id, a type marker, a set of numbered keys and a
 * title key. The class is final and holds no state.
 */
package app.recording.core;

public final class RemoteParams {
   public static final String VERSION = "1";
   public static final String SERVICE_ID = "S001";
   public static final String TYPE_DIGITAL = "d";
   public static final String WEB_KEY_1 = "w1";
   public static final String WEB_KEY_2 = "w2";
   public static final String WEB_KEY_3 = "w3";
   public static final String WEB_KEY_4 = "w4";
   public static final String WEB_KEY_5 = "w5";
   public static final String WEB_KEY_6 = "w6";
   public static final String WEB_KEY_7 = "w7";
   public static final String WEB_KEY_15 = "w15";
   public static final String WEB_KEY_16 = "w16";
   public static final String WEB_KEY_26 = "w26";
   public static final String TITLE = "title";
}
