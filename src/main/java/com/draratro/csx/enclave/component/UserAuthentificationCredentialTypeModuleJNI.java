/*
 * Native hooks that allocate a UserAuthentificationCredentialType as a long handle and free it
 * again from such a handle.
 */
package com.draratro.csx.enclave.component;

/**
 * C++ JNI interface for UserAuthentification.
 *
 */
public class UserAuthentificationCredentialTypeModuleJNI {
    public final static native long new_UserAuthentificationCredentialType();
    public final static native void delete_UserAuthentificationCredentialType(long jarg1);
}
