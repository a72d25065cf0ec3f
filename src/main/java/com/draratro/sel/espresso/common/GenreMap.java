package com.draratro.sel.espresso.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This class is used to map the genre values returned from Espresso is-cp to genre values used 
 * by the search service.  If the search service chooses to use graceNote as their datasource, 
 * the genre names will be different.  This class will map them.
 * </p>
 *
 */
public final class GenreMap {

    /**
     *  Maps the genre values of the search service to the genre values used by 
     *  Espresso is-cp.  The key is the genre from the search service.
     *  The value is what Espresso is-cp expects.
     */
    public static final Map<String,String> GENRE_MAP;

    static {
        // Double-brace initialization creates an anonymous HashMap subclass. The unmodifiable
        // wrapper makes put or remove throw UnsupportedOperationException. Lookups are exact and
        // case-sensitive, and an unmapped genre returns null, so callers need their own fallback.
        GENRE_MAP = Collections.unmodifiableMap(new HashMap<String,String>() {
            {
                put("Animation & Cartoons", "Animation");
                put("Classic", "Classic / Literature");
                put("Crime & Drama", "Crime','Drama");
                put("Horror & Suspense", "Horror");
                put("Mystery & Thriller", "Mystery");
                put("Sci-Fi & Fantasy", "Science Fiction");
                put("Reality & Game Shows", "Reality");
                put("Soap Opera", "Soap");
                put("Sports - Baseball", "Baseball");
                put("Sports - Basketball", "Basketball");
                put("Sports - Football", "Football");
                put("Sports - Golf", "Golf");
                put("Sports - Hockey", "Hockey");
                put("Sports - Soccer", "Soccer");
                put("Sports News & Talk", "Sports New");
                put("Finance/Economics", "Finance Economics");
                put("Shopping & Information", "Infomercial / Shopping");
                put("News & Information", "News");
                put("Politics & Issues", "Politics");
                put("Traffic & Weather", "Weather");
                put("Talk & Entertainment", "Talk show");
                put("Travel & Leisure", "Travel & Adventure");
                put("Business & Finance", "Business & Industry");
                put("Family & Children", "Family & Relationships");
                put("Film, Literature, Arts & Culture", "Film, Literature & Arts");
                put("Health & Fitness", "Health & Wellness");
                put("Hobbies & DIY", "Hobbies & Games");
            }
        });

    }

    /**
     *  List containing the urls for all of the images used for voice remote.
     *  The format of the name of the image is: genre_{category}_{size}.jpg, 
     *  where:
     *  category is one of: tv, movie, music, news, kids, sports, topics, entertainment or default
     *  size is one of: large or small
     */
    public static enum ImageUrls {
        /**
         * Constant names mirror the file names as GENRE_{CATEGORY}_{SIZE}. A new image needs both
         * a constant and a matching file on the server.
         */
        GENRE_DEFAULT_LARGE("genre_default_large.jpg"),
        GENRE_DEFAULT_SMALL("genre_default_small.jpg"),
        GENRE_ENTERTAINMENT_LARGE("genre_entertainment_large.jpg"),
        GENRE_ENTERTAINMENT_SMALL("genre_entertainment_small.jpg"),
        GENRE_KIDS_LARGE("genre_kids_large.jpg"),
        GENRE_KIDS_SMALL("genre_kids_small.jpg"),
        GENRE_MOVIE_LARGE("genre_movie_large.jpg"),
        GENRE_MOVIE_SMALL("genre_movie_small.jpg"),
        GENRE_MUSIC_LARGE("genre_music_large.jpg"),
        GENRE_MUSIC_SMALL("genre_music_small.jpg"),
        GENRE_NEWS_LARGE("genre_news_large.jpg"),
        GENRE_NEWS_SMALL("genre_news_small.jpg"),
        GENRE_SPORTS_LARGE("genre_sports_large.jpg"),
        GENRE_SPORTS_SMALL("genre_sports_small.jpg"),
        GENRE_TOPICS_LARGE("genre_topics_large.jpg"),
        GENRE_TOPICS_SMALL("genre_topics_small.jpg"),
        GENRE_TV_LARGE("genre_tv_large.jpg"),
        GENRE_TV_SMALL("genre_tv_small.jpg");

        private String mUrlString;

        /**
         * The full URL is built once, when the enum class loads, from a fixed base plus the file
         * name.
         */
        ImageUrls(String fileName) {
            mUrlString = "http://thumbnails.example/TVCompanion/thumbnail/android/" +
                    fileName;
        }

        /**
         * Returns the complete URL, not just the file name.
         */
        public String value() {
            return mUrlString;
        }
    }

}
