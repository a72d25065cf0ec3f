/*
 * Collects the arguments for GetContentCount: a required source set in the constructor, plus
 * optional type and target that start as NOT_SPECIFIED and are changed through chained setters.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_1;

/**
 * <pre>
 * 引数生成器
 *
 * sourceは必須
 * type属性は省略可能
 * target属性は省略可能
 * </pre>
 */
public class GetContentCount$Args {
    GetContentCount$Type mType = GetContentCount$Type.NOT_SPECIFIED;
    GetContentCount$Target mTarget = GetContentCount$Target.NOT_SPECIFIED;
    String mSource;

    public GetContentCount$Args(String source) {
        this.mSource = source;
    }

    /**
     * Passing null here makes GetContentCount.invoke throw NullPointerException, because it skips
     * only NOT_SPECIFIED and then calls getValue.
     */
    public GetContentCount$Args type(GetContentCount$Type type) {
        this.mType = type;
        return this;
    }

    public GetContentCount$Args target(GetContentCount$Target target) {
        this.mTarget = target;
        return this;
    }

    /** mSource のゲッター */
    public String getSource() {
        return mSource;
    }

    /** mType のゲッター */
    public GetContentCount$Type getType() {
        return mType;
    }

    /** mTargetのゲッター */
    public GetContentCount$Target getTarget() {
        return mTarget;
    }

}
