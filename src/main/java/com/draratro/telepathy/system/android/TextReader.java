/*
 * Feeds a text file to SafetyReader.readLine through a buffered FileReader, one character at a
 * time, ending lines only at '\n'. It reads /proc status files and the version file. close shuts
 * the buffered reader and then the file reader.
 */
package com.draratro.telepathy.system.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/*!
 * テキストを安全に読むクラス
 */
public class TextReader extends SafetyReader{
	FileReader fr_=null;  // ファイルを読み込むためのFileReader
	BufferedReader br_=null; // ファイルをチャンク単位で読むためのBufferedReader
	
	/*!
	 * コンストラクター
	 * @param path LinuxStyleファイルパス
	 */
	public TextReader(String path) throws FileNotFoundException{
		File drive=new File(path);
		fr_=new FileReader(drive);
		br_=new BufferedReader(fr_);
	}
	/*!
	 * コンストラクター
	 * @param path Androidfileオブジェクト
	 */
	public TextReader(File path) throws FileNotFoundException{
		fr_=new FileReader(path);
		br_=new BufferedReader(fr_);
	}
	
	/*!
	 * 改行コードの場合trueを返す
	 * @param ch 文字ch
	 * @return trueで終端コード
	 */
	@Override
	public boolean isReturnCode(char ch){
		// A '\r' from CRLF text stays at the end of the returned line, and NUL is an ordinary
		// character here.
		return (ch=='\n');
		
	}
	
	/*!
	 * 読み込み
	 * @return １文字のデータ
	 */
	@Override
	public int read_() throws IOException{
		return br_.read();
	}
	

	/*!
	 * 読み込み終了
	 */
	public void close() throws IOException{
		if(br_!=null){
			br_.close();
			br_=null;
		}
		// Each field is set to null after closing, so calling close again does nothing.
		Reader fileReader=fr_;
		if(fileReader!=null){
			fileReader.close();
			fr_=null;
		}
	}
}
