/*
 * Fragments that RecordingQuery concatenates into selections; EQ_PLACEHOLDER and NEQ_PLACEHOLDER
 * each carry one ? that needs one matching argument.
 */
package app.recording.query;

public class SqlTokens {

    public static final String AND_OP = " AND ";

    public static final String OR_OP = " OR ";

    public static final String EQ_PLACEHOLDER = " = ?";

    public static final String NEQ_PLACEHOLDER = " <> ?";

    public static final String OPEN_PAREN = "(";

    public static final String CLOSE_PAREN = ")";

    public static final String LIMIT_KEYWORD = "limit";

}
