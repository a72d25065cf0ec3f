/*
 * Walks the wrapper objects built by the converters in this package and the epg ProgramFeed model,
 * reading their fields level by level: grid programs, airings, cast info, recommendations, program
 * info, channels, ARIB programs and channels, regions and service providers. Every method is
 * static and returns nothing, and no method changes shared state, so they can be called in any
 * order. printMetaGridProgram is the only one that calls another, handing each airing to
 * printEpgAiring. Most lists and nested objects are null-checked before they are walked, so a
 * missing section is passed over rather than read.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.entity.Location;
import com.draratro.epg.model.Genre;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;

import java.util.List;
import java.util.Objects;

public class DradaTecLogger {
    private static final String TAG = "DradaTecLogger";

    public static void printLocation(Location location) {
    }

    /**
     * Goes through each channel and then that channel's airings, passing each airing to
     * printEpgAiring. A null channel list or a null airing list is skipped. The wrapper argument
     * is read directly, so callers must pass a non-null value. Wrappers from
     * MetaGetGridProgram.Converter start with an empty channel list.
     */
    public static void printMetaGridProgram(MetaGetGridProgram metaGridProgram) {
        final List<MetaGetGridProgram.Channel> channels = metaGridProgram.channels;
        if (channels != null) {
            for (MetaGetGridProgram.Channel channel : channels) {
                String id = channel.id;
                List<MetaEpgAiring> airings = channel.airings;

                // Each Channel starts with an empty airings list, but the grid converter replaces
                // that list with the result of MetaEpgAiring.Converter. That is why it is checked
                // here.
                if (airings != null) {
                    for (MetaEpgAiring airing : airings) {
                        printEpgAiring(airing);
                    }
                }
            }
        }
    }

    /**
     * Reads one airing's id, short synopsis, start time, the five image URL sizes and each
     * category's id string and value. Synopsis, imageUrl and the category list are each guarded on
     * their own, so an airing that lacks any of them is still read in full for the rest.
     */
    public static void printEpgAiring(MetaEpgAiring metaEpgAiring) {
        String id = metaEpgAiring.id;

        if (metaEpgAiring.synopsis != null) {
            String shortSynopsis = metaEpgAiring.synopsis.shorts;
        }

        Objects.toString(metaEpgAiring.starttime);

        // The five getters cover every image size from thumbnail up to extra large. They are read
        // only when the airing has an imageUrl object.
        if (metaEpgAiring.imageUrl != null) {
            String thumbUrl = metaEpgAiring.imageUrl.getThumbnailUrl();
            String smallUrl = metaEpgAiring.imageUrl.getSmallUrl();
            String mediumUrl = metaEpgAiring.imageUrl.getMediumUrl();
            String largeUrl = metaEpgAiring.imageUrl.getLargeUrl();
            String xlargeUrl = metaEpgAiring.imageUrl.getXlargeUrl();
        }

        List<MetaCategory> categories = metaEpgAiring.categories;
        if (categories != null) {
            for (MetaCategory category : categories) {
                // A MetaCategory can wrap a null category entry. That entry is passed over and the
                // loop carries on with the rest of the list.
                if (category.category != null) {
                    String id_str = category.category.idStr;
                    String value = category.category.value;
                }
            }
        }
    }

    /**
     * Reads the cast member's id and image URLs, then for each recommendation its id, each
     * airing's start time string and date, and its image URLs. castInfo is dereferenced without a
     * check, so it must be non-null. The nested recommendation and airing lists are guarded.
     */
    public static void printCastInfo(MetaCastInfo castInfo) {
        final String id = castInfo.id;

        if (castInfo.imageUrl != null) {
            String thumbnail_url = castInfo.imageUrl.getThumbnailUrl();
            String small_url = castInfo.imageUrl.getSmallUrl();
            String medium_url = castInfo.imageUrl.getMediumUrl();
            String large_url = castInfo.imageUrl.getLargeUrl();
            String xlarge_url = castInfo.imageUrl.getXlargeUrl();
        }

        List<MetaRecommendation> recommendations = castInfo.recommendations;
        if (recommendations != null) {
            for (MetaRecommendation recommendation : recommendations) {
                final String _id = recommendation.id;

                // Recommendation airings are read twice in this class. Here the start time string
                // goes into airing_id, while printRecommendation reads airing.uuid for each
                // airing.
                List<Airing> airings = recommendation.airings;
                if (airings != null) {
                    for (Airing airing : airings) {
                        String airing_id = airing.starttime;
                        Objects.toString(airing.starttimeDate);
                    }
                }

                if (recommendation.imageUrl != null) {
                    String _thumbnail_url = recommendation.imageUrl.getThumbnailUrl();
                    String _small_url = recommendation.imageUrl.getSmallUrl();
                    String _medium_url = recommendation.imageUrl.getMediumUrl();
                    String _large_url = recommendation.imageUrl.getLargeUrl();
                    String _xlarge_url = recommendation.imageUrl.getXlargeUrl();
                }
            }
        }
    }

    /**
     * Takes the recommendation list itself rather than a wrapper, and a null list is a no-op. For
     * each item it reads the id, the five image URLs, and each airing's uuid and start date.
     */
    public static void printRecommendation(List<MetaRecommendation> metaRecommendations) {
        if (metaRecommendations != null) {
            for (MetaRecommendation recommendation : metaRecommendations) {
                final String id = recommendation.id;

                if (recommendation.imageUrl != null) {
                    final String thumbnailUrl = recommendation.imageUrl.getThumbnailUrl();
                    final String smallUrl = recommendation.imageUrl.getSmallUrl();
                    final String mediumUrl = recommendation.imageUrl.getMediumUrl();
                    final String largeUrl = recommendation.imageUrl.getLargeUrl();
                    final String xlargeUrl = recommendation.imageUrl.getXlargeUrl();
                }

                List<Airing> airings = recommendation.airings;
                if (airings != null) {
                    for (Airing airing : airings) {
                        final String uuid = airing.uuid;
                        // Like the Objects.toString calls elsewhere, this yields "null" instead
                        // of throwing when starttimeDate is null.
                        Objects.toString(airing.starttimeDate);
                    }
                }
            }
        }
    }

    /**
     * A null programInfo is a no-op. Otherwise the method reads these parts in order: the synopsis
     * (short, long, language), the image URLs, categories, contributors with their images,
     * recommendations with their images and airing start times, and last the program's own airing
     * start dates. Each part has its own null guard, so a missing part does not stop the parts
     * after it.
     */
    public static void printProgramInfo(MetaProgramInfo programInfo) {
        if (programInfo != null) {
            if (programInfo.synopsis != null) {
                String shortSynopsis = programInfo.synopsis.shorts;
                String longSynopsis = programInfo.synopsis.longs;
                String language = programInfo.synopsis.language;
            }
            if (programInfo.imageUrl != null) {
                String thumb_url = programInfo.imageUrl.getThumbnailUrl();
                String small_url = programInfo.imageUrl.getSmallUrl();
                String medium_url = programInfo.imageUrl.getMediumUrl();
                String large_url = programInfo.imageUrl.getLargeUrl();
                String xlarge_url = programInfo.imageUrl.getXlargeUrl();
            }

            List<MetaCategory> categories = programInfo.categories;
            if (categories != null) {
                for (MetaCategory category : categories) {
                    if (category.category != null) {
                        String id_str = category.category.idStr;
                        String value = category.category.value;
                    }
                }
            }

            // Contributors get the same five-size image read as recommendations. It is guarded per
            // contributor, so one contributor without images does not affect the others.
            List<MetaProgramInfo.Contributor> contributors = programInfo.contributors;
            if (contributors != null) {
                for (MetaProgramInfo.Contributor contributor : contributors) {
                    String contributorId = contributor.id;
                    if (contributor.imageUrl != null) {
                        String thumbnailUrl = contributor.imageUrl.getThumbnailUrl();
                        String smallUrl = contributor.imageUrl.getSmallUrl();
                        String mediumUrl = contributor.imageUrl.getMediumUrl();
                        String largeUrl = contributor.imageUrl.getLargeUrl();
                        String xlargeUrl = contributor.imageUrl.getXlargeUrl();
                    }
                }
            }

            // This reads only the start time string of each recommendation airing. printCastInfo
            // and printRecommendation also read the start date or uuid.
            List<MetaRecommendation> recommendations = programInfo.recommendations;
            if (recommendations != null) {
                for (MetaRecommendation recommendation : recommendations) {
                    final String id = recommendation.id;
                    if (recommendation.imageUrl != null) {
                        final String thumbnailUrl = recommendation.imageUrl.getThumbnailUrl();
                        final String smallUrl = recommendation.imageUrl.getSmallUrl();
                        final String mediumUrl = recommendation.imageUrl.getMediumUrl();
                        final String largeUrl = recommendation.imageUrl.getLargeUrl();
                        final String xlargeUrl = recommendation.imageUrl.getXlargeUrl();
                    }

                    final List<Airing> airings = recommendation.airings;
                    if (airings != null) {
                        for (Airing airing : airings) {
                            final String starttime = airing.starttime;
                        }
                    }
                }
            }

            // These are the program's own airings, not the recommendation airings above. The
            // airings local declared inside the recommendation loop is scoped to that loop, so the
            // same name can be declared again here.
            final List<Airing> airings = programInfo.airings;
            if (airings != null) {
                for (Airing airing : airings) {
                    Objects.toString(airing.starttimeDate);
                }
            }
        }
    }

    /**
     * For each channel it reads the id and loops over the editorial language, origin country,
     * their code lists and the alternative names. Then it reads the four ARIB ids, the logo URLs
     * and each ISDB entry's one-touch key. Every list field starts as an empty ArrayList in
     * MetaGetChannel, so with converter-built wrappers the loops simply run zero times.
     */
    public static void printChannelInfo(MetaGetChannel metaChannel) {
        List<MetaGetChannel.channel> channels = metaChannel.channels;
        if (channels != null) {
            for (MetaGetChannel.channel channel : channels) {
                final String id = channel.id;
                List<String> editoriallanguages = channel.editoriallanguages;
                if (editoriallanguages != null) {
                    for (String editoriallanguage : editoriallanguages) {
                    }
                }
                List<String> origincountries = channel.origincountries;
                if (origincountries != null) {
                    for (String origincountry : origincountries) {
                    }
                }
                List<String> editoriallanguages_code = channel.editoriallanguages_code;
                if (editoriallanguages_code != null) {
                    for (String editoriallanguage_code : editoriallanguages_code) {
                    }
                }
                List<String> origincountries_code = channel.origincountries_code;
                if (origincountries_code != null) {
                    for (String origincountry_code : origincountries_code) {
                    }
                }

                List<String> altnames_alt = channel.altnames_alt;
                if (altnames_alt != null) {
                    for (String _altname_alt : altnames_alt) {
                    }
                }
                // Unlike the lists, aribSection is read without a null check, so it must be set.
                // MetaGetChannel.Converter assigns one to every channel it builds. The four ids
                // are Integer objects and any of them may be null.
                Integer serviceId = channel.aribSection.serviceId;
                Integer originalNetId = channel.aribSection.originalNetworkId;
                Integer transportStreamId = channel.aribSection.transportStreamId;
                Integer remoteControlId = channel.aribSection.remoteControlKeyId;

                List<String> logourls = channel.logourls;
                if (logourls != null) {
                    for (String logourl : logourls) {
                    }
                }
                // The converter never adds entries here, so for converted channels this list stays
                // empty.
                List<MetaGetChannel.channel.isdb> isdbs = channel.isdbs;
                if (isdbs != null) {
                    for (MetaGetChannel.channel.isdb isdb : isdbs) {
                        String onetouchKey = isdb.oneTouchKey;
                    }
                }
            }
        }
    }

    /**
     * Reads only the event id of each ARIB program. MetaGetAribProgram.Converter.from returns null
     * for a null input array, so its result must be checked before it is passed in.
     */
    public static void printAribProgram(MetaGetAribProgram metaAribProgram) {
        List<MetaGetAribProgram.AribProgram> programes = metaAribProgram.programs;

        if (programes != null) {
            for (MetaGetAribProgram.AribProgram program : programes) {
                int aribEventId = program.eventId;
            }
        }
    }

    /**
     * For each channel it reads the id, loops over the logo URLs and reads each ARIB section's
     * name. Channels from MetaGetAribChannel.Converter hold exactly one section each, so the inner
     * loop runs once per channel.
     */
    public static void printAribChannel(MetaGetAribChannel metaAribChannel) {
        final List<MetaGetAribChannel.AribChannel> channels = metaAribChannel.channels;
        if (channels != null) {
            for (MetaGetAribChannel.AribChannel channel : channels) {
                final String id = channel.id;

                List<String> logourls = channel.logourls;
                if (logourls != null) {
                    for (String logoUrl : logourls) {
                    }
                }

                List<MetaGetAribChannel.AribChannel.AribSection> arib = channel.arib;
                if (arib != null) {
                    for (MetaGetAribChannel.AribChannel.AribSection aribSection : arib) {
                        final String channelId = aribSection.aribName;
                    }
                }
            }
        }
    }

    /**
     * Reads only each region's id. A null list is a no-op.
     */
    public static void printServiceProviderRegion(List<MetaServiceProviderRegion> metaRegions) {
        if (metaRegions != null) {
            for (MetaServiceProviderRegion region : metaRegions) {
                final String id = region.id;
            }
        }
    }

    /**
     * Reads only each provider's city. services starts as an empty ArrayList, so the null check
     * matters only if the field has been reassigned.
     */
    public static void printServiceProvider(MetaGetServiceProvider metaServiceProvider) {
        final List<MetaGetServiceProvider.DradaTecServiceProvider> services = metaServiceProvider.services;
        if (services != null) {
            for (MetaGetServiceProvider.DradaTecServiceProvider service : services) {
                final String city = service.city;
            }
        }
    }

    /**
     * Walks the epg ProgramFeed model through its accessor methods. For each program it reads the
     * id and titles, the channel with its images, the program images, the genres, the ranking
     * figures and the airings. A null feed, program list, channel, or image, genre or airing list
     * is skipped.
     */
    public static void printProgramFeed(ProgramFeed programFeed) {
        if (programFeed != null) {
            final List<Program> programs = programFeed.programs();
            if (programs != null) {
                for (Program program : programs) {
                    final String id = program.id();
                    final String title = program.title();
                    final String subtitle = program.subtitle();

                    // The channel is read through a fresh program.channel() call for each field.
                    // The null test only guards against the accessor returning null here.
                    if (program.channel() != null) {
                        final String ch_id = program.channel().id();
                        final String ch_name = program.channel().name();
                        final String ch_dispName = program.channel().displayName();
                        final String ch_number = program.channel().number();
                        final List<Image> ch_images = program.channel().images();
                        if (ch_images != null) {
                            for (Image image : ch_images) {
                                final String ch_image_size = image.size();
                                final String ch_image_uir = image.uri();
                            }
                        }
                    }

                    // Program images are a separate list from the channel images above and are
                    // read with the same size and uri pair.
                    final List<Image> images = program.images();
                    if (images != null) {
                        for (Image image : images) {
                            final String prog_image_size = image.size();
                            final String prog_image_uir = image.uri();
                        }
                    }

                    final List<Genre> genres = program.genres();
                    if (genres != null) {
                        for (Genre genre : genres) {
                            final String genre_id = genre.id();
                            final String genre_name = genre.name();
                        }
                    }

                    // ranking() is read without a guard, so each program must carry a ranking.
                    // Rank, score, views and count come back as primitive int, double and long
                    // values.
                    final int ranking_rank = program.ranking().rank();
                    final double ranking_score = program.ranking().score();
                    final long ranking_views = program.ranking().views();
                    final long ranking_count = program.ranking().count();

                    final List<com.draratro.epg.model.Airing> airings = program.airings();
                    if (airings != null) {
                        for (com.draratro.epg.model.Airing airing : airings) {
                            final String airing_id = airing.id();
                            final String airing_starttime = airing.startTime();
                            final String airing_endtime = airing.endTime();

                            // Each airing refers back to a Program through Program(), and that
                            // Program's id is read without a null check.
                            final String airing_program_id = airing.Program().id();
                        }
                    }
                }
            }
        }
    }
}
