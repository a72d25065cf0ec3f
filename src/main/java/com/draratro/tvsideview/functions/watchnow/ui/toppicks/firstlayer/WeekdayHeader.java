/*
 * Header card that shows a weekday label computed once in the constructor. Day 0 selects the
 * all-days string; days 1 to 7 are mapped by getDayName to Monday through Sunday and placed into
 * the weekday format string. bind just copies the computed text into the holder.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;

public class WeekdayHeader extends CardItem {
    /**
     * Never null after construction, since both constructor branches assign a string from
     * resources.
     */
    public String text = "";

    /**
     * コンストラクター
     *
     * @param viewType ViewType を表す ID を指定します。
     * @param dayOfWeek 指定した曜日に該当する文字列を文字列テーブルから取得し text にセットします。
     */
    public WeekdayHeader(int viewType, Context context, int dayOfWeek) {
        super(viewType);

        // Example: dayOfWeek 0 gives the all-days string; dayOfWeek 3 gives the Wednesday name
        // formatted into STRID_DAYS_OF_THE_WEEK.
        if (dayOfWeek == 0) {
            text = context.getString(R.string.STRID_ALL_DAYS_OF_THE_WEEK);
        } else {
            // getDayName runs during construction; it is final, so no subclass override runs
            // before the subclass is set up.
            text = context.getString(R.string.STRID_DAYS_OF_THE_WEEK, getDayName(context, dayOfWeek));
        }
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_TITLE_WEEK;
    }

    public static WeekdayHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.watchnow_top_picks_title_week, parent, false);
        return new WeekdayHolder(view);
    }

    public static class WeekdayHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public WeekdayHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.cell_item_title);
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, boolean showLoadingAnimation) {
        WeekdayHolder h = (WeekdayHolder) holder;

        h.title.setText(text);
    }

    /**
     * Maps a 1-based day, Monday first, to its localized name.
     */
    public final String getDayName(Context context, int day) {
        // A day outside 1..7, such as 8 or a negative value, matches no case and returns this
        // empty string, which is then formatted into the label.
        String dayName = "";
        switch (day) {
            case 1:
                dayName = context.getResources().getString(R.string.STRID_TOP_PICKS_DAY_OF_THE_WEEK_MONDAY);
                break;

            case 2:
                dayName = context.getResources().getString(R.string.STRID_TOP_PICKS_DAY_OF_THE_WEEK_TUESDAY);
                break;

            case 3:
                dayName = context.getResources().getString(R.string.STRID_TOP_PICKS_DAY_OF_THE_WEEK_WEDNESDAY);
                break;

            case 4:
                dayName = context.getResources().getString(R.string.STRID_TOP_PICKS_DAY_OF_THE_WEEK_THURSDAY);
                break;

            case 5:
                dayName = context.getResources().getString(R.string.STRID_TOP_PICKS_DAY_OF_THE_WEEK_FRIDAY);
                break;

            case 6:
                dayName = context.getResources().getString(R.string.STRID_DAYS_OF_THE_WEEK_SATURDAY);
                break;

            case 7:
                dayName = context.getResources().getString(R.string.STRID_TOP_PICKS_DAY_OF_THE_WEEK_SUNDAY);
                break;
        }
        return dayName;
    }
}
