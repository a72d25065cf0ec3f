/*
 * Turns caller input into one request object per operation and runs it synchronously with
 * execute(). The MetaGet* methods convert the returned ResultArray with the matching Converter.
 * Those wrappers delegate to the lower-level methods, which do the empty-input checks and build
 * the requests, so each kind of request is validated in one place. getChannelListAsync is the one
 * call that runs on an executor and reports through a callback instead of returning.
 */
package app.dradatec.channel;

import android.text.TextUtils;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.meta.entity.tv.ChannelList;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecTask;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.txp.csx.dradatec.MetaGetAribChannel;
import com.draratro.txp.csx.dradatec.MetaGetChannel;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.List;
import java.util.Objects;

/**
 * Entry point for channel metadata requests. Synchronous methods return the converted result or
 * throw DradaTecException. Empty inputs are rejected with InvalidParameter before any request is
 * made.
 */
public class ChannelRepository {

    public static final String TAG = "g";

    /**
     * Creates a channel list from the ids and returns only its id. InvalidParameter and request
     * failures propagate unchanged from createChannelList.
     */
    public String getChannelId(final List<String> ids) throws DradaTecException {
        final ChannelList channelList = createChannelList(ids);
        return channelList.id;
    }

    /**
     * Fetches the provider's channels exactly like getChannel does, but converts them with the
     * ARIB converter.
     */
    public MetaGetAribChannel getAribChannel(final String id) throws DradaTecException {
        final ResultArray<Channel> response = getChannelList(id);
        return MetaGetAribChannel.Converter.from(response);
    }

    public MetaGetChannel getChannel(final String id) throws DradaTecException {
        final ResultArray<Channel> response = getChannelList(id);
        return MetaGetChannel.Converter.from(response);
    }

    public MetaGetChannel getCandidateChannel(final String id, final LimitType limitType) throws DradaTecException {
        final ResultArray<Channel> response = getChannelCandidates(id, limitType);
        return MetaGetChannel.Converter.from(response);
    }

    public MetaGetChannel searchChannelWithLimit(final String keyword, final LimitType limitType) throws DradaTecException {
        final ResultArray<Channel> response = searchChannelResults(keyword, limitType);
        return MetaGetChannel.Converter.from(response);
    }

    /**
     * Passing a null country makes matchChannels send the request without a country field.
     */
    public MetaGetChannel getChannelsByIds(final List<String> ids) throws DradaTecException {
        return getChannelsByIdsInCountry(ids, null);
    }

    public MetaGetChannel getChannelsByIdsInCountry(final List<String> ids, final String country) throws DradaTecException {
        final ResultArray<Channel> response = matchChannels(ids, country);
        return MetaGetChannel.Converter.from(response);
    }

    /**
     * A null or empty id fails fast with InvalidParameter. Otherwise the clear request runs
     * synchronously and returns nothing.
     */
    public void clearChannelList(final String channelListId) throws DradaTecException {
        if (TextUtils.isEmpty(channelListId)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        new ClearChannelListApi(channelListId).execute();
    }

    public ChannelList createChannelList(final List<String> ids) throws DradaTecException {
        Objects.toString(ids);
        // The ids are joined into one string. If the join leaves nothing, the call is rejected
        // before any request is made.
        final String text = DradaTecUtils.joinNonEmpty(ids);
        if (TextUtils.isEmpty(text)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        // CreateChannelListApi receives the joined id text as its constructor argument.
        return new CreateChannelListApi(text).execute();
    }

    public ResultArray<Channel> getChannelList(final String providerId) throws DradaTecException {
        if (TextUtils.isEmpty(providerId)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        return new GetChannelListApi(providerId).execute();
    }

    /**
     * Unlike getChannelList, providerId is not checked here. The same GetChannelListApi runs on
     * the shared executor, and its outcome reaches the callback.
     */
    public void getChannelListAsync(final String providerId, final DradaTecTask.Callback<ResultArray<Channel>> callback) {
        new DradaTecTask<ResultArray<Channel>>(new GetChannelListApi(providerId), callback).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    public ResultArray<Channel> getChannelCandidates(final String id, final LimitType limitType) throws DradaTecException {
        Objects.toString(limitType);
        // Only the id is checked. limitType is passed through as given, including null.
        if (TextUtils.isEmpty(id)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        return new GetChannelCandidateApi(id, limitType).execute();
    }

    public ResultArray<Channel> searchChannelResults(final String keyword, final LimitType limitType) throws DradaTecException {
        Objects.toString(limitType);
        if (TextUtils.isEmpty(keyword)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        return new ChannelSearchApi(keyword, limitType).execute();
    }

    public ResultArray<Channel> matchChannels(final List<String> ids, final String country) throws DradaTecException {
        Objects.toString(ids);
        final String text = DradaTecUtils.joinNonEmpty(ids);
        if (TextUtils.isEmpty(text)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        // A null or empty country string leaves targetCountry null, so the body carries only
        // channel_urls. Any other string is resolved with CountryType.getCountry.
        CountryType targetCountry = null;
        if (!TextUtils.isEmpty(country)) {
            targetCountry = CountryType.getCountry(country);
        }
        // POST is always used here, so the ids travel in the form-encoded body rather than as a
        // query argument.
        return new ChannelMatchingApi(DradaTecApi.HttpMethod.POST, text, targetCountry).execute();
    }
}
