/*
 * Content class for service information, taking everything unchanged from ServiceContentBase.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.enclave.client.util.actionlog.tv.content.ServiceContentBase;

public class ServiceContent extends ServiceContentBase {
}
