package com.draratro.mexi.orb.client;

/**
 * Standard out logger implementing the {@link OrbLogger.OrbDebugLogInterface}. It prints
 * with {@code System.out.printf}. It is the default logger and can be set as below.
 * 
 * <pre>
 * OrbLogger.setDebugger(new OrbLogSystemPrint());
 * </pre>
 * 
 */
class OrbLogSystemPrint implements OrbLogger.OrbDebugLogInterface {
    
    @Override
    public void log(String tag, String msg) {
        System.out.printf("[MEXI] %s: %s%n", tag, msg);
    }
    
    @Override
    public void log(String tag, String header, String msg) {
        System.out.printf("[MEXI] %s: %s - %s%n", tag, header, msg);
    }
    
    @Override
    public void verboseLog(String tag, String msg) {
        // Verbose messages use the same format as plain ones, and OrbLogger does the filtering.
        log(tag, msg);
    }
    
    @Override
    public void verboseLog(String tag, String msg, String detail) {
        log(tag, msg, detail);
    }
    
    @Override
    public void stacktrace(String tag, Throwable t) {
        // The trace goes to System.err through printStackTrace, and the tag is ignored.
        t.printStackTrace();
    }
}
