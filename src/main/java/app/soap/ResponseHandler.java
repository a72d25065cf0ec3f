/*
 * Contract for objects that consume a response body stream, plus shared encoding and result-tag
 * constants.
 */
package app.soap;

import java.io.InputStream;

/**
 * レスポンスByteを処理するObjectが持つメソッドを定義する。
 */
public interface ResponseHandler {

    public static final String ENCODING = "UTF-8";

    public static final String RESULT_TAG = "Result";

    public boolean parseResponse(InputStream responseStream);

}
