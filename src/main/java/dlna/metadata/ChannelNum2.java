/*
 * Holds one integer channel number, zero by default, plus the key constant for it; the class
 * renders no XML itself.
 */
package dlna.metadata;

public class ChannelNum2 {
    public static final String CHANNEL_NUM_KEY = "channelNum";
    public int channelNum = 0;

    public ChannelNum2() {
    }

    public ChannelNum2(int channelNum) {
        setChannelNum(channelNum);
    }

    public int getChannelNum() {
        return this.channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }
}
