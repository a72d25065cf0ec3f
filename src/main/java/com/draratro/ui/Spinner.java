/*
 * Shows a text field that, when enabled and clicked, opens an untitled, undimmed AlertDialog
 * holding one reused ListView, placed just below the field at its left edge. On each open the list
 * gets the current adapter and scrolls to the stored selection and offset. The external click
 * listener runs after the dialog is built. A row click sets the field's text, forwards the click
 * to the list-item listener, stores the position for the next open and dismisses the dialog.
 */
package com.draratro.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draratro.ui.utils.UiUtils;

/**
 * A field that displays a list of values in a dialog below it when clicked.
 */
public class Spinner extends TextView {

    ListAdapter mAdapter;

    ListView mListView;

    /**
     * Dialog width in pixels, set in init().
     */
    int mListWidth;

    int mSelection;

    /**
     * Pixel offset from the top of the list, used with mSelection when the dialog opens.
     */
    int mSelectionOffsetY;

    View.OnClickListener mOnClickListener;

    AdapterView.OnItemClickListener mOnListItemClickListener;

    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View thisSpinner) {
            if (thisSpinner.isEnabled()) {
                final AlertDialog dialog = new AlertDialog.Builder(thisSpinner.getContext()).setView(mListView).create();
                // Requested before show(), because window features cannot be changed once the
                // dialog has content.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                final Point p = UiUtils.getViewLocation(thisSpinner);
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.x = p.x;
                // Places the dialog's top edge one field height below the point
                // UiUtils.getViewLocation returns, so the list opens under the field.
                layoutParams.y = p.y + thisSpinner.getHeight();
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                // The same ListView is reused for every dialog, and a view can have only one
                // parent, so it is detached from the previous dialog before this one shows it.
                UiUtils.removeViewFromParent(mListView);
                dialog.show();
                // Called after show() so the width and height apply to the shown window:
                // mListWidth wide, with the height fitting the content.
                dialog.getWindow().setLayout(mListWidth, ActionBar.LayoutParams.WRAP_CONTENT);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item's toString() is the fallback text when the row has no value
                        // view.
                        String text = parent.getItemAtPosition(position).toString();

                        try {
                            // Prefer the text of the row's value view, if it has one
                            TextView valueTextView = (TextView) view.findViewById(R.id.ux_value);
                            if (valueTextView != null) {
                                text = valueTextView.getText().toString();
                            }
                        } catch (Throwable t) {
                            throw t;
                        }

                        setText(text);
                        if (mOnListItemClickListener != null) {
                            mOnListItemClickListener.onItemClick(parent, view, position, id);
                        }
                        // Stored so the next open scrolls back to this row.
                        mSelection = position;
                        dialog.dismiss();

                    }

                });
                // Set on every open, so an adapter passed to setAdapter() takes effect the next
                // time the field is clicked.
                mListView.setAdapter(mAdapter);
                mListView.setSelectionFromTop(mSelection, mSelectionOffsetY);
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(thisSpinner);
                }
            }
        }

    };

    public Spinner(Context context) {
        this(context, null);
    }

    public Spinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        // The default style attribute is always R.attr.spinnerStyle.
        super(context, attrs, R.attr.spinnerStyle);
        init(attrs, defStyle);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
    }

    public void setSelection(int position) {
        mSelection = position;
    }

    public void setSelectionFromTop(int position, int y) {
        setSelection(position);
        mSelectionOffsetY = y;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Stores the listener instead of registering it, so the internal listener that opens the
        // dialog stays in place and then calls this one.
        mOnClickListener = listener;
    }

    public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnListItemClickListener = listener;
    }

    private void init(AttributeSet attrs, int defStyle) {
        final Context context = getContext();
        mListView = (ListView) LayoutInflater.from(context).inflate(R.layout.ux_spinner_list, null);
        // Calls super directly, because this class's override only stores the listener.
        super.setOnClickListener(mClickListener);
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Spinner, R.attr.spinnerStyle, 0);
            try {
                // Width of the dialog in pixels, 200 if the attribute is missing. Without attrs it
                // is also 200.
                mListWidth = a.getDimensionPixelSize(0, 200);
            } finally {
                a.recycle();
            }
        } else {
            mListWidth = 200;
        }
    }

}
