/*
 * Integer codes for credential kinds. Each FORCE_UNLINK code is 100 plus its base code; for
 * example, NP_TOKEN 2 gives NP_TOKEN_FORCE_UNLINK 102.
 */
package com.draratro.csx.enclave.component;

/**
 * An enumeration defining type of user credential.
 *
 */
public class UserAuthentificationCredentialType {
    public final static int ID_PASSWD           = 0;
    public final static int NP_TICKET           = 1;
    public final static int NP_TOKEN            = 2;
    public final static int AUTH_CODE           = 3;
    public final static int SHARED_TOKEN        = 4;
    public final static int MATCHING_KEY        = 5;
    public final static int EXTERNAL_TOKEN      = 6;

    /**
     * Only ID_PASSWD, NP_TOKEN, AUTH_CODE and EXTERNAL_TOKEN have force-unlink codes.
     */
    public final static int ID_PASSWD_FORCE_UNLINK = 100;
    public final static int NP_TOKEN_FORCE_UNLINK = 102;
    public final static int AUTH_CODE_FORCE_UNLINK = 103;
    public final static int EXTERNAL_TOKEN_FORCE_UNLINK = 106;
}
