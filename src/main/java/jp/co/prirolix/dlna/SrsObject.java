package jp.co.prirolix.dlna;

import android.os.Parcel;

import java.io.IOException;

/**
 * SCPD型XML構造の抽象クラス<br>
 * 機能概要：SCPD型のXMLを保有します。タグはそれぞれの型のメソッドにより，取り出し・設定が可能です<br>
 * 
 * @category リモート録画リスト
 */
public abstract class SrsObject {

	/**
	 * Leaves m_didl null. A subclass using this constructor must assign m_didl before any getter,
	 * setter or toString runs.
	 */
	protected SrsObject() {
	}

	/** コンストラクタ */
	protected SrsObject(Parcel in) {
		// Reads the single DIDLLite written by writeToParcel. The two must stay in the same order
		// and count.
		m_didl = in.readParcelable(DIDLLite.class.getClassLoader());
	}
	
	DIDLLite m_didl;
	/**
	 * SCPD XMLオブジェクトは文字列により作成されます<br>
	 * 機能概要：SCPD型XMLストリングとした情報を保有するSrsObjectを作成します<br>
	 * 
	 * @category リモート録画リスト
	 * @param xmlStr SCPD型XMLの情報文字列
	 * @exception DataFormatException SCPD型XML文字列のData Formatが間違っています
	 */
	public SrsObject(String xmlStr) throws DataFormatException {
		if (xmlStr == null) {
			throw new IllegalArgumentException();
		}
		try {
			m_didl = new DIDLLite(xmlStr);
		} catch (DataFormatException e) {
			// A new DataFormatException is thrown without the parser's exception attached as its
			// cause.
			throw new DataFormatException();
		}
	}

	/**
	 * SrsObject クラスの値を取得します<br> 機能概要：SrsObjectクラスのタグ名とそのタグに対応する値を取得します<br>
	 * 留意事項：タグ名が重複する場合が存在します。タグ名が重複する場合は要素順序に従って取得します<br>
	 * 
	 * @category リモート録画リスト
	 * @return タグに対応する値。取得できない場合は null
	 */
	public String getValue(String tagName, int tagIndex) {
		if (tagName == null) {
			throw new IllegalArgumentException();
		}
		String ret = null;
		try {
			// An IOException gives null, the same result as a missing tag or index.
			ret = m_didl.getValue(tagName, tagIndex);
		} catch (RuntimeException e) {
		}
		return ret;
	}

	/**
	 * SrsObject クラス の文字列を取得します。<br>
	 * 機能概要：SCPD型XMLとして、SrsObjectクラスの内容とします
	 * 
	 * @return SrsObject クラスの内容を表す文字列
	 */
	@Override
	public String toString() {
		return m_didl.getMetaData();
	}
	
	protected void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(m_didl, flags);
	}
}
