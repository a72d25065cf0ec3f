/*
 * Turns the top speech-recognition hypothesis into analysed words using the English SCOPE engine.
 * analyze builds a fresh engine on each call from dictionary files under the constructor's
 * directory. It runs chunk analysis on the first sentence's text and maps each chunk to a result
 * word classed by posNameToWordClass. appendRelatedWords expands each chunk's semantic-feature
 * relations into related words, merging family and given names through PersonName. A finally block
 * releases the engine's native context.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer.en_us;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultWord;
import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResultSentence;
import com.draratro.csx.spot.core.simple.sentence_analyzer.SimpleSpotSentenceAnalyzer;
import com.draratro.csx.spot.core.simple.sentence_analyzer.SimpleSpotSentenceAnalyzerPostProcessor;
import com.draratro.csx.spot.core.simple.util.Path;

import java.util.List;

import jp.draratro.scope.eng.core.EScope;
import jp.draratro.scope.eng.def.EEnumSfeatureIdType;
import jp.draratro.scope.eng.def.EEnumTextConversionMode;
import jp.draratro.scope.eng.exception.EScopeException;
import jp.draratro.scope.eng.struct.analyze.EScopeAnalyzeResChunk;
import jp.draratro.scope.eng.struct.common.EScopeParam;
import jp.draratro.scope.eng.struct.sfeature.ESfeatureRelationInfo;
import jp.draratro.scope.eng.struct.sfeature.ESfeatureWordGroup;

public final class SimpleSpotSentenceAnalyzer_en_US implements SimpleSpotSentenceAnalyzer
{
  /**
   * Loads the native library once, when the class is first initialised, before analyze can create
   * an EScope.
   */
  static
  {
    EScope.loadScopeJniLibrary();
  }

  private String mDicDir;

  public SimpleSpotSentenceAnalyzer_en_US(final String dicDir)
  {
    this.mDicDir = dicDir;
  }

  @Override
  public SimpleSpotSentenceAnalysisResult analyze(final SimpleSpotSpeechRecognitionResult speechRecognitionResult)
  {
    // The result gets the input before any check, so each early return below still carries the
    // recognition result but no analysed words.
    final SimpleSpotSentenceAnalysisResult r = new SimpleSpotSentenceAnalysisResult();

    r.setSpeechRecognitionResult(speechRecognitionResult);

    if (speechRecognitionResult == null)
      return r;

    // 簡単のため、長さ0の時は文章解析しない
    List<SimpleSpotSpeechRecognitionResultSentence> srrSList = speechRecognitionResult.getSentences();
    if (srrSList == null || srrSList.size() <= 0)
      return r;

    // 簡単のため、top1のみを解析対象にする
    SimpleSpotSpeechRecognitionResultSentence srrS = srrSList.get(0);
    if (srrS == null)
      return r;

    // Whitespace-only text is not analysed: "  " trims to length 0 and returns here.
    String analyzeText = srrS.getText();
    if (analyzeText == null || analyzeText.trim().length() <= 0)
      return r;



    // A new engine is created on each call, so no engine state carries over between calls; the
    // finally block below must release it.
    EScope scope = new EScope();
    try
    {
      EScopeParam scopeParam = new EScopeParam();

      scopeParam.setWordDicName(Path.combine(this.mDicDir, "eslim_dic.dic"));
      scopeParam.setMorphRuleDicName(Path.combine(this.mDicDir, "e_cost_rule.dic"));
      scopeParam.setWordUserDicName(Path.combine(this.mDicDir, "e_user_dic.dic"));
      scopeParam.setChunkRuleDicName(Path.combine(this.mDicDir, "chunking_rule_tvc.dic"));
      scopeParam.setChunkUserDicName(Path.combine(this.mDicDir, "chunking_user_dic.dic"));

      scopeParam.setPhraseRuleDicName(Path.combine(this.mDicDir, "e_phrase_rule.dic"));

      scopeParam.setSfeatureDicName(Path.combine(this.mDicDir, "e_sfeatureDic.dic"));
      scopeParam.setSfeatureUserDicName(Path.combine(this.mDicDir, "e_sfeatureUserDic.dic"));

      scopeParam.setIdiomDicName(Path.combine(this.mDicDir, "idiom.dic"));
      scopeParam.setTextConversionMode(EEnumTextConversionMode.TITLE_CASE);

      // Only chunk results are read below, so chunk analysis must stay enabled; phrase analysis
      // also runs in this configuration.
      scopeParam.setEnableAnalyzeChunk(true);
      scopeParam.setEnableAnalyzePhrase(true);
   // 3. パラメータ設定
      scopeParam.setEnableAnalyzeChunkDivide(false);

      scopeParam.setEnableChunkDicEntry(false);
      scopeParam.setEnableChunkPosEntry(false);
      scopeParam.setEnableSetDetail(true);

    // 4. ユーザ辞書設定
      scopeParam.setEnableZuserDicEntry(false);
      scopeParam.setEnableUndefUdicEntry(false);
      scopeParam.setMaxChunkLength(32);
      scopeParam.setEnableChunkLastSfeatureAdd(false);

      scopeParam.setSaveUserDic(false);
      scopeParam.setMaxWordUserDicCount(-1);
      scopeParam.setMaxChunkUserDicCount(-1);
      scopeParam.setMaxSfeatureUserMasterDicCount(-1);
      scopeParam.setMaxSfeatureUserWordDicCount(-1);

      scope.init(scopeParam);

      scope.analyze(analyzeText);
      List<EScopeAnalyzeResChunk> rs = scope.getResChunk();

      // Each chunk becomes one word, added in chunk order, with a fixed score of 1.0, a class from
      // its part-of-speech name and its surface text.
      for (EScopeAnalyzeResChunk e : rs)
      {
        SimpleSpotSentenceAnalysisResultWord w = new SimpleSpotSentenceAnalysisResultWord(1.0f, posNameToWordClass(scope.getPosName(e.getPosID())), e.getSw());

        List<ESfeatureRelationInfo> rl = e.getSfeatureRelationList();
        if (rl != null)
        {
          for (ESfeatureRelationInfo rr : rl)
          {
            appendRelatedWords(scope, w, rr);
          }
        }

        r.getWords().add(w);
      }

      // 後処理
      SimpleSpotSentenceAnalyzerPostProcessor.process(this.mDicDir, r);
    }
    catch (EScopeException ee)
    {
      // 解析に失敗した場合はそこまでの結果を返す
    }
    finally
    {
      try
      {
        // A failing terminate is ignored so that deleteNativeContext still runs and frees the
        // native context.
        scope.terminate();
      }
      catch (EScopeException e1)
      {
        // 終了処理の失敗は無視する
      }
      scope.deleteNativeContext();
    }

    // After an EScopeException, the words added before the failure are kept and the post-processor
    // is skipped.
    return r;
  }

  @SuppressWarnings("unused")
  private static SimpleSpotSentenceAnalysisResultWord.WordClass posNameToWordClass(String posName)
  {
    // Matching is by prefix, since indexOf(...) == 0 means posName starts with the pattern, so
    // order matters: "NN:PR:SG:COM..." is tested before the broader "NN" and yields UNIZUE_NOUN,
    // whereas other "NN..." names give OTHER_NOUN, "VB..." gives VERB and anything else gives
    // OTHER_WORD_CLASS.
    if (posName.indexOf("NN:PR:SG:COM") == 0) 
      return SimpleSpotSentenceAnalysisResultWord.WordClass.UNIZUE_NOUN;
    else if (posName.indexOf("NUM::CD") == 0)
        return SimpleSpotSentenceAnalysisResultWord.WordClass.NUM_NOUN;
        else if (posName.indexOf("NN") == 0)
      return SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_NOUN;
    else if (posName.indexOf("VB") == 0)
      return SimpleSpotSentenceAnalysisResultWord.WordClass.VERB;
    else
      return SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_WORD_CLASS;

  }

  /**
   * Relations named "Reverse Has-A" add nothing. A word-group id adds each non-name member plus
   * one merged person name, a master id adds the single word it resolves to, and other id types
   * add nothing.
   */
  private static void appendRelatedWords(EScope scope

      , SimpleSpotSentenceAnalysisResultWord w, ESfeatureRelationInfo r)
  {
    if ("Reverse Has-A".equals(scope.getRelationName(r.getRelationType())))
    {
      return;
    }

    if (EEnumSfeatureIdType.SFEATURE_WORD_GROUP == r.getIdType())
    {
      ESfeatureWordGroup word = scope.getWordInfoByID(r.getId()).getMember();
      if (word == null)
        return;

      SimpleSpotSentenceAnalyzer_en_US.PersonName pn = new SimpleSpotSentenceAnalyzer_en_US.PersonName();

      for (long wordId : word)
      {
        // checkWordId returns false for family or given names, which it records; those members are
        // skipped here and reappear only inside the merged full name.
        boolean isErrase = !pn.checkWordId(scope, wordId);

        if (isErrase)
          continue;

        SimpleSpotSentenceAnalysisResultWord rw = new SimpleSpotSentenceAnalysisResultWord(1.0f, posNameToWordClass(scope.getPosName(scope.searchSwPosFromWordId(wordId).getPosID())), scope.searchSwPosFromWordId(wordId).getSw());

        w.getRelatedWords().add(rw);//Otherなものも取っている。

      }

      // Example: members "Smith" (family), "John" (given) and "Agent" add "Agent", then
      // "SmithJohn" as UNIZUE_NOUN; the parts join with no separator, and a later part of the same
      // kind replaces an earlier one.
      String fullName = pn.getFullName();
      if (fullName != null)
      {
        SimpleSpotSentenceAnalysisResultWord rw = new SimpleSpotSentenceAnalysisResultWord(1.0f, SimpleSpotSentenceAnalysisResultWord.WordClass.UNIZUE_NOUN,
            pn.getFullName());

        w.getRelatedWords().add(rw);
      }
    }
    else if (EEnumSfeatureIdType.SFEATURE_MASTER == r.getIdType())
    {

      SimpleSpotSentenceAnalysisResultWord rw = new SimpleSpotSentenceAnalysisResultWord(1.0f, posNameToWordClass(scope.getPosName(scope.searchSwPosFromWordId(r.getId()).getPosID())), scope.searchSwPosFromWordId(r.getId()).getSw());

      w.getRelatedWords().add(rw);//Otherなものも取っている。

    }
  }

  /**
   * 人名っぽいものを操作するためのヘルパークラス
   */
  @SuppressWarnings("unused")
  static final class PersonName
  {
    private String mFamilyName = null;
    private String mFirstName = null;

    /**
     * indexを確認し、姓や名だった場合は取り込み、falseを返す
     * （人名っぽくなかったらtrueを返す）
     */
    public boolean checkWordId(EScope scope, long wordId)
    {
      String posName = scope.getPosName(scope.searchSwPosFromWordId(wordId).getPosID());

      // A member that is neither a family nor a given name leaves both fields unchanged and
      // returns true, so the caller keeps it as a related word.
      if (posName.indexOf("NN:PR:SG:FAM") == 0 )
        this.mFamilyName = scope.searchSwPosFromWordId(wordId).getSw();
      else if (posName.indexOf("NN:PR:SG:GIV") == 0)
        this.mFirstName = scope.searchSwPosFromWordId(wordId).getSw();
      else
        return true;

      return false;
    }

    public String getFullName()
    {
      // Returns null only when no part was found; otherwise a missing part becomes "", so a lone
      // given name "John" returns "John".
      if (this.mFamilyName == null && this.mFirstName == null)
        return null;

      if (this.mFamilyName == null)
        this.mFamilyName = "";
      if (this.mFirstName == null)
        this.mFirstName = "";

      return this.mFamilyName + this.mFirstName;
    }
  }
}
