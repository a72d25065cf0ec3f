/*
 * Fills this LinearLayout with one inflated row per cast member, from any of three source types
 * (WorkContributor, MetaProgramInfo.Contributor, CastInfo), with divider views between rows. Each
 * show method clears the layout, inflates rows through createViewHolder, fills name and role text,
 * tags the row and its image with the source object, and wires click and touch listeners. Clicking
 * a row or image either opens cast detail or runs a name search through DetailActivity, depending
 * on RegionUtil.isChinaRegion(). Cast detail goes through the shared contributorClickListener,
 * which reads the tag back. Images load through the injected imageFetcher, and service changes the
 * role text and is forwarded to cast detail, so both setters belong before the show calls.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.csx.meta.entity.video.WorkContributor;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.unr.CastInfo;
import com.draratro.tvsideview.common.util.RegionUtil;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.txp.csx.dradatec.ImageUrl;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;
import app.image.ImageLoader;
import detail.DetailNavigator;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProgramDetailCastLayout extends LinearLayout {
    public static final String TAG = "ProgramDetailCastLayout";
    /**
     * Loader used by loadImage. It is dereferenced whenever a row has a non-empty small image URL,
     * so it must be set through setImageFetcher before such rows are shown. clear() sets it to
     * null.
     */
    public ImageLoader imageFetcher;
    /**
     * Detail service. When it equals EPG, showWorkContributors and showContributors skip the role
     * fallback. It is also passed through to cast detail navigation.
     */
    public DetailConfig.Service service;

    /**
     * Shared row and image click handler that recovers the source object from the view tag, so it
     * works only for views tagged by the show methods. For each of the three tag types, a
     * non-empty id opens cast detail with the medium image URL, or null when there is no ImageUrl.
     * A null or empty id falls back to a text search by name, and a tag of any other type is
     * ignored.
     */
    public final OnClickListener contributorClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof WorkContributor) {
                WorkContributor contributor = (WorkContributor) tag;
                if (!TextUtils.isEmpty(contributor.id)) {
                    ImageUrl url = ImageUrl.Converter.from(contributor.images);
                    String imageUrl = null;
                    if (url != null) {
                        imageUrl = url.getMediumUrl();
                    }
                    DetailNavigator.showCastDetail(getContext(), contributor.id, contributor.name, imageUrl, service, ActionLogUtil.Placement.DETAIL_CONTENT);
                } else {
                    startSearch(contributor.name);
                }
            } else if (tag instanceof MetaProgramInfo.Contributor) {
                MetaProgramInfo.Contributor contributor = (MetaProgramInfo.Contributor) tag;
                if (!TextUtils.isEmpty(contributor.id)) {
                    ImageUrl url = contributor.imageUrl;
                    String imageUrl = null;
                    if (url != null) {
                        imageUrl = url.getMediumUrl();
                    }
                    DetailNavigator.showCastDetail(getContext(), contributor.id, contributor.name, imageUrl, service, ActionLogUtil.Placement.DETAIL_CONTENT);
                } else {
                    startSearch(contributor.name);
                }
            } else if (tag instanceof CastInfo) {
                CastInfo cast = (CastInfo) tag;
                if (!TextUtils.isEmpty(cast.getId())) {
                    ImageUrl url = cast.getImageUrl();
                    String imageUrl = null;
                    if (url != null) {
                        imageUrl = url.getMediumUrl();
                    }
                    DetailNavigator.showCastDetail(getContext(), cast.getId(), cast.getName(), imageUrl, service, ActionLogUtil.Placement.DETAIL_CONTENT);
                } else {
                    startSearch(cast.getName());
                }
            }
        }
    };

    public ProgramDetailCastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramDetailCastLayout(Context context) {
        super(context);
    }

    /**
     * Returns an empty string instead of null, both for a missing ImageUrl and for a missing small
     * URL, so loadImage only needs to test for "".
     */
    public final String smallUrlOf(ImageUrl url) {
        return url == null ? "" : url.getSmallUrl() != null ? url.getSmallUrl() : "";
    }

    /**
     * Replaces all rows with one row per contributor; a null list or a missing context leaves the
     * layout empty. Dividers go only between rows, so three contributors give five children: row,
     * divider, row, divider, row.
     */
    public void showWorkContributors(List<WorkContributor> contributors) {

        removeAllViews();

        if (getContext() == null || contributors == null) {
            return;
        }

        int count = contributors.size();
        int i = 0;
        for (final WorkContributor contributor : contributors) {

            // A null holder means the context is gone. Returning here keeps any rows already
            // added.
            CastViewHolder holder = createViewHolder();
            if (holder == null) {
                return;
            }

            if (!TextUtils.isEmpty(contributor.name)) {
                holder.nameView.setText(contributor.name);
                holder.detailButton.setContentDescription(getContext().getString(R.string.IDMR_TEXT_CAST_DETAIL, contributor.name));
            }
            // Role text prefers the character name. The role field is only a fallback and is not
            // used for the EPG service; with neither, the role view is hidden below.
            if (!TextUtils.isEmpty(contributor.characterName)) {
                holder.roleView.setText(contributor.characterName);
            } else {
                if (!TextUtils.isEmpty(contributor.role) && service != DetailConfig.Service.EPG) {
                    holder.roleView.setText(contributor.role);
                }
            }

            // Hidden when empty so the row shows the name alone. This is decided per row, since
            // each row is a fresh inflation.
            if (TextUtils.isEmpty(holder.roleView.getText())) {
                holder.roleView.setVisibility(View.GONE);
            } else {
                holder.roleView.setVisibility(View.VISIBLE);
            }
            holder.image.setContentDescription(holder.nameView.getText().toString() + holder.roleView.getText().toString());

            // Search-by-name handler. The detail arrow uses it in every region, and the row and
            // image use it in the China region. It skips a null name and the literal text "null".
            OnClickListener onNameClicked = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String searchName = contributor.name;
                    if (searchName != null) {
                        if (!"null".equals(searchName)) {
                            startSearch(searchName);
                        }
                    }
                }
            };

            holder.root.setTag(contributor);
            // Outside the China region a row or image click may open cast detail. Inside it,
            // clicks only search by name.
            if (!RegionUtil.isChinaRegion()) {
                holder.root.setOnClickListener(contributorClickListener);
                bindImageAndClick(holder.image, contributor, ImageUrl.Converter.from(contributor.images), contributorClickListener);
            } else {
                holder.root.setOnClickListener(onNameClicked);
                bindImageAndClick(holder.image, contributor, ImageUrl.Converter.from(contributor.images), onNameClicked);
            }

            // Mirrors the pressed state onto the image: it is pressed only while the latest event
            // is ACTION_DOWN, and move, up or cancel clear it. Returning false leaves the event to
            // the row's click handling.
            holder.root.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        holder.image.setPressed(false);
                    } else {
                        holder.image.setPressed(true);
                    }
                    return false;
                }
            });
            holder.detailButton.setOnClickListener(onNameClicked);
            addView(holder.root);
            if (i != count - 1) {
                addView(getDivider());
            }

            ++i;
        }
    }

    /**
     * Builds rows the same way as showWorkContributors, but reads character, type and imageUrl
     * from MetaProgramInfo.Contributor. These are the only rows whose images loadImages can
     * reload.
     */
    public void showContributors(List<MetaProgramInfo.Contributor> contributors) {

        removeAllViews();

        if (getContext() == null || contributors == null) {
            return;
        }

        int count = contributors.size();
        int i = 0;
        for (final MetaProgramInfo.Contributor contributor : contributors) {

            CastViewHolder holder = createViewHolder();
            if (holder == null) {
                return;
            }

            if (!TextUtils.isEmpty(contributor.name)) {
                holder.nameView.setText(contributor.name);
                holder.detailButton.setContentDescription(getContext().getString(R.string.IDMR_TEXT_CAST_DETAIL, contributor.name));
            }
            if (!TextUtils.isEmpty(contributor.character)) {
                holder.roleView.setText(contributor.character);
            } else {
                // type is the fallback role text, skipped for the EPG service as in
                // showWorkContributors.
                if (!TextUtils.isEmpty(contributor.type) && service != DetailConfig.Service.EPG) {
                    holder.roleView.setText(contributor.type);
                }
            }

            if (TextUtils.isEmpty(holder.roleView.getText())) {
                holder.roleView.setVisibility(View.GONE);
            } else {
                holder.roleView.setVisibility(View.VISIBLE);
            }
            holder.image.setContentDescription(holder.nameView.getText().toString() + holder.roleView.getText().toString());

            OnClickListener onNameClicked = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String searchName = contributor.name;
                    if (searchName != null) {
                        if (!"null".equals(searchName)) {
                            startSearch(searchName);
                        }
                    }
                }
            };

            holder.root.setTag(contributor);
            if (!RegionUtil.isChinaRegion()) {
                holder.root.setOnClickListener(contributorClickListener);
                bindImageAndClick(holder.image, contributor, contributor.imageUrl, contributorClickListener);
            } else {
                holder.root.setOnClickListener(onNameClicked);
                bindImageAndClick(holder.image, contributor, contributor.imageUrl, onNameClicked);
            }
            holder.root.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        holder.image.setPressed(false);
                    } else {
                        holder.image.setPressed(true);
                    }
                    return false;
                }
            });

            holder.detailButton.setOnClickListener(onNameClicked);

            addView(holder.root);
            if (i != count - 1) {
                addView(getDivider());
            }

            ++i;
        }
    }

    /**
     * Builds rows the same way for CastInfo, except that the role fallback applies for every
     * service and the image content description is not set.
     */
    public void showCast(List<CastInfo> castInfoList) {

        removeAllViews();

        if (getContext() == null || castInfoList == null) {
            return;
        }

        final int count = castInfoList.size();
        int i = 0;
        for (final CastInfo cast : castInfoList) {

            CastViewHolder holder = createViewHolder();
            if (holder == null) {
                return;
            }

            if (!TextUtils.isEmpty(cast.getName())) {
                holder.nameView.setText(cast.getName());
                holder.detailButton.setContentDescription(getContext().getString(R.string.IDMR_TEXT_CAST_DETAIL, cast.getName()));
            }
            if (!TextUtils.isEmpty(cast.getCharacterName())) {
                holder.roleView.setText(cast.getCharacterName());
            } else {
                if (!TextUtils.isEmpty(cast.getRole())) {
                    holder.roleView.setText(cast.getRole());
                }
            }

            if (TextUtils.isEmpty(holder.roleView.getText())) {
                holder.roleView.setVisibility(View.GONE);
            } else {
                holder.roleView.setVisibility(View.VISIBLE);
            }

            OnClickListener onNameClicked = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String searchName = cast.getName();
                    if (searchName != null) {
                        if (!"null".equals(searchName)) {
                            startSearch(searchName);
                        }
                    }
                }
            };

            holder.root.setTag(cast);

            if (!RegionUtil.isChinaRegion()) {
                holder.root.setOnClickListener(contributorClickListener);
                bindImageAndClick(holder.image, cast, cast.getImageUrl(), contributorClickListener);
            } else {
                holder.root.setOnClickListener(onNameClicked);
                bindImageAndClick(holder.image, cast, cast.getImageUrl(), onNameClicked);
            }

            holder.root.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        holder.image.setPressed(false);
                    } else {
                        holder.image.setPressed(true);
                    }
                    return false;
                }
            });

            holder.detailButton.setOnClickListener(onNameClicked);

            addView(holder.root);
            // count is the list size, so the last row gets no trailing divider.
            if (i != count - 1) {

                addView(getDivider());
            }
            ++i;
        }
    }

    /**
     * Makes the image visible and tags it with the same source object as the row, so
     * contributorClickListener can read it from either view. Then it starts loading the picture.
     */
    public final void bindImageAndClick(ImageView image, Object contributor, ImageUrl imageUrl, View.OnClickListener listener) {
        image.setVisibility(View.VISIBLE);
        image.setTag(contributor);
        image.setOnClickListener(listener);
        loadImage(imageUrl, image);
    }

    /**
     * Sets the placeholder first, so a row with no URL, an empty small URL or a failed load still
     * shows default_image_movie. A fetched bitmap replaces it through WeakImageTarget, and a null
     * image is ignored.
     */
    public final void loadImage(ImageUrl imageUrl, ImageView image) {

        if (image != null) {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageResource(R.drawable.default_image_movie);
            if (imageUrl != null) {
                String url = smallUrlOf(imageUrl);
                if ("".compareTo(url) != 0) {
                    imageFetcher.loadWithCallback(url, image, new WeakImageTarget(image));
                }
            }
        }
    }

    /**
     * Callback that holds its ImageView only weakly, so a pending load does not keep a removed row
     * alive. If the view has already been collected, the result is dropped; a null bitmap restores
     * the placeholder.
     */
    public static class WeakImageTarget implements ImageLoader.BitmapCallback {
        public WeakReference<ImageView> imageRef;

        public WeakImageTarget(ImageView iv) {
            imageRef = new WeakReference<ImageView>(iv);
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            ImageView iv = imageRef.get();
            if (iv != null) {
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageResource(R.drawable.default_image_movie);
                }
            }
        }
    }

    /**
     * Drops all rows and the loader. setImageFetcher must be called again before new rows with
     * images are shown.
     */
    public void clear() {
        removeAllViews();
        imageFetcher = null;
    }

    /**
     * Clears the drawable of only the first direct ImageView child found in the group, then stops.
     * Later or deeper ImageViews keep their images.
     */
    public final void clearGroupImage(ViewGroup group) {

        int numChildren = group.getChildCount();

        if (numChildren > 0) {

            for (int i = 0; i < numChildren; i++) {

                View childView = group.getChildAt(i);

                if (childView instanceof ImageView) {

                    ((ImageView) childView).setImageDrawable(null);
                    break;

                }
            }
        }
    }

    /**
     * Walks the direct children and clears one image in each child that is a ViewGroup, while the
     * rows stay in place. loadImages can reload the images of MetaProgramInfo.Contributor rows
     * only.
     */
    public void clearImages() {

        int numChildren = getChildCount();

        if (numChildren > 0) {

            for (int i = 0; i < numChildren; i++) {

                View childView = getChildAt(i);

                if (childView instanceof ViewGroup) {
                    clearGroupImage((ViewGroup) childView);
                }
            }
        }
    }

    /**
     * Reloads images only for direct ImageView children tagged with a MetaProgramInfo.Contributor.
     * ImageViews tagged with WorkContributor or CastInfo, and untagged ones, are skipped.
     */
    public final void loadImagesIn(ViewGroup group) {

        int numChildren = group.getChildCount();

        if (numChildren > 0) {

            for (int i = 0; i < numChildren; i++) {

                View childView = group.getChildAt(i);

                if (childView instanceof ImageView) {

                    Object tag = childView.getTag();

                    if (tag != null) {
                        if (tag instanceof MetaProgramInfo.Contributor) {
                            MetaProgramInfo.Contributor contributor = (MetaProgramInfo.Contributor) tag;
                            loadImage(contributor.imageUrl, (ImageView) childView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls loadImagesIn on each direct child that is a ViewGroup; it is the counterpart of
     * clearImages.
     */
    public void loadImages() {

        int numChildren = getChildCount();

        if (numChildren > 0) {

            for (int i = 0; i < numChildren; i++) {

                View childView = getChildAt(i);

                if (childView instanceof ViewGroup) {
                    loadImagesIn((ViewGroup) childView);
                }
            }
        }
    }

    /**
     * A name search opens DetailActivity with the query in the SearchManager.QUERY extra. A null
     * or empty query from contributorClickListener is passed on as is.
     */
    public final void startSearch(String query) {
        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra(SearchManager.QUERY, query);
        getContext().startActivity(intent);
    }

    public void setImageFetcher(ImageLoader imageLoader) {
        imageFetcher = imageLoader;
    }

    /**
     * Set this before the show calls, since the role text is decided when rows are built.
     */
    public void setService(DetailConfig.Service service) {
        this.service = service;
    }

    /**
     * Views of one inflated row; root carries the source object as its tag.
     */
    public static class CastViewHolder {
        public View root;
        public ImageView image;
        public TextView nameView;
        public TextView roleView;
        public ImageView detailButton;
    }

    /**
     * Inflates a fresh row each time with no parent, so nothing is attached until the show method
     * calls addView. It returns null without a context, which ends the caller's loop.
     */
    public final CastViewHolder createViewHolder() {
        CastViewHolder holder = new CastViewHolder();

        if (getContext() == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());

        holder.root = inflater.inflate(R.layout.view_contributor_box, null, false);
        holder.image = (ImageView) holder.root.findViewById(R.id.contributor_image);

        holder.detailButton = (ImageView) holder.root.findViewById(R.id.contributor_button);
        holder.detailButton.setImageResource(R.drawable.ic_detail_arrow);

        holder.nameView = (TextView) holder.root.findViewById(R.id.epg_program_detail_contributor_name);
        holder.roleView = (TextView) holder.root.findViewById(R.id.epg_program_detail_contributor_role);
        holder.root.setBackgroundResource(R.drawable.contributor_button);
        return holder;
    }

    /**
     * Inflates a new divider for each gap between rows, because one view cannot be added to a
     * parent twice.
     */
    public View getDivider() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.divider_easypin, null);
    }
}
