/*
 * Native hooks that allocate a UserAuthentificationAccountType as a long handle and free it again
 * from such a handle.
 */
package com.draratro.csx.enclave.component;

/**
 * C++ JNI interface for UserAuthentification.
 *
 */
public class UserAuthentificationAccountTypeModuleJNI {
    public final static native long new_UserAuthentificationAccountType();
    public final static native void delete_UserAuthentificationAccountType(long jarg1);
}
