package com.draratro.csx.quiver.dataloader.internal;

public class DataLoaderConstants {

    /**
     * The product name.
     */
    public static final String PRODUCT_NAME = "DataLoader";

    /**
     * Time in milliseconds to wait for termination.
     */
    public static final int AWAIT_TERMINATION_TIMEOUT_MILLIS = 2000;

    /**
     * Sub group codes of {@link DataLoader} library.
     */
    public static class SubGroupCodes {

        /**
         * Common sub group code.
         */
        public static final int COMMON = 0x0000;

    }

    /**
     * Exception codes.
     */
    public static class ExceptionCodes {

        /**
         * Each value must equal the EXCEPTION_CODE of the matching exception class; for example,
         * CANCELLATION 3 equals the code in DataLoaderCancellationException.
         */
        public static final int ILLEGAL_ARGUMENT = 0x0000;
        public static final int ILLEGAL_STATE = 0x0001;
        public static final int EXECUTION = 0x0002;
        public static final int CANCELLATION = 0x0003;
        public static final int DATA_CORRUPT = 0x0004;

    }

}
