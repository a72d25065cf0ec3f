/*
 * Holds where and how one download is written: the target storage type, the output format, the
 * full file path and a per-instance identifier. The two enum values are also exposed as ordinals
 * for callers that need integers.
 */
package jp.co.prirolix.dlna.dn;

import java.util.UUID;

import jp.co.prirolix.dlna.dn.api.StoreType;

/**
 * 書き込み情報カプセル化クラス.
 *
 */
public class DownloadWriteInfo {
	/** 書き込み先のストレージタイプ.*/
	private StoreType m_storeType = StoreType.AUTO;
	/** ダウンロードファイルの出力形式.*/
	private OutputFormatType m_outputFormatType = OutputFormatType.DEFAULT;
	/** 書込みファイルのフルパス.*/
	private String m_filepath = null;
	/** ファイルの識別ID.*/
	private String m_fileID = null;

	/**
	 * コンストラクタ.
	 */
	public DownloadWriteInfo(String file,StoreType writeStorage) {
		this.m_filepath = file;
		this.m_storeType = writeStorage;
		this.m_outputFormatType = OutputFormatType.DEFAULT;
		// A fresh random UUID string is made for each instance and there is no setter, so the ID
		// stays fixed for the object's whole life.
		this.m_fileID = UUID.randomUUID().toString();
	}

	public StoreType getStoreType() {
		return m_storeType;
	}

	public int getStoreTypeOrdinal() {
		return m_storeType.ordinal();
	}

	public OutputFormatType getOutputFormatType() {
		return m_outputFormatType;
	}

	public int getOutputFormatTypeOrdinal() {
		// Follows the declaration order in OutputFormatType: DEFAULT gives 0 and WAVE gives 1.
		return m_outputFormatType.ordinal();
	}

	public String getFilepath() {
		return m_filepath;
	}

	public String getFileID() {
		return m_fileID;
	}

	public void setStoreType(StoreType storeType) {
		this.m_storeType = storeType;
	}

	public void setOutputFormatType(OutputFormatType outputFormatType) {
		this.m_outputFormatType = outputFormatType;
	}

	public void setFilepath(String path) {
		this.m_filepath = path;
	}
}
