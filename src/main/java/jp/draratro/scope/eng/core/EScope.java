/*
 * Exposes a native engine to Java through JNI: most methods are native, and the Java methods
 * mostly add overloads that fill in defaults or convert arguments before calling a native one. The
 * constructor calls a native method at once, so the e_scope_jni library must already be loaded,
 * for example by loadScopeJniLibrary, or construction fails with UnsatisfiedLinkError. Varargs
 * overloads gather word IDs into an ESfeatureWordGroup, enum overloads pass the enum's int value,
 * and relation searches without a limit pass RelationResultCountUnlimited. getWordGroupConcatSpell
 * alone has its own logic, joining dictionary spells of a group.
 */
package jp.draratro.scope.eng.core;

import java.util.List;

import jp.draratro.scope.eng.def.EEnumRelationType;
import jp.draratro.scope.eng.exception.EScopeAnalyzeException;
import jp.draratro.scope.eng.exception.EScopeInitException;
import jp.draratro.scope.eng.exception.EScopeTerminateException;
import jp.draratro.scope.eng.struct.analyze.EScopeAnalyzeResChunk;
import jp.draratro.scope.eng.struct.analyze.EScopeAnalyzeResMorph;
import jp.draratro.scope.eng.struct.analyze.EScopeAnalyzeResPhrase;
import jp.draratro.scope.eng.struct.analyze.EScopeAnalyzeResSentence;
import jp.draratro.scope.eng.struct.common.EScopeParam;
import jp.draratro.scope.eng.struct.sfeature.ESfeatureMasInfo;
import jp.draratro.scope.eng.struct.sfeature.ESfeatureRelationInfoResults;
import jp.draratro.scope.eng.struct.sfeature.ESfeatureRelationMasInfo;
import jp.draratro.scope.eng.struct.sfeature.ESfeatureWordGroup;
import jp.draratro.scope.eng.struct.sfeature.ESfeatureWordInfo;
import jp.draratro.scope.eng.struct.slim.ESlimDicGet;
import jp.draratro.scope.eng.struct.slim.ESlimDicIdEntry;

public final class EScope {
	/**
	 * Passed as returnWordCountLimit by the overloads that take no limit, so
	 * searchRelationInfoFromSFeatureID(id) calls the native form with -1.
	 */
	public static final int RelationResultCountUnlimited = -1;
	/**
	 * No Java code in this class reads or writes this field; only the native methods can reach it
	 * here.
	 */
	private long nativeContext;

	// Constructor
	public EScope ( ) { createNativeContext ( ); }
	// Finalizer
	@Override protected void finalize ( ) { deleteNativeContext ( ); }

	// Create and delete the native context
	private native void createNativeContext ( );
	/**
	 * Also run from finalize when the object is garbage collected, in addition to any explicit
	 * call.
	 */
	public native void deleteNativeContext ( );

	// Shared library loading
	public static final void loadScopeJniLibrary ( ) { System.loadLibrary("e_scope_jni"); }

	// Analyze
	public native boolean init(EScopeParam param) throws EScopeInitException;
	public native boolean terminate( ) throws EScopeTerminateException;
	public native boolean resetParam(EScopeParam param);
	public native EScopeParam getParam( );
	public native boolean analyze(String strSentence) throws EScopeAnalyzeException;
	public native List<EScopeAnalyzeResSentence> getResSentence( );
	public native List<EScopeAnalyzeResPhrase> getResPhrase( );
	public native List<EScopeAnalyzeResMorph> getResMorph( );
	public native List<EScopeAnalyzeResChunk> getResChunk( );

	// 係受
	public native ESfeatureRelationInfoResults searchRelationInfoFromSFeatureID(long sfeatureId, int returnWordCountLimit);
	public ESfeatureRelationInfoResults searchRelationInfoFromSFeatureID(long sfeatureId) {
		return searchRelationInfoFromSFeatureID(sfeatureId, RelationResultCountUnlimited);
	}
	public native ESfeatureRelationInfoResults searchRelationInfoFromWordGpID(long wordGroupID, int returnWordCountLimit);
	public ESfeatureRelationInfoResults searchRelationInfoFromWordGpID(long wordGroupID) {
		return searchRelationInfoFromWordGpID(wordGroupID, RelationResultCountUnlimited);
	}
	public native ESfeatureRelationInfoResults searchRelationInfoFromWordGp(ESfeatureWordGroup eSfeatureWordGroup, int returnWordCountLimit);
	public ESfeatureRelationInfoResults searchRelationInfoFromWordGp(ESfeatureWordGroup eSfeatureWordGroup) {
		return searchRelationInfoFromWordGp(eSfeatureWordGroup, RelationResultCountUnlimited);
	}
	/**
	 * IDs are added in argument order, so searchRelationInfoFromWordGp(5, 7) searches the group 5
	 * then 7 with no result limit; calling it with no IDs searches an empty group.
	 */
	public ESfeatureRelationInfoResults searchRelationInfoFromWordGp(long ... wordIDs) {
		ESfeatureWordGroup eSfeatureWordGroup = new ESfeatureWordGroup();
		for (long wordID : wordIDs) { eSfeatureWordGroup.add(wordID); }
		return searchRelationInfoFromWordGp(eSfeatureWordGroup, RelationResultCountUnlimited);
	}
	/**
	 * The enum overloads forward relationType.intValue() to the native int forms declared below
	 * them.
	 */
	public ESfeatureRelationMasInfo getRelationMasInfo(EEnumRelationType relationType) { return getRelationMasInfo(relationType.intValue()); }
	public String getRelationName(EEnumRelationType relationType) { return getRelationName(relationType.intValue()); }
	public native ESfeatureRelationMasInfo getRelationMasInfo(int relationType);
	public native String getRelationName(int relationType);

	// 単語情報検索
	public native ESfeatureWordInfo getWordInfoByID(long wordID);
	public native ESfeatureWordInfo getWordInfoByGroup(ESfeatureWordGroup eScopeWordGroup);
	/**
	 * Builds the group the same way as the varargs relation search, then asks the native side for
	 * that group's word info.
	 */
	public ESfeatureWordInfo getWordInfoByGroup(long ... wordIDs) {
		ESfeatureWordGroup eSfeatureWordGroup = new ESfeatureWordGroup();
		for (long wordID : wordIDs) { eSfeatureWordGroup.add(wordID); }
		return getWordInfoByGroup(eSfeatureWordGroup);
	}
	// Returns null if any word ID in the group has no dictionary entry
	public String getWordGroupConcatSpell(ESfeatureWordGroup eScopeWordGroup) {
		StringBuilder sb = new StringBuilder();
		boolean res = true;
		int count = 0;
		// Walks the group in its iteration order, looking each word ID up in the dictionary one at
		// a time.
		for (long wordID : eScopeWordGroup) {
			ESlimDicIdEntry id = searchSwPosFromWordId(wordID);
			if (id != null) {
				count++;
				// A space goes before every spell except the first, so IDs whose spells are a, b
				// and c give "a b c".
				if (count > 1) { sb.append(" "); }
				sb.append(id.getSw());
			}else{
				// The first ID without an entry ends the loop, and the partly built text is thrown
				// away.
				res = false;
				break;
			}
		}
		// An empty group leaves res true, so it returns the empty string rather than null.
		return (res) ? sb.toString() : null;
	}

	// 辞書検索
	public native ESlimDicGet searchWordIdFromSw(String surfaceWord);
	public native long searchWordIdFromSwPos(String surfaceWord, String posName);
	public native ESlimDicIdEntry searchSwPosFromWordId(long wordID);

	// 品詞・属性ID変換
	public native String getPosName(int posID);
	public native int getPosID(String posName);
	public native long getSFeatureId(String sFeatureName);
	public native String getSfeatureName(long sFeatureId);
	public native String getCaseTypeName(int clstype);
	public native int getCaseTypeID(String clstypeName);
	public native int getPhraseTypeID(String phraseTypeName);
	public native String getPhraseTypeName(int phraseTypeID);
	/**
	 * bGetDfeature is an int flag handed unchanged to the native code.
	 */
	public native String getSfeatureConcatName(long sFeatureId, int bGetDfeature);
	public native int getDfeatureID(String dFeatureName);
	public native String getDfeatureName(int dFeatureId);
	public native ESfeatureMasInfo getSfeatureMasInfo(long sFeatureId);
}
