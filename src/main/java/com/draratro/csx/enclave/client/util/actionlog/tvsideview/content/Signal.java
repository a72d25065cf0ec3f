package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.enclave.client.util.actionlog.tv.content.SignalBase;

/**
 * <p>
 * The content class for signal information.</p>
 */
public class Signal extends SignalBase {
}
