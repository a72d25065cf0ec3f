/*
 * Builds a manual recording-schedule request as a namespaced XML document held in the inherited
 * DIDLLite. The document is either parsed from caller XML or filled from a built-in template. The
 * value constructor starts from the template, then writes the service ID, the GG service ID and
 * the content-unuse timeout through the same setters a caller can use later. That way every field
 * write goes through one validation path. Parcel transport is left to the superclass, which writes
 * and reads the single DIDLLite.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * リモート手動予約クラス<br>
 * 機能概要：SCPD型のXML構造のリモート手動予約を作成します<br>
 * 
 * @category リモート録画リスト
 */
public class SrsManual extends SrsObject implements Parcelable {
	
	public SrsManual(String xml) throws DataFormatException {
		super(xml);
	}
	
	/**
	 * リモート手動予約を既定のXMLから作成します<br>
	 * 機能概要：サービスID、GG用サービスID、コンテンツ未使用タイムアウトを設定します<br>
	 * 
	 * @category リモート録画リスト
	 * @param sid サービスID
	 * @param ggsid GG用サービスID
	 * @param contentUnuseTimeout コンテンツ未使用タイムアウト[s] (0～600)
	 */
	public SrsManual(String sid, String ggsid, int contentUnuseTimeout) {
		// Both IDs are checked before any document exists, so a null argument fails without
		// building the template.
		if ((sid == null) || (ggsid == null)) {
			throw new IllegalArgumentException();
		}
		// The range is inclusive: 600 is accepted, while 601 or -1 is rejected, and the timeout
		// setter repeats the same check.
		if ((contentUnuseTimeout < 0) || (600 < contentUnuseTimeout)) {
			throw new IllegalArgumentException("invalid argument");
		}
		try {
			// The template already holds a timeout of 30, which the setter calls below overwrite
			// along with the channel fields.
			m_didl = new DIDLLite(SrsManual.SRS_MANUAL_DEFAULT_XML);
		} catch (DataFormatException ignore) {
		}
		this.setScheduledChannelId(sid);
		this.setGgChannelId(ggsid);
		this.setIppltvContentUnuseTimeout(contentUnuseTimeout);
	}
	/**
	 * SrsManual クラスの scheduledChannelID を設定します<br>
	 * 機能概要：サービスIDを設定します<br>
	 * 留意事項：scheduledChannelID@typeには GG_SI が設定されます<br>
	 * @param sid 設定したいサービスID
	 */
	public void setScheduledChannelId(String sid) {
		if (sid == null) {
			throw new IllegalArgumentException();
		}
		try {
			m_didl.setValue("scheduledChannelID", sid, 0, DIDLLite.NameSpace_t.NS_XMLNS);
			// The type attribute is written after the value, so each call leaves the pair as the
			// given ID plus the fixed type GG_SI. A DOM failure on either write surfaces as
			// IllegalArgumentException.
			m_didl.setValue("scheduledChannelID@type", "GG_SI", 0, DIDLLite.NameSpace_t.NS_XMLNS);
		} catch (org.w3c.dom.DOMException e) {
			throw new IllegalArgumentException("argument is invalid", e);
		}
	}
	/**
	 * SrsManual クラスの GG用サービスIDを設定します<br>
	 * 機能概要：GG用サービスIDを設定します<br>
	 * 留意事項：ggChannelID@typeには GG_SI が設定されます<br>
	 * @param ggsid 設定したいサービスID
	 */
	public void setGgChannelId(String ggsid) {
		if (ggsid == null) {
			throw new IllegalArgumentException();
		}
		try {
			// Uses the same value-then-type pairing as the scheduled channel, but on the
			// vli-prefixed element bound by the template's second namespace.
			m_didl.setValue("vli:ggChannelID", ggsid, 0, DIDLLite.NameSpace_t.NS_XMLNS);
			m_didl.setValue("vli:ggChannelID@type", "GG_SI", 0, DIDLLite.NameSpace_t.NS_XMLNS);
		} catch (org.w3c.dom.DOMException e) {
			throw new IllegalArgumentException("argument is invalid", e);
		}
	}
	/**
	 * SrsManual クラスの コンテンツ未使用タイムアウトを設定します<br>
	 * @param ippltvContentUnuseTimeout 設定したい時間[s] (0～600)
	 */
	public void setIppltvContentUnuseTimeout(int ippltvContentUnuseTimeout) {
		if ((ippltvContentUnuseTimeout < 0) || (600 < ippltvContentUnuseTimeout)) {
			throw new IllegalArgumentException("invalid argument");
		}
		// Stored as decimal text, e.g. 45 becomes "45" in the vli:ippltvContentUnuseTimeout
		// element.
		String buffer = String.valueOf(ippltvContentUnuseTimeout);
		m_didl.setValue("vli:ippltvContentUnuseTimeout", buffer, 0, DIDLLite.NameSpace_t.NS_XMLNS);
	}
	/**
	 * SrsManual クラスの desiredRecordQuality を設定します<br>
	 * 機能概要：desiredRecordQualityを設定します<br>
	 * @param desiredRecordQuality 設定したい録画画質
	 */
	public void setDesiredRecordQuality(String desiredRecordQuality) {
		if (desiredRecordQuality == null) {
			throw new IllegalArgumentException();
		}
		try {
			// Only the element text changes; the template's type="DEFAULT" attribute on this
			// element is left as it is.
			m_didl.setValue("desiredRecordQuality", desiredRecordQuality, 0, DIDLLite.NameSpace_t.NS_XMLNS); 
		} catch (org.w3c.dom.DOMException e) {
			throw new IllegalArgumentException("argument is invalid", e);
		}
	}
	
	/**
	 * Template defaults: quality MS, start NOW, duration eight hours, time-based reservation and
	 * termination by content-unuse timeout.
	 */
	private final static String SRS_MANUAL_DEFAULT_XML = "<srs xmlns=\"urn:schemas-upnp-org:av:srs\" xmlns:vli=\"urn:schemas-panasonic-com:vli\"><item id=\"\"><title></title><class>OBJECT.RECORDSCHEDULE.DIRECT.MANUAL</class><desiredRecordQuality type=\"DEFAULT\">MS</desiredRecordQuality><scheduledStartDateTime>NOW</scheduledStartDateTime><scheduledDuration>P08:00:00</scheduledDuration><vli:reserveType>Time</vli:reserveType><vli:ippltvMode>1</vli:ippltvMode><vli:ippltvTerminateMode>ContentUnuseTimeout</vli:ippltvTerminateMode><vli:ippltvContentUnuseTimeout>30</vli:ippltvContentUnuseTimeout></item></srs>";
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All state lives in the DIDLLite, so the superclass write is the whole parcel and matches
		// what the Parcel constructor reads back.
		super.writeToParcel(dest, flags);
	}
	/** CREATOR */
	public static final Parcelable.Creator<SrsManual> CREATOR = new Creator<SrsManual>() {
		@Override
		public SrsManual createFromParcel(Parcel source) {
			return new SrsManual(source);
		}
		@Override
		public SrsManual[] newArray(int size) {
			return new SrsManual[size];
		}
	};
	/** コンストラクタ */
	protected SrsManual(Parcel in) {
		super(in);
	}
}
