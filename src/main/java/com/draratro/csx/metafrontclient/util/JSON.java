/*
 * Builds one shared Jackson mapper configuration when the class loads and offers static encode and
 * decode helpers that wrap every failure in DradaTecClientException. Setup scans CLASS_SET for
 * Entity types and gives each a NamedType under its simple and its full class name, so polymorphic
 * values tagged by name can be resolved. A custom module sends the meta HashMap through Temp,
 * whose map values carry a "domain" type property. The mapper ignores unknown properties, leaves
 * out nulls and writes dates in UTC with a fixed pattern. A second writer ignores annotations
 * altogether.
 */
package com.draratro.csx.metafrontclient.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.module.SimpleDeserializers;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.module.SimpleSerializers;
import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.ContentActions;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.Entity;
import com.draratro.csx.meta.HashMap;
import com.draratro.csx.meta.Identifier;
import com.draratro.csx.meta.Item;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.OptimisticLock;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.StringUtil;
import com.draratro.csx.meta.SupplierId;
import com.draratro.csx.meta.SupplierType;
import com.draratro.csx.meta.dial.DialDevice;
import com.draratro.csx.meta.entity.ContentContributor;
import com.draratro.csx.meta.entity.ContentGenre;
import com.draratro.csx.meta.entity.DurationType;
import com.draratro.csx.meta.entity.ExternalLink;
import com.draratro.csx.meta.entity.GenreType;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.KeywordRank;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.Link;
import com.draratro.csx.meta.entity.Location;
import com.draratro.csx.meta.entity.LogoImage;
import com.draratro.csx.meta.entity.MediaType;
import com.draratro.csx.meta.entity.Rank;
import com.draratro.csx.meta.entity.Score;
import com.draratro.csx.meta.entity.SortType;
import com.draratro.csx.meta.entity.common.ContentId;
import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.csx.meta.entity.common.ContributorImage;
import com.draratro.csx.meta.entity.common.Device;
import com.draratro.csx.meta.entity.common.PlaylistGenre;
import com.draratro.csx.meta.entity.common.PlaylistImage;
import com.draratro.csx.meta.entity.common.action.Action;
import com.draratro.csx.meta.entity.common.action.ContentApiLink;
import com.draratro.csx.meta.entity.common.action.DialAction;
import com.draratro.csx.meta.entity.common.action.DialLink;
import com.draratro.csx.meta.entity.common.action.ExternalFeedAction;
import com.draratro.csx.meta.entity.common.action.ExternalSearchAction;
import com.draratro.csx.meta.entity.common.action.ExternalServerFeedAction;
import com.draratro.csx.meta.entity.common.action.ExternalServerSearchAction;
import com.draratro.csx.meta.entity.common.action.FeedAction;
import com.draratro.csx.meta.entity.common.action.SearchAction;
import com.draratro.csx.meta.entity.common.action.SelectableAction;
import com.draratro.csx.meta.entity.common.action.ServiceAction;
import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.Requirement;
import com.draratro.csx.meta.entity.deeplink.android.AndroidDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.android.BooleanExtra;
import com.draratro.csx.meta.entity.deeplink.android.ComponentNameExtra;
import com.draratro.csx.meta.entity.deeplink.android.Extra;
import com.draratro.csx.meta.entity.deeplink.android.FloatArrayExtra;
import com.draratro.csx.meta.entity.deeplink.android.FloatExtra;
import com.draratro.csx.meta.entity.deeplink.android.IntArrayExtra;
import com.draratro.csx.meta.entity.deeplink.android.IntExtra;
import com.draratro.csx.meta.entity.deeplink.android.Intent;
import com.draratro.csx.meta.entity.deeplink.android.LongArrayExtra;
import com.draratro.csx.meta.entity.deeplink.android.LongExtra;
import com.draratro.csx.meta.entity.deeplink.android.StringExtra;
import com.draratro.csx.meta.entity.deeplink.android.UriExtra;
import com.draratro.csx.meta.entity.deeplink.androidorweb.AndroidOrWebDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.biv.BdpExtra;
import com.draratro.csx.meta.entity.deeplink.biv.BivDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.biv.Extras;
import com.draratro.csx.meta.entity.deeplink.biv.TvExtra;
import com.draratro.csx.meta.entity.deeplink.dial.DialDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.dial.DialParam;
import com.draratro.csx.meta.entity.deeplink.dial.DialThenAndroidDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.dial.DialThenIosDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.ios.IosDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.sg25.SG25DeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.web.WebDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.youtube.YouTubeDeepLinkParam;
import com.draratro.csx.meta.entity.hash.ChannelHash;
import com.draratro.csx.meta.entity.hash.Hash;
import com.draratro.csx.meta.entity.hash.HashType;
import com.draratro.csx.meta.entity.hash.UserHash;
import com.draratro.csx.meta.entity.installcheck.InstallCheckParam;
import com.draratro.csx.meta.entity.installcheck.android.AndroidInstallCheckParam;
import com.draratro.csx.meta.entity.installcheck.biv.BivInstallCheckParam;
import com.draratro.csx.meta.entity.installcheck.clientcapability.ClientCapabilityCheckParam;
import com.draratro.csx.meta.entity.installcheck.clientcapability.NegateClientCapabilityCheckParam;
import com.draratro.csx.meta.entity.music.Album;
import com.draratro.csx.meta.entity.music.AlbumDetail;
import com.draratro.csx.meta.entity.music.AlbumGenre;
import com.draratro.csx.meta.entity.music.AlbumImage;
import com.draratro.csx.meta.entity.music.FileInfo;
import com.draratro.csx.meta.entity.music.Track;
import com.draratro.csx.meta.entity.music.TrackDetail;
import com.draratro.csx.meta.entity.sakiroku.AdditionalTopService;
import com.draratro.csx.meta.entity.sakiroku.Season;
import com.draratro.csx.meta.entity.sakiroku.SeasonContributor;
import com.draratro.csx.meta.entity.sakiroku.SeasonDetail;
import com.draratro.csx.meta.entity.sakiroku.SeasonGenre;
import com.draratro.csx.meta.entity.sakiroku.SeasonImage;
import com.draratro.csx.meta.entity.service.ApiType;
import com.draratro.csx.meta.entity.service.Client;
import com.draratro.csx.meta.entity.service.Platform;
import com.draratro.csx.meta.entity.service.ServiceImage;
import com.draratro.csx.meta.entity.service.ServiceList;
import com.draratro.csx.meta.entity.service.ServiceMapping;
import com.draratro.csx.meta.entity.service.ServiceName;
import com.draratro.csx.meta.entity.service.ServiceOrder;
import com.draratro.csx.meta.entity.service.ServiceUrl;
import com.draratro.csx.meta.entity.service.SsmServiceName;
import com.draratro.csx.meta.entity.service.response.Availability;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.entity.tv.Area;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.meta.entity.tv.ChannelCallsign;
import com.draratro.csx.meta.entity.tv.ChannelCountry;
import com.draratro.csx.meta.entity.tv.ChannelImage;
import com.draratro.csx.meta.entity.tv.ChannelList;
import com.draratro.csx.meta.entity.tv.ChannelTriplet;
import com.draratro.csx.meta.entity.tv.ChannelTripletType;
import com.draratro.csx.meta.entity.tv.Country;
import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.meta.entity.tv.ProgramContributor;
import com.draratro.csx.meta.entity.tv.ProgramDetail;
import com.draratro.csx.meta.entity.tv.ProgramGenre;
import com.draratro.csx.meta.entity.tv.ProgramImage;
import com.draratro.csx.meta.entity.tv.ProgramScore;
import com.draratro.csx.meta.entity.tv.ProgramTrailer;
import com.draratro.csx.meta.entity.tv.ProgramWork;
import com.draratro.csx.meta.entity.tv.Provider;
import com.draratro.csx.meta.entity.tv.ProviderChannelNum;
import com.draratro.csx.meta.entity.tv.ProviderType;
import com.draratro.csx.meta.entity.tv.ProviderZipcode;
import com.draratro.csx.meta.entity.tv.Recommendation;
import com.draratro.csx.meta.entity.tv.SiEvent;
import com.draratro.csx.meta.entity.twitter.TwitterItem;
import com.draratro.csx.meta.entity.twitter.TwitterItemArray;
import com.draratro.csx.meta.entity.twitter.TwitterMetrics;
import com.draratro.csx.meta.entity.util.EntityUtil;
import com.draratro.csx.meta.entity.video.Series;
import com.draratro.csx.meta.entity.video.Studio;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.csx.meta.entity.video.WorkContributor;
import com.draratro.csx.meta.entity.video.WorkDetail;
import com.draratro.csx.meta.entity.video.WorkDevice;
import com.draratro.csx.meta.entity.video.WorkExternal;
import com.draratro.csx.meta.entity.video.WorkGenre;
import com.draratro.csx.meta.entity.video.WorkImage;
import com.draratro.csx.metafrontclient.DradaTecClientException;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Utilities for JSON usage.
 */
public class JSON {
    /**
     * DateFormat string.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Pre-build {@link ObjectReader}.
     */
    private static final ObjectReader reader;
    /**
     * Pre-build {@link ObjectWriter}.
     */
    private static final ObjectWriter writer;
    /**
     * Comes from the same mapper once annotations are turned off, and the static block has to
     * build it after reader and writer.
     */
    private static final ObjectWriter writerWithoutAnnotations;
    /**
     * Available classes
     */
    private static final Set<Class<?>> CLASS_SET = Collections.unmodifiableSet(new LinkedHashSet<Class<?>>() {
        // The double-brace initializer creates an anonymous LinkedHashSet subclass, which is
        // Serializable, so it declares its own version id.
        private static final long serialVersionUID = -338710977555393241L;

        {
            //From com.draratro.csx.meta
            add(Array.class);
            // Named in full so that it is not confused with java.lang.Boolean.
            add(com.draratro.csx.meta.Boolean.class);
            add(Content.class);
            add(ContentActions.class);
            add(CountryType.class);
            // Entity itself is listed too. findEntityClass keeps it, because isAssignableFrom is
            // true for a class tested against itself.
            add(com.draratro.csx.meta.Entity.class);
            // This is com.draratro.csx.meta.HashMap, not java.util.HashMap. That is why Temp names the
            // JDK class in full.
            add(HashMap.class);
            add(Identifier.class);
            add(Item.class);
            add(LanguageType.class);
            add(OptimisticLock.class);
            add(ResultArray.class);
            add(StringUtil.class);
            add(SupplierId.class);
            add(SupplierType.class);
            add(DialDevice.class);

            //From com.draratro.csx.meta.entity
            add(ContentContributor.class);
            add(ContentGenre.class);
            add(DurationType.class);
            add(ExternalLink.class);
            add(GenreType.class);
            add(Image.class);
            add(ImageSizeType.class);
            add(KeywordRank.class);
            add(LimitType.class);
            add(Link.class);
            add(Location.class);
            add(LogoImage.class);
            add(MediaType.class);
            add(Rank.class);
            add(Score.class);
            add(SortType.class);

            //From com.draratro.csx.meta.entity.common
            add(ContentId.class);
            add(Contributor.class);
            add(ContributorImage.class);
            add(Device.class);
            add(PlaylistGenre.class);
            add(PlaylistImage.class);
            add(Action.class);
            add(ContentApiLink.class);
            add(DialAction.class);
            add(DialLink.class);
            add(ExternalSearchAction.class);
            add(ExternalServerSearchAction.class);
            add(FeedAction.class);
            add(SearchAction.class);
            add(SelectableAction.class);
            add(ServiceAction.class);
            add(ExternalFeedAction.class);
            add(ExternalServerFeedAction.class);

            //From com.draratro.csx.meta.entity.deeplink
            add(DeepLinkParam.class);
            add(Requirement.class);

            //From com.draratro.csx.meta.entity.deeplink.android
            add(AndroidDeepLinkParam.class);
            add(BooleanExtra.class);
            add(ComponentNameExtra.class);
            add(Extra.class);
            add(FloatArrayExtra.class);
            add(FloatExtra.class);
            add(IntArrayExtra.class);
            add(IntExtra.class);
            add(Intent.class);
            add(LongArrayExtra.class);
            add(LongExtra.class);
            add(StringExtra.class);
            add(UriExtra.class);

            //From com.draratro.csx.meta.entity.deeplink.biv
            add(BdpExtra.class);
            add(BivDeepLinkParam.class);
            add(Extras.class);
            add(TvExtra.class);

            //From com.draratro.csx.meta.entity.deeplink.dial
            add(DialDeepLinkParam.class);
            add(DialParam.class);
            add(DialThenAndroidDeepLinkParam.class);
            add(DialThenIosDeepLinkParam.class);

            //From com.draratro.csx.meta.entity.deeplink.ios
            add(IosDeepLinkParam.class);

            //From com.draratro.csx.meta.entity.deeplink.youtube
            add(YouTubeDeepLinkParam.class);

            //From com.draratro.csx.meta.entity.deeplink.web
            add(WebDeepLinkParam.class);

            //From com.draratro.csx.meta.entity.deeplink.androidorweb
            add(AndroidOrWebDeepLinkParam.class);

            //From com.draratro.csx.meta.entity.deeplink.sg25
            add(SG25DeepLinkParam.class);

            //From com.draratro.csx.meta.entity.hash
            add(ChannelHash.class);
            add(Hash.class);
            add(HashType.class);
            add(UserHash.class);

            //From com.draratro.csx.meta.entity.installcheck
            add(InstallCheckParam.class);

            //From com.draratro.csx.meta.entity.installcheck.android
            add(AndroidInstallCheckParam.class);

            //From com.draratro.csx.meta.entity.installcheck.biv
            add(BivInstallCheckParam.class);

            //From com.draratro.csx.meta.entity.installcheck.clientcapability
            add(ClientCapabilityCheckParam.class);
            add(NegateClientCapabilityCheckParam.class);

            //From com.draratro.csx.meta.entity.music
            add(Album.class);
            add(AlbumDetail.class);
            add(AlbumGenre.class);
            add(AlbumImage.class);
            add(FileInfo.class);
            add(Track.class);
            add(TrackDetail.class);

            //From com.draratro.csx.meta.entity.service
            add(ApiType.class);
            add(Client.class);
            add(Platform.class);
            add(ServiceImage.class);
            add(ServiceList.class);
            add(ServiceMapping.class);
            add(ServiceName.class);
            add(ServiceOrder.class);
            add(ServiceUrl.class);
            add(SsmServiceName.class);

            //From com.draratro.csx.meta.entity.service.response
            add(Availability.class);
            add(Service.class);

            //From com.draratro.csx.meta.entity.tv
            add(Airing.class);
            add(Area.class);
            add(Channel.class);
            add(ChannelCallsign.class);
            add(ChannelCountry.class);
            add(ChannelImage.class);
            add(ChannelList.class);
            add(ChannelTriplet.class);
            add(ChannelTripletType.class);
            add(Country.class);
            add(Language.class);
            add(Program.class);
            add(ProgramContributor.class);
            add(ProgramDetail.class);
            add(ProgramGenre.class);
            add(ProgramImage.class);
            add(ProgramScore.class);
            add(ProgramTrailer.class);
            add(ProgramWork.class);
            add(Provider.class);
            add(ProviderChannelNum.class);
            add(ProviderType.class);
            add(ProviderZipcode.class);
            add(Recommendation.class);
            add(SiEvent.class);

            //From com.draratro.csx.meta.entity.twitter
            add(TwitterItem.class);
            add(TwitterItemArray.class);
            add(TwitterMetrics.class);

            //From com.draratro.csx.meta.entity.util
            add(EntityUtil.class);

            //From com.draratro.csx.meta.entity.video
            add(Series.class);
            add(Studio.class);
            add(Work.class);
            add(WorkContributor.class);
            add(WorkDetail.class);
            add(WorkDevice.class);
            add(WorkExternal.class);
            add(WorkGenre.class);
            add(WorkImage.class);

            //From com.draratro.csx.meta.entity.sakiroku
            add(Season.class);
            add(SeasonGenre.class);
            add(SeasonImage.class);
            add(SeasonContributor.class);
            add(SeasonDetail.class);

            add(AdditionalTopService.class);

        }
    });

    /**
     * {@link JsonSerializer} for {@link HashMap}.
     */
    public static class HashMapSerializer extends JsonSerializer<HashMap> {

        private HashMapSerializer() {
        }

        @Override
        public void serialize(HashMap value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            // Copies each entry into Temp so that the annotated writer adds a "domain" property to
            // every value. For example, a map from key 7 to a Track comes out as
            // {"items":{"7":{"domain":...,...}}}.
            final Temp temp = new Temp();
            for (final Object key : value.keySet()) {
                // Keys are turned into strings with toString. Two keys with the same text collapse
                // into one entry, and the one iterated last wins.
                temp.items.put(key.toString(), value.get(key));
            }

            // The Temp JSON is placed into the output unchanged. An encoding failure inside
            // becomes an unchecked DradaTecClientException, not an IOException.
            jgen.writeRawValue(encode(temp));
        }

        @Override
        public Class<HashMap> handledType() {
            // SimpleSerializers.addSerializer with a single argument files the serializer under
            // this type, so this method decides which class it handles.
            return HashMap.class;
        }

    }

    /**
     * {@link JsonDeserializer} for {@link HashMap}.
     */
    public static class HashMapDeserializer extends JsonDeserializer<HashMap> {

        private HashMapDeserializer() {
        }

        @Override
        public HashMap deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // Reads the current JSON value as a tree and turns it back into text, so it is parsed
            // a second time through decode with the shared reader and Temp's type info.
            final String json = jp.readValueAsTree().toString();
            // Parse failures come back as DradaTecClientException, not IOException. If "items" is
            // absent, Temp keeps its empty map. An explicit "items": null makes putAll throw
            // NullPointerException.
            final Temp temp = decode(json, Temp.class);
            // Entries go into a new meta HashMap's items map. Keys stay the strings the serializer
            // wrote, so a key that was a number before serializing comes back as its text, for
            // example "7".
            final HashMap map = new HashMap();
            map.items.putAll(temp.items);
            return map;
        }
    }

    /**
     * Support container for {@link HashMap}.
     */
    public static class Temp {
        /**
         * The type info applies to each map value. Each value is named by "domain" with a name
         * registered in findEntityClass. For example, Track matches either "Track" or
         * "com.draratro.csx.meta.entity.music.Track".
         */
        @JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "domain")
        public Map<String, Entity> items = new java.util.HashMap<>();
    }

    /**
     * {@link HashMap} converter module.
     * <p/>
     * Null means there is no module to use.
     */
    private static com.fasterxml.jackson.databind.Module module;

    /**
     * Subtypes.
     * <p/>
     * Null means there is no subtypes to pre-register.
     */
    private static Set<NamedType> subtypes;

    /**
     * JSON configuration.
     */
    static {
        // The mapper is local. Once this block ends, only the reader and the two writers built
        // from it remain.
        final ObjectMapper mapper = new ObjectMapper();

        try {
            // Neither field has an initializer, so both are null when the class loads. CLASS_SET
            // is declared above this block, so it is already filled when findEntityClass reads it.
            if (null == subtypes) {
                subtypes = findEntityClass();
            }

            if (null == module) {
                module = createHashMapConverterModule();
            }
        } catch (Exception e) {
            // An exception thrown out of a static initializer makes class loading fail with
            // ExceptionInInitializerError, and later uses of JSON then fail with
            // NoClassDefFoundError.
            throw new DradaTecClientException(e);
        }

        // Registering each named type lets a "domain" value such as a simple or full class name be
        // mapped back to its class during reading.
        if (null != subtypes) {
            for (final NamedType subtype : subtypes) {
                mapper.registerSubtypes(subtype);
            }
        }

        if (null != module) {
            mapper.registerModule(module);
        }

        // Extra fields in incoming JSON are skipped instead of failing, properties are not sorted
        // alphabetically, and null fields are left out of the output. Dates use the pattern in
        // UTC, so the epoch instant is written as "1970-01-01T00:00:00Z".
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .disable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY).setSerializationInclusion(JsonInclude.Include.NON_NULL).setLocale(Locale.US)
                .setDateFormat(new SimpleDateFormat(DATE_FORMAT, Locale.US)).setTimeZone(TimeZone.getTimeZone("UTC"));
        // Readers and writers take a fixed copy of the mapper settings when they are created.
        // Turning off USE_ANNOTATIONS on the next line therefore changes only
        // writerWithoutAnnotations. If these lines came after that call, reader and writer would
        // lose the type info too.
        reader = mapper.reader();
        writer = mapper.writer();
        writerWithoutAnnotations = mapper.disable(MapperFeature.USE_ANNOTATIONS).writer();
    }

    /**
     * Decode.
     */
    public static <T> T decode(String json, Class<T> clazz) {
        // Malformed JSON and type mismatches all surface as DradaTecClientException.
        final ObjectReader reader = JSON.reader.withType(clazz);
        try {
            // withType returns a new reader bound to clazz and leaves the shared reader unchanged,
            // so calls on different threads do not affect each other.
            return reader.readValue(json);
        } catch (Exception e) {
            throw new DradaTecClientException(e);
        }
    }

    public static <T> T decode(InputStream in, Class<T> clazz) {
        final ObjectReader reader = JSON.reader.withType(clazz);

        try {
            return reader.readValue(in);
        } catch (Exception e) {
            throw new DradaTecClientException(e);
        }
    }

    /**
     * A TypeReference keeps generic element types, such as a list of Track, that a Class argument
     * cannot express.
     */
    public static <T> T decode(InputStream in, TypeReference<T> typeReference) {
        final ObjectReader reader = JSON.reader.withType(typeReference);

        try {
            return reader.readValue(in);
        } catch (Exception e) {
            throw new DradaTecClientException(e);
        }
    }

    /**
     * Disabled.
     */
    private JSON() {
    }

    private static com.fasterxml.jackson.databind.Module createHashMapConverterModule() {
        return new SimpleModule() {
            private static final long serialVersionUID = 1L;

            @Override
            public void setupModule(SetupContext context) {
                // The superclass registers whatever the SimpleModule itself holds before the
                // HashMap handlers are added.
                super.setupModule(context);

                {
                    final SimpleDeserializers deserializers = new SimpleDeserializers();
                    // The deserializer is filed under the meta HashMap class, so every property of
                    // that type is read through Temp.
                    deserializers.addDeserializer(HashMap.class, new HashMapDeserializer());
                    context.addDeserializers(deserializers);
                }

                {
                    final SimpleSerializers serializers = new SimpleSerializers();
                    // Filed under handledType, which is the meta HashMap class.
                    serializers.addSerializer(new HashMapSerializer());
                    context.addSerializers(serializers);
                }
            }
        };
    }

    /**
     * Encode as JSON.
     *
     * @param object object to convert
     * @return JSON string
     */
    public static String encode(Object object) {
        // Uses the annotated writer, so Temp's @JsonTypeInfo applies and each HashMap value gets
        // its "domain" property.
        final ObjectWriter writer = JSON.writer;
        try {
            return writer.writeValueAsString(object);
        } catch (Exception e) {
            throw new DradaTecClientException(e);
        }
    }

    /**
     * Encode as JSON, ignoring annotations.
     *
     * @param object object to convert
     * @return JSON string
     */
    public static String encodeWithoutAnnotations(Object object) {
        // Here annotations on the encoded object are ignored. A meta HashMap inside still goes
        // through the module serializer, which calls encode with the annotated writer, so its
        // values still carry "domain".
        try {
            return writerWithoutAnnotations.writeValueAsString(object);
        } catch (Exception e) {
            throw new DradaTecClientException(e);
        }
    }

    /**
     * Find entity classes.
     * <p/>
     * Each entity class is registered under both its simple and its full name.
     */
    private static Set<NamedType> findEntityClass() {
        // The result goes into a HashSet, so the insertion order of CLASS_SET is not kept in the
        // registrations.
        final Set<NamedType> registrations = new HashSet<>();

        for (final Class<?> klass : CLASS_SET) {
            // Classes in CLASS_SET that are neither Entity nor a subtype of it are skipped. Entity
            // itself passes.
            if (com.draratro.csx.meta.Entity.class.isAssignableFrom(klass)) {
                registrations.add(new NamedType(klass, klass.getSimpleName()));
                // The second NamedType uses the full class name, such as
                // "com.draratro.csx.meta.entity.music.Track", next to the simple name from the
                // line before.
                registrations.add(new NamedType(klass, klass.getName()));
            }
        }

        return registrations;
    }

}
