/*
 * Holds a 32-bit DTCP upload-restriction mask as a long and mirrors it as eight hex digits in the
 * res@dtcp:uploadInfo attribute of a DIDL-Lite document. The public constructors build their own
 * one-res document. The package constructors and setDIDLLite instead bind the mask to a caller's
 * document at a given res index and mark it as controlled. Each setUploadInfo call updates the
 * long first and then rewrites the attribute from it. Parceling always carries the mask, but
 * carries the document only when it is not controlled.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Locale;

/**
 * DTCP-IP Upload APIにてアップロードを行う際に必要となるUploadInfoを格納および
 * 取得するためのクラスです。<br>
 * uploadInfoは8桁の16進数(0～F)として表現されます。
 * 定義されていないビットについては、getUploadInfo(int bit)/setUploadInfo(int bit, boolean flag)メソッド
 * を用いて、uploadInfoの1/0を取得/設定してください。<br>
 * 
 * @category Upload
 */
public class UploadInfo implements Parcelable {
	/**
	 * Bit mask that is read and written only at positions 0 through 31.
	 */
	private long m_uploadInfo = 0;
	private DIDLLite m_didl = null;
	/**
	 * Which res occurrence in m_didl carries the attribute; it is 0 for self-built documents.
	 */
	private int m_index = 0;
	/**
	 * True when m_didl belongs to a caller, either through the shared-document constructor or
	 * setDIDLLite; writeToParcel then leaves the document out.
	 */
	private boolean m_isControlledFlag = false;
	
	/**
	 * Device Property Structure:Upload Restrictions:Move
	 */
	public static final int UPLOADINFO_BIT_V1SE_MOVE_PROTOCOL = 0x0000001E;
	/**
	 * Device Property Structure:Upload Restrictions:Move
	 */
	public static final int UPLOADINFO_BIT_DTCP_MOVE = 0x0000001F;
	/**
	 * Valid positions run from RESERVED_START up to but excluding BIT_MAX, i.e. 0..31. The two
	 * named constants above are positions (not masks) 30 (0x1E) and 31 (0x1F), just past
	 * RESERVED_END.
	 */
	public static final int UPLOADINFO_BIT_RESERVED_START = 0;
	public static final int UPLOADINFO_BIT_RESERVED_END = 29;
	public static final int UPLOADINFO_BIT_MAX = 32;
	/**
	 * コンストラクタ
	 * @category Upload
	 */
	public UploadInfo() {
		final String TEMPLATE =
			"<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" xmlns:arib=\"urn:schemas-arib-or-jp:elements-1-0/\" xmlns:dtcp=\"urn:schemas-dtcp-or-jp:elements-1-0/\" xmlns:aml=\"urn:schemas-alpha-media-link-net:device-1-0/\"><res></res></DIDL-Lite>";
		// 8桁の0を持つUploadInfoインスタンスを生成する
		m_uploadInfo = 0;
		m_didl = new DIDLLite(2);
		try {
			m_didl.addElementNS(TEMPLATE);
		} catch (DataFormatException e) {
		}
		m_index = 0;
		m_isControlledFlag = false;
		// The dtcp namespace is registered before the write that uses it.
		m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_DTCP);
		// Starts with all bits clear, so toString gives "00000000".
		ContentObject.setValue(m_didl, "res@dtcp:uploadInfo", "00000000", m_index, DIDLLite.NameSpace_t.NS_DTCP);
	}
	/**
	 * コンストラクタ
	 * @param uploadInfo 8桁の16進数(0～F)として表現される文字列
	 * @category Upload
	 */
	public UploadInfo(String uploadInfo) {
		if (uploadInfo == null) {
			throw new IllegalArgumentException();
		}
		// Length is checked before parsing, so "1E" is rejected here even though it is valid hex.
		if (8 != uploadInfo.length()) {
			throw new IllegalArgumentException();
		}
		final String TEMPLATE =
			"<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" xmlns:arib=\"urn:schemas-arib-or-jp:elements-1-0/\" xmlns:dtcp=\"urn:schemas-dtcp-or-jp:elements-1-0/\" xmlns:aml=\"urn:schemas-alpha-media-link-net:device-1-0/\"><res> </res></DIDL-Lite>";
		m_didl = new DIDLLite(2);
		try {
			m_didl.addElementNS(TEMPLATE);
		} catch (DataFormatException e) {
		}
		m_index = 0;
		m_isControlledFlag = false;
		m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_DTCP);
		// The caller's text is written before parsing, so the stored digits keep their letter case
		// until the first setUploadInfo rewrites them in uppercase.
		ContentObject.setValue(m_didl, "res@dtcp:uploadInfo", uploadInfo, m_index, DIDLLite.NameSpace_t.NS_DTCP);
		try {
			m_uploadInfo = Long.parseLong(uploadInfo, 16);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("parse error");
		}
	}
	UploadInfo(String upinfo_val, int index) {
		if (upinfo_val == null) {
			throw new IllegalArgumentException();
		}
		if (8 != upinfo_val.length()) {
			throw new IllegalArgumentException();
		}
		// This instance has no document and holds only the mask and the index.
		m_didl = null;
		m_index = index;
		m_isControlledFlag = false;
		try {
			m_uploadInfo = Long.parseLong(upinfo_val, 16);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("parse error");
		}
	}
	UploadInfo(DIDLLite didl, int index) {
		if (didl == null) {
			throw new IllegalArgumentException("didl is null");
		}
		m_didl = didl;
		m_index = index;
		// The document is shared with the caller, so later setUploadInfo calls write into it.
		m_isControlledFlag = true;
		String upinfo_val = null;
		// Any runtime failure in the lookup is handled the same way as an absent attribute.
		try {
			upinfo_val = m_didl.getValue("res@dtcp:uploadInfo", m_index);
		} catch (RuntimeException e) {
		}
		// A bad value in the document raises IllegalStateException, while the string constructors
		// raise IllegalArgumentException for a bad argument.
		if (upinfo_val == null) {
			throw new IllegalStateException("res@dtcp:uploadInfo is not exist");
		} else {
			if (8 != upinfo_val.length()) {
				throw new IllegalStateException("res@dtcp:uploadInfo is invalid length");
			}
			try {
				m_uploadInfo = Long.parseLong(upinfo_val, 16);
			} catch (NumberFormatException e) {
				throw new IllegalStateException("parse error");
			}
		}
	}
	DIDLLite getDIDLLite() {
		return m_didl;
	}
	void setDIDLLite(DIDLLite didl, int index) {
		if (didl == null) {
			throw new IllegalArgumentException("UploadInfo setDIDLLite argument is null");
		}
		// Only the binding changes here; the held mask reaches the new document on the next
		// setUploadInfo.
		m_didl = didl;
		m_index = index;
		m_isControlledFlag = true;
	}
	/**
	 * 指定ビットがアップロードに対して制限されているかを取得します
	 * @param bit UploadInfoを判定するビット(0～31)
	 * @return アップロードを制限する場合は true, 制限しない場合は false
	 * @exception IllegalArgumentException 範囲外のビットを指定した場合
	 * @category Upload
	 */
	public boolean getUploadInfo(int bit) {
		if ((bit < UploadInfo.UPLOADINFO_BIT_RESERVED_START) || (bit >= UploadInfo.UPLOADINFO_BIT_MAX)) {
			throw new IllegalArgumentException();
		}
		// Example: with mask 0x40000000, bit 30 shifts down to 1, giving true; bit 29 gives 0 and
		// false.
		return (1 == ((m_uploadInfo >> bit) & 1));
	}
	/**
	 * 指定ビットをアップロードに対して制限するかを設定します
	 * @param bit UploadInfoを設定するビット(0～31)
	 * @param isUploadProhibit アップロードを制限する場合は true, 制限しない場合は false
	 * @exception IllegalArgumentException 範囲外のビットを指定した場合
	 * @category Upload
	 */
	public void setUploadInfo(int bit, boolean isUploadProhibit) {
		if ((bit < UploadInfo.UPLOADINFO_BIT_RESERVED_START) || (bit >= UploadInfo.UPLOADINFO_BIT_MAX)) {
			throw new IllegalArgumentException();
		}
		// 1L keeps bit 31 positive. An int 1 << 31 would be negative and sign-extend to
		// 0xFFFFFFFF80000000, making the hex string sixteen digits long.
		long work = (1L << bit);
		if (!isUploadProhibit) {
			m_uploadInfo &= ~work;
		} else {
			m_uploadInfo |= work;
		}
		// Example: setting bit 31 on a zero mask gives 0x80000000, written as "80000000".
		String upinfo_val = longToHexString(m_uploadInfo, 8);
		ContentObject.setValue(m_didl, "res@dtcp:uploadInfo", upinfo_val, m_index, DIDLLite.NameSpace_t.NS_DTCP);
	}
	@Override
	public String toString() {
		return longToHexString(m_uploadInfo, 8);
	}
	static String intToHexString(int num, int digit) {
		// Negative input already yields eight two's-complement digits, e.g. -1 becomes "FFFFFFFF".
		String str = Integer.toHexString(num).toUpperCase(Locale.ENGLISH);
		int len = str.length();
		if (len != digit){
			for(int i = len; i<digit; i++){
				str = "0" + str;
			}
		}
		return str;
	}
	String longToHexString(long num, int digit) {
		String str = Long.toHexString(num).toUpperCase(Locale.ENGLISH);
		int len = str.length();
		// Pads on the left to digit characters, e.g. 0x1E becomes "0000001E"; a string that is
		// already longer is returned unchanged.
		if (len != digit){
			for(int i = len; i<digit; i++){
				str = "0" + str;
			}
		}
		return str;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(m_uploadInfo);
		// The int flag tells the Parcel constructor whether a document follows. A controlled
		// document is not written, so the unparceled copy holds only the mask, with no document
		// and index 0.
		if (m_isControlledFlag) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
			dest.writeParcelable(m_didl, flags);
		}
	}
	/** CREATOR */
	public static final Parcelable.Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {
		@Override
		public UploadInfo createFromParcel(Parcel source) {
			return new UploadInfo(source);
		}
		@Override
		public UploadInfo[] newArray(int size) {
			return new UploadInfo[size];
		}
	};
	/** コンストラクタ */
	private UploadInfo(Parcel in) {
		m_uploadInfo = in.readLong();
		// Reads the fields in the same order writeToParcel wrote them.
		if (1 == in.readInt()) {
			m_isControlledFlag = true;
		} else {
			m_isControlledFlag = false;
			m_didl = in.readParcelable(DIDLLite.class.getClassLoader());
		}
	}
}
