/*
 * Lists the kinds of hash link; CHANNEL is the only one.
 */
package com.draratro.csx.meta.entity.hash;

public enum HashType {

    CHANNEL

}
