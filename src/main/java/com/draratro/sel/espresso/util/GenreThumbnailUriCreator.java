/*
 * Builds a thumbnail address for a genre pair by looking up image entries for a one-genre list,
 * and maps a genre name to one of a fixed set of category ids. Image names listed in
 * sMultiGenreThumbnail get a variant suffix chosen from the episode id, so different episodes of
 * the same genre spread across several pictures.
 */
package com.draratro.sel.espresso.util;

import app.recording.query.GenreTabs;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.draratro.epg.model.Genre;
import com.draratro.epg.model.Image;
import com.draratro.sel.espresso.model.Images;
import com.draratro.tvsideview.common.CommonStringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenreThumbnailUriCreator {

/**
 * Ten keys, five ids each with a _large and a _small suffix, all mapping to 3, the number of
 * variants for that image name.
 */
private static final Map<String, Integer> sMultiGenreThumbnail = Collections.unmodifiableMap(new HashMap<String, Integer>() {
    private static final long serialVersionUID = 1L;
    {
        put("e5f3a892-db53-3dee-a3ca-d6862c077a5d" + "_large", 3);
        put("16be1030-1ce3-32ae-993e-e2623842df82" + "_large", 3);
        put("1ee644ad-49ba-36e2-b9d9-be327d978d0a" + "_large", 3);
        put("b11ac69c-0aed-3ec4-be12-902dc068ff3c" + "_large", 3);
        put("25a81214-6d10-30a6-8b4f-1867cf0c0a7a" + "_large", 3);
        put("e5f3a892-db53-3dee-a3ca-d6862c077a5d" + "_small", 3);
        put("16be1030-1ce3-32ae-993e-e2623842df82" + "_small", 3);
        put("1ee644ad-49ba-36e2-b9d9-be327d978d0a" + "_small", 3);
        put("b11ac69c-0aed-3ec4-be12-902dc068ff3c" + "_small", 3);
        put("25a81214-6d10-30a6-8b4f-1867cf0c0a7a" + "_small", 3);
    }
});

private GenreThumbnailUriCreator(){
    };

public static String createUriFromGenre(String genreL, String genreM, String episodeId) {
if (genreL != null) {
        Genre genre = new Genre().name(genreL);
        if (genreM != null) {
                genre.children().add( new Genre().name(genreM) );
            } else {
                // A null sub-genre becomes an empty-named child, so the lookup always sees one
                // child.
                genre.children().add( new Genre().name("") );
            }
            List<Genre> genreList = new ArrayList<Genre>();
            genreList.add(genre);

            SparseArray<SparseArray<ArrayList<Image> > > images = Images.get(genreList);

            if (images != null && images.size() > 0) {
            int l = CommonStringIds.GenreStringIds.thumbnailGenre;
            int m = CommonStringIds.GenreStringIds.thumbnailSubGenre;

            SparseArray<ArrayList<Image> > imagesInL = images.get(l);
            if (imagesInL == null) {
            return null;
            }

            if (imagesInL.size() > 0) {
            ArrayList<Image> imagesInM = imagesInL.get(m);

            // An empty sub-genre list is filled by cloning from the genre level and stored back,
            // so later lookups on the same images find it.
            if (imagesInM.size() == 0) {
                imagesInM = Images.clone(l, m, images);
                images.get(l).append(m, imagesInM);
            }

        // The last entry of the list is the one used.
        String uri = imagesInM.get(imagesInM.size() - 1).uri();
        int resId = imagesInM.get(imagesInM.size() - 1).resId();


        if (!TextUtils.isEmpty(uri)) {
            String path = "http://thumbnails.example/TVCompanion/thumbnail/20150317/";
            uri = sMultiGenreThumbnail.containsKey(uri) ? getMultiGenreUri(uri, episodeId) : uri;
            return path + uri + ".jpg";
        } else if (resId > 0) {
            return "drawable://" + resId;
        }
            }
        }
    }
    return null;
    }

private static String getMultiGenreUri(String uri, String episodeId) {
    if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(episodeId)) {
            // The suffix is the absolute hash of the episode id modulo the map value, so with 3 a
            // hash of 7 gives uri_1; an empty uri or episode id leaves the uri unchanged.
            uri = uri + "_" + Math.abs(episodeId.hashCode()) % sMultiGenreThumbnail.get(uri);
        }
        return uri;
    }

public static String translateAribGenreNameToProgramCategory(Context context, String genre) {

    final String sports = "e5f3a892-db53-3dee-a3ca-d6862c077a5d";
    final String news = "16be1030-1ce3-32ae-993e-e2623842df82";
    final String culture = "1ee644ad-49ba-36e2-b9d9-be327d978d0a";
    final String entertainment = "b11ac69c-0aed-3ec4-be12-902dc068ff3c";
    final String movie = "f088ac1f-15ed-3e22-b23c-b77c670a00c5";
    final String documentary = "a6a6b0db-cf9a-3fb9-bd8d-c51f6d79f335";
    final String variety = "09ad03a1-43d3-3ef6-a1db-78e237e16f70";
    final String animation = "a47440ba-2f24-3d8f-bd83-93f29284c586";
    final String unexpected = "447fa2fc-e29c-3e38-8220-a65937db15b7";

    // Several genre types share a result: 1 and 3, 6 and 10, and 9, 11 and 12; any type not listed
    // falls to the unexpected id.
    switch(GenreTabs.getGenreType(context, genre)){
    case 1:
    case 3:
        return news;
    case 2:
        return documentary;
    case 4:
        return sports;
    case 5:
        return animation;
    case 6:
    case 10:
        return movie;
    case 7:
        return variety;
    case 8:
        return culture;
    case 9:
    case 11:
    case 12:
        return entertainment;
    default:
        return unexpected;
    }

}

}
