/*
 * Grid tile for program content layout B that adds a ranking to the base tile. After
 * AbstractGridTile binds the shared parts, the subtitle view gets the item's view count text and
 * the rank area shows either an icon or a number. The item's zero-based index drives both the
 * number and the icon choice.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;
import com.draratro.util.ScreenUtil;

public class ProgramContentBCard extends AbstractGridTile {


    public ProgramContentBCard(Context context, TopPicksItem item, int horizontalMarginDp, TopPicksSectionedGridControllerHelper controllerHelper, int gridSpan) {
        super(context, item, horizontalMarginDp, controllerHelper, gridSpan);
    }

    @NonNull
    public static RankViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.item_program_content_b, parent, false);
        return new RankViewHolder(view);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, int pageId, boolean requestImageUpdate) {
        super.bind(viewHolder, pageId, requestImageUpdate);

        RankViewHolder rankViewHolder = (RankViewHolder) viewHolder;

        rankViewHolder.titleText.setText(item.getViewCountText(context, ScreenUtil.isPhoneScreen(context)));
        rankViewHolder.titleText.setVisibility(View.VISIBLE);

        // The index is zero-based, so index 0 shows "1" and index 9 shows "10".
        rankViewHolder.rankText.setText(String.valueOf(item.getIndex() + 1));

        // Indexes 0 to 2 show a rank icon and hide the number, and every other index does the
        // reverse. Each branch sets both visibilities because holders are reused across positions.
        // Phones get the 18dp icon and other screens the 24dp one.
        switch (item.getIndex()) {
            case 0:
                rankViewHolder.rankIcon.setVisibility(View.VISIBLE);
                if (ScreenUtil.isPhoneScreen(context)) {
                    rankViewHolder.rankIcon.setImageResource(R.drawable.top_picks_rank_1_18dp);

                } else {
                    rankViewHolder.rankIcon.setImageResource(R.drawable.top_picks_rank_1_24dp);
                }
                rankViewHolder.rankText.setVisibility(View.GONE);
                break;
            case 1:
                rankViewHolder.rankIcon.setVisibility(View.VISIBLE);
                if (ScreenUtil.isPhoneScreen(context)) {
                    rankViewHolder.rankIcon.setImageResource(R.drawable.top_picks_rank_2_18dp);

                } else {
                    rankViewHolder.rankIcon.setImageResource(R.drawable.top_picks_rank_2_24dp);
                }
                rankViewHolder.rankText.setVisibility(View.GONE);
                break;
            case 2:
                rankViewHolder.rankIcon.setVisibility(View.VISIBLE);
                if (ScreenUtil.isPhoneScreen(context)) {
                    rankViewHolder.rankIcon.setImageResource(R.drawable.top_picks_rank_3_18dp);

                } else {
                    rankViewHolder.rankIcon.setImageResource(R.drawable.top_picks_rank_3_24dp);
                }
                rankViewHolder.rankText.setVisibility(View.GONE);
                break;
            default:
                rankViewHolder.rankIcon.setVisibility(View.GONE);
                rankViewHolder.rankText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_PROGRAM_CONTENT_B;
    }

    public static class RankViewHolder extends TileViewHolder {

        public TextView rankText;
        public ImageView rankIcon;
        public TextView titleText;


        /**
         * Looks up the three views once: titleText comes from the subtitle id and rankText from
         * the text id.
         */
        public RankViewHolder(@NonNull View itemView) {
            super(itemView);

            rankText = (TextView) itemView.findViewById(R.id.text);
            rankIcon = (ImageView) itemView.findViewById(R.id.icon);
            titleText = (TextView) itemView.findViewById(R.id.subtitle);

        }


    }
}
