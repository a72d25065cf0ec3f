/*
 * Declares no members; Node extends it to group endpoint interfaces.
 */
package com.draratro.csx.meta;

public interface MetaApi {

}
