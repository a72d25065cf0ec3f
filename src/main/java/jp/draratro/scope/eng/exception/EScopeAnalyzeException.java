/*
 * Exception for analysis failures that turns a numeric error code into text through a fixed lookup
 * table. The static block fills the table once when the class loads and wraps it unmodifiable. The
 * constructor passes the code to the base class and keeps its own copy, which getErrMsg uses as
 * the lookup key. The base getMessage then formats code and text, so -300 gives "[-300] analyze
 * morph error."
 */
package jp.draratro.scope.eng.exception;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * eScope API Analyze Exception
 *
 */
public final class EScopeAnalyzeException extends EScopeException {

    private static final long serialVersionUID = 1L;
    private static final Map<Integer, String> errMapping;
    /**
     * Holds the same value as the base error code; getErrMsg reads this copy rather than calling
     * getErrCode().
     */
    private int errCodeKey;

    static {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(-200, "general error.");
        map.put(-210, "required dictionaries not open error.");
        map.put(-211, "text memory allocation error.");
        map.put(-300, "analyze morph error.");
        map.put(-301, "analyze morph text allocation error.");
        map.put(-302, "analyze morph error.");
        map.put(-303, "token allocation error.");
        map.put(-304, "get token error.");
        map.put(-305, "analyze morph set node error.");
        map.put(-320, "analyze phrase error.");
        map.put(-321, "analyze phrase error.");
        map.put(-322, "analyze phrase memory error.");
        map.put(-323, "get phrase error.");
        map.put(-340, "analyze chunk error.");
        map.put(-341, "analyze chunk error.");
        map.put(-342, "chunk memory error.");
        map.put(-343, "get chunk error.");
        map.put(-344, "divide chunk error.");
        map.put(-345, "copy chunk error.");
        map.put(-346, "set chunk id error.");
        map.put(-347, "set sfeature relation error.");
        map.put(-348, "register chunk into user dictionary error.");
        map.put(-400, "set morph error.");
        map.put(-401, "set lemma infomation error.");
        map.put(-402, "set word group infomation error.");
        map.put(-403, "set sfeature relation infomation error.");
        map.put(-420, "set chunk error.");
        map.put(-421, "set word group infomation error.");
        map.put(-422, "set sfeature relation infomation error.");
        map.put(-440, "set phrase error.");
        map.put(-500, "set sentence infomation error.");
        // Wrapping keeps the shared static table from being changed after loading, and the mutable
        // map is not kept anywhere else.
        errMapping = Collections.unmodifiableMap(map);
    }

    /**
     * Constructor
     *
     * @param errCode Error Code
     */
    public EScopeAnalyzeException(int errCode) {
        super(errCode);
        this.errCodeKey = errCode;
    }

    /**
     * get Error Message
     *
     * @return Error Message
     */
    @Override
    public String getErrMsg() {
        // A code that is not in the table, such as -999, returns null, and the base getMessage
        // then prints "[-999] " with empty text.
        return errMapping.get(this.errCodeKey);
    }
}
