/*
 * Carries a session id and a UDN string between processes as a Parcelable; the Parcel constructor
 * reads the two strings in the order writeToParcel writes them, and CREATOR rebuilds instances
 * from a parcel.
 */
package jp.co.prirolix.security.rmsm.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One current remote-access session of the remote media server manager: its id and the UDN of
 * the media server it reaches.
 */
public class SessionInfo implements Parcelable {

    private final String m_sessionId;

    private final String m_udn;

    public SessionInfo(String sessionId, String udn) {
        m_sessionId = sessionId;
        m_udn = udn;
    }

    /**
     * m_sessionId is read before m_udn; this order must match writeToParcel, or the two values
     * come back swapped.
     */
    private SessionInfo(Parcel in) {
        m_sessionId = in.readString();
        m_udn = in.readString();
    }

    public String getSessionId() {
        return m_sessionId;
    }

    public String getUdn() {
        return m_udn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_sessionId);
        dest.writeString(m_udn);
    }

    public static final Parcelable.Creator<SessionInfo> CREATOR = new Parcelable.Creator<SessionInfo>() {
        public SessionInfo createFromParcel(Parcel in) {
            return new SessionInfo(in);
        }

        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };
}
