/*
 * Resends the named Scalar tune with the values stored in its ScalarNamedTuneCallback;
 * initDeviceThenRun runs it after a successful reinitialization.
 */
package devicecontrol;

class ScalarNamedTuneRetry implements Runnable {
    public final ScalarNamedTuneCallback outer;

    public ScalarNamedTuneRetry(ScalarNamedTuneCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ChannelTuner.requestScalarTuneNamed(outer.scalarClient, outer.remoteInterface, outer.signalStr, outer.channelNum, outer.context, outer.tuneListener, outer.channelId, outer.repeatTune);
    }
}
