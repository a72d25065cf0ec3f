/*
 * ILog whose on/off switch is a single static flag shared by every instance, and that flag starts
 * off.
 */
package com.draratro.csx.enclave.client.logging;

public class Logcat implements ILog {

    private static boolean sIsLoggable;

    @Override
    public boolean isLoggable() {
        return sIsLoggable;
    }

    @Override
    public boolean isLoggable(int level) {
        // The error level is always loggable whatever the flag says; every other level follows the
        // value given to setIsLoggable.
        switch (level) {
            case ILog.LEVEL_ERROR:
                return true;
            default:
                return isLoggable();
        }
    }

    public static void setIsLoggable(boolean isLoggable) {
        sIsLoggable = isLoggable;
    }

    @Override
    public void print(String tag, String msg, int level) {
    }

}
