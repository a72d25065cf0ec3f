/*
 * Binds a native library to Java: almost every method is declared native, and the Java code only
 * adds overloads that convert arguments before handing them to those natives. Relation-type enums
 * become their intValue codes, varargs word IDs are packed into a SfeatureWordGroup, and a missing
 * result count becomes -1. loadScopeJniLibrary must run before the first instance is created,
 * because the constructor itself calls a native method; finalize calls deleteNativeContext.
 */
package jp.draratro.scope.jpn.core;

import java.util.Iterator;
import java.util.List;

import jp.draratro.scope.jpn.def.EnumRelationType;
import jp.draratro.scope.jpn.exception.ScopeAnalyzeException;
import jp.draratro.scope.jpn.exception.ScopeInitException;
import jp.draratro.scope.jpn.exception.ScopeTerminateException;
import jp.draratro.scope.jpn.struct.analyze.ScopeAnalyzeResChunk;
import jp.draratro.scope.jpn.struct.analyze.ScopeAnalyzeResDependency;
import jp.draratro.scope.jpn.struct.analyze.ScopeAnalyzeResIndependentWord;
import jp.draratro.scope.jpn.struct.analyze.ScopeAnalyzeResMorph;
import jp.draratro.scope.jpn.struct.analyze.ScopeAnalyzeResPhrase;
import jp.draratro.scope.jpn.struct.analyze.ScopeAnalyzeResSentence;
import jp.draratro.scope.jpn.struct.base.BaseDicDicIdEntry;
import jp.draratro.scope.jpn.struct.common.ScopeParam;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureMasInfo;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureRelationInfoResults;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureRelationMasInfo;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureWordGroup;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureWordInfo;
import jp.draratro.scope.jpn.struct.slim.SlimDicGet;

public final class Scope {

    /**
     * Private, and no Java code in this class reads or writes it, so only the native methods can
     * touch it.
     */
    private long nativeContext;

    /**
     * Sentinel for the resultCount parameter of the relation searches; the overloads below that
     * take no count pass this same literal -1.
     */
    public static final int RelationResultCountUnlimited = -1;

    public native int getPhraseTypeID(String phraseTypeName);

    public native String getPhraseTypeName(int phraseTypeID);

    public native int getCaseTypeID(String caseTypeName);

    public native String getCaseTypeName(int caseTypeID);

    public native int getPosID(String posName);

    public native String getPosName(int posID);

    public native int getDfeatureID(String dfeatureName);

    public native String getDfeatureName(int dfeatureID);

    public native boolean init(ScopeParam param) throws ScopeInitException;

    public native ScopeParam getParam();

    public native boolean resetParam(ScopeParam param);

    /**
     * Failures are thrown as ScopeAnalyzeException, which groups codes of -100 and below by
     * hundreds before it looks up a message.
     */
    public native boolean analyze(String text) throws ScopeAnalyzeException;

    public native BaseDicDicIdEntry searchSwPosFromWordId(long wordID);

    public native SlimDicGet searchWordIdFromSw(String sw);

    public native long searchWordIdFromSwPos(String sw, String pos);

    public native String getYomiFromID(long wordID);

    public native List<ScopeAnalyzeResMorph> getResMorph();

    public native List<ScopeAnalyzeResIndependentWord> getResIndependentWord();

    public native List<ScopeAnalyzeResChunk> getResChunk();

    public native List<ScopeAnalyzeResPhrase> getResPhrase();

    public native List<ScopeAnalyzeResDependency> getResDependency();

    public native List<ScopeAnalyzeResSentence> getResSentence();

    public native String getResParserTree();

    public native long getSFeatureId(String sfeatureName);

    public native String getSfeatureConcatName(long sfeatureID, int level);

    public native SfeatureMasInfo getSfeatureMasInfo(long sfeatureID);

    public native SfeatureWordInfo getWordInfoByID(long wordID);

    public native SfeatureWordInfo getWordInfoByGroup(SfeatureWordGroup wordGroup);

    public native SfeatureRelationMasInfo getRelationMasInfo(int relationType);

    public native String getRelationName(int relationType);

    public native String getSfeatureName(long sfeatureID);

    public native long convertWordIDCompatible(long wordID);

    public native SfeatureRelationInfoResults searchRelationInfoFromSFeatureID(long sfeatureID, int resultCount);

    public native SfeatureRelationInfoResults searchRelationInfoFromWordGpID(long wordGpID, int resultCount);

    public native SfeatureRelationInfoResults searchRelationInfoFromWordGp(SfeatureWordGroup wordGroup, int resultCount);

    public native boolean terminate() throws ScopeTerminateException;

    private native void createNativeContext();

    public native void deleteNativeContext();

    /**
     * Nothing in this class calls it, so a caller must run it before the first constructor call;
     * otherwise createNativeContext fails with UnsatisfiedLinkError.
     */
    public static final void loadScopeJniLibrary(){
        System.loadLibrary("scope_jni");
    }

    /**
     * Each instance makes its own createNativeContext call at construction, and finalize makes the
     * matching deleteNativeContext call.
     */
    public Scope() {
        createNativeContext();
    }

    /**
     * Runs only when the garbage collector finalizes this object, which has no set timing;
     * deleteNativeContext is public, so callers can also call it directly.
     */
    protected void finalize() {
        deleteNativeContext();
    }

    /**
     * Converts the enum to its intValue code (for example SYNONYM becomes 1 and SIMILAR_TO becomes
     * 14) and passes it to the native int overload.
     */
    public SfeatureRelationMasInfo getRelationMasInfo(EnumRelationType clsEnumRelationtype) {
        return getRelationMasInfo(clsEnumRelationtype.intValue());
    }

    public String getRelationName(EnumRelationType clsEnumRelationType) {
        return getRelationName(clsEnumRelationType.intValue());
    }

    /**
     * Copies the IDs into a new group in argument order; if there are no arguments, an empty group
     * is passed to the native overload.
     */
    public SfeatureWordInfo getWordInfoByGroup(long... arrLongWordIDs) {
        SfeatureWordGroup clsSfeatureWordGrp = new SfeatureWordGroup();
        for (long lngWordID : arrLongWordIDs) {
            clsSfeatureWordGrp.add(lngWordID);
        }

        return getWordInfoByGroup(clsSfeatureWordGrp);
    }

    public String getWordGroupConcatSpell(SfeatureWordGroup clsSfeatureWordGrp) {
        boolean blnRet = true;
        StringBuilder clsStrBld = new StringBuilder();
        // Each element is cast to Long and resolved to its spelling through the native
        // searchSwPosFromWordId.
        for (Iterator iterator = clsSfeatureWordGrp.iterator(); iterator.hasNext(); ) { long lngWordID = ((Long)iterator.next()).longValue();
            BaseDicDicIdEntry clsWordPos = searchSwPosFromWordId(lngWordID);
            // Spellings are joined with no separator, so IDs spelled "A" and "B" give "AB"; the
            // first ID that resolves to null ends the loop.
            if (clsWordPos != null)
                clsStrBld.append(clsWordPos.getSw());
            else {
                blnRet = false; break;
            }
        }

        // Returns null when any ID failed to resolve, and the partial text is dropped; an empty
        // group gives the empty string.
        return blnRet ? clsStrBld.toString() : null;
    }

    /**
     * Passes -1, the value of RelationResultCountUnlimited, as the count; the next two overloads
     * do the same.
     */
    public SfeatureRelationInfoResults searchRelationInfoFromSFeatureID(long lngSFeatureID) {
        return searchRelationInfoFromSFeatureID(lngSFeatureID, -1);
    }

    public SfeatureRelationInfoResults searchRelationInfoFromWordGpID(long lngWordGpID) {
        return searchRelationInfoFromWordGpID(lngWordGpID, -1);
    }

    public SfeatureRelationInfoResults searchRelationInfoFromWordGp(SfeatureWordGroup clsSfeatureWordGrp) {
        return searchRelationInfoFromWordGp(clsSfeatureWordGrp, -1);
    }

    /**
     * Builds the group the same way as getWordInfoByGroup(long...) and then searches with the
     * count set to -1.
     */
    public SfeatureRelationInfoResults searchRelationInfoFromWordGp(long... arrLongWordIDs) {
        SfeatureWordGroup clsSfeatureWordGrp = new SfeatureWordGroup();
        for (long lngWordID : arrLongWordIDs) {
            clsSfeatureWordGrp.add(lngWordID);
        }
        return searchRelationInfoFromWordGp(clsSfeatureWordGrp, -1);
    }
}
