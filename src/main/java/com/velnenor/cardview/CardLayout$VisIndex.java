/*
 * Finds which laid-out items overlap a vertical range. It first builds two sorted arrays from the
 * items: a running maximum of bottoms and a running minimum of tops taken from the end. Binary
 * searches on these arrays narrow the candidate indices, and then each candidate is tested
 * exactly. An item's bounds come from its transform's bounding rect when it has a transform.
 */
package com.velnenor.cardview;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.List;

class CardLayout$VisIndex {
    /**
     * mBottom[i] is the highest bottom among items 0 to i, and mTop[i] is the lowest top among
     * items i to the end and minTop; both never decrease, which is what makes binarySearch valid.
     */
    private final int[] mBottom, mTop;

    /**
     * Scratch rect shared by top and bottom so that no Rect is allocated per item; each call reads
     * its result before returning.
     */
    private static Rect sTmpRect = new Rect();

    public CardLayout$VisIndex(List<CardView$LayoutParams> layoutParams, int minTop) {
        int maxBottom = 0;
        int[] bottoms = new int[layoutParams.size()];
        int[] tops = new int[layoutParams.size()];
        for (int i = 0; i < layoutParams.size(); ++i) {
            maxBottom = Math.max(maxBottom, bottom(layoutParams.get(i)));
            bottoms[i] = maxBottom;
        }
        for (int i = layoutParams.size() - 1; i >= 0; i--) {
            minTop = Math.min(minTop, top(layoutParams.get(i)));
            tops[i] = minTop;
        }
        mBottom = bottoms;
        mTop = tops;
    }

    private int top(CardView$LayoutParams v) {
        if (v.mTransform != null) {
            Rect r = sTmpRect;
            r.set(v.x, v.y, v.x + v.width, v.y + v.height);
            v.mTransform.getBoundingRect(r);
            return r.top;
        } else {
            return v.y;
        }
    }

    private int bottom(CardView$LayoutParams v) {
        if (v.mTransform != null) {
            Rect r = sTmpRect;
            r.set(v.x, v.y, v.x + v.width, v.y + v.height);
            v.mTransform.getBoundingRect(r);
            return r.bottom;
        } else {
            return v.y + v.height;
        }
    }

    public void get(List<CardView$LayoutParams> layoutParams, int cardTop,
            int cardHeight, boolean[] indices) {
        // Example: bottoms 100, 50 and 300 give mBottom 100, 100, 300, so cardTop 120 gives from 2
        // and skips items whose bottoms cannot pass 120.
        int from = Arrays.binarySearch(mBottom, cardTop);
        from = from < 0 ? -(from + 1) : from;

        int to = Arrays.binarySearch(mTop, cardTop + cardHeight);
        to = to < 0 ? -(to + 1) : to;

        // Entries are only set here and never cleared, so the caller resets indices, which must be
        // at least as long as the list.
        for (int i = from; i < to; ++i) {
            CardView$LayoutParams v = layoutParams.get(i);
            int top = top(v);
            int bottom = bottom(v);
            if (top < cardTop + cardHeight && bottom > cardTop) {
                indices[i] = true;
            }
        }
    }
}
