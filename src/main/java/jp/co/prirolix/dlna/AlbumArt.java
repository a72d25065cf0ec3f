/*
 * Wraps one upnp:albumArtURI element inside a DIDLLite document, found by an index, and caches its
 * URI and dlna:profileID attribute next to a transmit file path and MIME type that exist only in
 * this object. An instance either owns its DIDLLite (built from an XML fragment or from an empty
 * element) or points into a DIDLLite held by another object, which m_isControlledFlag records.
 * setUri and setProfileID write through to the DIDLLite and mark the cached XML stale, and
 * toString rebuilds it lazily. Parceling writes the fields in a fixed order that the Parcel
 * constructor reads back in the same order.
 */
package jp.co.prirolix.dlna;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * AlbumArtに対応するクラス。<br>
 * 
 */
public class AlbumArt implements Parcelable{

	/**
	 * True means m_albumArtString is stale and toString must read the element again from m_didl.
	 */
	private boolean m_renewFlag = true;
	/**
	 * When true, writeToParcel leaves m_didl out, so an instance rebuilt from a Parcel has a null
	 * m_didl until setDIDLLite is called.
	 */
	private boolean m_isControlledFlag = false;//AlbumArtオブジェクトだけで新たにAlbumArtを作成するときのみfalse。アプリケーション 等などから参照渡しされ、セットされたときはtrue。
	private String m_profileID = null;
	private Uri m_uri = null;
	private String m_filepath = null;
	private MimeType m_mimeType = null;
	private DIDLLite m_didl;
	/**
	 * Position among the upnp:albumArtURI elements of m_didl; getValue, setUri, setProfileID and
	 * toString all look up the element by this index.
	 */
	private int m_index;
	private String m_albumArtString;

//コンストラクタ(interface methods)==========================================
	
	/**
	 * コンストラクタ。
	 * 既存のDIDLLiteを自身で操作する場合に用いる。
	 * 
	 * @param didl {@link DIDLLite} object
	 * @param index DIDLLiteオブジェクト内でのAlbumArtのDIDLLiteインデックス
	 */
	AlbumArt(DIDLLite didl, int index) {
		if(didl == null){
			throw new IllegalArgumentException("didl is null");
		}
		this.m_didl = didl;
		this.m_index = index;
		this.m_albumArtString = null;
		this.m_renewFlag = true;
		this.m_isControlledFlag = true;
		// A missing attribute yields null, because getValue(String) swallows RuntimeException.
		this.m_profileID = this.getValue("dlna:profileID");
		String value = this.getValue();
		if(value == null){
			this.m_uri = null;
		}
		else{
			this.m_uri = Uri.parse(value);
		}
		this.m_filepath = null;
		this.m_mimeType = null;
	}

	/**
	 * コンストラクタ。
	 * 
	 */
	AlbumArt(Uri uri, String profileID){
		// m_didl stays null here, so setUri, setProfileID and toString need a DIDLLite attached
		// through setDIDLLite first.
		this.m_profileID = profileID;
		this.m_uri = uri;
		this.m_didl = null;
		this.m_index = 0;
		this.m_renewFlag = true;
		this.m_isControlledFlag = false;
		this.m_filepath = null;
		this.m_mimeType = null;	
	}
	
	/**
	 * AlbumArtのXML情報を基にAlbumArtオブジェクトを生成する場合に用いるコンストラクタ。
	 * 
	 * @param albumArtString XML文字列
	 * @throws IllegalArgumentException DIDLLiteオブジェクト生成に用いたXML文字列がnullの場合
	 * @throws DataFormatException パース中に例外が発生した場合
	 */
	public AlbumArt(String albumArtString) throws DataFormatException {
		if(albumArtString == null){
			throw new IllegalArgumentException("AlbumArt constructor argument is null");
		}
		// The fragment is wrapped in a DIDL-Lite root that declares the namespaces, so prefixed
		// names such as upnp: and dlna: in it resolve; a DataFormatException from parsing
		// propagates to the caller.
		this.m_didl = new DIDLLite(2);
		this.m_didl.addElementNS("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" xmlns:arib=\"urn:schemas-arib-or-jp:elements-1-0/\" xmlns:dtcp=\"urn:schemas-dtcp-or-jp:elements-1-0/\" xmlns:aml=\"urn:schemas-alpha-media-link-net:device-1-0/\">"
				+ albumArtString + "</DIDL-Lite>");
		this.m_index = 0;
		this.m_albumArtString = albumArtString;
		// The input is already the XML to return, so toString gives it back unchanged until a
		// setter marks it stale.
		this.m_renewFlag = false;
		this.m_isControlledFlag = false;
		this.m_profileID = this.getValue("dlna:profileID");
		String value = this.getValue();
		if(value == null){
			this.m_uri = null;
		}
		else{
			this.m_uri = Uri.parse(value);
		}
		this.m_filepath = null;
		this.m_mimeType = null;
	}

	/**
	 * parcelableからインスタンスを生成するためのコンストラクタ
	 */
	private AlbumArt(Parcel source){
		// Reads must follow exactly the order used in writeToParcel: XML string, URI, profile ID,
		// file path, MIME string, index, renew flag, controlled flag, then DIDLLite.
		String mimeTypeString;
		this.m_albumArtString = source.readString();
		this.m_uri = source.readParcelable(Uri.class.getClassLoader());
		this.m_profileID = source.readString();
		this.m_filepath = source.readString();
		mimeTypeString = source.readString();
		if(mimeTypeString == null){
			this.m_mimeType = null;
		}
		else{
			try {
				// A MIME string that fails to parse becomes null instead of failing the whole
				// unparceling.
				this.m_mimeType = new MimeType(mimeTypeString);
			} catch (MimeTypeParseException e) {
				this.m_mimeType = null;
			}
		}
		this.m_index = source.readInt();
		this.m_renewFlag = source.readInt() == 0 ? false : true;
		// Only a non-controlled instance carries its own DIDLLite in the Parcel; a controlled one
		// comes back with m_didl null.
		if(source.readInt() == 1){
			this.m_isControlledFlag = true;
		}
		else{
			this.m_isControlledFlag = false;
			this.m_didl = source.readParcelable(DIDLLite.class.getClassLoader());
		}
	}

	/**
	 * parcelable用
	 */
	public static final Parcelable.Creator<AlbumArt> CREATOR = new Parcelable.Creator<AlbumArt>(){

		@Override
		public AlbumArt createFromParcel(Parcel source) {
			return new AlbumArt(source);
		}

		@Override
		public AlbumArt[] newArray(int size) {
			return new AlbumArt[size];
		}
	};
	
//コンストラクタ(implementation methods)================================

	/**
	 * 空のalbumArtURI要素を持つAlbumArtを生成するコンストラクタ。
	 */
	public AlbumArt(){
		this.m_profileID = null;
		this.m_uri = null;
		this.m_filepath = null;
		this.m_mimeType = null;
		this.m_didl = new DIDLLite(1);
		try{
			// The fixed literal gives index 0 an empty albumArtURI element for setUri and
			// setProfileID to fill.
			this.m_didl.addElementNS(
					"<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
					"<upnp:albumArtURI></upnp:albumArtURI>" +
					"</DIDL-Lite>");
				 
		}catch(DataFormatException e){
			// 例外無視
		}
		this.m_index = 0;
		this.m_renewFlag = true;
		this.m_isControlledFlag = false;
		
	}
	
//メソッド(interface methods)===============================================
	
	/**
	 * Albumartに対応するDIDLLiteを取得する。
	 * 
	 * @return Albumartに対応するDIDLLiteオブジェクト。
	 */
	DIDLLite getDIDLLite(){
		return this.m_didl;
	}
	
	/**
	 * Albumartに対応するDIDLLiteをセットする。
	 * 
	 * @param didl Albumartに対応するDIDLLiteオブジェクト。
	 */
	void setDIDLLite(DIDLLite didl, int index){
		if(didl == null){
			throw new IllegalArgumentException("AlbumArtURI setDIDLLite argument is null");
		}
		// The cached URI, profile ID and renew flag are kept as they are; only the backing
		// document and index change, and the instance becomes controlled.
		this.m_didl = didl;
		this.m_index = index;
		this.m_isControlledFlag = true;
		
	}
		
	/**
	 * Albumartに対応するDIDLLiteオブジェクト内での、該当のAlbumartのIndexを取得する。
	 * 
	 * @return
	 */
	int getIndex(){
		return this.m_index;
	}
	
//メソッド(implementation methods)=====================================

	/**
	 * AlbumArt URI を返す
	 * 
	 * @return AlbumArt URI
	 */
	public Uri getUri(){
		return this.m_uri;
	}
	
	/**
	 * PROFILE_ID を返す。
	 * 
	 * @return PROFILE_ID
	 */
	public String getProfileID(){
		return this.m_profileID;
	}

	public String getTransmitFilePath() {
		return this.m_filepath;
	}

	
	/**
	 * MimeTypeを取得する
	 * 
	 * @return {@link MimeType} object
	 */
	public MimeType getMimeType() {
		return m_mimeType;
	}
	
	/**
	 * AlbumArtを設定する。
	 * 
	 * @param uri {@link Uri} object
	 */
	public void setUri(Uri uri){
		if(uri == null)
		{
			throw new IllegalArgumentException("argument is null");
		}
		// The DIDLLite is written before the cache, so if ContentObject.setValue throws, m_uri
		// keeps its old value.
		ContentObject.setValue(m_didl, "upnp:albumArtURI", uri.toString(), this.m_index, DIDLLite.NameSpace_t.NS_UPNP);
		this.m_uri = uri;
		this.m_renewFlag = true;
	}
	
	/**
	 * PROFILE_ID を設定する。
	 * 
	 * @param profileID PROFILE_ID
	 */
	public void setProfileID(String profileID) {
		// The profile ID is an attribute of the albumArtURI element, addressed with the same
		// element@attribute key that getValue(String) builds.
		ContentObject.setValue(m_didl, "upnp:albumArtURI@dlna:profileID", profileID, this.m_index, DIDLLite.NameSpace_t.NS_DLNA);
		this.m_profileID = profileID;
		this.m_renewFlag = true;
	}
	
	/**
	 * The file path, like the MIME type, stays in this object only; it is not written to m_didl
	 * and does not mark toString stale.
	 */
	public void setTransmitFilePath(String filepath) {
		this.m_filepath = filepath;	
	}

	
	/**
	 * MimeTypeを設定する
	 * 
	 * @param mimeType {@link MimeType} object
	 */
	public void setMimeType(MimeType mimeType) {
		this.m_mimeType = mimeType;
	}

	/**
	 * Return DIDL-Lite XML String for AlbumArtURI
	 * 
	 * @return DIDL-Lite XML String for AlbumArtURI
	 */
	public String toString(){
		if(this.m_renewFlag){
			// After the element is rebuilt from m_didl the flag is cleared, so repeated calls
			// reuse the string until the next setter.
			this.m_albumArtString = this.m_didl.getTagEx("upnp:albumArtURI", this.m_index);
			this.m_renewFlag = false;
		}
		return this.m_albumArtString;
	}
	
	//共通メソッド
	/**
	 * AlbumArt要素内に存在する要素をVALUEとする。
	 * AlbumArt要素内に存在する要素の値を取得する。
	 * 
	 * @param name 要素名
	 * @return 要素の値
	 * @throws IllegalArgumentException name is null. name is empty.
	 */
	private String getValue(String name){
		String value = null;
		if(name == null){
			throw new IllegalArgumentException("name is null");
		}
		if("".equals(name)){
			throw new IllegalArgumentException("name is empty");
		}
		// For example, name "dlna:profileID" gives the key "upnp:albumArtURI@dlna:profileID".
		StringBuilder builder = new StringBuilder();
		builder.append("upnp:albumArtURI");
		builder.append("@");
		builder.append(name);
		
		try {
			value = this.m_didl.getValue(builder.toString(), this.m_index);
		}
		catch (RuntimeException e){
			// 例外無視 : value is null.
		}
		
		return value;
	}
	
	
	/**
	 * AlbumArt要素内の値を取得する。
	 * @return albumArtUri要素の値
	 */
	private String getValue(){
		String value = null;
		try{
			value = this.m_didl.getValue("upnp:albumArtURI", this.m_index);
		}
		catch (RuntimeException e){
			// 例外無視 : value is null.
		}
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The cached string is written as it stands, even when m_renewFlag shows it is stale; the
		// flag itself is written below so the receiver can rebuild it.
		dest.writeString(this.m_albumArtString);
		dest.writeParcelable(this.m_uri, flags);
		dest.writeString(this.m_profileID);
		dest.writeString(this.m_filepath);
		if(this.m_mimeType == null){
			dest.writeString(null);
		}
		else{
			dest.writeString(this.m_mimeType.toString());
		}
		dest.writeInt(this.m_index);
		dest.writeInt(this.m_renewFlag?1:0);
		// Written as 1 or 0; the DIDLLite follows only after 0, which the Parcel constructor
		// checks before reading it.
		if(this.m_isControlledFlag){
			dest.writeInt(1);
		}
		else{
			dest.writeInt(0);
			dest.writeParcelable(this.m_didl, flags);
		}
	}

	
	
	
}
