/*
 * Loads and shows related video content for an item given by the fragment arguments, choosing
 * between two sources by content type. For the series type, ContentLoader requests the related
 * series, and onSeriesLoaded turns each series entry into a SeriesContentItem. For other types,
 * RelatedContentLoader loads video-only related items, and onRelatedLoaded uses them directly.
 * Both paths replace the contents of one items list that the adapter also holds, then notify the
 * adapter. The loaders are created in onCreate and released or cancelled in onDestroy, so they
 * outlive view recreation while the fragment stays alive.
 */
package com.draratro.tvsideview.functions.epg.related;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratro.tvsideview.common.network.content.ImageInfo;
import com.draratro.tvsideview.common.network.content.item.ContentItem;
import com.draratro.tvsideview.common.network.content.item.RequestResult;
import com.draratro.tvsideview.common.network.content.item.ResultStatus;
import com.draratro.tvsideview.common.network.content.item.SeriesContentItem;
import com.draratro.tvsideview.common.network.content.related.RelatedContentLoader;
import com.draratro.tvsideview.common.network.content.related.RelatedFilter;
import com.draratro.tvsideview.common.network.content.related.RelatedLoadListener;
import com.draratro.tvsideview.common.network.content.series.ContentLoader;
import com.draratro.tvsideview.common.network.content.series.SeriesContent;
import com.draratro.tvsideview.common.network.content.series.SeriesLoadListener;
import com.draratro.tvsideview.common.network.content.series.SeriesResult;
import com.draratro.tvsideview.common.type.ContentType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.BaseRelatedFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * EPG関連リスト表示用Fragment
 */
public class VideoRelatedFragment extends BaseRelatedFragment implements SeriesLoadListener,
        RelatedLoadListener {

    private static final String TAG = VideoRelatedFragment.class
            .getSimpleName();

    private RelatedContentLoader relatedLoader;

    /**
     * This id is handed to both loaders and to release in onDestroy. When the arguments lack it,
     * onStart loads nothing.
     */
    private String relatedDataId;

    private String detailId;

    /**
     * The id of the pending series request, kept so onDestroy can cancel it. It is null when no
     * series request was made.
     */
    private Integer requestId = null;

    private ContentLoader client;

    private ContentType infoType;

    VideoRelatedAdapter adapter;

    /**
     * 関連アイテムに設定する画像情報
     */
    private ImageInfo imageUrl = null;

    /**
     * The single list shown by the adapter. Its contents are replaced in place on each result, and
     * it survives view recreation, so onStart skips loading once it holds items.
     */
    private final List<ContentItem> items = new ArrayList<ContentItem>();

    public static final String FRAGMENT_FRAME_ID = "fragment_frame_id";


    /**
     * 画面表示前の初期化処理
     * <p>
     * 関連データ取得用のローダーを生成する
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        // The loaders are created here rather than in onCreateView, so loaded state and any
        // pending request belong to the fragment instance rather than to its view.
        relatedLoader = new RelatedContentLoader();
        client = new ContentLoader(this.getActivity());
    }

    /**
     * レイアウトを画面に設定
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");

        View v = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            Logger.debug(TAG, "no data.");
        } else {
            detailId = args.getString("detail_id");
            infoType = (ContentType) args
                    .getSerializable("info_type");
            relatedDataId = args.getString("related_data_id");

            imageUrl = (ImageInfo) args.getSerializable("arg_image_url");

            adapter = new VideoRelatedAdapter(this, v.getContext());
            // The adapter gets this same list object, so later clear and addAll calls on items are
            // what it displays.
            adapter.setItems(items);

            getRelatedListView().setAdapter(adapter);
            getRelatedListView().setOnItemClickListener(
                    new VideoRelatedItemClickListener(this));

        }

        return v;
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView()");
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading happens only when nothing has been shown yet. On a recreated view with items
        // kept, the adapter simply shows the existing list.
        if (items.size() == 0 && relatedDataId != null) {
            if (infoType == ContentType.VIDEO_SEIRES) {
                setProgressVisible(true);
                requestId = client.requestSeries(relatedDataId, this);
            } else {
                // The progress indicator is shown only when the loader reports no cache entry for
                // this id.
                if (!relatedLoader.hasCache(relatedDataId)) {
                    setProgressVisible(true);
                }
                relatedLoader.load(getActivity(), relatedDataId,
                        RelatedFilter.video_only, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the loader's entry for relatedDataId, paired with the load started in onStart.
        relatedLoader.release(relatedDataId);

        if (requestId != null) {
            client.cancel(requestId);
            requestId = null;
        }

        client = null;

        super.onDestroy();
    }

    /**
     * Seriesサービスから取得した関連番組一覧をもとにAdapterへ追加する情報を列挙して渡す
     *
     * @param relatedSries Seriesサービスから取得した関連番組一覧
     * @return Adapterへ出力するitemsのリスト
     */
    private List<ContentItem> buildItems(List<SeriesContent> relatedSries) {
        // Entries without an id are dropped and the others keep their order, so the result can be
        // shorter than the input, or even empty.
        List<ContentItem> items = new ArrayList<ContentItem>();

        for (SeriesContent content : relatedSries) {
            String id = content.getId();
            if(id!=null) {
                ContentItem item = new SeriesContentItem();
                item.setId(id);
                item.setTitle(content.getTitle());
                item.setImageInfo(imageUrl);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 取得した関連SERIESのデータ処理
     */
    @Override
    public void onSeriesLoaded(SeriesResult result) {
        // Fragmentがもう存在しない場合は即return
        if (isFragmentDestroyed()) {
            return;
        }

        setProgressVisible(false);

        // The status is read from the client's last result rather than from the result argument.
        // The list is used only when that status is OK and a result was delivered.
        ResultStatus status = client.getResult().getStatus();
        if (status == ResultStatus.OK && result != null) {
            // 関連シリーズの一覧を取り出す
            List<SeriesContent> relatedSeries = result.getSeriesList();

            // The no-contents message appears only when both the new list and the current items
            // are empty. Otherwise the list view is shown and its contents replaced, which leaves
            // it empty if the new list is empty or buildItems drops every entry.
            if (relatedSeries.size() == 0 && items.size() == 0) {
                showMessage(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
            } else {
                showListView();
                List<ContentItem> relatedBuzz = buildItems(relatedSeries);
                items.clear();
                items.addAll(relatedBuzz);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                Logger.debug(TAG, "notifyDataSetChanged");
            }

        } else {
            // A toast with the status message appears only for a non-OK status. A null result with
            // an OK status just shows the cannot-get message.
            if (status != ResultStatus.OK) {
                String message = ErrorMessages.getMessage(getActivity(), status);
                Toaster.show(getActivity(), message, Toast.LENGTH_SHORT);
            }


            showMessage(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
        }
    }

    /**
     * 関連SERIESの取得が完了しなかった場合の処理
     */
    @Override
    public void onSeriesLoadFailed() {
        // Only hides the progress indicator; no message is shown and the list keeps its current
        // items.
        setProgressVisible(false);
    }

    /**
     * 取得した関連BUZZのデータ処理
     */
    @Override
    public void onRelatedLoaded(RequestResult result, List<ContentItem> buzzItems) {
        // Fragmentがもう存在しない場合は即return
        if (isFragmentDestroyed()) {
            return;
        }

        setProgressVisible(false);

        // A non-OK status shows a toast built from the status plus the cannot-get message, and the
        // current items stay unchanged.
        ResultStatus status = result.getStatus();
        if (status != ResultStatus.OK) {
            if (status != ResultStatus.OK) {
                String message = ErrorMessages.getMessage(getActivity(), status);
                Toaster.show(getActivity(), message, Toast.LENGTH_SHORT);
            }


            showMessage(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
            return;
        }

        // A successful but empty answer shows the no-contents message and keeps the current items.
        if (buzzItems == null || buzzItems.size() == 0) {
            showMessage(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
            return;
        }

        // The list is replaced in place because the adapter holds this same list object.
        items.clear();
        items.addAll(buzzItems);

        adapter.setItems(items);
        adapter.notifyDataSetChanged();

    }

    /**
     * 関連BUZZの取得が完了しなかった場合の処理
     */
    @Override
    public void onRelatedLoadFailed() {
        setProgressVisible(false);
    }

}
