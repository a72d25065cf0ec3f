/*
 * A ViewPager that will not page on drags that start in its horizontal padding. A down event
 * outside the content area sets a flag. Later moves of that gesture are consumed before ViewPager
 * can react, and up or cancel clears the flag.
 */
package com.draratro.tvsideview.functions.watchnow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * TopPicksを表示するために使うViewPagerのクラス
 * ViewPagerの端（パディング部分）から始まったドラッグではページを切り替えない。
 *
 */

public class TopPicksSLViewPager extends ViewPager {

    public boolean edgeTouched;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public TopPicksSLViewPager(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs   属性セット
     */
    public TopPicksSLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * タッチイベント ACTION_DOWNでViewPager端をタッチしたかを記録し、
     * ACTION_UP,ACTION_CANCELでその記録を解除する。
     *
     * @param event イベント
     * @return MotionEvent.ACTION_DOWN時は、true
     * MotionEvent.ACTION_MOVE時は、ViewPager端をタッチしていた場合、true
     * その他は、false
     */
    public boolean handleEdgeTouch(MotionEvent event) {

        // Masking strips the pointer index, so multi-touch variants become ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP; these fall to the default case and return false.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // The edge is left of the left padding or right of width minus right padding. With
            // width 1000 and padding 40 on each side, x 20 or 980 counts as the edge and x 500
            // does not.
            if (event.getX() < getPaddingLeft() || event.getX() > (getWidth() - getPaddingRight())) {
                edgeTouched = true;
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (edgeTouched) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            edgeTouched = false;
            break;
        default:
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handleEdgeTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
