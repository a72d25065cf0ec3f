package ssdp;

/**
 * Factory to create SSDP discovery engine.
 */
public final class SsdpDiscoveryFactory {

    /**
     * Create SSDP discovery engine.
     *
     * @param listener
     *            is used to receive all notifications of synchronous or asynchronous results
     * @return a newly created engine
     * @see DeviceFinder
     */
    public static DeviceFinder create(DiscoveryListener listener) {
        // Each call returns a new engine. A null listener throws IllegalArgumentException.
        return new SsdpDiscovery(listener);
    }
}
