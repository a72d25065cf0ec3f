/*
 * Declares the channel-list endpoints under /rest/tv/channel_list: a POST that creates a list for
 * a user and a DELETE that clears one list, both keyed by the X-DradaTec-User-ID identifier.
 */
package com.draratro.csx.meta.resource.tv;

import rest.annotations.Delete;
import rest.annotations.Identifier2;
import rest.annotations.Label;
import rest.annotations.Post;
import rest.annotations.Consumes;
import rest.annotations.Query;

import com.draratro.csx.meta.entity.tv.ChannelList;
import com.draratro.csx.meta.resource.Resource;

import javax.validation.constraints.NotNull;

/**
 * Interface for channel-list resource.
 */
@Consumes("/rest/tv/channel_list")
public interface ChannelListResource extends Resource {
    /**
     * The channels value is bound under the "channels" label, and a null user ID or channels value
     * fails its NotNull check.
     */
    @Post
    @Consumes("create.{format}")
    ChannelList create(
            @Identifier2("X-DradaTec-User-ID") @NotNull(message = "X-DradaTec-User-ID is null") String userId,
            @Label("channels") @NotNull(message = "channels is null") String channels);
    
    /**
     * The channel_list_id query name matches the {channel_list_id} path segment.
     */
    @Delete
    @Consumes("{channel_list_id}/clear.{format}")
    Boolean clear(
            @Identifier2("X-DradaTec-User-ID") @NotNull(message = "X-DradaTec-User-ID is null") String userId,
            @Query("channel_list_id") @NotNull(message = "channel_list_id is null") String channelListId);
}
