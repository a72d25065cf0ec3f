/*
 * Maps each card kind in the Top Picks first-layer grid to the view holder that draws it, and
 * gives every kind a stable integer for use as a RecyclerView view type. createViewHolder builds
 * one LayoutInflater from the parent's context and hands it, with the parent, to the matching card
 * class's static factory. CardItemType.getValue and CardItemType.of convert between a constant and
 * its integer, and both rest on the constant's ordinal.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class TileFactory {

    /**
     * The type must be non-null, since a switch on a null enum throws NullPointerException.
     */
    public static RecyclerView.ViewHolder createViewHolder(CardItemType type, ViewGroup parent) {
        // One inflater per call, built from the parent so the card layouts pick up the parent's
        // theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (type) {
            case CARD_ITEM_ERROR:
                return ErrorCardItem.createHolder(inflater, parent);
            case CARD_ITEM_BLANK:
                return BlankCardItem.createHolder(inflater, parent);
            case CARD_ITEM_TITLE_A:
                return ShelfTitle.createHolder(inflater, parent);
            case CARD_ITEM_TITLE_B:
                return TitleB.createViewHolder(inflater, parent);
            case CARD_ITEM_TITLE_C:
                return TitleC.createHolder(inflater, parent);
            case CARD_ITEM_TITLE_D:
                return GenreTitle.createHolder(inflater, parent);
            case CARD_ITEM_TITLE_E:
                return HeaderTile.createHolder(inflater, parent);
            case CARD_ITEM_TITLE_KEYWORD_BEFORE_REGISTER:
                return KeywordTitle.createHolder(inflater, parent);
            case CARD_ITEM_TITLE_A_WITH_IMAGE:
                return ImageTitle.createHolder(inflater, parent);
            case CARD_ITEM_MEDIUM_SIZED_ADVERTISING:
                return MediumBannerAdvertising.createViewHolder(inflater, parent);
            case CARD_ITEM_LARGE_SIZED_ADVERTISING:
                return LargeBannerAdvertising.createViewHolder(inflater, parent);
            case CARD_ITEM_PROGRAM_CONTENT_A:
                return ProgramContentACard.createViewHolder(inflater, parent);
            case CARD_ITEM_PROGRAM_CONTENT_B:
                return ProgramContentBCard.createViewHolder(inflater, parent);
            case CARD_ITEM_PROGRAM_CONTENT_C:
                return ProgramContentCCard.createViewHolder(inflater, parent);
            case CARD_ITEM_PROGRAM_CONTENT_D:
                return RecordingCard.createViewHolder(inflater, parent);
            case CARD_ITEM_PROGRAM_CONTENT_F:
                return ProgramContentFCard.createViewHolder(inflater, parent);
            case CARD_ITEM_TITLE_WEEK:
                return WeekdayHeader.createHolder(inflater, parent);
            case CARD_ITEM_PROGRAM_CONTENT_RECORDING_REMINDER:
                return ProgramRecordingReminderTile.createViewHolder(inflater, parent);
            case CARD_ITEM_PROMOTION_BANNER:
                return PromotionBannerCard.createViewHolder(inflater, parent);
            case CARD_ITEM_ADG_PROMOTION_HYBRID_BANNER:
                return CompositeAdvertising.createViewHolder(inflater, parent);
            // Every current CardItemType constant has a case above, so null comes back only for a
            // constant added later without its own case here.
            default:
                return null;
        }
    }

    /**
     * Constant order is significant, because getValue returns the ordinal; inserting or moving a
     * constant renumbers every constant after it.
     */
    public enum CardItemType {

        CARD_ITEM_ERROR,
        CARD_ITEM_BLANK,
        CARD_ITEM_MEDIUM_SIZED_ADVERTISING,
        CARD_ITEM_TITLE_A,
        CARD_ITEM_TITLE_B,
        CARD_ITEM_TITLE_C,
        CARD_ITEM_TITLE_D,
        CARD_ITEM_TITLE_E,
        CARD_ITEM_TITLE_KEYWORD_BEFORE_REGISTER,
        CARD_ITEM_TITLE_A_WITH_IMAGE,
        CARD_ITEM_LARGE_SIZED_ADVERTISING,
        CARD_ITEM_PROGRAM_CONTENT_A,
        CARD_ITEM_PROGRAM_CONTENT_B,
        CARD_ITEM_PROGRAM_CONTENT_C,
        CARD_ITEM_PROGRAM_CONTENT_D,
        CARD_ITEM_PROGRAM_CONTENT_F,
        CARD_ITEM_TITLE_WEEK,
        CARD_ITEM_PROGRAM_CONTENT_RECORDING_REMINDER,
        CARD_ITEM_PROMOTION_BANNER,
        CARD_ITEM_ADG_PROMOTION_HYBRID_BANNER;

        /**
         * Returns a fresh array in declaration order, so index i holds the constant whose getValue
         * is i; a new constant must be added here too.
         */
        public static CardItemType[] getAll() {
            return new CardItemType[]{
                    CARD_ITEM_ERROR,
                    CARD_ITEM_BLANK,
                    CARD_ITEM_MEDIUM_SIZED_ADVERTISING,
                    CARD_ITEM_TITLE_A,
                    CARD_ITEM_TITLE_B,
                    CARD_ITEM_TITLE_C,
                    CARD_ITEM_TITLE_D,
                    CARD_ITEM_TITLE_E,
                    CARD_ITEM_TITLE_KEYWORD_BEFORE_REGISTER,
                    CARD_ITEM_TITLE_A_WITH_IMAGE,
                    CARD_ITEM_LARGE_SIZED_ADVERTISING,
                    CARD_ITEM_PROGRAM_CONTENT_A,
                    CARD_ITEM_PROGRAM_CONTENT_B,
                    CARD_ITEM_PROGRAM_CONTENT_C,
                    CARD_ITEM_PROGRAM_CONTENT_D,
                    CARD_ITEM_PROGRAM_CONTENT_F,
                    CARD_ITEM_TITLE_WEEK,
                    CARD_ITEM_PROGRAM_CONTENT_RECORDING_REMINDER,
                    CARD_ITEM_PROMOTION_BANNER,
                    CARD_ITEM_ADG_PROMOTION_HYBRID_BANNER,
            };
        }

        /**
         * Linear search over values(); for example of(2) returns
         * CARD_ITEM_MEDIUM_SIZED_ADVERTISING, since ERROR is 0 and BLANK is 1, while a negative
         * value or one of 20 or more returns null.
         */
        public static CardItemType of(final int value) {
            for (CardItemType type : CardItemType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * The value is the zero-based declaration position, so it stays stable only while the
         * constant list keeps its order.
         */
        public int getValue() {
            return this.ordinal();
        }
    }
}
