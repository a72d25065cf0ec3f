/*
 * Fills the programs of a Trends set with the listing currently airing on each trend's channel.
 * The constructor records every trend id both in a list, used to build the query's IN clause, and
 * in a map that matches returned rows back to their trend. onCreateLoader asks the TV programs
 * provider for rows of those ids that span the present moment, and doLoadFinished copies each
 * row's genres, ratings, captions, viewing types, text fields and airing into the trend's Program
 * in place, so response() returns the same Trends, now enriched.
 */
package com.draratro.sel.espresso.ui.data;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Genre;
import com.draratro.epg.model.MetaType;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.Rating;
import com.draratro.provider.LoaderRequest;
import com.draratro.log.SLog;
import com.draratro.sel.espresso.model.Images;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.tvsideview.common.epg.EpgUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProgramRequest extends LoaderRequest<Cursor> {
    private static final String TAG = ProgramRequest.class.getSimpleName();

    /**
     * Every column doLoadFinished reads by name must be listed here, or getColumnIndex returns -1
     * for it.
     */
    private final String[] PROJECTION = {
            "program_id", "program_caption_type",
            "program_categoryL1", "program_categoryL2",
            "program_channel_number", "program_channel_id",
            "program_endtime", "program_episodenum",
            "program_listing", "program_ratingcode",
            "program_ratingsystem", "program_seasonnum",
            "program_starttime", "program_synopsis",
            "program_titlesub", "program_viewing_type",
            "program_channel_unique_id" };

    /**
     * Trend ids in trend order; a duplicate id appears twice here but keeps only its last trend in
     * mLookup.
     */
    private final ArrayList<String> mIds = new ArrayList<String>();
    private final HashMap<String, Trend<?>> mLookup = new HashMap<String, Trend<?>>();
    private Trends mTrends;

    public ProgramRequest(Trends trends) {

        mTrends = trends;

        List<Trend<Program>> l = mTrends.data().asList();
        for (Trend<Program> channelTrend : l) {
            mIds.add(channelTrend.id());
            mLookup.put(channelTrend.id(), channelTrend);
        }
    }

    public Trends response() {
        return mTrends;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        long now = new Date().getTime();
        String s = mIds.toString();
        // escape quotes so the ids stay inside the SQL literals
        s = s.replace("'", "''");
        // With ids [a, b], toString gives "[a, b]", and this turns it into "a','b", which the
        // clause wraps as ('a','b'); brackets or ", " inside an id are altered the same way.
        s = s.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(", ?", "','");
        // Selects rows that started before and end after the current time in milliseconds.
        String clause = "program_channel_unique_id in ('" + s + "') and "
                + "program_starttime<'" + now + "' and "
                + "program_endtime>?";

        // The same instant is used twice: inlined as a literal for the start bound and passed as
        // the only selection argument for the end bound.
        CursorLoader loader = new CursorLoader(context().getAppContext(),
                EspressoProviderContract.TvPrograms.CONTENT_URI, PROJECTION, clause,
                new String[] { String.valueOf(now) }, null);

        return loader;
    }

    @Override
    public void doLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // A null or empty cursor leaves every trend unchanged.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String key = cursor.getString(cursor
                        .getColumnIndex("program_channel_unique_id"));
                // Rows whose channel id matches no trend are logged and skipped.
                Trend<?> m1 = mLookup.get(key);
                if (m1 == null) {
                    SLog.e(TAG, " very wrong");
                } else {

                    // The constructor stored only Trend<Program> values, which this unchecked cast
                    // relies on.
                    Program program = ((Trend<Program>) m1).data();

                    if (program != null) {

                        String startTime = cursor
                                .getString(cursor.getColumnIndex("program_starttime"));
                        String endTime = cursor.getString(cursor
                                .getColumnIndex("program_endtime"));
                        String synopsis = cursor
                                .getString(cursor.getColumnIndex("program_synopsis"));
                        String subTitle = cursor.getString(cursor
                                .getColumnIndex("program_titlesub"));
                        String epsdNum = cursor.getString(cursor
                                .getColumnIndex("program_episodenum"));
                        String sessnNum = cursor.getString(cursor
                                .getColumnIndex("program_seasonnum"));

                        String captions = cursor
                                .getString(cursor.getColumnIndex("program_caption_type"));
                        String viewTyps = cursor.getString(cursor
                                .getColumnIndex("program_viewing_type"));

                        String rating = cursor.getString(cursor
                                .getColumnIndex("program_ratingcode"));
                        String ratingSystem = cursor.getString(cursor
                                .getColumnIndex("program_ratingsystem"));
                        String listingType = cursor.getString(cursor
                                .getColumnIndex("program_listing"));

                        String level1 = cursor.getString(cursor
                                .getColumnIndex("program_categoryL1"));
                        String level2 = cursor.getString(cursor
                                .getColumnIndex("program_categoryL2"));

                        // A second-level category is kept only as a child of the first; with no
                        // first level, no genre is added for this row.
                        Genre genre = null;
                        if (level1 != null) {
                            genre = new Genre(level1).name(level1);
                            if (level2 != null) {
                                Genre g2 = new Genre(level2).name(level2);
                                genre.children().add(g2);
                            }

                            program.genres().add(genre);
                        }

                        if (rating != null && rating.length() > 0 && ratingSystem != null
                                && ratingSystem.length() > 0) {
                            com.draratro.epg.model.Rating ratingParent = new Rating(rating).code(rating)
                                    .system(ratingSystem);
                            program.ratings().add(ratingParent);
                        }

                        if (captions != null && captions.length() > 0) {
                            program.captions().add(new MetaType(captions).value(captions));
                        }

                        if (viewTyps != null && viewTyps.length() > 0) {
                            program.viewingTypes().add(new MetaType(viewTyps).value(viewTyps));
                        }

                        // These setters take nulls too; when several rows share a channel, the
                        // last row's values win, while the lists above gain an entry per row.
                        program.description(synopsis);
                        program.episode(epsdNum);
                        program.listing(listingType);
                        program.season(sessnNum);
                        program.subtitle(subTitle);

                        // Both times must be numeric strings, since Long.valueOf throws
                        // NumberFormatException otherwise.
                        if (startTime != null && endTime != null) {
                            Airing airing = new Airing(program.id(), program,
                                    Long.valueOf(startTime).longValue(), Long.valueOf(endTime)
                                            .longValue());
                            program.airings().add(airing);
                        }

                        // With kids mode on, a first level containing "tv" or "TV" and a second
                        // level containing "nimation", "nime" or "okusatsu" replace every genre
                        // the program has collected, including those from earlier rows, with a
                        // single Kids genre whose child has id "Animation" and the original
                        // second-level name; e.g. level1 "TV show" and level2 "Anime" give Kids >
                        // Anime.
                        if (EpgUtils.isKidsEnabled(context().getAppContext())
                                && level1 != null && level2 != null
                                && (level1.contains("tv") || level1.contains("TV"))
                                && (level2.contains("nimation") || level2.contains("nime") || level2
                                        .contains("okusatsu"))) {
                            program.genres().clear();
                            genre = new Genre("Kids").name("Kids");
                            if (level2 != null) {
                                Genre g2 = new Genre("Animation").name(level2);
                                genre.children().add(g2);
                            }

                            program.genres().add(genre);
                        }
                        // Images are chosen from the final genre list, so they follow the kids
                        // remapping when it applies.
                        mLookup.get(key).images(Images.get(program.genres()));
                    }
                }
            } while (cursor.moveToNext());
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }
}
