/*
 * Feeds a /proc cmdline-style file to SafetyReader.readLine one byte at a time, treating both
 * newline and NUL as line ends so each NUL-separated argument comes back as its own line. Both
 * streams are opened in the constructor, and close releases the buffered one and then the file
 * one.
 */
package com.draratro.telepathy.system.android;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/*!
 * コマンドラインを安全に読み込むクラス
 */
public class CmdReader extends SafetyReader{
	FileInputStream fr_=null;  // ファイルを読み込むためのFileInputStream
	BufferedInputStream br_=null; // ファイルをチャンク単位で読むためのBufferedInputStream
	
	/*!
	 * コンストラクター
	 * @param path コマンドライン読み込みファイル名
	 */
	public CmdReader(String path) throws FileNotFoundException{
		File drive=new File(path);
		fr_=new FileInputStream(drive);
		br_=new BufferedInputStream(fr_);
	}
	
	/*!
	 * 改行または'\0'を終端コードとする
	 * @param ch 文字ch
	 * @return trueで終端コード
	 */
	@Override
	public boolean isReturnCode(char ch){
		// NUL counts as a terminator because cmdline files separate arguments with NUL bytes; for
		// example, "app\0--pid\0123\0" reads as "app", "--pid", "123".
		return (ch=='\n'||ch=='\0');
		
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
		if(fr_!=null){
			fr_.close();
			fr_=null;
		}
	}
}
