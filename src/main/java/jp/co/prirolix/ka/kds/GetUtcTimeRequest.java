/*
 * GetUtcTime request with no arguments, so getArgumentPart returns null.
 */
package jp.co.prirolix.ka.kds;

public class GetUtcTimeRequest extends KdsRequest {

    public GetUtcTimeRequest() {
        super("GetUtcTime");
    }

    @Override
    protected String getArgumentPart() {
        return null;
    }
}
