package jp.co.prirolix.dlna.dn;

/**
 * The settings of the download service: the network interface downloads go through.
 */
public class DnSettings {

    /**
     * A network interface by name and index. An index of 0 or less means it was chosen
     * automatically.
     */
    public static class NetworkInterface {
        private final String mName;
        private final int mIndex;

        public NetworkInterface(String name, int index) {
            mName = name;
            mIndex = index;
        }

        public String getName() {
            return mName;
        }

        public int getIndex() {
            return mIndex;
        }
    }

    private final NetworkInterface mNetworkInterface;

    public DnSettings(NetworkInterface networkInterface) {
        mNetworkInterface = networkInterface;
    }

    public NetworkInterface getNetworkInterface() {
        return mNetworkInterface;
    }
}
