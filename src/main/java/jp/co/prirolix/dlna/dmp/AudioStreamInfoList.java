/*
 * Wraps a caller-supplied list of AudioStreamInfo entries together with a position value.
 * addAudioStreamInfo writes into that same list object, so the caller's list and
 * getAudioStreamInfoList both see each added entry.
 */
package jp.co.prirolix.dlna.dmp;

import java.util.ArrayList;

public class AudioStreamInfoList {
    private ArrayList<AudioStreamInfo> mAudioInfoList;
    private int mPosition;
    private int mPlayId;

    public AudioStreamInfoList(ArrayList<AudioStreamInfo> infoList, int position) {
        // The list is kept by reference, not copied.
        this.mAudioInfoList = infoList;
        this.mPosition = position;
    }

    public void addAudioStreamInfo(AudioStreamInfo audioStreamInfo) {
        mAudioInfoList.add(audioStreamInfo);
    }

    public ArrayList<AudioStreamInfo> getAudioStreamInfoList() {
        return mAudioInfoList;
    }

    public AudioStreamInfo getAudioStreamInfo(int index) {
        // The index must be from 0 to getAudioStreamCount()-1; any other index makes ArrayList.get
        // throw IndexOutOfBoundsException.
        return mAudioInfoList.get(index);
    }

    public int getAudioStreamCount() {
        return mAudioInfoList.size();
    }

    public int getPosition() {
        return mPosition;
    }

    public int getId() {
        return mPlayId;
    }

}
