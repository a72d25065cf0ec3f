package com.draratro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * TabView does not maintain its active children or their contents other than the selection.
 */
public class TabView extends FrameLayout implements OnClickListener {
	/**
	 * Tabs and separators are children of mContainer in the order tab, separator, tab, and so on;
	 * positions below rely on that order.
	 */
	public static final String TAG = TabView.class.getSimpleName();
	private LinearLayout mContainer;
	private OnTabSelectedListener mOnTabSelectedListener;
	private int mTabSeparator = R.layout.ux_tabview_tab_separator;

	public static interface OnTabSelectedListener {
		public void onTabSelected( Tab selected, Tab previous );
	}

	public static class Tab {
		int mPosition;
		private String mLabel;
		private int mId;
		private int mLayoutId = R.layout.ux_tabview_tab;
		private View mView;
		private final Context mContext;
		private boolean mSelected;

		public Tab( Context context ) {
			mContext = context;
		}

		public Tab id( int id ) {
			mId = id;
			return this;
		}

		public Tab label( int labelId ) {
			mLabel = mContext.getResources().getString( labelId );
			// Falls back to the label resource id as the view id only when id() has not set one,
			// so call id() before label(int) to keep an explicit id.
			if ( mId == 0 ) {
				mId = labelId;
			}

			return this;
		}

		public Tab label( String label ) {
			mLabel = label;
			return this;
		}

		/**
		 * get the tab's position, computed when the tab is added (tab separators are not counted).
		 * @return position of the tab
		 */
		public int position() {
			return mPosition;
		}

		public Tab selected( boolean b ) {
			mSelected = b;
			return this;
		}

		public Tab view( int viewId ) {
			if ( viewId != 0 ) {
				mLayoutId = viewId;
			}
			return this;
		}

		public View view() {
			return mView;
		}

		final View build() {
			// The view is inflated once and reused on later builds.
			View view = mView;
			if ( view == null ) {
				view = mView = View.inflate( mContext, mLayoutId, null );

				// The label is filled in only for the default tab layout; a custom layout from
				// view(int) must show its own text.
				if ( mLayoutId == R.layout.ux_tabview_tab ) {
					if ( mLabel != null && mLabel.length() > 0 ) {
						((TextView)view.findViewById( R.id.label )).setText( mLabel );
					}
				}
			}

			view.setTag( R.id.ux_tabview_tab_activation_state_tag, mSelected );
			view.setId( mId );
			return view;
		}
	}

	public TabView( Context context ) {
		super( context );
		init( null, 0 );
	}

	public TabView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( attrs, 0 );
	}

	public TabView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		init( attrs, defStyle );
	}

	@Override
	public void onClick( View view ) {
		Tab oldTab = getSelected();

		// Clicking the tab that is already selected does nothing and does not notify the listener.
		if ( oldTab != null && oldTab.view() == view ) {
			return;
		}

		// Clear every tab first so at most one carries the activation tag.
		clearSelected();

		// The boxed value of true is Boolean.TRUE, which getSelected() compares by identity.
		view.setTag( R.id.ux_tabview_tab_activation_state_tag, true );

		if ( mOnTabSelectedListener != null ) {
			// The listener gets the Tab stored on the view by addTab(); oldTab is null when
			// nothing was selected.
			Tab newTab = (Tab) view.getTag( R.id.ux_tabview_tab_tag );
			mOnTabSelectedListener.onTabSelected( newTab, oldTab );
		}
	}

	/**
	 * @return selected tab or null
	 */
	public Tab getSelected() {
		Tab selected = null;
		// Returns the first child whose activation tag is Boolean.TRUE; separators never carry
		// that tag.
		final int n = mContainer.getChildCount();
		for ( int i = 0; i < n; i++ ) {
			View child = mContainer.getChildAt( i );
			Object isActivated = child.getTag( R.id.ux_tabview_tab_activation_state_tag );
			if ( isActivated == Boolean.TRUE ) {
				selected = (Tab) child.getTag( R.id.ux_tabview_tab_tag );
				break;
			}
		}
		return selected;
	}

	/**
	 * set selected tab at position pos. selection state set.  listener notified on selection change.
	 * @param pos - position of the tab to select
	 */
	public void setSelected( int pos ) {
		Tab selected = getSelected();
		// Reselecting the current position returns early with no listener call.
		if ( selected != null && selected.position() == pos ) {
			return;
		}
		// tabs and separators alternate in the container unless there is no separator
		final int index = mTabSeparator != 0 ? pos*2 : pos;
		// A position past the last tab leaves no tab selected and does not notify the listener.
		if ( index < mContainer.getChildCount() ) {
			onClick( mContainer.getChildAt( index ) );
		} else {
			clearSelected();
		}
	}

	public void addTab( Tab tab ) {
		View view = tab.build();

		// A tab built as selected takes the selection from any tab added earlier.
		if ( view.getTag( R.id.ux_tabview_tab_activation_state_tag ) == Boolean.TRUE ) {
			// only one tab can be selected at a time.
			clearSelected();
		}

		view.setOnClickListener( this );
		final int n = mContainer.getChildCount()+1; // +1 for above tab
		if ( n > 1 ) { // add a separator
			addSeparator();
		}
		// add the tab to the container
		view.setTag( R.id.ux_tabview_tab_tag, tab );
		mContainer.addView( view );
		// Counts tabs before this one, e.g. children tab, sep, tab, sep, tab give 5/2 = 2.
		tab.mPosition = mTabSeparator != 0 ? mContainer.getChildCount()/2 : mContainer.getChildCount()-1;
	}

	/**
	 * remove all tabs.
	 */
	public void clear() {
		mContainer.removeAllViews();
	}

	public void setOnTabSelectedListener( OnTabSelectedListener l ) {
		mOnTabSelectedListener = l;
	}

	/**
	 * @param resId - a separator layout resource id or 0 for no separator
	 */
	public void setTabSeparator( int resId ) {
		mTabSeparator = resId;
	}

	private void addSeparator() {
		if ( mTabSeparator != 0 ) {
			inflate( getContext(), mTabSeparator, mContainer );
		}
	}

	private void clearSelected() {
		final int n = mContainer.getChildCount();
		for ( int i = 0; i < n; i++ ) {
			final View child = mContainer.getChildAt( i );
			// Separators are recognised only by the id R.id.tab_separator.
			if ( child.getId() != R.id.tab_separator ) {
				child.setTag( R.id.ux_tabview_tab_activation_state_tag, false );
			}
		}
	}

	/**
	 * @param child - potential child view
	 * @return position of tab or -1 if not found
	 */
	@SuppressWarnings("unused")
	private int getPosition( View child ) {
		int pos = -1;
		final int n = mContainer.getChildCount();
		for ( int i = 0; i < n; i++ ) {
			if ( mContainer.getChildAt( i ) == child ) {
				// Skips separators, e.g. child index 4 is tab position 2.
				pos = i/2; // separators
				break;
			}
		}
		return pos;
	}

	private void init( AttributeSet attrs, int defStyle ) {

		inflate( getContext(), R.layout.ux_tabview, this );

		// The ux_tabview layout must have the tab container as its first child.
		mContainer = (LinearLayout) getChildAt( 0 );
	}
}
