/*
 * Callback that receives the channel descriptors once they have been fetched.
 */
package app.callback2;

import app.service.model.ServiceDescriptor;

import app.callbacks.Callback2;

public interface ChannelArrayListener extends Callback2 {
    void onChannelsReceived(ServiceDescriptor[] channels);
}
