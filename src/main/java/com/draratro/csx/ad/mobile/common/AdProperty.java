package com.draratro.csx.ad.mobile.common;

/**
 * Constants of the web ad view: the ad server environments, the standard ad sizes, and the states
 * of a load.
 */
public final class AdProperty {

    private AdProperty() {
    }

    /**
     * Ad server environment: where the ad page is loaded from and the environment name passed to
     * the SAM ad network.
     */
    public enum Env {
        PROD("https", "ad.csx.example", "prod"),
        STG("https", "stg.ad.csx.example", "stg"),
        DEV("http", "dev.ad.csx.example", "dev");

        private final String protocol;
        private final String host;
        private final String samEnv;

        Env(String protocol, String host, String samEnv) {
            this.protocol = protocol;
            this.host = host;
            this.samEnv = samEnv;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getHost() {
            return host;
        }

        public String getSamEnv() {
            return samEnv;
        }
    }

    /**
     * Standard ad sizes in dp.
     */
    public enum AdSize {
        BANNER(320, 50),
        LARGE_BANNER(320, 100),
        MEDIUM_RECTANGLE(300, 250),
        FULL_BANNER(468, 60),
        LEADERBOARD(728, 90);

        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * State of the ad view: created, page initialised, ad loading, ad shown.
     */
    public enum LoadStatus {
        INIT,
        INIT_FINISHED,
        NOW_LOADING,
        LOAD_FINISHED
    }

    /**
     * What a request to the ad page is for; the page reports results with these names.
     */
    public enum ProgressType {
        LOAD_AD(0),
        RELOAD_AD(1),
        RESIZE_AD(2),
        UNKNOWN_AD(-1);

        private final int value;

        ProgressType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The type the page reports by number; UNKNOWN_AD for any other number.
         */
        public static ProgressType valueOf(int value) {
            for (ProgressType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN_AD;
        }
    }
}
