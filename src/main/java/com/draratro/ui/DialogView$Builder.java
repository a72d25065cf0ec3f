/*
 * Collects dialog settings, button and dismiss listeners and a factory, then build() makes a
 * DialogView fragment, which later calls create() to turn the same settings into an AlertDialog.
 * Title and message are held here rather than handed to the base builder, so create() can place
 * them in a custom layout's TextViews or in the standard areas. Button clicks reach callers
 * through DialogViewBuilderOnClickListenerWrapper, which passes the DialogView that build()
 * stores.
 */
package com.draratro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DialogView$Builder extends AlertDialog.Builder {

	/**
	 * Becomes the fragment's arguments in DialogView.newInstance, which also writes the factory
	 * into it under DialogView$Factory.ARGUMENT_KEY.
	 */
	private Bundle mArgs = new Bundle();;
	/**
	 * Kept so build() can apply it to the fragment as well as to the base builder.
	 */
	private boolean mCancelable = true;
	DialogView mDialog;
	/**
	 * Defaults to a SimpleFactory, which caches this builder by its tag.
	 */
	DialogView$Factory mFactory = new DialogView$SimpleFactory();
	private List<DialogView$OnClickListener> mOnNegativeClickListeners;
	private List<DialogView$OnClickListener> mOnNeutralClickListeners;
	private List<DialogView$OnClickListener> mOnPositiveClickListeners;
	private DialogView$OnInflateListener mOnInflateListener;
	/**
	 * Run and cleared by DialogView.onDestroy outside a configuration change.
	 */
	List<DialogView$OnDismissListener> mOnDismissListeners;
	private int mViewResourceId;
	private CharSequence mMessage;
	private CharSequence mTitle;
	private String mTag;
	/**
	 * The int overloads of setMessage and setTitle and create() read the context through this
	 * reference, so it must still be reachable when they run.
	 */
	private WeakReference<Context> mContext = null;
	
	public DialogView$Builder(Context context) {
		super(context);
		mOnNegativeClickListeners = new ArrayList<DialogView$OnClickListener>();
		mOnNeutralClickListeners = new ArrayList<DialogView$OnClickListener>();
		mOnPositiveClickListeners = new ArrayList<DialogView$OnClickListener>();
		mOnDismissListeners = new ArrayList<DialogView$OnDismissListener>();
		mContext = new WeakReference<Context>(context);
	}

	public DialogView$Builder(Context context, int theme) {
		super(context, theme);
		mOnNegativeClickListeners = new ArrayList<DialogView$OnClickListener>();
		mOnNeutralClickListeners = new ArrayList<DialogView$OnClickListener>();
		mOnPositiveClickListeners = new ArrayList<DialogView$OnClickListener>();
		mOnDismissListeners = new ArrayList<DialogView$OnDismissListener>();
		mContext = new WeakReference<Context>(context);
	}

	public Bundle arguments() {
		return mArgs;
	}

	public DialogView$Builder arguments(Bundle args) {
		mArgs = args;
		return this;
	}
	
	public DialogView$Builder factory(DialogView$Factory factory) {
		if (factory != null) {
			mFactory = factory;
		}
		return this;
	}
	
	/**
	 * Null and already registered listeners are ignored, so each listener is called once per
	 * destroy.
	 */
	public DialogView$Builder onDismissListener(DialogView$OnDismissListener listener) {
		if (listener != null && !mOnDismissListeners.contains(listener)) {
			mOnDismissListeners.add(listener);
		}
		return this;
	}

	/**
	 * Records the listener once and sets the button with a wrapper; a null listener still shows
	 * the button, whose click then does nothing. The cast holds because the base builder returns
	 * itself.
	 */
	public DialogView$Builder onPositiveButton(CharSequence text, DialogView$OnClickListener listener) {
		if (listener != null && !mOnPositiveClickListeners.contains(listener)) {
			mOnPositiveClickListeners.add(listener);
		}
		return (DialogView$Builder) super.setPositiveButton(text, new DialogViewBuilderOnClickListenerWrapper(this, listener));
	}

	public DialogView$Builder onPositiveButton(int textId, DialogView$OnClickListener listener) {
		if (listener != null && !mOnPositiveClickListeners.contains(listener)) {
			mOnPositiveClickListeners.add(listener);
		}
		return (DialogView$Builder) super.setPositiveButton(textId, new DialogViewBuilderOnClickListenerWrapper(this, listener));
	}
	
	public DialogView$Builder onNegativeButton(CharSequence text, DialogView$OnClickListener listener) {
		if (listener != null && !mOnNegativeClickListeners.contains(listener)) {
			mOnNegativeClickListeners.add(listener);
		}
		return (DialogView$Builder) super.setNegativeButton(text, new DialogViewBuilderOnClickListenerWrapper(this, listener));
	}

	public DialogView$Builder onNegativeButton(int textId, DialogView$OnClickListener listener) {
		if (listener != null && !mOnNegativeClickListeners.contains(listener)) {
			mOnNegativeClickListeners.add(listener);
		}
		return (DialogView$Builder) super.setNegativeButton(textId, new DialogViewBuilderOnClickListenerWrapper(this, listener));
	}
	
	public DialogView$Builder onNeutralButton(CharSequence text, DialogView$OnClickListener listener) {
		if (listener != null && !mOnNeutralClickListeners.contains(listener)) {
			mOnNeutralClickListeners.add(listener);
		}
		return (DialogView$Builder) super.setNeutralButton(text, new DialogViewBuilderOnClickListenerWrapper(this, listener));
	}

	public DialogView$Builder onNeutralButton(int textId, DialogView$OnClickListener listener) {
		if (listener != null && !mOnNeutralClickListeners.contains(listener)) {
			mOnNeutralClickListeners.add(listener);
		}
		return (DialogView$Builder) super.setNeutralButton(textId, new DialogViewBuilderOnClickListenerWrapper(this, listener));
	}
	
	public DialogView$Builder onInflateListener(DialogView$OnInflateListener listener) {
		mOnInflateListener = listener;
		return this;
	}
	
	@Override
	public DialogView$Builder setCancelable(boolean value) {
		mCancelable = value;
		super.setCancelable(mCancelable);
		return this;
	}

	public String getTag() {
		return mTag;
	}
	
	public DialogView$Builder setTag(String value) {
		mTag = value;
		return this;
	}
	
	public DialogView$Builder setViewResourceId(int value) {
		mViewResourceId = value;
		return this;
	}
	
	/**
	 * The layout is inflated only in create(); the listener may return another view to show
	 * instead.
	 */
	public DialogView$Builder setView(int value, DialogView$OnInflateListener listener) {
		mViewResourceId = value;
		mOnInflateListener = listener;
		return this;
	}
	
	/**
	 * Only stored; create() decides whether the text goes to a layout TextView or the standard
	 * message area.
	 */
	@Override
	public DialogView$Builder setMessage(CharSequence value) {
		mMessage = value;
		return this;
	}
	
	@Override
	public DialogView$Builder setMessage(int textId) {
		// Resolved at once; an id of 0 or below keeps the earlier message.
		if (textId > 0) {
			mMessage = mContext.get().getResources().getString(textId);
		}
		return this;
	}
	
	@Override
	public DialogView$Builder setTitle(CharSequence value) {
		mTitle = value;
		return this;
	}
	
	@Override
	public DialogView$Builder setTitle(int textId) {
		if (textId > 0) {
			mTitle = mContext.get().getResources().getString(textId);
		}
		return this;
	}
	
	@Override
	public AlertDialog create() {
		Context context = mContext.get();
		// A layout lacking either TextView falls back to the base builder for that text only; for
		// example, a layout with only the message TextView shows the title in the standard title
		// area.
		if (mViewResourceId > 0) {
			View view = LayoutInflater.from(context).inflate(mViewResourceId, null);
			TextView title = (TextView) view.findViewById(R.id.ux_dialog_view_title);
			TextView message = (TextView) view.findViewById(R.id.ux_dialog_view_message);
			if (title != null) {
				title.setText(mTitle);
			} else {
				super.setTitle(mTitle);
			}
			if (message != null) {
				message.setText(mMessage);
			} else {
				super.setMessage(mMessage);
			}
			setView(mOnInflateListener != null ? mOnInflateListener.onInflate(view) : view);
		} else {
			super.setMessage(mMessage);
			super.setTitle(mTitle);
		}
		return super.create();
	}
	
	/**
	 * Storing the fragment in mDialog lets button wrappers pass it to listeners.
	 */
	public DialogView build() {
		DialogView dialog = mFactory.newDialogView(this);
		mDialog = dialog;
		dialog.setCancelable(mCancelable);
		return dialog;
	}
	
}
