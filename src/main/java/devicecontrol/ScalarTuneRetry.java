/*
 * Replays requestScalarTune with the URI and the other arguments kept by its ScalarTuneCallback
 * once the device has been reinitialized.
 */
package devicecontrol;

class ScalarTuneRetry implements Runnable {
    public final ScalarTuneCallback outer;

    public ScalarTuneRetry(ScalarTuneCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ChannelTuner.requestScalarTune(outer.scalarClient, outer.remoteInterface, outer.channelUri, outer.context, outer.tuneListener, outer.channelId, outer.repeatTune);
    }
}
