/*
 * Chooses which Res of a ContentItem to play and which album art to show. selectTargetForPlayer
 * and selectTarget hand matching to ProtocolMatching, accept result codes 10000 or 10001, and
 * return the Res at the matched index of content.getAllRes(); otherwise they throw
 * UnsupportedMediaFormatException. selectAlbumArt first tries each ProtocolInfo's PN parameter
 * against artwork profile IDs through getAlbumArtUri, then falls back to the first artwork with no
 * profile ID. Results are wrapped in the inner classes AlbumArt and MatchedResResult, and no state
 * is shared between calls.
 */
package jp.co.prirolix.dlna.media;

import android.net.Uri;

import java.util.List;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.util.Log;

/**
 * 再生(取得)対象とするResを選定するクラス
 *
 */
public class TargetResSelector
{
	/** 画像のメディアタイプ */
	public static final int CONTENT_TYPE_IMAGE = 0;
	/** 音声のメディアタイプ */
	public static final int CONTENT_TYPE_AUDIO = 1;
	/** 動画のメディアタイプ */
	public static final int CONTENT_TYPE_VIDEO = 2;

	private static final String TAG = "TargetResSelector";
	
	
	/**
	 * UPnPプレーヤ向けのメディア再生対象を選定し、MacthedResResult型で返す。<br>
	 * UPnPプレーヤ向けの選定処理にて代替Resを許可するため、他のメソッドと返却値が異なる。
	 * @param content 選定対象のContentItem。nullの場合はIllegalArgumentException
	 * @param mediaType 選定対象のメディア種別。CONTENT_TYPE_IMAGE、AUDIO、VIDEOを指定可能。
	 * @param targetProtocols 対象メディアを再生可能なProtocolInfoのList。nullの場合はIllegalArgumentException
	 * @param alternativeTargets 対象メディアを再生できない場合に代替再生するProtocolInfoのList。nullを指定可能。
	 * @param alternativeConvTypes 対象メディアを代替再生可能なフォーマット名。nullを指定可能。
	 * @return 全情報が格納されたMatchedResResult。抽出結果が完全に一致でなくても選択された場合は、これに該当する。
	 * @throws UnsupportedMediaFormatException マッチング条件に合致するResが見つらなかった。
	 */
	public static MatchedResResult selectTargetForPlayer(ContentItem content, int mediaType, List<ProtocolInfo> targetProtocols,  List<ProtocolInfo> alternativeTargets, List<String> alternativeConvTypes) throws UnsupportedMediaFormatException {
		ProtocolMatchingResult protocolMatchingResult = null;
		Res matchedRes = null;	//DLNA規格に合致するRes

		try {
			// Any exception from the matcher, including one caused by null arguments, is rethrown
			// as IllegalArgumentException, so callers only need to handle that type besides
			// UnsupportedMediaFormatException.
			protocolMatchingResult = ProtocolMatching.totalMatchProtocolInfoForPlayer(content, mediaType, targetProtocols, alternativeTargets, alternativeConvTypes);
		} catch(Exception e) {
			throw new IllegalArgumentException("DataFormatError");
		}

		int matchedRet = protocolMatchingResult.getMatchResult();

		// Both 10000 and 10001 count as a match; any other code falls through to the exception
		// below.
		if(10000 == matchedRet || 10001 == matchedRet) {
			//マッチングあり
			matchedRes = content.getAllRes().get(protocolMatchingResult.getIndex());
			// MatchedResResult is a non-static inner class, so a static method needs a throwaway
			// TargetResSelector instance to construct it.
			return new TargetResSelector().new MatchedResResult(matchedRes, protocolMatchingResult);
		}

		//対象となるRESがない場合
		throw new UnsupportedMediaFormatException("Unsupported Media Format");
	}

	/**
	 * 汎用的なメディア再生対象を選定し、MatchedResResult型で返す。
	 * @param content 選定対象のContentItem。nullの場合はIllegalArgumentException
	 * @param targetProtocolInfos 対象メディアを再生可能なProtocolInfoのList。nullの場合はIllegalArgumentException
	 * @param alternativeConvTypes 対象メディアを代替再生可能なフォーマット名。nullを指定可能。
	 * @return 全情報が格納されたMatchedResResult。抽出結果が完全に一致でなくても選択された場合は、これに該当する。
	 * @throws UnsupportedMediaFormatException マッチング条件に合致するResが見つらなかった。
	 */
	public static MatchedResResult selectTarget(ContentItem content, List<ProtocolInfo> targetProtocolInfos,  List<String> alternativeConvTypes) throws UnsupportedMediaFormatException {
		ProtocolMatchingResult protocolMatchingResult = null;
		Res matchedRes = null;	//DLNA規格に合致するRes

		try {
			// Same flow as selectTargetForPlayer, but without a media type or an alternative
			// ProtocolInfo list.
			protocolMatchingResult = ProtocolMatching.totalMatchProtocolInfo(content, targetProtocolInfos, alternativeConvTypes);
		} catch(Exception e) {
			throw new IllegalArgumentException("DataFormatError");
		}

		int matchedRet = protocolMatchingResult.getMatchResult();

		if(10000 == matchedRet || 10001 == matchedRet) {
			//マッチングあり
			matchedRes = content.getAllRes().get(protocolMatchingResult.getIndex());
			return new TargetResSelector().new MatchedResResult(matchedRes, protocolMatchingResult);
		}

		//対象となるRESがない場合
		throw new UnsupportedMediaFormatException("Unsupported Media Format");
	}

	/**
	 * アートワークの選定を行う。
	 * ProtocolInfoのPNパラメータとProfileIDが一致するアートワークがあれば、それを選択する。
	 * 一致するものがない場合は、ProfileIDが未記述の先頭のアートワークを選択する。
	 * いずれも存在しない場合はnullを返す。
	 * @param content 選定対象のContentItem
	 * @param targetProtocolInfos 選定対象とするProtocolInfoのリスト
	 * @return AlbumArtオブジェクト
	 */
	public static AlbumArt selectAlbumArt(ContentItem content, List<ProtocolInfo> targetProtocolInfos) {
		int index = -1;
		String tmpAlbumArtUriProfile = null;
		String tmpProtocolPnParam = null;
		int protocolTag = 0;
		Uri albumArtUri = null;
		String albumArtUriProfile = null;
		// Stays 10002 unless the PN loop below finds a match, so artwork picked by the fallback
		// scan reports 10002 and a PN match reports 10000.
		int matchResult = 10002;

		if(null == content || null == targetProtocolInfos) {
			throw new IllegalArgumentException();
		}

		// No artwork at index 0 means none at all, so this returns before the protocol list is
		// examined.
		if(null == content.getAlbumArtUri(0)) {
			printLog("selectAlbumArt: no albumArt");
			return null;
		}

		protocolTag = targetProtocolInfos.size();

		//プロトコルで完全合致を試みる
		for(int i=0; i<protocolTag; i++) {
			tmpProtocolPnParam = targetProtocolInfos.get(i).getFourthField().getPnParam();
			// ProtocolInfos without a PN parameter are skipped and cannot match.
			if(null != tmpProtocolPnParam) {
				index = getAlbumArtUri(content, tmpProtocolPnParam);	//PNパラメータとマッチングして番号を取得する
				if(0 <= index){
					matchResult = 10000;
					break;
				}
			}
		}

		//完全に一致していない場合は、プロトコルにないアートワークから選択
		if(-1 == index){
			tmpAlbumArtUriProfile = null;
			for(int j=0; ; j++){
				if(null == content.getAlbumArtUri(j)){
					break;
				}
				tmpAlbumArtUriProfile = content.getAlbumArtUriProfileId(j);
				if(null == tmpAlbumArtUriProfile) {
					index = j;
					break;	//ProfileIDが未記述のものが現れたので終了
				}
			}
		}

		//見つからない場合は、アートワークなしとする。
		if(-1 == index){
			printLog("selectAlbumArt: no albumArt");
			return null;
		}

		albumArtUri = content.getAlbumArtUri(index);
		albumArtUriProfile = content.getAlbumArtUriProfileId(index);

		printLog("AlbumArt matched:" + albumArtUri + " " + albumArtUriProfile + " " + matchResult);

		return new TargetResSelector().new AlbumArt(albumArtUri, albumArtUriProfile, matchResult);
	}

	/**
	 * Returns the first artwork index whose profile ID equals profileId, or -1 once a null URI is
	 * reached; because equals is called on profileId, artwork with a null profile ID never
	 * matches.
	 */
	private static int getAlbumArtUri(ContentItem content, String profileId){
		int index;

		if(null == content || null == profileId) {
			throw new IllegalArgumentException();
		}

		for(index=0; ; index++){
			if(null == content.getAlbumArtUri(index)){
				index = -1;
				break;
			}

			if(profileId.equals(content.getAlbumArtUriProfileId(index))){
				break;
			}
		}

		return index;
	}

	private static void printLog(String str){
		Log.d(TAG, str);
	}

	/**
	 * アートワークの選定結果を記憶するクラス<br>
	 */
	public class AlbumArt
	{
		private Uri mUri;		//選択されたAlbumArtのURI
		private String mProfileId;	//選択されたAlbumArtのProfileID
		private int mMatchResult;	//アートワークが選択されたかどうか

		/**
		 * 選択結果が未一致のオブジェクトを作成するコンストラクタ。
		 */
		public AlbumArt() {
			mUri = null;
			mProfileId = null;
			// Same 10002 that selectAlbumArt starts from.
			mMatchResult = 10002;
		}

		/**
		 * 指定のパラメータを持ったオブジェクトを作成するコンストラクタ。
		 * @param uri アートワークのURI
		 * @param profileId ProfileID
		 * @param matchResult プロトコルが一致したかどうか
		 */
		public AlbumArt(Uri uri, String profileId, int matchResult) {
			mUri = null;
			mProfileId = null;
			mMatchResult = 10002;
			mUri = uri;
			mProfileId = profileId;
			mMatchResult = matchResult;
		}

		/**
		 * 選択されたアートワークのURIを取得する。
		 * @return 選択されたアートワークのURI。
		 */
		public Uri getUri() {
			return mUri;
		}

		/**
		 * 選択されたアートワークのProfileIDを取得する。
		 * @return 選択されたアートワークのProfileID。
		 */
		public String getProfileId() {
			return mProfileId;
		}

		/**
		 * 選択されたアートワークのプロトコル一致結果を取得する。
		 * @return 選択されたアートワークのプロトコル一致結果。
		 */
		public int getMatchResult() {
			return mMatchResult;
		}
	}

	/**
	 * UPnPプレーヤー向けの再生対象のProtocolMatchingResultオブジェクトを入れる為のクラスです。<br>
	 * 
	 */
	public class MatchedResResult
	{
		private Res mRes;	//選択されたResのオブジェクト
		/**
		 * Kept so callers can read the match code and index, not only the chosen Res.
		 */
		private ProtocolMatchingResult mMatchResult;	//選択処理を行ったProtocolMatchingResultのオブジェクト
		
		/**
		 * 空のオブジェクトを作成するコンストラクタ。
		 */
		public MatchedResResult(){
			mRes = null;
			mMatchResult = null;
		}

		/**
		 * 指定のパラメータを持ったオブジェクトを作成するコンストラクタ。
		 * @param res 選択されたRes
		 * @param matchResult 選択処理を行ったProtocolMatchingResult
		 */
		public MatchedResResult(Res res, ProtocolMatchingResult matchResult) {
			mRes = null;
			mMatchResult = null;	//初期値
			
			mRes = res;
			mMatchResult = matchResult;
		}

		/**
		 * 選択されたResのオブジェクトを取得する。
		 * @return 選択されたResのオブジェクト。
		 */
		public Res getRes(){
			return mRes;
		}
		
		/**
		 * 選択処理を行ったProtocolMatchingResultのオブジェクトを取得する。
		 * @return 選択処理を行ったProtocolMatchingResultのオブジェクト。
		 */
		public ProtocolMatchingResult getProtocolMatchingResult(){
			return mMatchResult;
		}
	}
}
