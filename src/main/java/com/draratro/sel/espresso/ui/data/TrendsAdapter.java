/*
 * Builds the tiles of a three-row grid of TV programs that scrolls sideways without end, taking
 * its data from a Trends collection. randomize() sorts the trends and deals them into per-row
 * lists made of single-column stacks of small tiles and 2x2 blocks of large tiles. Its JP variant
 * instead keeps a flat list that is read column by column. getItem and getView then read these
 * structures to build each cell's view, load its image through CacheImageDownloader and run its
 * entry animations. The downloader's success and failure callbacks fade the image in or put a text
 * layout in its place. Views that leave the grid give back their text layouts and bitmaps for
 * reuse.
 */
package com.draratro.sel.espresso.ui.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.R;
import com.draratro.sel.espresso.external.CacheImageDownloader;
import com.draratro.sel.espresso.external.CacheImageDownloader.OnImageLoadListener;
import com.draratro.log.SLog;
import com.draratro.sel.espresso.model.Styles;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.ui.IDetails;
import com.draratro.sel.espresso.ui.Tile;
import com.draratro.sel.espresso.ui.Tile$Listener;
import com.draratro.sel.espresso.ui.TileOverlay;
import com.draratro.sel.espresso.ui.TileOverlayAnimator;
import com.draratro.sel.espresso.ui.Tuner;
import com.draratro.tvsideview.common.epg.util.EpgCapability;
import com.draratro.ui.GridAdapter;
import com.draratro.ui.GridView;
import com.draratro.ui.GridView$Cell;
import com.draratro.ui.GridView.RecyclerListener;
import com.draratro.ui.ImageView;
import com.draratro.ui.TextView;
import com.draratro.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter is registered as the downloader's load listener in the constructor, and as a
 * GridView recycler listener so that scrapped views hand back their parts.
 */
public class TrendsAdapter extends GridAdapter implements OnImageLoadListener, RecyclerListener {
    private static final String TAG = TrendsAdapter.class.getSimpleName();
    private boolean mRandomizing, mPortraitUp, mLastUp, mSimpleAnimation;
    /**
     * mNumberOfBuckets is 2 by default and 1 for JP EPG. mInitAnimationStartDelay grows by 70 ms
     * for each tile that slides in while the grid is still building.
     */
    private int mNumberOfBuckets = 2, mInitAnimationStartDelay;
    private TileOverlayAnimator mTileOverlayAnimator;
    private CacheImageDownloader mImageDownloader;
    private IDetails mDetails;
    private Trends mTrends;
    private Tile$Listener mTileListener;
    /**
     * Holds the indices of buckets not yet drawn in the current round of randomBucket(). Each draw
     * removes one index, and the list is refilled once it is empty.
     */
    private final ArrayList<Integer> mAvailableBuckets = new ArrayList<Integer>();
    /**
     * Holds three lists, one per grid row, that getItem reads as [row][column]. Every layout step
     * adds the same number of entries to each row, so all three rows keep equal lengths.
     */
    private final ArrayList<ArrayList<Trend<?>>> mTrendsMatrix = new ArrayList<ArrayList<Trend<?>>>();
    /**
     * Flat list used only in JP mode. getItem4JP walks it column by column.
     */
    private final ArrayList<Trend<?>> mTrendsMatrix4JP = new ArrayList<Trend<?>>();//for JP
    /**
     * Working queues, one per size class, that the layout steps consume from the front. Bucket 0
     * holds small tiles and bucket 1 holds large tiles.
     */
    private final SparseArray<ArrayList<Trend<?>>> mBuckets = new SparseArray<ArrayList<Trend<?>>>();
    /**
     * Snapshot of every bucket taken right after the trends are dealt out. It is used to refill a
     * drained bucket, so the trends repeat across the grid.
     */
    private final SparseArray<ArrayList<Trend<?>>> mBucketCopy = new SparseArray<ArrayList<Trend<?>>>();
    /**
     * LRU of the 12 most recently shown image URIs. setImage uses it to prefer a program image
     * that has not been shown lately.
     */
    private final LruCache<String, String> mUsedImages = new LruCache<String, String>(12);
    /**
     * Keeps the text layouts taken off scrapped tiles, keyed by tile size, so addGenreOverlay can
     * reuse them instead of inflating new ones.
     */
    private RecycleBin mRecycleBin = new RecycleBin();

    private boolean mIsJpEpg;
    private Tuner mTuner;

    /**
     * JP EPG uses a single bucket. fillThePool is called right after the adapter registers as the
     * listener, so the downloader has bitmaps ready before the first getView.
     */
    public TrendsAdapter(Trends trends, CacheImageDownloader imageDownloader, IDetails details, Tuner tuner, Context context) {
        mTrends = trends;
        mIsJpEpg = EpgCapability.isJpEpg(context);
        if(mIsJpEpg) {
            mNumberOfBuckets = 1;
        }
        mImageDownloader = imageDownloader;
        mImageDownloader.setOnImageLoadListener(this);
        mImageDownloader.fillThePool();
        mDetails = details;
        mTuner = tuner;
    }

    public void setTileOverlayAnimator(TileOverlayAnimator tileOverlayAnimator) {
        mTileOverlayAnimator = tileOverlayAnimator;
    }

    public void setTileListener(Tile$Listener tileListener) {
        mTileListener = tileListener;
    }

    public void setUseSimpleAnimation(boolean simpleAnimation) {
        mSimpleAnimation = simpleAnimation;
    }

    /**
     * Clears all layout state, then drops the references to collaborators. Any method that reaches
     * the downloader, the animator or the trends after this call has nothing to work with.
     */
    public void destroy() {
        clear();
        setTileListener(null);
        setTileOverlayAnimator(null);
        mDetails = null;
        mImageDownloader = null;
        mTrends = null;
    }

    /**
     * Resets every structure that randomize() rebuilds. After this call getNumberOfColumns returns
     * 0 until the next randomize().
     */
    public void clear() {
        mRecycleBin.clear();
        mAvailableBuckets.clear();
        mBuckets.clear();
        mBucketCopy.clear();
        mTrendsMatrix.clear();
        mTrendsMatrix4JP.clear();
        mUsedImages.evictAll();
    }

    /**
     * JP layout: keeps each trend whose program has a channel with a broadcast type, orders them
     * by id and marks all of them small. The three empty row lists are added only so
     * getNumberOfColumns becomes non-zero; the items themselves come from mTrendsMatrix4JP.
     */
    private synchronized TrendsAdapter randomizeForJP() {
        if (mRandomizing) {
            return this;
        }
        // With no trends the current layout is left untouched and clear() is not called.
        if(mTrends.data().size() == 0) {
            return this;
        }
        mRandomizing = true;

        clear();

        // These three lists stay empty; they only make mTrendsMatrix.size() non-zero.
        for (int j = 0; j < 3; j++) {
            mTrendsMatrix.add(new ArrayList<Trend<?>>());
        }

        List<Trend<?>> list = mTrends.data().asList();
        Channel channel;
        Program program;
        int i = 0;
        // The index moves forward only when an entry is kept. After a removal the next entry
        // shifts into slot i and is checked on the next pass. For example, with entries [ok, bad,
        // ok] the list becomes [ok, ok] and the loop ends with i equal to 2.
        while (i < list.size()) {
            program = (Program) ((Trend)list.get(i)).data();
            boolean containerModification = false;
            if (program != null && ((channel = program.channel()) != null) && (channel.broadcastType() != null)) {
                containerModification = true;
                i++;
            }
            if(!containerModification){
                list.remove(i);
                SLog.e(TAG, "removed:" + i + " size:" + list.size());
            }
        }

        // Ids are parsed as long values and compared numerically, so "9" comes before "10".
        // Long.parseLong throws NumberFormatException if an id is not a decimal number.
        Collections.sort(list, new Comparator<Trend<?>>() {
            @Override
            public int compare(Trend<?> lhs, Trend<?> rhs) {
                long lhsId, rhsId;
                lhsId = Long.parseLong(lhs.id());
                rhsId = Long.parseLong(rhs.id());
                int result = 0;
                if(lhsId < rhsId) {
                    result = -1;
                } else if(lhsId > rhsId) {
                    result = 1;
                }
                return result;
            }
        });

        for (int j = 0; j < list.size(); j++) {
            Trend<?> trend = list.get(j);
            trend.extras().putInt("size", R.string.espresso_tile_size_small);
            mTrendsMatrix4JP.add(trend);
        }

        mRandomizing = false;
        return this;
    }

    /**
     * Rebuilds the non-JP layout. Trends are split by popularity into buckets, the buckets are
     * snapshotted, and fill() lays them out into the three row lists. The mRandomizing flag makes
     * a call that arrives while a rebuild is still marked as running return the adapter unchanged.
     */
    public synchronized TrendsAdapter randomize() {
        if (mIsJpEpg) {
            return randomizeForJP();
        }
        if (mRandomizing) {
            return this;
        }
        if(mTrends.data().size() == 0) {
            return this;
        }
        mRandomizing = true;

        clear();

        // Buckets 0..mNumberOfBuckets-1 always exist after this step, so later mBuckets.get(i) and
        // mBucketCopy.get(i) calls for those indices do not return null.
        for (int i = 0; i < mNumberOfBuckets; i++) {
            mBuckets.put(i, new ArrayList<Trend<?>>());
        }

        for (int j = 0; j < 3; j++) {
            mTrendsMatrix.add(new ArrayList<Trend<?>>());
        }

        List<Trend<?>> list = mTrends.data().asList();
        int size = mTrends.data().size();

        // The sort is ascending by popularity, and the loop below takes from the end of the list,
        // so the most popular trends are dealt first.
        Collections.sort(list, new Comparator<Trend<?>>() {
            @Override
            public int compare(Trend<?> lhs, Trend<?> rhs) {
                return lhs.popularity() < rhs.popularity() ? -1 : lhs.popularity() > rhs.popularity() ? 1 : 0;
            }
        });

        // index is the rank counted from the least popular trend (0). index/size is compared with
        // the bucket bounds (i+1)/n. With n=2 and 4 trends, ranks 3 and 2 (0.75 and 0.5, neither
        // below 0.5) go to bucket 1 as large tiles. Ranks 1 and 0 (0.25 and 0) go to bucket 0 as
        // small tiles.
        int index = size - 1;
        while (list.size() > 0) {
            Trend<?> trend = list.remove(list.size() - 1);
            for (int i = 0; i < mNumberOfBuckets; i++) {
                // A single trend is put into every bucket: as small in bucket 0 and as a clone
                // marked large in the other. Cloning gives each bucket its own extras, so the two
                // "size" values do not overwrite each other.
                if (size == 1) {
                    switch (i) {
                        case 0:
                            trend.extras().putInt("size", R.string.espresso_tile_size_small);
                            break;
                        default:
                            trend.extras().putInt("size", R.string.espresso_tile_size_large);
                            break;
                    }
                    mBuckets.get(i).add(trend);
                    trend = (Trend<?>) trend.clone();
                } else if ((float) index / size < (float) (i + 1) / mNumberOfBuckets) {
                    switch (i + 1 == mNumberOfBuckets ? mNumberOfBuckets - 1 : i) {
                        case 0:
                            trend.extras().putInt("size", R.string.espresso_tile_size_small);
                            break;
                        default:
                            trend.extras().putInt("size", R.string.espresso_tile_size_large);
                            break;
                    }
                    mBuckets.get(i).add(trend);
                    break;
                }
            }
            index--;
        }

        // Only non-empty buckets enter the first draw round. For example, if every trend landed in
        // bucket 1, bucket 0 is never chosen.
        for (int j = 0; j < mNumberOfBuckets; j++) {
            if (mBuckets.get(j).size() > 0) {
                mAvailableBuckets.add(j);
            }
        }

        // Each copy is a new list, so the layout steps drain mBuckets without touching the
        // snapshots.
        for (int j = 0; j < mBuckets.size(); j++) {
            int key = mBuckets.keyAt(j);
            mBucketCopy.put(key, new ArrayList<Trend<?>>());
            mBucketCopy.get(key).addAll(mBuckets.valueAt(j));
        }

        // With four or fewer trends the layout runs ten passes, so there are enough columns before
        // getItem has to start doubling the rows.
        fill(size <= 4 ? 10 : 1);

        mRandomizing = false;
        return this;
    }

    /**
     * Each pass places tiles until the large bucket (or the only bucket) is empty, then appends
     * the snapshots back onto every bucket. Small trends left over in bucket 0 stay at the front,
     * so the next pass uses them first.
     */
    private void fill(int amount) {
        for (int i = 0; i < amount; i++) {
            // Progress depends on layout steps that draw from bucket start. In the two-bucket case
            // the loop ends only after fillUp or fillDown has taken every large trend.
            int start = mNumberOfBuckets == 1 ? 0 : 1;
            while (mBuckets.get(start).size() > 0) {
                layout(randomBucket());
            }
            for (int j = 0; j < mNumberOfBuckets; j++) {
                mBuckets.get(j).addAll(mBucketCopy.get(j));
            }
        }
    }

    /**
     * Bucket 0 adds one column of three small tiles. Buckets 1 and 2 add a two-column block and
     * switch between the upper and lower placement through mLastUp, so large tiles zigzag from one
     * block to the next.
     */
    private void layout(int bucket) {
        switch (bucket) {
            case 0:
                layout0();
                break;
            case 1:
            case 2:
                if (mLastUp) {
                    mLastUp = false;
                    fillDown(bucket);
                } else {
                    mLastUp = true;
                    fillUp(bucket);
                }
            default:
                break;
        }
    }

    /**
     * Adds one small trend to each row, taking three trends from bucket 0 in order.
     */
    private void layout0() {// 3x1
        for (int j = 0; j < 3; j++) {
            Trend<?> trend = randomTrend(0);
            mTrendsMatrix.get(j).add(trend);
        }
    }

    /**
     * Places one large trend across two columns of rows 0 and 1, a 2x2 block, with two small
     * trends under it in row 2. Each row grows by exactly two cells.
     */
    private void fillUp(int bucket) {
        Trend<?> trend = randomTrend(bucket);

        int j = 0;
        for (; j < 2; j++) {
            List<Trend<?>> column = mTrendsMatrix.get(j);
            for (int k = 0; k < 2; k++) {
                column.add(trend);
            }
        }

        List<Trend<?>> column = mTrendsMatrix.get(j);
        column.add(randomTrend(0));
        column.add(randomTrend(0));
    }

    /**
     * The mirror of fillUp: two small trends in row 0 and the large trend filling two columns of
     * rows 1 and 2.
     */
    private void fillDown(int bucket) {
        Trend<?> trend = randomTrend(bucket);

        List<Trend<?>> column = mTrendsMatrix.get(0);
        column.add(randomTrend(0));
        column.add(randomTrend(0));
        for (int j = 1; j < 3; j++) {
            column = mTrendsMatrix.get(j);
            for (int k = 1; k < 3; k++) {
                column.add(trend);
            }
        }
    }

    /**
     * Draws bucket indices without replacement, so each available bucket is used once per round
     * before any repeats. When no snapshot has entries it returns a random 0 or 1.
     */
    private int randomBucket() {
        if (mAvailableBuckets.size() == 0) {
            for (int i = 0; i < mNumberOfBuckets; i++) {
                if (mBucketCopy.get(i).size() > 0) {
                    mAvailableBuckets.add(i);
                }
            }
        }
        int bucket = (int)(Math.random() * mAvailableBuckets.size());
        // The random position is computed before the list size is checked, and it is used only
        // when the list is not empty.
        return mAvailableBuckets.size() > 0 ? mAvailableBuckets.remove(bucket) : (int)(Math.random() * 2);
    }

    /**
     * Takes the front trend of a bucket and refills the bucket from its snapshot when it is empty.
     * It returns null only when the snapshot is empty too, and then the grid cell gets no trend.
     */
    private Trend<?> randomTrend(int bucket) {
        ArrayList<Trend<?>> trends = mBuckets.get(bucket);
        if (trends.size() == 0) {
            for (Trend<?> trend : mBucketCopy.get(bucket)) {
                trends.add(trend);
            }
        }
        return trends.size() > 0 ? trends.remove(0) : null;
    }

    /**
     * When the grid scraps a tile, its text layout is detached and stored under the size tag that
     * addGenreOverlay gave it. The tile's bitmap goes back to the downloader's pool, and the image
     * view is cleared so it no longer holds that bitmap.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        if (view != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            View layout = view.findViewById(R.id.tile_layout);
            if (layout != null) {
                UiUtils.removeViewFromParent(layout);
                mRecycleBin.add((Integer) layout.getTag(), layout);
            }
            if (vh != null) {
                mImageDownloader.addBitmapToPool(vh.iv.getImageBitmap());
                vh.iv.setImageBitmap(null);
            }
        }
    }

    /**
     * 0x7FFF is 32767 columns. In JP mode the three placeholder rows make this non-zero as well.
     */
    @Override
    public int getNumberOfColumns() {
        // effectively endless; getItem repeats the matrix as needed
        return mTrendsMatrix.size() == 0 ? 0 : 0x7FFF;
    }

    @Override
    public int getNumberOfRows() {
        return 3;
    }

    /**
     * Non-JP lookup reads the per-row lists. When the column passes the current length, all rows
     * are doubled so the layout repeats. Because the rows have equal lengths, they stay aligned
     * after doubling.
     */
    @Override
    public Trend<?> getItem(int column, int row) {
        if(mIsJpEpg) {
            return getItem4JP(column, row);
        }
        if(row >= mTrendsMatrix.size()) {
            return null;
        }
        if(column >= mTrendsMatrix.get(row).size()) {
            int rows = getNumberOfRows();
            for(int index=0; index<rows; index++) {
                // Each of the three lists has a copy of itself appended, doubling it once per
                // call, e.g. 4 entries become 8. A column at or past twice the old length still gets
                // null below.
                mTrendsMatrix.get(index).addAll(mTrendsMatrix.get(index));
            }
        }
        if(row >= mTrendsMatrix.size()) {
            return null;
        }
        if(column >= mTrendsMatrix.get(row).size()) {
            return null;
        }

        return mTrendsMatrix.get(row).get(column);
    }

    /**
     * Reads the flat list column by column and wraps around. For example, with 5 trends, cell
     * (column 1, row 2) maps to (1*3+2)%5 = 0, the first trend.
     */
    private Trend<?> getItem4JP(int column, int row) {
        int size = mTrendsMatrix4JP.size();
        if(size == 0) {
            return null;
        }
        int index = (column * 3 + row) % size;
        return mTrendsMatrix4JP.get(index);
    }

    @Override
    public long getItemId(int column, int row) {
        return 0;
    }

    /**
     * Each cell is a Tile set up with the current listener, tuner, overlay animator and details.
     * The trend is also stored under tag_details_seed.
     */
    @Override
    public GridView$Cell getCell(GridView gridview, int column, int row) {
        GridView$Cell cell = new Tile(gridview, column, row, getItem(column, row))
            .setListener(mTileListener);
        ((Tile)cell).setTuner(mTuner);
        ((Tile)cell).setOverlayAnimator(mTileOverlayAnimator);
        ((Tile)cell).setDetails(mDetails);
        cell.setTag(R.id.tag_details_seed, getItem(column, row));
        return cell;
    }

    /**
     * Returns null for cells that have no trend. Otherwise it reuses or builds the tile view,
     * fills in its text layout, image and overlay, and starts the entry animation that matches the
     * animation mode.
     */
    @Override
    public View getView(int column, int row, View convertView, ViewGroup parent) {
        Trend<?> trend = getItem(column, row);
        if (trend == null) {
            return null;
        } else {
            if (convertView == null) {
                convertView = getView(parent.getContext());
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            // A fade-in still running from the view's previous use is cancelled. Otherwise it
            // would carry on animating the image for the trend now being bound.
            if (vh.finishAnimation != null) {
                vh.finishAnimation.cancel();
                vh.finishAnimation.setTarget(null);
                vh.finishAnimation = null;
            }
            // The parent must be a Tile, as built by getCell. A different ViewGroup makes this
            // cast throw ClassCastException.
            Tile tile = (Tile) parent;
            GridView gridView = tile.getGridView();
            vh.trend = getItem(column, row);
            addGenreOverlay(trend, convertView, false);
            setImage(trend, convertView, false);
            setOverlay(trend, convertView);
            // Full mode moves the tile by a random offset and animates it back. Simple mode slides
            // tiles in from the right only while the grid is building, each one 70 ms after the
            // previous. Once building ends the delay resets to 0.
            if (!mSimpleAnimation) {
                mInitAnimationStartDelay = 0;
                setupAnimation(vh, tile);
                startAnimation(tile);
            } else if (gridView.isBuilding()) {
                setupInitAnimation(vh, tile);
                startInitAnimation(tile);
            } else {
                mInitAnimationStartDelay = 0;
            }
        }
        return convertView;
    }

    /**
     * Builds the tile shell: a padded FrameLayout with a drop-shadow background, a full-size
     * center-cropped image, and a TileOverlay pinned to the bottom.
     */
    private View getView(Context context) {
        Resources resources = context.getResources();

        FrameLayout tile = new FrameLayout(context);
        tile.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        tile.setId(R.id.tile_container);
        tile.setBackgroundResource(R.drawable.tile_drop_shadow);

        com.draratro.ui.ImageView iv = new com.draratro.ui.ImageView(context);
        iv.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        iv.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        iv.setId(R.id.tile_image);
        tile.addView(iv);

		// The overlay's height comes from tile_overlay_height and its resting offset from
		// tile_overlay_ty. setOverlay later switches between these two values.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, resources
						.getDimensionPixelSize(R.dimen.tile_overlay_height));
		flp.gravity = Gravity.BOTTOM;
        TileOverlay to = new TileOverlay(context);
        to.setId(R.id.tile_overlay);
        to.setLayoutParams(flp);

        int ty = resources.getDimensionPixelSize(R.dimen.tile_overlay_ty);
        ViewHelper.setTranslationY(to, ty);

        int padding = resources.getDimensionPixelOffset(R.dimen.tile_shadow_padding);
        tile.addView(to);
        tile.setPadding(padding, padding, padding, padding);

        ViewHolder vh = new ViewHolder()
            .image(iv)
            .overlay(to)
            .root(tile);

        tile.setTag(vh);
        // The holder is set on the image view as well, because the downloader callbacks receive
        // only the image view and read the holder from it.
        iv.setTag(vh);

        return tile;
    }

    /**
     * Shows the first airing's remaining time and the title. The overlay is visible at its resting
     * offset only when the overlay animator is animating in or already in. In any other state it
     * stays hidden and shifted down by its full height. setTileOverlayAnimator must have been
     * called before this runs.
     */
    private void setOverlay(Trend<?> trend, View convertView) {
        ViewHolder vh = (ViewHolder) convertView.getTag();
        Program program = (Program) trend.data();
        TileOverlay to = vh.to;
        if (program.airings().size() > 0) {
            Airing airing = program.airings().get(0);
            to.setTimeRemaining(airing.startTime(), airing.endTime());
        }
        to.setVisibility(View.INVISIBLE);
        to.setTitle(getTrendTitle(trend));
        Resources resources = to.getResources();
        switch (mTileOverlayAnimator.state()) {
            case ANIMATING_IN:
            case ANIMATED_IN:
                to.setVisibility(View.VISIBLE);
                float ty = resources.getDimension(R.dimen.tile_overlay_ty);
                ViewHelper.setTranslationY(to, ty);
                break;
            default:
                ViewHelper.setTranslationY(to, resources.getDimensionPixelSize(R.dimen.tile_overlay_height));
        }
    }

    /**
     * Resets the image to transparent, and finishAnimation later fades it back in. It then
     * downloads a program image, or falls back to the trend's drawable and applies its style to
     * the title text. force skips both downloads.
     */
    private void setImage(Trend<?> trend, View convertView, boolean force) {
        ViewHolder vh = (ViewHolder) convertView.getTag();
        Program program = (Program) trend.data();
        Image image;
        View layout = convertView.findViewById(R.id.tile_layout);
        ViewHelper.setAlpha(vh.iv, 0);
        /*
         * As the worker thread could take some time to fetch an image,
         * previous bitmap still displays until it finishes the task.
         * It causes the "flickering effect" on tiles.
         * 
         * Now we have an empty drawable to minimize the flickering effect.
         * 
         */
        vh.iv.setImageResource(R.drawable.nothing);
        // The first image is the default. When there are several, the first one whose URI is not
        // among the 12 most recently used is chosen. If all of them were used recently, the first
        // image stays.
        if (!force && program.images().size() > 0) {
            image = program.images().get(0);

            if (program.images().size() > 1) {
                for (Image img : program.images()) {
                    if (img.uri() != null && mUsedImages.get(img.uri()) == null) {
                        image = img;
                        break;
                    }
                }
            }
            if (image.uri() != null) {
                mUsedImages.put(image.uri(), image.uri());
            }

            String uri = image.uri();
            // Each run of whitespace becomes one %20, so "a  b" becomes "a%20b". The resource id
            // from trend.image(false) is passed along with the URI.
            if(uri != null && uri.length() > 0) {
                // encode whitespace in the URI
                uri = uri.replaceAll("\\s+", "%20");
                mImageDownloader.download(uri, vh.iv, trend.image(false).resId());
            }
        } else {
            image = trend.image();
            int resId = image.resId();
            int style = image.data().getInt("style");

            if (!force && resId > 0) {
                mImageDownloader.download("drawable://" + resId, vh.iv);
            }

            if (style > 0) {
                if (layout != null) {
                    TextView tv = (TextView) layout.findViewById(R.id.tile_title);
                    Styles.apply(tv, style, mIsJpEpg);
                }
            }
        }
    }

    /**
     * Manages the text layout under id tile_layout that stands in for a missing picture. It is
     * shown when the program has no images or when force is set, which happens after a failed
     * download. Its inflated layout matches the trend's size extra: large, tall or small.
     */
    private View addGenreOverlay(Trend<?> trend, View convertView, boolean force) {
        Context context = convertView.getContext();
        ViewHolder vh = (ViewHolder) convertView.getTag();
        Program program = (Program) trend.data();
        int count = program.images().size();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View genre = convertView.findViewById(R.id.tile_layout);
        int tag = -1;
        int size = trend.extras().getInt("size");

        // When the tile has images and force is not set, the old layout is detached and left as
        // tag -1. It is not returned to the recycle bin.
        if (genre != null) {
            if (force || count == 0) {
                tag = (Integer) genre.getTag();
            } else {
                UiUtils.removeViewFromParent(genre);
            }
        }

        // A layout is swapped only when its size tag differs from the trend's size. When no layout
        // exists, tag is -1, so a layout is always created for an image-less trend.
        if ((force && tag != size) || (count == 0 && tag != size)) {
            View old = genre;
            genre = mRecycleBin.get(size);
            if (genre == null) {
                if (old != null) {
                    UiUtils.removeViewFromParent(old);
                }
                if (size == R.string.espresso_tile_size_large) {
                    genre = inflater.inflate(R.layout.tile_large, null);
                } else if (size == R.string.espresso_tile_size_tall) {
                    genre = inflater.inflate(R.layout.tile_tall, null);
                } else {
                    genre = inflater.inflate(R.layout.tile_small, null);
                }
            } else {
                if (old != null) {
                    UiUtils.removeViewFromParent(old);
                }
                UiUtils.removeViewFromParent(genre);
            }
            // The size tag is what onMovedToScrapHeap later uses as the recycle-bin key.
            genre.setTag(size);
            genre.setId(R.id.tile_layout);
            ((ViewGroup) convertView).addView(genre);
            // The new layout is added above the overlay, so the overlay is brought back to the
            // top.
            if (vh != null) {
                vh.to.bringToFront();
            }
            // A forced swap happens from a download callback, after layout has already run. The
            // new child is measured and laid out by hand so it shows without waiting for another
            // layout pass.
            if (force) {
                genre.measure(
                        View.MeasureSpec.EXACTLY | convertView.getWidth(),
                        View.MeasureSpec.EXACTLY | convertView.getHeight());
                genre.layout(0, 0, convertView.getWidth(), convertView.getHeight());
            }
        }

        if (genre != null) {
            TextView tv = (TextView) genre.findViewById(R.id.tile_title);
            tv.setText(getTrendTitle(trend));
        }

        return genre;
    }

    /**
     * Adds the subtitle after a space when there is one. For example, title "News" with subtitle
     * "Late" gives "News Late".
     */
    private String getTrendTitle(Trend<?> trend) {
        Program program = (Program) trend.data();

        String title = trend.title();
        if (program.subtitle() != null) {
            title += " " + program.subtitle();
        }
        return title;
    }

    /**
     * Fades in the placeholder, then forces the text layout and applies the style of
     * trend.image(false). It depends on getView having stored vh.trend first.
     */
    @Override
    public void onFailure(android.widget.ImageView imageView) {
        finishAnimation(imageView);
        ViewHolder vh = (ViewHolder) imageView.getTag();
        if (vh == null) {
            SLog.e(TAG, "onFailure vh:null");
        } else {
            addGenreOverlay(vh.trend, vh.root, true);
            View layout = vh.root.findViewById(R.id.tile_layout);
            if (layout != null) {
                Image image = vh.trend.image(false);
                int style = image.data().getInt("style");
                if (style > 0) {
                    if (layout != null) {
                        TextView tv = (TextView) layout.findViewById(R.id.tile_title);
                        Styles.apply(tv, style, mIsJpEpg);
                    }
                }
            }
        }
    }

    /**
     * Fades and scales the image in, and returns the bitmap unchanged.
     */
    @Override
    public Bitmap onSuccess(android.widget.ImageView imageView, Bitmap bitmap) {
        finishAnimation(imageView);
        return bitmap;
    }

	/**
	 * Slides a tile from its off-screen offset back to 0 over 700 ms with a small overshoot. The
	 * delay then grows by 70 ms, so tiles built one after another arrive in sequence: 0, 70, 140
	 * ms and so on.
	 */
	private void startInitAnimation(Tile tile) {
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(tile, "translationX", 0));
		set.setDuration(700);
		set.setInterpolator(new OvershootInterpolator(0.5f));
		set.setStartDelay(mInitAnimationStartDelay);
		set.start();
		mInitAnimationStartDelay += 70;
	}

	private void setupInitAnimation(ViewHolder vh, Tile tile) {
		ViewHelper.setTranslationX(tile, UiUtils.screenWidth());
	}

    /**
     * Moves the tile back from the offset set by setupAnimation to its place over 1000 ms.
     */
    private void startAnimation(Tile tile) {
        AnimatorSet set = new AnimatorSet();
        set
            .play(ObjectAnimator.ofFloat(tile, "translationX", 0))
            .with(ObjectAnimator.ofFloat(tile, "translationY", 0));
        set.setDuration(1000);
        set.start();
    }

    /**
     * Shrinks the image to half size, which finishAnimation later restores. The tile is shifted
     * against the scroll direction and toward its row's outer edge by a random amount based on
     * tile_animation_offset.
     */
    private void setupAnimation(ViewHolder vh, Tile tile) {
        float tx = 0, ty = 0;
        int dir = 1;
        ViewHelper.setScaleX(vh.iv, 0.5f);
        ViewHelper.setScaleY(vh.iv, 0.5f);
        GridView gridView = tile.getGridView();
        float offset = vh.root.getResources().getDimensionPixelSize(R.dimen.tile_animation_offset);
        // Row 0 moves up, row 1 stays level and row 2 moves down. A tile spanning three rows gets
        // no vertical shift, and one spanning two rows gets half the shift.
        float yFactor = tile.getRow() == 0 ? -1 : tile.getRow() == 1 ? 0 : 1;
        // RIGHT falls through to LEFT's break, so RIGHT gives -1, LEFT keeps 1, and any other
        // direction or none gives 0.
        if (gridView.getScrollDirection() != null) {
            switch (gridView.getScrollDirection()) {
                case RIGHT:
                    dir = -1;
                case LEFT:
                    break;
                default:
                    dir = 0;
                    break;
            }
        } else {
            dir = 0;
        }
        if (tile.getRowSpan() == 3) {
            yFactor = 0;
        } else if (tile.getRowSpan() == 2) {
            yFactor = tile.getRow() == 0 ? -0.5f : 0.5f;
        }
        // offsets scale with the tile_animation_offset dimension
        tx = dir * (float) (offset + Math.random() * (offset / 2f));
        // For example, with offset 40 px, LEFT scrolling and row 0: tx is between 40 and 60 and ty
        // is between -30 and -20.
        ty = (float) (yFactor * (offset / 2 + Math.random() * (offset / 4f)));
        // Without a horizontal direction the tile gets no vertical shift either, so it is not
        // moved at all.
        if (dir == 0) {
            ty = 0;
        }
        ViewHelper.setTranslationX(tile, tx);
        ViewHelper.setTranslationY(tile, ty);
    }

    /**
     * Animates alpha and scale to 1 with an overshoot: 420 ms in simple mode and 1200 ms
     * otherwise. The set is stored in the holder so getView can cancel it when the view is reused.
     */
    private void finishAnimation(View view) {
        ViewHolder vh = (ViewHolder) view.getTag();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1);
        ObjectAnimator sx = ObjectAnimator.ofFloat(view, "scaleX", 1);
        sx.setInterpolator(new OvershootInterpolator(2.2f));
        ObjectAnimator sy = ObjectAnimator.ofFloat(view, "scaleY", 1);
        sy.setInterpolator(new OvershootInterpolator(2.2f));
        AnimatorSet set = new AnimatorSet();
        if (vh != null) {
            vh.finishAnimation = set;
        }
        set.play(alpha).with(sx).with(sy);
        set.setDuration(mSimpleAnimation ? 420 : 1200);
        set.start();
    }

    /**
     * Holds at most one detached layout for each size key. Adding under a key that is already
     * present replaces the stored view.
     */
    static final class RecycleBin {
        private final SparseArray<View> mBin = new SparseArray<View>();

        public void add(int size, View view) {
            UiUtils.removeViewFromParent(view);
            mBin.append(size, view);
        }

        /**
         * Returns the stored view and removes it, or returns null when nothing is stored under
         * that size.
         */
        public View get(int size) {
            View view = mBin.get(size);
            if (view != null) {
                int i = mBin.indexOfKey(size);
                int key = mBin.keyAt(i);
                mBin.remove(key);
            }
            return view;
        }

        public void clear() {
            mBin.clear();
        }
    }

    /**
     * Per-tile state kept on both the root and the image view. It holds the bound trend for the
     * download callbacks and the running fade-in so that it can be cancelled.
     */
    public static final class ViewHolder {
        public ImageView iv;
        public TileOverlay to;
        public View root;
        public Trend<?> trend;
        public AnimatorSet finishAnimation;

        final ViewHolder image(ImageView imageView) {
            iv = imageView;
            return this;
        }

        final ViewHolder overlay(TileOverlay tileOverlay) {
            to = tileOverlay;
            return this;
        }

        final ViewHolder root(View view) {
            root = view;
            return this;
        }
    }
}
