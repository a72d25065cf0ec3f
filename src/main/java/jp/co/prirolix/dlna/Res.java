package jp.co.prirolix.dlna;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One DIDL-Lite res element: the resource URI and its attributes (protocolInfo, size, duration,
 * ...). A Res made on its own keeps a DIDL-Lite of its own; once bound to a ContentObject it reads
 * and writes the element at its index in the object's DIDL-Lite.
 */
public class Res implements Parcelable {

	private static final String TEMPLATE = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><res></res></DIDL-Lite>";

	private DIDLLite m_didl;

	private int m_index;

	/**
	 * True when m_didl belongs to a ContentObject. Such a document is then not written to a
	 * Parcel.
	 */
	private boolean m_isControlledFlag;

	/** The local file this resource is sent from, when it is a local one. */
	private String m_transmitFilePath;

	/**
	 * An empty res element of its own.
	 */
	public Res() {
		m_didl = new DIDLLite(2);
		try {
			m_didl.addElementNS(TEMPLATE);
		} catch (DataFormatException e) {
			// fixed template
		}
		m_index = 0;
		m_isControlledFlag = false;
	}

	/**
	 * The res element at index in a ContentObject's DIDL-Lite.
	 */
	Res(DIDLLite didl, int index) {
		if (didl == null) {
			throw new IllegalArgumentException("didl is null");
		}
		m_didl = didl;
		m_index = index;
		m_isControlledFlag = true;
	}

	private Res(Parcel in) {
		m_index = in.readInt();
		m_transmitFilePath = in.readString();
		m_isControlledFlag = in.readInt() == 1;
		if (!m_isControlledFlag) {
			m_didl = in.readParcelable(DIDLLite.class.getClassLoader());
		}
	}

	DIDLLite getDIDLLite() {
		return m_didl;
	}

	int getIndex() {
		return m_index;
	}

	void setDIDLLite(DIDLLite didl, int index) {
		if (didl == null) {
			throw new IllegalArgumentException("Res setDIDLLite argument is null");
		}
		m_didl = didl;
		m_index = index;
		m_isControlledFlag = true;
	}

	/**
	 * The value of the res attribute of that name ("resolution", "dlna:cleartextSize"), or null.
	 */
	public String getValue(String name) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("name is empty");
		}
		if (m_didl == null) {
			return null;
		}
		return m_didl.getValue("res@" + name, m_index);
	}

	private void setAttr(String name, String value, DIDLLite.NameSpace_t nameSpace) {
		if (m_didl != null) {
			ContentObject.setValue(m_didl, "res@" + name, value, m_index, nameSpace);
		}
	}

	private long getLong(String name) {
		String value = getValue(name);
		if (value == null) {
			return -1L;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1L;
		}
	}

	public Uri getUri() {
		String value = m_didl == null ? null : m_didl.getValue("res", m_index);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		return Uri.parse(value.trim());
	}

	public void setUri(Uri uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri is null");
		}
		if (m_didl != null) {
			ContentObject.setValue(m_didl, "res", uri.toString(), m_index, DIDLLite.NameSpace_t.NS_XMLNS);
		}
	}

	/**
	 * The protocolInfo attribute, or null when it is missing.
	 */
	public ProtocolInfo getProtocolInfo() {
		if (m_didl == null || getValue("protocolInfo") == null) {
			return null;
		}
		return new ProtocolInfo(m_didl, m_index);
	}

	public void setProtocolInfo(ProtocolInfo protocolInfo) {
		if (protocolInfo == null) {
			throw new IllegalArgumentException("protocolInfo is null");
		}
		setAttr("protocolInfo", protocolInfo.toString(), DIDLLite.NameSpace_t.NS_XMLNS);
	}

	/** The size in bytes, or -1 when it is not given. */
	public long getSize() {
		return getLong("size");
	}

	public void setSize(long size) {
		if (size < 0) {
			throw new IllegalArgumentException("size is negative");
		}
		setAttr("size", String.valueOf(size), DIDLLite.NameSpace_t.NS_XMLNS);
	}

	/** The clear-text size of protected content, or -1 when it is not given. */
	public long getCleartextSize() {
		return getLong("dlna:cleartextSize");
	}

	public void setCleartextSize(long size) {
		if (size < 0) {
			throw new IllegalArgumentException("size is negative");
		}
		setAttr("dlna:cleartextSize", String.valueOf(size), DIDLLite.NameSpace_t.NS_DLNA);
	}

	/** The duration, or null when it is missing or cannot be read. */
	public Duration getDuration() {
		String value = getValue("duration");
		if (value == null) {
			return null;
		}
		try {
			return new Duration(value);
		} catch (DataFormatException e) {
			return null;
		}
	}

	public void setDuration(Duration duration) {
		if (duration == null) {
			throw new IllegalArgumentException("duration is null");
		}
		setAttr("duration", duration.toString(), DIDLLite.NameSpace_t.NS_XMLNS);
	}

	public String getBitrate() {
		return getValue("bitrate");
	}

	public void setBitrate(String bitrate) {
		setAttr("bitrate", bitrate, DIDLLite.NameSpace_t.NS_XMLNS);
	}

	public String getResolution() {
		return getValue("resolution");
	}

	public void setResolution(String resolution) {
		setAttr("resolution", resolution, DIDLLite.NameSpace_t.NS_XMLNS);
	}

	public void setNrAudioChannels(String channels) {
		setAttr("nrAudioChannels", channels, DIDLLite.NameSpace_t.NS_XMLNS);
	}

	public void setSampleFrequency(String frequency) {
		setAttr("sampleFrequency", frequency, DIDLLite.NameSpace_t.NS_XMLNS);
	}

	public void setBitsPerSample(String bits) {
		setAttr("bitsPerSample", bits, DIDLLite.NameSpace_t.NS_XMLNS);
	}

	public void setColorDepth(int depth) {
		setAttr("colorDepth", String.valueOf(depth), DIDLLite.NameSpace_t.NS_XMLNS);
	}

	public void setImportUri(Uri uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri is null");
		}
		setAttr("importUri", uri.toString(), DIDLLite.NameSpace_t.NS_XMLNS);
	}

	public void setUploadedSize(long size) {
		setAttr("dlna:uploadedSize", String.valueOf(size), DIDLLite.NameSpace_t.NS_DLNA);
	}

	public void setResumeUpload(boolean resume) {
		setAttr("dlna:resumeUpload", resume ? "1" : "0", DIDLLite.NameSpace_t.NS_DLNA);
	}

	public void setUploadInfo(UploadInfo uploadInfo) {
		if (uploadInfo == null) {
			throw new IllegalArgumentException("uploadInfo is null");
		}
		setAttr("dtcp:uploadInfo", uploadInfo.toString(), DIDLLite.NameSpace_t.NS_DTCP);
	}

	public String getTransmitFilePath() {
		return m_transmitFilePath;
	}

	public void setTransmitFilePath(String path) {
		m_transmitFilePath = path;
	}

	/**
	 * The res element as XML text.
	 */
	@Override
	public String toString() {
		return m_didl == null ? "" : m_didl.getTagEx("res", m_index);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_index);
		dest.writeString(m_transmitFilePath);
		dest.writeInt(m_isControlledFlag ? 1 : 0);
		if (!m_isControlledFlag) {
			dest.writeParcelable(m_didl, flags);
		}
	}

	public static final Parcelable.Creator<Res> CREATOR = new Parcelable.Creator<Res>() {
		public Res createFromParcel(Parcel in) {
			return new Res(in);
		}

		public Res[] newArray(int size) {
			return new Res[size];
		}
	};
}
