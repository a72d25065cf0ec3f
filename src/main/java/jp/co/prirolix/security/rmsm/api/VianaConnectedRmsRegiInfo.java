package jp.co.prirolix.security.rmsm.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * メディアにデータを保存する場合の情報
 */
public class VianaConnectedRmsRegiInfo extends RmsRegiInfo {
	/** Parcelableクラス生成インターフェース */
	public static final Parcelable.Creator<VianaConnectedRmsRegiInfo> CREATOR =
		new Parcelable.Creator<VianaConnectedRmsRegiInfo>() {
		/** {@inheritDoc} */
		@Override
		public VianaConnectedRmsRegiInfo createFromParcel( Parcel source ) {
			return new VianaConnectedRmsRegiInfo( source );
		}

		/** {@inheritDoc} */
		@Override
		public VianaConnectedRmsRegiInfo[] newArray( int size ) {
			return new VianaConnectedRmsRegiInfo[ size ];
		}
	};

	private String m_virtualIP;

	/**
	 * コンストラクタ
	 * @param fileName Verass ファイル名を設定します。
	 * @param virtualIP Verass 接続先の VIRTUAL IP を設定します。
	 */
	public VianaConnectedRmsRegiInfo( String fileName, String virtualIP ) {
		// The size passed to the superclass is always 1024; callers cannot choose it.
		super( fileName, 1024 );
		m_virtualIP = virtualIP;
	}

	/**
	 * Verass 接続先の VIRTUAL IP を取得します。
	 * @return VIRTUAL IP を示すアドレスです。
	 */

	public String getVirtualIP() {
		return m_virtualIP;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel( Parcel out, int flags ) {
		super.writeToParcel( out, flags );
		// A presence flag goes before the string so that a null address survives the parcel. The
		// order must match the Parcel constructor: superclass fields, then the flag, then the
		// string.
		if ( m_virtualIP == null ) {
			out.writeInt( 0 );
		} else {
			out.writeInt( 1 );
			out.writeString( m_virtualIP );
		}
	}

	/**
	 * シリアライズ済みオブジェクトからインスタンスを生成します。
	 * @param in シリアライズ済みオブジェクトです。
	 */
	protected VianaConnectedRmsRegiInfo( Parcel in ) {
		super( in );
		// This mirrors writeToParcel. After the superclass fields, a 0 flag means no string
		// follows.
		if ( in.readInt() == 0 ) {
			m_virtualIP = null;
		}
		else {
			m_virtualIP = in.readString();
		}
	}
}
