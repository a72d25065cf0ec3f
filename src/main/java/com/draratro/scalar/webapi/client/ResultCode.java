package com.draratro.scalar.webapi.client;

/**
 * Result codes of the web API that every service shares. The result classes of the services add
 * their own.
 */
public class ResultCode {
    protected ResultCode() {
    }

    public static final int OK = 0;
    public static final int Any = 1;
    public static final int Timeout = 2;
    public static final int IllegalArgument = 3;
    public static final int IllegalRequest = 5;
    public static final int IllegalResponse = 6;
    public static final int IllegalState = 7;
    public static final int NoSuchMethod = 12;
    public static final int UnsupportedVersion = 14;
    public static final int UnsupportedOperation = 15;
}
