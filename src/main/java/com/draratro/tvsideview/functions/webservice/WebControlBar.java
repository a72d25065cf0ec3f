/*
 * A horizontal bar of web navigation buttons inflated from a layout. Each button click reports its
 * action type to a single registered listener, with a null URL. setSettingStyle chooses which
 * buttons appear. updateButtonState enables back or forward, or swaps reload and stop within their
 * shared slot. Clicks made before a listener is set are dropped.
 */
package com.draratro.tvsideview.functions.webservice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.draratro.tvsideview.R;

import java.util.ArrayList;

public class WebControlBar extends FrameLayout {

    public static final String TAG = "WebControlBar";

    /**
     * Action kinds passed to the listener; CANCEL comes from the stop button and THROW from the
     * throw button.
     */
    public enum WebActionType {
        BACK,
        FORWARD,
        THROW,
        RELOAD,
        CANCEL;
    }

    /**
     * One entry for setSettingStyle, which reads only the actionType of each item.
     */
    public static class ActionItem {
        public WebActionType actionType;

        public String label;

        public Drawable icon;

        public ActionItem() {}

        public ActionItem(WebActionType actionType) {
            this.actionType = actionType;
        }
    }

    /**
     * Null until setWebActionListener runs; every click handler checks it, so a click with no
     * listener does nothing.
     */
    public WebActionListener listener;

    public final ImageView backButton;
    public final ImageView forwardButton;
    public final ImageView reloadButton;
    public final ImageView stopButton;
    public final ImageView throwButton;

    public interface WebActionListener {
        void onAction(WebActionType action, String url);
    }

    public WebControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come before the findViewById calls below, which cast each id to
        // ImageView. getLayoutId runs inside the constructor, so a subclass override runs before
        // that subclass's own fields are set.
        View.inflate(context, getLayoutId(), this);

        backButton = (ImageView) this.findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(WebActionType.BACK, null);
                }
            }
        });

        forwardButton = (ImageView) this.findViewById(R.id.forward_button);
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(WebActionType.FORWARD, null);
                }
            }
        });

        reloadButton = (ImageView) this.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(WebActionType.RELOAD, null);
                }
            }
        });

        stopButton = (ImageView) this.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(WebActionType.CANCEL, null);
                }
            }
        });

        throwButton = (ImageView) this.findViewById(R.id.throw_button);
        throwButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(WebActionType.THROW, null);
                }
            }
        });
    }

    /**
     * BACK and FORWARD only change the enabled state. For RELOAD, true shows reload and false
     * shows stop. CANCEL and any other type do nothing.
     */
    public void updateButtonState(WebActionType type, boolean active) {
        switch (type) {
        case BACK:
            backButton.setEnabled(active);
            break;
        case FORWARD:
            forwardButton.setEnabled(active);
            break;
        case RELOAD:
            // Reload and stop share one slot; only toggle while that slot is shown
            if (reloadButton.getVisibility() == View.VISIBLE ||
                    stopButton.getVisibility() == View.VISIBLE) {
                // Reached only if one of the pair is VISIBLE. INVISIBLE does not count, so a
                // reload button hidden by setSettingStyle stays hidden.
                if (active) {
                    reloadButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                } else {
                    reloadButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                }
            }
            break;
        case CANCEL:
            break;
        default:
            break;

        }
    }

    /**
     * Subclasses may return another layout, which must still define all five button ids used by
     * the constructor.
     */
    public int getLayoutId() {
        return R.layout.web_selector;
    }

    /**
     * Null or empty hides the whole bar. Otherwise four buttons start INVISIBLE, keeping their
     * space, and each listed type reveals its button. Duplicates have no extra effect, and CANCEL
     * entries and the stop button are left as they are. Example: [BACK, RELOAD] shows back and
     * reload, with the forward and throw spaces blank.
     */
    public void setSettingStyle(ArrayList<ActionItem> aActionItems) {
        if (aActionItems == null || aActionItems.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        backButton.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);
        throwButton.setVisibility(View.INVISIBLE);
        reloadButton.setVisibility(View.INVISIBLE);

        for (ActionItem item : aActionItems) {
        	item.actionType.name();

	    	switch (item.actionType) {
	    		case BACK:
	    			backButton.setVisibility(View.VISIBLE);
	    			break;
	    		case FORWARD:
	    			forwardButton.setVisibility(View.VISIBLE);
	    			break;
	    		case THROW:
	    			throwButton.setVisibility(View.VISIBLE);
	    			break;
                case RELOAD:
                    reloadButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
    		}
        }
    }

    /**
     * Replaces any previous listener; passing null stops click reporting.
     */
    public void setWebActionListener(WebActionListener aListener) {
        listener = aListener;
    }
}
