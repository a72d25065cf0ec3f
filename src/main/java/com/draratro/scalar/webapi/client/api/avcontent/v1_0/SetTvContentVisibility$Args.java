/*
 * Holds one entry for SetTvContentVisibility: a URI plus three optional visibility strings, set
 * through chained setters that each return this.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

/**
 * <pre>
 *  SetTvContentVisibility 用の引数
 *
 *  mUri は必須
 *  他の値を設定したくない場合は""か、代入しないままにしておく
 *    epgVisibility
 *    channelSurfingVisibility
 *    visibility
 * </pre>
 */
public class SetTvContentVisibility$Args {
    String mUri;

    /**
     * The empty-string defaults mark a field as unset; SetTvContentVisibility.invoke leaves empty
     * or null fields out of the request.
     */
    String mEpgVisibility = "";
    String mChannelSurfingVisibility = "";
    String mVisibility = "";

    public SetTvContentVisibility$Args(String uri) {
        this.mUri = uri;
    }

    public SetTvContentVisibility$Args epgVisibility(String epgVisibility) {
        this.mEpgVisibility = epgVisibility;
        return this;
    }

    public SetTvContentVisibility$Args channelSurfingVisibility(String channelSurfingvisibility) {
        this.mChannelSurfingVisibility = channelSurfingvisibility;
        return this;
    }

    public SetTvContentVisibility$Args vislibility(String visibility) {
        this.mVisibility = visibility;
        return this;
    }

}
