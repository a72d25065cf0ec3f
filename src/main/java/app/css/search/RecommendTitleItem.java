/*
 * Shows a recommended-title result in one of three rows of the card, picked by how many lines of
 * text it has. The count starts at 1, adds one when a description is present and one more when a
 * URL is present. Only the matching row is made visible while the other two are GONE, and all
 * binding then targets that row.
 */
package app.css.search;

import com.draratro.tvsideview.R;
import android.text.TextUtils;
import android.view.View;

import app.image.ImageLoader;
import com.draratro.tvsideview.common.search.SearchResultItem;

/**
 * 検索結果を1〜3行のレイアウトで表示するためのカード。
 */
public class RecommendTitleItem extends BaseResultItem {
    /**
     * 画面に表示する検索結果として扱うための{@link BaseResultItem}のコンストラクタ
     *
     * @param item           検索結果
     * @param itemData       画面表示用のデータ
     * @param fragmentHelper 画像の読み込みに利用するオブジェクト
     */
    public RecommendTitleItem(final SearchResultItem item, final ItemData itemData, final ImageLoader fragmentHelper) {
        super(item, itemData, fragmentHelper);
    }

    @Override
    public int getViewType() {
        return R.layout.result_card_type_360_240;
    }

    @Override
    public void bind(final View convertView, final int position) {
        if (item == null) {
            return;
        }

        int lineCount;
        // For example, a description and a URL give 3, a URL alone gives 2 and neither gives 1.
        // lineCount therefore stays within 1 to 3, and exactly one row is picked below.
        final boolean hasDesc = !TextUtils.isEmpty(item.getDescription());
        final boolean hasUrl = !TextUtils.isEmpty(item.getUrl());

        if (hasDesc) {
            lineCount = 2;
        } else {
            lineCount = 1;
        }

        if (hasUrl) {
            lineCount++;
        }

        final View line1 = convertView.findViewById(R.id.media_item_line1);
        final View line2 = convertView.findViewById(R.id.media_item_line2);
        final View line3 = convertView.findViewById(R.id.media_item_line3);
        final View[] cards = new View[]{line1, line2, line3};

        View card = null;
        // Row i is shown when i equals lineCount - 1, so lineCount 2 shows media_item_line2.
        // Because lineCount never leaves 1 to 3, card is always non-null after the loop.
        for (byte i = 0; i < cards.length; i++) {
            final int visibility;
            if (i == lineCount - 1) {
                visibility = View.VISIBLE;
                card = cards[i];
            } else {
                visibility = View.GONE;
            }

            cards[i].setVisibility(visibility);
        }

        bindThumbnail(card, R.id.media_item_icon, position);
        bindDescription(card, R.id.media_item_title);

        // With two lines, the second text holds the subtitle when there is a description and
        // bindTitle otherwise. In that case hasUrl is always true, since two lines without a
        // description need a URL.
        if (lineCount == 2) {
            if (hasDesc) {
                bindSubtitle(card, R.id.media_item_serialnumber);
            } else {
                if (hasUrl) {
                    bindTitle(card, R.id.media_item_serialnumber);
                }
            }
        } else if (lineCount == 3) {
            bindSubtitle(card, R.id.media_item_serialnumber);
            bindTitle(card, R.id.media_item_description);
        }

        // The single-line row gets no marking icon.
        if (lineCount > 1) {
            bindMarkingIcon(card);
        }
    }
}
