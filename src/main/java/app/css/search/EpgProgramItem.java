/*
 * Renders one TV airing search result into the 360x240 card layout. bind fills the card's
 * thumbnail, title, subtitle, play icon, channel name and reservation icon in turn. The last three
 * read the SearchTvInfoResult held as the result's tag and take its airing. The play and
 * reservation icons also look that airing's channel up in the EpgChannelList given at
 * construction. Each binder returns quietly when the data it needs is missing and leaves its view
 * as it was.
 */
package app.css.search;

import com.draratro.tvsideview.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import com.draratro.tvsideview.common.csx.dradatec.search.AiringSearchResult;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchTvInfoResult;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.ReservationIconUtil;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;

import java.util.Date;

/**
 * テレビ番組の検索結果を表示するためのカード。
 */
public class EpgProgramItem extends BaseResultItem {
    /**
     * Used to resolve an airing to an EpgChannel. It may be null, in which case the play and
     * reservation icons are never set.
     */
    public final EpgChannelList epgChannels;

    /**
     * 画面に表示する検索結果として扱うための{@link BaseResultItem}のコンストラクタ
     *
     * @param item           検索結果
     * @param itemData       画面表示用のデータ
     * @param fragmentHelper 画像の読み込みに利用するオブジェクト
     * @param epgChannels    チャンネルの一覧
     */
    public EpgProgramItem(final SearchResultItem item, final ItemData itemData, final ImageLoader fragmentHelper, final EpgChannelList epgChannels) {
        super(item, itemData, fragmentHelper);
        this.epgChannels = epgChannels;
    }

    @Override
    public int getViewType() {
        // RecommendTitleItem returns this same layout, so the adapter can rebind a recycled row
        // created for either card type.
        return R.layout.result_card_type_360_240;
    }

    @Override
    public void bind(final View convertView, final int position) {
        // All the binders below search for their views inside this card, not in the whole
        // convertView.
        final View card = convertView.findViewById(R.id.media_item_360_240);
        card.setVisibility(View.VISIBLE);

        bindThumbnail(card, R.id.media_item_thumbnail, position);
        bindDescription(card, R.id.media_item_title);
        bindSubtitle(card, R.id.media_item_serialnumber);
        bindPlayableIcon(card, R.id.media_item_icon);
        bindDescription2(card, R.id.media_item_description);
        bindAiringTime(card, R.id.media_item_banner_icon);
    }

    /**
     * チャンネル名を指定された領域に表示
     *
     * @param convertView 入力となるView。この中から指定されたIDの領域を取得して画面表示に利用する。
     * @param viewId      設定先のView
     */
    public final void bindDescription2(final View convertView, final int viewId) {
        final TextView textView = (TextView) convertView.findViewById(viewId);

        // The tag must be a SearchTvInfoResult; the cast below throws ClassCastException for any
        // other non-null type.
        final Object tag = item.getTag();
        if (tag == null) {
            return;
        }

        final AiringSearchResult airing = ((SearchTvInfoResult) tag).getAiring();
        if (airing == null) {
            return;
        }

        final String text = airing.getChannelName();
        textView.setText(text);
        ChannelNameDescriptions.setChannelContentDescription(convertView.getContext(), textView, text);
    }

    /**
     * 再生可能アイコンを取得して、指定されたImageViewにセットする。
     *
     * @param convertView 入力となるView。この中から指定されたIDの領域を取得して画面表示に利用する。
     * @param viewId      設定先のView
     */
    public final void bindPlayableIcon(final View convertView, final int viewId) {
        final ImageView icon = (ImageView) convertView.findViewById(viewId);
        final SearchTvInfoResult searchTvInfoResult = (SearchTvInfoResult) item.getTag();
        // A null tag passes the cast above and is caught here together with a missing channel list
        // or icon view.
        if (searchTvInfoResult == null || epgChannels == null || icon == null) {
            return;
        }

        final AiringSearchResult airing = searchTvInfoResult.getAiring();
        if (airing == null) {
            return;
        }

        final String channelId = airing.getChannelId();
        // The airing's logo URL is passed as the second lookup key next to its channel ID, so both
        // keys come from the same airing.
        final String channelGnId = airing.getLogoUrl();

        final EpgChannel epgChannel = epgChannels.getEpgChannel(channelId, channelGnId);
        if (epgChannel == null) {
            return;
        }

        // A playable channel shows the play button with its accessibility text. Otherwise the
        // image is cleared to transparent and the view is set GONE, so a recycled card does not
        // keep an earlier play icon.
        if (epgChannel.getPlayable()) {
            icon.setImageResource(R.drawable.btn_front_play_s);
            icon.setContentDescription(icon.getContext().getString(R.string.IDMR_TEXT_ACCESSIBILITY_FAVORITE_PLAY));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageResource(android.R.color.transparent);
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses a reservation-state icon from the airing's channel, start time and duration, and
     * gives it a matching accessibility description. It uses the same tag, airing and channel
     * lookups as bindPlayableIcon.
     */
    public final void bindAiringTime(final View convertView, final int viewId) {
        final ImageView icon = (ImageView) convertView.findViewById(viewId);

        final SearchTvInfoResult searchTvInfoResult = (SearchTvInfoResult) item.getTag();
        if (searchTvInfoResult == null || epgChannels == null) {
            return;
        }

        final AiringSearchResult airing = searchTvInfoResult.getAiring();
        if (airing == null) {
            return;
        }

        final String channelId = airing.getChannelId();
        final String channelGnId = airing.getLogoUrl();

        final EpgChannel epgChannel = epgChannels.getEpgChannel(channelId, channelGnId);
        if (epgChannel == null) {
            return;
        }

        final Date startDate = airing.getStartDate();
        // The helper is built with the application context and turns the airing's start Date into
        // the millisecond value that ReservationIconUtil takes as the start time.
        final DateTimeHelper timeHelper = new DateTimeHelper(convertView.getContext().getApplicationContext(), startDate);
        final long startTime = timeHelper.getTimeMillis();

        // アイコンの初期状態を非表示に設定
        icon.setVisibility(View.GONE);

        // チャンネルと放送時間に応じたアイコンを取得
        final int iconId = ReservationIconUtil.getReservationIconResId(
                convertView.getContext(),
                epgChannel,
                startTime,
                airing.getDuration() * 1000 //[ms]
        );

        // -1 means no icon applies, so the icon stays GONE from the step above. Otherwise the icon
        // is shown, and its description falls back to an empty string when no description resource
        // exists for it.
        if (iconId != -1) {
            setIconResource(icon, iconId);
            final int descId = ReservationIconUtil.getReservationIconDescResId(iconId);
            if (descId != -1) {
                icon.setContentDescription(convertView.getContext().getString(descId));
            } else {
                icon.setContentDescription("");
            }
        }
    }

    /**
     * Sets the drawable and makes the view VISIBLE in one step, so a caller cannot set an icon
     * that stays hidden.
     */
    public final void setIconResource(ImageView view, int resId) {
        view.setImageResource(resId);
        view.setVisibility(View.VISIBLE);
    }
}
