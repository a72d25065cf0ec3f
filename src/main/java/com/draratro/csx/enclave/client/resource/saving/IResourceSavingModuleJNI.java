/*
 * Native entry points for ResourceSaving. Enums cross as ints, and getLevel fills a
 * caller-supplied SavingLevel array.
 */
package com.draratro.csx.enclave.client.resource.saving;

public class IResourceSavingModuleJNI {
  public final static native int ResourceSaving_setLevel(long jarg1, ResourceSaving jarg1_, int jarg2, int jarg3);
  public final static native int ResourceSaving_getLevel(long jarg1, ResourceSaving jarg1_, int jarg2, SavingLevel[] jarg3);
  public final static native void delete_ResourceSaving(long jarg1);
}
