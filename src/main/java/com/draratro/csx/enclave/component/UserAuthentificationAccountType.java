package com.draratro.csx.enclave.component;

/**
 * An enumeration defining type of user account.
 *
 */
public class UserAuthentificationAccountType {
    /**
     * Plain int constants rather than a Java enum, so any int compiles where these are expected.
     */
    public final static int NO_ACCOUNT          = 0;
    public final static int ANONYMOUS           = 1;
    public final static int USER_REGISTERED     = 2;
}
