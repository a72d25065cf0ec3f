/*
 * Declares the channel resource. It is an upsert resource for Channel with three annotated GET
 * endpoints for one channel ID: detail, image and SI events. It also has unannotated finders, a
 * delete-target lookup and a group of delete methods that each return an int.
 */
package com.draratro.csx.meta.resource.tv;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.SupplierType;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.meta.entity.tv.ChannelTripletType;
import com.draratro.csx.meta.entity.tv.ProviderChannelNum;
import com.draratro.csx.meta.entity.tv.SiEvent;
import com.draratro.csx.meta.resource.UpsertResource;

import rest.client.http.annotation.Get;
import rest.client.http.annotation.Path;
import rest.client.http.annotation.PathParam;

import java.io.InputStream;
import java.util.List;

/**
 * Each annotated method fills {channel_id} from its channel_id path parameter; no parameter here
 * binds {format}.
 */
@Path("/rest/tv/channel/{channel_id}")
public interface ChannelResource
    extends UpsertResource<Channel> {

    /**
     * Methods without an HTTP annotation declare no endpoint mapping in this interface.
     */
    Array<Channel> findAllById(List<String> ids);

    Array<Channel> findAllByTui(List<String> tuis);

    Array<Channel> findAllByChUri(String chUri);

    Array<Channel> findAllByChannelName(String channelName);

    Array<Channel> findAllBySupplierType(SupplierType supplierType);

    /**
     * Matching takes a channel triplet list, a country string, a last connection time passed as a
     * String, and a separate older CountryType.
     */
    Array<Channel> findAllByChannelUriAndCountry(List<ChannelTripletType> channelTriplet, String country, String lastConnectionTime,
            CountryType oldCountry);

    Array<Channel> findAllByChannelUriTypeSignalNum(List<ChannelTripletType> channelTriplet, String type, String signalNum);

    @Get
    @Path("detail.{format}")
    Channel getDetail(@PathParam("channel_id") String channelId);

    /**
     * The path joins the ImageSizeType argument with the format, and the body comes back as a raw
     * InputStream rather than a parsed entity.
     */
    @Get
    @Path("image/{size}.{format}")
    InputStream getImage(@PathParam("channel_id") String channelId,
            @PathParam("size") ImageSizeType size);

    @Get
    @Path("si_event.{format}")
    Array<SiEvent> getSiEventList(@PathParam("channel_id") String channelId);

    List<Channel> getChannelDeleteTarget();

    int deleteChannel(List<String> entity);

    int deleteChannelCallsign(List<String> entity);

    int deleteChannelImage(List<String> entity);

    int deleteChannelUri(List<String> entity);

    int deleteChannelCountry(List<String> entity);

    int deleteProviderChannelNum(List<String> entity);

    List<ProviderChannelNum> findProviderChannelNumAllById(List<String> channelIdList);

}
