/*
 * Shows one cast member's detail page. onCreateView reads the name, image URL and serialized
 * MetaCastInfo from the arguments, binds the views and hides the optional ones, then starts the
 * image load; onStart fills the text through showCastDetail. The image load ends in
 * CastImageCallback, which shows the image and attribution when a bitmap arrives. The early exits
 * of loadImage, and the callback once its fragment is still reachable, call
 * sendFinishLoadBroadcast so CastDetailHostFragment's receiver hears FINISH_LOAD_CAST_IMAGE. View
 * fields are set in bindViews and nulled by clearViews in onDestroyView, so late callbacks test
 * them for null before use.
 */
package cast.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.detail2.DetailPatternFragment;
import app.image.ImageLoader;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.MetaCastInfo;
import com.draratro.txp.csx.dradatec.Response;

import java.lang.ref.WeakReference;

public class CastDetailFragment extends DetailPatternFragment {
    /** タグ */
    public static final String TAG = CastDetailFragment.class.getSimpleName();
    /** cast info */
    public MetaCastInfo castInfo;
    // 有名人名
    public String castName;
    /** name */
    public TextView nameView;
    /** image */
    public ImageView imageView;
    /** 画像の解説 */
    public TextView attributionView;
    /** birthdate */
    public TextView birthdateView;
    /** birthPlace*/
    public TextView birthplaceView;
    /** biography */
    public ViewGroup biographyContainer;
    /**
     * Stays hidden together with biographyContainer unless showBiography finds non-empty text;
     * showAttribution reads its text length.
     */
    public TextView biographyView;
    /** 詳細情報ボタン */
    public ImageButton detailButton;
    /** 画像のURL */
    public String imageUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view returned here is not used; this layout is inflated into inflateContainer()
        // with attachToRoot true, so inflate returns that container and bindViews searches inside
        // it.
        super.onCreateView(inflater, container, savedInstanceState);
        // view
        View view = inflater.inflate(R.layout.fragment_cast_detail, inflateContainer(), true);
        // params
        castName = getArguments().getString("cast_detail_name_key");
        // getArguments() must be non-null here.
        imageUrl = getArguments().getString("cast_detail_image_url_key");
        // May be null, because the pager adapter only puts "cast_detail_info" into the arguments
        // once cast info exists.
        castInfo = (MetaCastInfo) getArguments().getSerializable("cast_detail_info");
        // bind views
        bindViews(view);
        // load image
        loadImage();

        // Hands the birthplace and birthdate, or nulls when no cast info was passed, to the
        // inherited setTextsWithColor together with a fixed color value.
        setTextsWithColor(9539985, castInfo != null ? castInfo.birthplace : null, castInfo != null ? castInfo.birthdate : null);

        return view;
    }

    @Override
    public void onDestroy() {
        // A later onCreateView reads it again from the arguments, so dropping it here loses
        // nothing.
        castInfo = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            // 子ビューを全て削除
            LinearLayout baseContainer = (LinearLayout)getView().findViewById(R.id.footer_hosting_layout);
            // Empties the footer layout so no child views stay attached to the destroyed view
            // tree.
            baseContainer.removeAllViews();
            baseContainer.removeAllViewsInLayout();
            // コールバックを削除
            baseContainer.removeCallbacks(null);
        }
        // views
        clearViews();

        // Views are nulled before super, so an image callback that arrives later sees null fields
        // and only broadcasts.
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 有名人情報の設定
        if (castInfo != null) {
            // 有名人情報を取得済の場合
            showCastDetail(Response.ResultCode.OK);
        } else {
            // A null code means no cast info was passed; showCastDetail turns it into the generic
            // no-result toast.
            showCastDetail(null);
        }
    }

    /**
     * set views
     * @param view root view
     */
    private void bindViews(View view) {
        // ポスター
        imageView = view.findViewById(R.id.cast_image);
        // 名前
        nameView = view.findViewById(R.id.cast_name);
        // 生年月日
        birthdateView = view.findViewById(R.id.cast_birth_date);
        // 出生地
        birthplaceView = view.findViewById(R.id.cast_birth_place);
        // biography(詳しく)
        biographyContainer = view.findViewById(R.id.cast_bio_more_container);
        ((TextView) biographyContainer.findViewById(R.id.detail_item_title)).setText(R.string.txt_show_info);
        // Revealed only by showBiography; the attribution below is revealed only by
        // CastImageCallback when a bitmap arrives.
        biographyContainer.setVisibility(View.GONE);
        biographyView =view.findViewById(R.id.cast_bio_more);
        biographyView.setVisibility(View.GONE);
        // attribution
        attributionView =(TextView) view.findViewById(R.id.cast_img_atr);
        attributionView.setVisibility(View.GONE);
        // 詳細ボタン
        detailButton = view.findViewById(R.id.show_more_info);
        // clickListener is a field initialized at construction, so it is already non-null when the
        // views are bound.
        detailButton.setOnClickListener(clickListener);
    }

    /**
     * release views
     */
    private void clearViews() {
        imageView = null;
        nameView = null;
        birthdateView = null;
        birthplaceView = null;
        biographyContainer = null;
        biographyView = null;
        attributionView = null;
        detailButton = null;
    }

    /**
     * show cast detail
     * @param errorCode error code
     */
    private void showCastDetail(Response.ResultCode errorCode) {
        // Views may already be cleared by onDestroyView when onStart runs late.
        if (isViewDestroyed()) {
            return;
        }

        Context context = getActivity();
        if (context == null) {
            return;
        }

        // A non-OK code shows the mapped error message; a null code or missing cast info falls to
        // the generic toast below, so the fields are filled only for OK with cast info present.
        if (errorCode != null && errorCode != Response.ResultCode.OK) {
            // error response
            String message = ErrorMessages.getResponseErrorMessage(context.getApplicationContext(), errorCode);
            ToastUtil.showToast(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            return;
        } else if (castInfo == null || errorCode == null) {
            // unknown error
            ToastUtil.showToast(context.getApplicationContext(), R.string.toast_no_result, Toast.LENGTH_SHORT);
            return;
        }

        // The requested name wins over the fetched one: with castName "A" and castInfo.name "B",
        // the shared MetaCastInfo object is changed to "A" before display and before the button's
        // query uses it.
        if (castName != null && castInfo.name != null && !castName.equals(castInfo.name)) {
            // use the requested name
            castInfo.name = castName;
        }

        // name
        nameView.setText(castInfo.name);
        // content description for detail info button
        detailButton.setContentDescription(requireContext().getString(R.string.cd_cast_show_detail, castInfo.name));
        // birthdate
        String tmpStr = castInfo.birthdate;
        // A null or empty birthdate hides the row; nothing in this class makes it visible again.
        if (!TextUtils.isEmpty(tmpStr)) {
            birthdateView.setText(tmpStr);
        } else {
            birthdateView.setVisibility(View.GONE);
        }
        // birthplace
        tmpStr = castInfo.birthplace;
        if (!TextUtils.isEmpty(tmpStr)) {
            birthplaceView.setText(tmpStr);
        } else {
            birthplaceView.setVisibility(View.GONE);
        }
        // bio-more
        showBiography(castInfo);
        // attribution
        showAttribution(castInfo);
    }

    /**
     * get pattern
     * @return pattern
     */
    @Override
    public DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.CAST_DETAIL;
    }

    /**
     * show bio-more
     * @param info cast info
     */
    public final void showBiography(MetaCastInfo info) {
        if (info == null) {
            return;
        }
        String biography = info.biography;
        // No biography leaves both the container and the text view hidden as bindViews set them.
        if (TextUtils.isEmpty(biography)) {
            return;
        }

        biographyContainer.setVisibility(View.VISIBLE);
        biographyView.setText(biography);
        biographyView.setVisibility(View.VISIBLE);
    }

    /**
     * show attribution
     * @param info cast info
     */
    public final void showAttribution(MetaCastInfo info) {
        // Cleared first because the text below is appended, so repeated calls would otherwise
        // accumulate.
        attributionView.setText("");
        if (info == null) {
            return;
        }
        // With a biography shown and attribution "X", the text becomes "\nX"; with no biography it
        // is just "X".
        if (biographyView.length() != 0) {
            attributionView.append("\n");
        }
        if (info.image_attribution != null) {
            attributionView.append(info.image_attribution);
        }
    }

    /**
     * load image
     */
    public final void loadImage() {

        if (isViewDestroyed()) {
            // Broadcasts even without loading so the host is not left waiting for a finish event.
            sendFinishLoadBroadcast();
            return;
        }

        // Kept hidden until CastImageCallback receives a bitmap.
        imageView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(imageUrl)) {
            sendFinishLoadBroadcast();
            return;
        }
        // The callback holds the fragment only weakly, so a pending load does not keep a destroyed
        // fragment alive.
        getComponent().loadWithCallback(imageUrl, imageView, new CastImageCallback(this));
    }

    /**
     * click event listener
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        /**
         * On Click Listener
         * @param view widget
         */
        @Override
        public void onClick(View view) {
            // 未取得の場合は何もしない
            if (castInfo == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            // The query is the cast name, which showCastDetail may have replaced with the
            // requested castName.
            intent.putExtra("query", castInfo.name);
            startActivity(intent);
        }
    };

    public final void sendFinishLoadBroadcast() {
        // When the inherited isHandlerNull check succeeds, no finish event is sent.
        if (isHandlerNull()) {
            return;
        }
        // Local broadcasts stay inside the process; CastDetailHostFragment registers the matching
        // receiver in onStart and removes it in onStop.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(CastDetailHostFragment.FINISH_LOAD_CAST_IMAGE));
    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment, only the weak one
     * below.
     */
    public static class CastImageCallback implements ImageLoader.BitmapCallback {

        public WeakReference<CastDetailFragment> imageRef;

        public CastImageCallback( CastDetailFragment setV) {
            imageRef = new WeakReference<>(setV);
        }

        /**
         * call back
         * @param bitmap bitmap
         */
        @Override
        public void onBitmap(final Bitmap bitmap) {
            final CastDetailFragment fragment = imageRef.get();
            // Once the fragment is collected, the result is dropped and no finish event is sent.
            if (fragment == null) {
                return;
            }

            // Both fields are null after clearViews, meaning the view was destroyed while loading.
            if (fragment.imageView == null || fragment.attributionView == null) {
                /* この時点で画面から離れたなら何もしない */
                fragment.sendFinishLoadBroadcast();
                return;
            }

            if (bitmap != null) {
                fragment.imageView.setVisibility(View.VISIBLE);
                fragment.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                fragment.imageView.setImageBitmap(bitmap);
                fragment.attributionView.setVisibility(View.VISIBLE);
            } else {
                // A null bitmap hides the image and leaves the attribution hidden.
                fragment.imageView.setVisibility(View.GONE);
            }
            // すべての処理が終わったのでイベントを投げる
            fragment.sendFinishLoadBroadcast();
        }
    }
}
