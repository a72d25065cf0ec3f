/*
 * Models one row of the top-picks first layer: a service, its list of trends and a lazily filled
 * array of display items, plus the binding of its header, title, button and error card. create()
 * returns the genre-splitting subclass for the favourite-genre service and a plain section for
 * anything else. setTabList and setViewingStatus must be called before resolveTitle, bindHeader or
 * the click listener, because those read tabList and viewingStatus. Reads of the trend list lock
 * on the list object itself. Thumbnail and header images load asynchronously through
 * DrawableSource and arrive through HeaderImageCallback.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.contentFactory.dux.TopPicksEpgUtils;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.util.TopPicksUtil;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.util.ActivityPresenterUtil;
import com.draratro.util.ScreenUtil;
import com.velnenor.cardview.CardCommon;
import com.velnenor.cardview.DrawableSource;

import app.trends.TrendLauncher;
import imaging.ImageHelper;
import toppicks.ServiceCategoryUtil;

import java.util.List;
import java.util.Objects;

public class TopPicksSection
{
    public static final String SECTION_KEY;

    static
    {
        SECTION_KEY = "H";
    }

    /**
     * Compared with the authority of serviceId in createThumbnailSource; in Japan a match
     * suppresses the thumbnail.
     */
    public static final String PUBLISHER_AUTHORITY = "kadokawa";
    public final Context             context;
    public String                    title;
    public String                    subtitle;
    /**
     * Holds itemCount slots that getItem fills on first use; it is null when itemCount is zero or
     * negative.
     */
    public final TopPicksItem[]      items;
    public final Service             service;
    public int                       categoryId;
    public final String              serviceId;
    /**
     * Shared list; getItem, createThumbnailSource and the click listener read it while
     * synchronized on the list itself.
     */
    public final List<Trend<?>>      trends;
    public TopPicksTabList           tabList;
    public int                       tabIndex;
    public int                       itemIndex;
    public int                       itemCount;
    public String                    contentKey;
    public int                       layoutType;

    /**
     * The constructor always overwrites this default, and bindViewHolder can reassign it.
     */
    public boolean                    isSpecial  = true;

    public TopPicksServiceHelper viewingStatus;

    /**
     * key becomes contentKey, the lookup key for viewingStatus; layoutType is passed to every
     * item; offset only decides isSpecial.
     */
    public TopPicksSection(Context context, int index, int itemCount, int layoutType, Service service, String serviceId, List<Trend<?>> trends, int offset, int tabIndex, String key)
    {
        this.context = context;
        this.service = service;
        this.serviceId = serviceId;
        this.categoryId = ServiceCategoryUtil.getCategoryIdOf(service);
        this.tabIndex = tabIndex;
        this.contentKey = key;
        this.itemIndex = index;
        this.itemCount = itemCount;
        this.layoutType = layoutType;
        if (itemCount > 0)
        {
            this.items = new TopPicksItem[itemCount];
        }
        else
        {
            this.items = null;
        }
        this.trends = trends;
        // isSpecial is true only for an offset of exactly 13; for example, 12 or 14 gives false.
        if (offset == 13)
        {
            isSpecial = true;
        }
        else
        {
            isSpecial = false;
        }
    }

    public static String getSectionKey()
    {
        return SECTION_KEY;
    }

    /**
     * These static accessors are how the anonymous click listener reads the section's fields.
     */
    public static String getServiceIdOf(TopPicksSection section)
    {
        return section.serviceId;
    }

    public static TopPicksServiceHelper getViewingStatusOf(TopPicksSection section)
    {
        return section.viewingStatus;
    }

    public static List<Trend<?>> getTrendsOf(TopPicksSection section)
    {
        return section.trends;
    }

    public static int getTabIndexOf(TopPicksSection section)
    {
        return section.tabIndex;
    }

    public static TopPicksTabList getTabListOf(TopPicksSection section)
    {
        return section.tabList;
    }

    public static void applyHeaderImage(TopPicksSection section, Drawable drawable, ImageView image, HeaderImageCallback callback)
    {
        section.showHeaderImage(drawable, image, callback);
    }

    public static TopPicksSection create(Context context, int index, int itemCount, int layoutType, Service service, String serviceId, List<Trend<?>> trends, int offset, int tabIndex, String key)
    {
        if (service != null && service.id != null && service.id.equals("service://tv?type=favorite-genre"))
        {
            return new TopPicksGenreSection(context, index, itemCount, layoutType, service, serviceId, trends, offset, tabIndex, key);
        }
        else
        {
            return new TopPicksSection(context, index, itemCount, layoutType, service, serviceId, trends, offset, tabIndex, key);
        }
    }

    /**
     * Chooses what the error card shows. If the content is updating or loading, it shows the
     * updating text. Otherwise, if the content is pending, it shows a spinner only. Otherwise it
     * shows a message chosen by serviceId. Every path ends in styleViewHolder.
     */
    public void bindViewHolder(ErrorCardItem.ErrorViewHolder holder)
    {
        final TextView textHolder = holder.messageView;
        final View progressHolder = holder.progressBar;
        // By default the spinner is hidden and the message is shown; the pending branch reverses
        // this.
        progressHolder.setVisibility(View.GONE);
        textHolder.setVisibility(View.VISIBLE);
        if (viewingStatus != null)
        {
            if (viewingStatus.getState(contentKey) == 5 || viewingStatus.isLoading(contentKey))
            {
                textHolder.setText(R.string.IDMR_TEXT_TOP_PICKS_NOW_UPDATING);
                styleViewHolder(holder);
                return;
            }
            else if ((Objects.equals(serviceId, "service://tv?type=recorded-contents") == false && Objects.equals(serviceId, "service://tv?type=favorite-contents") == false) && (this.isSpecial = viewingStatus.isPending(contentKey)))
            {
                progressHolder.setVisibility(View.VISIBLE);
                textHolder.setVisibility(View.GONE);
                styleViewHolder(holder);
                return;
            }
        }
        // The fallback order is recorded contents, favourite contents, any program category, then
        // the generic "something isn't right" text.
        if (Objects.equals(serviceId, "service://tv?type=recorded-contents"))
        {
            textHolder.setText(R.string.IDMR_TEXT_TOP_PICKS_NO_RECORDING);
        }
        else if (Objects.equals(serviceId, "service://tv?type=favorite-contents"))
        {
            textHolder.setText(R.string.IDMR_TEXT_TOP_PICKS_FAVORITE_WATCHLIST_NO_FAV);
        }
        else if (TopPicksUtil.isProgramCategory(serviceId))
        {
            textHolder.setText(R.string.IDMR_TEXT_TOP_PICKS_FAVORITE_GENRE_NO_FAV);
        }
        else
        {
            textHolder.setText(R.string.IDMR_TEXT_TOP_PICKS_SOMETHING_ISNT_RIGHT_TRY_AGAIN);
        }
        styleViewHolder(holder);
    }

    /**
     * Only items that getItem has already created are refreshed; null slots are skipped.
     */
    public void refreshItems(Context context)
    {
        if (items != null)
        {
            for (TopPicksItem item : items)
            {
                if (item != null)
                {
                    item.refresh(context);
                }
            }
        }
    }

    /**
     * Sets title and possibly subtitle from serviceId. most.popular, favorite-genre and
     * recording.reminder return early. most.viewed and genre.tab fall through, so the tab-list
     * lookup below can still replace their title. tabList must be set for genre.tab and for every
     * id that is not broadcast.
     */
    public final void resolveTitle(Context context)
    {
        if (serviceId.equals("most.popular") || serviceId.equals("service://tv?type=favorite-genre"))
        {
            title = service.name;
            return;
        }
        else if (serviceId.equals("most.viewed"))
        {
            title = context.getString(R.string.IDMR_TEXT_MOST_VIEWED_CATEGORY);
        }
        else if (serviceId.equals("genre.tab"))
        {
            // Picks the service at itemIndex within the tab at tabIndex.
            title = tabList.getServiceListByIndex(tabIndex).get(itemIndex).name;
        }
        else if (serviceId.equals("recording.reminder"))
        {
            // The season info must split on "-" into exactly two parts, the second an integer; for
            // example, a second part of "4" picks the case 4 reminder string formatted with
            // service.name. A non-numeric second part makes parseInt throw NumberFormatException.
            String[] str = TopPicksEpgUtils.getLatestSeasonInfo().split("-");
            if (str.length == 2)
            {
                int category = Integer.parseInt(str[1]);
                switch (category)
                {
                    case 1:
                        title = context.getString(R.string.IDMR_TEXT_JAPANESE_DRAMA_VIA_NETFLIX_RECORD_REMINDER, service.name);
                        break;
                    case 4:
                        title = context.getString(R.string.IDMR_TEXT_AMERICAN_DRAMA_VIA_NETFLIX_RECORD_REMINDER, service.name);
                        break;
                    case 7:
                        title = context.getString(R.string.IDMR_TEXT_ASIAN_DRAMA_VIA_NETFLIX_RECORD_REMINDER, service.name);
                        break;
                    case 10:
                        title = context.getString(R.string.IDMR_TEXT_ANIME_VIA_NETFLIX_RECORD_REMINDER, service.name);
                        break;
                    default:
                        title = service.name;
                }
            }
            else
            {
                title = service.name;
            }
            return;
        }

        if (TopPicksUtil.isBroadcast(serviceId) == false)
        {
            // This local variable shadows the service field. Title and subtitle are replaced only
            // by non-empty values, so earlier values survive an empty name.
            Service service = tabList.getServiceById(serviceId, tabIndex);

            if (service != null)
            {
                if (TextUtils.isEmpty(service.name) == false)
                {

                    title = service.name;
                }

                if (TextUtils.isEmpty(service.getSubtitle()) == false)
                {
                    subtitle = service.getSubtitle();
                }
            }
        }
    }

    public String getServiceId()
    {
        return serviceId;
    }

    /**
     * Returns null when there are no trends. In Japan it also returns null for program categories
     * or a matching authority, and otherwise prefers a special category thumbnail URL. If no such
     * URL applies, it builds an image source from the first trend's program. Outside Japan it
     * returns null when that program has no image URL.
     */
    public DrawableSource createThumbnailSource()
    {
        final Rect thumbnailSize = computeThumbnailSize(context);
        final Trend<?> firstTrend;
        getTrendCount();
        if (getTrendCount() <= 0)
        {
            return null;
        }
        else
        {
            final boolean isJapan = CountryChecks.isJapan();
            if (isJapan)
            {
                final boolean isKadokawa = PUBLISHER_AUTHORITY.equals(Uri.parse(serviceId).getAuthority());
                if (TopPicksUtil.isProgramCategory(serviceId) || isKadokawa)
                {
                    return null;
                }

                String programImgeUrl = TopPicksUtil.getVODCategorySpecialThumbnailUrlForJP(getTrendsOf(this).get(0), ScreenUtil.isPhoneScreen(context));
                if (!TextUtils.isEmpty(programImgeUrl))
                {
                    return new UrlDrawableSource(context, programImgeUrl, thumbnailSize.width(), thumbnailSize.height());
                }
            }
            // Locks on the same list object as getItem and the click listener while reading the
            // first trend.
            synchronized (trends)
            {
                firstTrend = trends.get(0);
            }

            final Program program = (Program) firstTrend.data();
            final String imageUrl = program.getImageUrl(null);
            // in Japan the program image source is created even without an image URL
            if (isJapan || !TextUtils.isEmpty(imageUrl))
            {
                final String altImageUrl = program.data().getString("trends_alt_img_uri");
                // The placeholder resource depends on both serviceId and the program; the
                // alternate URL comes from the program's trends_alt_img_uri field.
                final int placeholderResId = ImageHelper.getPlaceholderResIdFor(serviceId, program);
                return new ConditionalImageSource(context, imageUrl, altImageUrl, placeholderResId).setTargetSize(thumbnailSize.width(), thumbnailSize.height());
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Clicking does nothing when the trend count is zero. Otherwise it releases any viewing status
     * and launches the first trend, logged as a first-layer top-picks click.
     */
    public View.OnClickListener createClickListener()
    {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                TopPicksSection.getSectionKey();
                TopPicksSection.getServiceIdOf(TopPicksSection.this);
                if (getTrendCount() <= 0)
                {
                    return;
                }
                if (TopPicksSection.getViewingStatusOf(TopPicksSection.this) != null)
                {
                    final TopPicksServiceHelper viewingStatus = TopPicksSection.getViewingStatusOf(TopPicksSection.this);
                    viewingStatus.release();
                }
                final Trend trend;
                synchronized (TopPicksSection.getTrendsOf(TopPicksSection.this))
                {
                    trend = (Trend)TopPicksSection.getTrendsOf(TopPicksSection.this).get(0);
                }

                // This serviceId is the id of the current tab from tabList, not the section's own
                // serviceId, and the row passed along is the tab index.
                final String serviceId = TopPicksSection.getTabListOf(TopPicksSection.this).getTabIdFromIndex(TopPicksSection.getTabIndexOf(TopPicksSection.this));
                final int row = TopPicksSection.getTabIndexOf(TopPicksSection.this);
                TrendLauncher.handleTrendItemClick(v.getContext(), trend, ActionLogUtil.Placement.TOPPICKS_FIRST_LAYER, serviceId, row);
            }
        };
    }

    /**
     * Creates and caches the item at position on first request. The trend is null when trends is
     * null. position must be below itemCount, and when trends is non-null also below
     * trends.size(), or an IndexOutOfBounds exception follows. Returns null when items is null.
     */
    public TopPicksItem getItem(int position)
    {
        if (items != null)
        {
            if (items[position] == null)
            {
                Trend<?> trend = null;
                if (trends != null)
                {
                    synchronized (trends)
                    {
                        trend = trends.get(position);
                    }
                }
                items[position] = new TopPicksItem(context, service, serviceId, categoryId, position, trend, layoutType);
            }
            return items[position];
        }
        return null;
    }

    /**
     * Returns itemCount rather than trends.size() when trends is non-empty; for example, itemCount
     * 5 with 3 trends gives 5. Returns 0 for a null or empty list.
     */
    public int getTrendCount()
    {
        if (trends == null || trends.size() <= 0)
        {
            return 0;
        }
        return itemCount;
    }

    public String getTitle()
    {
        return title;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public Service getService()
    {
        return service;
    }

    public Boolean isBrowsable()
    {
        // FALSE when serviceId contains any of the three substrings, otherwise TRUE.
        return !serviceId.contains("type=favorite-contents") && !serviceId.contains("type=recorded-contents") && !serviceId.contains("youtube")
                ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Releases the source before loading it again. A successful load goes through showHeaderImage,
     * a failure is ignored, and a null source does nothing.
     */
    public void loadImage(final Context context, final ImageView imageView, final HeaderImageCallback callback, final DrawableSource source)
    {
        if (source != null)
        {
            source.release();
            source.load(context, new DrawableSource.OnDrawableListener()
            {
                @Override
                public void onDrawableLoaded(Drawable drawable, String s, boolean b)
                {
                    applyHeaderImage(TopPicksSection.this, drawable, imageView, callback);
                }

                @Override
                public void onDrawableFailed(Exception e, String s)
                {
                }

            });
        }
    }

    /**
     * Non-broadcast ids get 16:9 and broadcast ids 4:3. In portrait the width is the display
     * width; in TV landscape the height is half the display height. For example, a 1080-wide
     * portrait non-broadcast display gives 1080 by 607 (607.5 truncated), and a landscape
     * broadcast display 1080 high gives height 540 and width 720.
     */
    public final Rect computeThumbnailSize(Context context)
    {
        Rect displaySize = CardCommon.getDisplaySize(context);
        double targetWidth;
        double targetHeight;
        if (TopPicksUtil.isBroadcast(serviceId) == false)
        {
            if (ActivityPresenterUtil.isTvLandscape(context) == false)
            {
                targetWidth = Math.abs(displaySize.width());
                targetHeight = targetWidth / 16.0 * 9;
            }
            else
            {
                targetHeight = Math.abs(displaySize.height() / 2.0);
                targetWidth = targetHeight / 9.0 * 16;
            }
        }
        else
        {
            if (ActivityPresenterUtil.isTvLandscape(context) == false)
            {
                targetWidth = Math.abs(displaySize.width());
                targetHeight = targetWidth / 4.0 * 3.0;
            }
            else
            {
                targetHeight = Math.abs(displaySize.height() / 2.0);
                targetWidth = targetHeight / 3.0 * 4.0;
            }
        }

        return new Rect(0, 0, (int) targetWidth, (int) targetHeight);
    }

    /**
     * most.popular and most.viewed show the title text only. Other ids look up the service icon
     * URL: without one the view shows title and subtitle as text; with one it shows only the
     * subtitle beside the image.
     */
    public void bindHeader(Context context, TextView titleText, ImageView imageView, HeaderImageCallback callback)
    {
        resolveTitle(context);
        if (serviceId.equals("most.popular") || serviceId.equals("most.viewed"))
        {
            imageView.setVisibility(View.GONE);
            titleText.setText(title);
        }
        else
        {
            Service srv = tabList.getServiceById(serviceId, tabIndex);
            String url = null;
            if (srv != null)
            {
                url = srv.getServiceIconUrl();
            }

            if (TextUtils.isEmpty(url))
            {
                // A single space is added only when both parts are non-empty; for example, "News"
                // and "Live" give "News Live", and a lone subtitle gives "Live".
                String text = "";
                if (!TextUtils.isEmpty(title))
                {
                    text = text + title;
                }
                if (!TextUtils.isEmpty(subtitle))
                {
                    if (!TextUtils.isEmpty(title))
                    {
                        text = text + " ";
                    }
                    text = text + subtitle;
                }

                imageView.setVisibility(View.GONE);
                titleText.setText(text);
            }
            else
            {
                String text = "";
                if (!(TextUtils.isEmpty(subtitle)))
                {
                    text = text + subtitle;
                }
                // The image view is made visible even when callback is null, in which case nothing
                // is loaded into it.
                imageView.setVisibility(View.VISIBLE);

                if (callback != null)
                {
                    loadImage(context, imageView, callback, new ConditionalImageSource(context, url, null, R.drawable.vclp_logo_placeholder));
                }
                titleText.setText(text);
            }
        }
    }

    public void bindButtonText(Button actionButton)
    {
        int resId = R.string.IDMR_TEXT_SEE_MORE;
        // Uses the alternate "see more" text only when the service id contains
        // type=new-season-top; a null service or id keeps the default.
        if (service != null && service.id != null && service.id.contains("type=new-season-top"))
        {
            resId = R.string.IDMR_TEXT_NEW_TOP_PROGRAM_SEE_MORE_VIA_NETFLIX;
        }
        actionButton.setText(resId);
    }

    public void bindTitle(Context context, TextView titleText)
    {
        // Builds the text with the same title-plus-subtitle joining as bindHeader's branch without
        // an icon.
        resolveTitle(context);
        String text = "";
        if (!(TextUtils.isEmpty(title)))
        {
            text = text + title;
        }
        if (!TextUtils.isEmpty(subtitle))
        {
            if (!TextUtils.isEmpty(title))
            {
                text = text + " ";
            }
            text = text + subtitle;
        }
        titleText.setText(text);
    }

    public void setTabList(TopPicksTabList tabList)
    {
        this.tabList = tabList;
    }

    public void setViewingStatus(TopPicksServiceHelper viewingStatus)
    {
        this.viewingStatus = viewingStatus;
    }

    public final void showHeaderImage(Drawable drawable, ImageView imageView, HeaderImageCallback callback)
    {
        // Throws before touching the view, so a non-bitmap drawable leaves the image view
        // unchanged. callback must be non-null; bindHeader only starts a load when it is.
        if (drawable instanceof BitmapDrawable == false)
        {
            throw new IllegalArgumentException("only BitmapDrawables can be used as headers");
        }
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
        callback.onImageReady(drawable);
    }

    public final void styleViewHolder(ErrorCardItem.ErrorViewHolder holder)
    {
        final Resources res = context.getResources();
        // Writes into the existing layout params, so the item view must already have them.
        holder.itemView.getLayoutParams().height = (int) res.getDimension(R.dimen.top_picks_healing_card_height);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.Gray_MV_33_323232));
        holder.messageView.setTextColor(ContextCompat.getColor(context, R.color.White_MV_10_FFFFFF));
        holder.messageView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Receives the drawable after it has been set on the image view and the view has been made
     * visible.
     */
    public interface HeaderImageCallback
    {

        public void onImageReady(Drawable drawable);
    }
}
