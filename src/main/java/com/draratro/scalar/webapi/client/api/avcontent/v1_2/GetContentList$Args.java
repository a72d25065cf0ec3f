/*
 * Chainable builder for the parameters of GetContentList.invoke: the source is given once in the
 * constructor, and each setter stores its value unchecked and returns this.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

public class GetContentList$Args {

    String mSource;
    /**
     * The defaults 0 and 50 are also the values invoke leaves out, so a start index of 0 or a
     * count of 50 is never sent.
     */
    int stIdx = 0;
    int cnt = 50;
    /**
     * NOT_SPECIFIED makes invoke omit the field.
     */
    GetContentList$Type mType = GetContentList$Type.NOT_SPECIFIED;
    GetContentList$Target mTarget = GetContentList$Target.NOT_SPECIFIED;

    public GetContentList$Args(String source) {
        mSource = source;
    }

    public GetContentList$Args startIndex(int $stIdx) {
        stIdx = $stIdx;
        return this;
    }

    public GetContentList$Args count(int $cnt) {
        cnt = $cnt;
        return this;
    }

    public GetContentList$Args type(GetContentList$Type $mType) {
        mType = $mType;
        return this;
    }

    public GetContentList$Args target(GetContentList$Target $mTarget) {
        mTarget = $mTarget;
        return this;
    }

    public String getSource() { return mSource; }
    public GetContentList$Type getType() { return mType; }
    public GetContentList$Target getTarget() { return mTarget; }
}
