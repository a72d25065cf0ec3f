/*
 * A status callback that also receives results as an array of strings.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.orb.client.common.StatusCallback;

public interface StringArrayCallback extends StatusCallback
{

    void onStrings(String strings[]);
}
