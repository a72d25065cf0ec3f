/*
 * Abstract checked-exception base type for errors raised by the sentence analyzers.
 */
package com.draratro.csx.spot.core.simple.sentence_analyzer;

public abstract class SimpleSpotSentenceAnalyzerException
        extends Exception
{
}
