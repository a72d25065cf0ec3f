/*
 * Turns the top speech-recognition hypothesis into analysed words using the Japanese SCOPE engine.
 * analyze creates an engine on each call and loads dictionaries under the constructor's directory,
 * with chunking as the only analysis enabled. Each chunk becomes a result word classed by
 * posNameToWordClass. appendRelatedWords expands every semantic-feature relation into related
 * words, folding surname and given-name members into one PersonName full name. A finally block
 * frees the native context.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer.ja_jp;

import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSentenceAnalysisResultWord;
import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResult;
import com.draratro.csx.spot.core.simple.SimpleSpotSpeechRecognitionResultSentence;
import com.draratro.csx.spot.core.simple.sentence_analyzer.SimpleSpotSentenceAnalyzer;
import com.draratro.csx.spot.core.simple.sentence_analyzer.SimpleSpotSentenceAnalyzerPostProcessor;
import com.draratro.csx.spot.core.simple.util.Path;

import java.util.List;

import jp.draratro.scope.jpn.core.Scope;
import jp.draratro.scope.jpn.def.EnumSfeatureIdType;
import jp.draratro.scope.jpn.exception.ScopeException;
import jp.draratro.scope.jpn.struct.analyze.ScopeAnalyzeResChunk;
import jp.draratro.scope.jpn.struct.common.ScopeParam;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureRelationInfo;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureWordGroup;

/**
 * SCOPEを用いて文章解析を行うクラスの、JPN版。
 */
public final class SimpleSpotSentenceAnalyzer_ja_JP implements SimpleSpotSentenceAnalyzer
{
  static
  {
    // Runs once at class initialisation so the JNI library is loaded before any Scope is
    // constructed.
    Scope.loadScopeJniLibrary();
  }

  private String mDicDir;

  public SimpleSpotSentenceAnalyzer_ja_JP(String dicDir)
  {
    this.mDicDir = dicDir;
  }

  @Override
  public SimpleSpotSentenceAnalysisResult analyze(SimpleSpotSpeechRecognitionResult speechRecognitionResult)
  {
    SimpleSpotSentenceAnalysisResult r = new SimpleSpotSentenceAnalysisResult();

    r.setSpeechRecognitionResult(speechRecognitionResult);

    // A null input, an empty sentence list, a null first sentence or blank text each return r with
    // no analysed words.
    if (speechRecognitionResult == null) return r;

    // 簡単のため、長さ0の時は文章解析しない
    List<SimpleSpotSpeechRecognitionResultSentence> srrSList = speechRecognitionResult.getSentences();
    if (srrSList == null || srrSList.size() <= 0) return r;

    // 簡単のため、top1のみを解析対象にする
    SimpleSpotSpeechRecognitionResultSentence srrS = srrSList.get(0);
    if (srrS == null) return r;

    String analyzeText = srrS.getText();
    if (analyzeText == null || analyzeText.trim().length() <= 0) return r;

    // The engine is created on each call and released in finally, so calls never share engine
    // state.
    Scope scope = new Scope();
    try
    {
      ScopeParam scopeParam = new ScopeParam();

      scopeParam.setWordDicName(Path.combine(this.mDicDir, "anal_dic.dic"));
      scopeParam.setMorphRuleDicName(Path.combine(this.mDicDir, "cost_rule.dic"));
      scopeParam.setWordUserDicName(Path.combine(this.mDicDir, "user_dic.dic"));
      scopeParam.setChunkRuleDicName(Path.combine(this.mDicDir, "fukugou_rule_tvc.dic"));
      scopeParam.setChunkUserDicName(Path.combine(this.mDicDir, "fukugou_user_dic.dic"));

      // The independent-word, phrase, dependency and case dictionaries are null, matching the
      // analyses switched off below; the yomi dictionary is null as well.
      scopeParam.setIndependentRuleDicName(null);
      scopeParam.setPhraseRuleDicName(null);
      scopeParam.setDependencyRuleDicName(null);
      scopeParam.setCaseDicName(null);

      scopeParam.setSfeatureDicName(Path.combine(this.mDicDir, "sfeatureDic.dic"));
      scopeParam.setSfeatureUserDicName(Path.combine(this.mDicDir, "sfeatureUserDic.dic"));

      scopeParam.setYomiDicName(null);

      scopeParam.setConvertToCapital(true);

      scopeParam.setConvertCounterpartChar(true);

      // Chunking is the only analysis enabled, and the chunk results are all that the loop below
      // reads through getResChunk.
      scopeParam.setEnableAnalyzeChunk(true);
      scopeParam.setEnableAnalyzeIndependentWord(false);
      scopeParam.setEnableAnalyzePhrase(false);
      scopeParam.setEnableAnalyzeDependency(false);
      scopeParam.setEnableAnalyzeCase(false);
      scopeParam.setEnableAnalyzeUseDivide(false);

      scopeParam.setEnableChunkDicEntry(false);
      scopeParam.setEnableChunkPosEntry(false);
      scopeParam.setEnableSetDetail(true);

      scopeParam.setEnableZuserDicEntry(false);
      scopeParam.setEnableUndefUdicEntry(false);
      scopeParam.setMaxChunkLength(32);
      scopeParam.setEnableChunkLastSfeatureAdd(false);
      scopeParam.setEnableIndependentWordLastSfeatureAdd(false);

      scopeParam.setEnableParserTree(false);
      scopeParam.setParserTreeSize(30000);

      scopeParam.setSaveUserDic(false);
      scopeParam.setMaxWordUserDicCount(-1);
      scopeParam.setMaxChunkUserDicCount(-1);
      scopeParam.setMaxSfeatureUserMasterDicCount(-1);
      scopeParam.setMaxSfeatureUserWordDicCount(-1);

      scope.init(scopeParam);

      scope.analyze(analyzeText);

      List<ScopeAnalyzeResChunk> rs = scope.getResChunk();

      // Chunks are added in order, each with score 1.0, a class from its part-of-speech name and
      // its surface text, after its relations are expanded.
      for (ScopeAnalyzeResChunk c : rs)
      {
        SimpleSpotSentenceAnalysisResultWord w = new SimpleSpotSentenceAnalysisResultWord(1.0f, posNameToWordClass(scope.getPosName(c.getPosID())), c.getSw());

        List<SfeatureRelationInfo> rl = c.getSfeatureRelationList();
        if (rl != null)
        {
          for (SfeatureRelationInfo rr : rl)
          {
            appendRelatedWords(scope, w, rr);
          }
        }

        r.getWords().add(w);
      }

      // 後処理
      SimpleSpotSentenceAnalyzerPostProcessor.process(this.mDicDir, r);
    }
    catch (ScopeException e)
      
    {
      // 解析に失敗した場合はそこまでの結果を返す
    }
    finally
    {
      try
      {
        // Errors from terminate are dropped so that deleteNativeContext is still reached.
        scope.terminate();
      }
      catch (ScopeException e)
      {
        // 終了処理の失敗は無視する
      }
      scope.deleteNativeContext();
    }

    // On a ScopeException, r holds the words built before the failure, and post-processing has not
    // run.
    return r;
  }

  /**
   * Picks a class by prefix match (indexOf == 0): the three specific 名詞:一般名詞 prefixes are tried
   * before bare 名詞, so "名詞:一般名詞:数詞..." gives NUM_NOUN rather than OTHER_NOUN; 動詞 gives VERB.
   */
  @SuppressWarnings("unused")
  private static SimpleSpotSentenceAnalysisResultWord.WordClass posNameToWordClass(String posName)
  {
    // くわしくは「リファレンスライブラリ > 単語品詞ID一覧」を参照
    if (posName.indexOf("名詞:一般名詞:固有名詞") == 0) return SimpleSpotSentenceAnalysisResultWord.WordClass.UNIZUE_NOUN;
    else if (posName.indexOf("名詞:一般名詞:時詞") == 0) return SimpleSpotSentenceAnalysisResultWord.WordClass.TENSE_NOUN;
    else if (posName.indexOf("名詞:一般名詞:数詞") == 0) return SimpleSpotSentenceAnalysisResultWord.WordClass.NUM_NOUN;
    else if (posName.indexOf("名詞") == 0) return SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_NOUN;
    else if (posName.indexOf("動詞") == 0) return SimpleSpotSentenceAnalysisResultWord.WordClass.VERB;
    else return SimpleSpotSentenceAnalysisResultWord.WordClass.OTHER_WORD_CLASS;
  }

  /**
   * Every relation is expanded, with no relation-name filter. A word-group id adds each member
   * that is not a surname or given name, then one merged name; a master id adds the one word it
   * names, and other id types add nothing.
   */
  private static void appendRelatedWords(Scope scope, SimpleSpotSentenceAnalysisResultWord w, SfeatureRelationInfo r)
  {
    if (EnumSfeatureIdType.SFEATURE_WORD_GROUP == r.getIdType())
    {
      SfeatureWordGroup word = scope.getWordInfoByID(r.getId()).getMember();
      if (word == null) return;

      // A new PersonName is created for each group, so name parts from different relations are
      // never joined.
      SimpleSpotSentenceAnalyzer_ja_JP.PersonName pn = new SimpleSpotSentenceAnalyzer_ja_JP.PersonName();

      for (long wordId : word)
      {
        // checkWordId returns false when it stores a surname or given name; such members are
        // skipped and appear only inside the full name.
        boolean isErrase = !pn.checkWordId(scope, wordId);

        if (isErrase) continue;

        SimpleSpotSentenceAnalysisResultWord rw = new SimpleSpotSentenceAnalysisResultWord(1.0f, posNameToWordClass(scope.getPosName(scope.searchSwPosFromWordId(wordId).getPosID())), scope.searchSwPosFromWordId(wordId).getSw());

        w.getRelatedWords().add(rw);
      }

      // Example: a surname member "Yamada" and a given-name member "Taro" produce one UNIZUE_NOUN
      // "YamadaTaro", surname first with no separator; if two surnames appear, the later one wins.
      String fullName = pn.getFullName();
      if (fullName != null)
      {
        SimpleSpotSentenceAnalysisResultWord rw = new SimpleSpotSentenceAnalysisResultWord(1.0f, SimpleSpotSentenceAnalysisResultWord.WordClass.UNIZUE_NOUN,
            pn.getFullName());

        w.getRelatedWords().add(rw);
      }
    }
    else if (EnumSfeatureIdType.SFEATURE_MASTER == r.getIdType())
    {
      SimpleSpotSentenceAnalysisResultWord rw = new SimpleSpotSentenceAnalysisResultWord(1.0f, posNameToWordClass(scope.getPosName(scope.searchSwPosFromWordId(r.getId()).getPosID())), scope.searchSwPosFromWordId(r.getId()).getSw());

      w.getRelatedWords().add(rw);
    }
  }

  /**
   * 人名っぽいものを操作するためのヘルパークラス
   */
  final static class PersonName
  {
    /**
     * Last surname and given-name surfaces recorded by checkWordId; each is null until one is
     * seen.
     */
    private String mFamilyName = null;
    private String mFirstName = null;

    /**
     * indexを確認し、姓や名だった場合は取り込み、falseを返す
     * （人名っぽくなかったらtrueを返す）
     */
    public boolean checkWordId(Scope scope, long wordId)
    {
      // Only the two name prefixes below change state; any other part of speech returns true and
      // the caller keeps the word.
      String posName = scope.getPosName(scope.searchSwPosFromWordId(wordId).getPosID());

      // くわしくは「リファレンスライブラリ > 単語品詞ID一覧」を参照
      if (posName.indexOf("名詞:一般名詞:固有名詞:名:姓") == 0) this.mFamilyName = scope.searchSwPosFromWordId(wordId).getSw();
      else if (posName.indexOf("名詞:一般名詞:固有名詞:名:名") == 0) this.mFirstName = scope.searchSwPosFromWordId(wordId).getSw();
      else return true;

      return false;
    }

    public String getFullName()
    {
      // Returns null only when neither part was recorded; a missing part becomes "", so a surname
      // alone yields just the surname.
      if (this.mFamilyName == null && this.mFirstName == null) return null;

      if (this.mFamilyName == null) this.mFamilyName = "";
      if (this.mFirstName == null) this.mFirstName = "";

      return this.mFamilyName + this.mFirstName;
    }
  }
}
