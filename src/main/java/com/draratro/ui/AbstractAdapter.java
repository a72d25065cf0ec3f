/*
 * Base BaseAdapter that recycles row views through a ViewHolder. For a new row, newViewHolder
 * creates the holder, root stores the parent and inflates resId when positive, doGetView returns
 * the row view, and the holder is stored as that view's tag. Recycled rows reuse the tagged
 * holder, and fillView binds data in both cases. Normal and drop-down views share this path, and
 * the mode is kept in the holder.
 */
package com.draratro.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractAdapter extends BaseAdapter {

	@Override
	public long getItemId(final int position) {
		// The id equals the position, so ids change when items move.
		return position;
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		return getView(position, convertView, parent, true);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return getView(position, convertView, parent, false);
	}

    protected View getView(final int position, View convertView, final ViewGroup parent, final boolean dropDown) {
		ViewHolder holder;

		if (convertView == null) {
			holder = newViewHolder(position).root(parent);

			holder.dropDown = dropDown;

			convertView = doGetView(position, holder);

			holder.view(convertView);

			if (convertView != null) {
				// A null view gets no tag and is returned as null.
				convertView.setTag(holder);
			}
		} else {
			// Assumes convertView came from this adapter and carries a ViewHolder tag. Its
			// dropDown flag keeps the mode the view was created in.
			holder = (ViewHolder) convertView.getTag();
		}

		fillView(position, holder);

		return convertView;
	}

	protected ViewHolder newViewHolder(final int position) {
		return new ViewHolder();
	}

	protected View doGetView(final int position, final ViewHolder holder) {
		return holder.view;
	}

	protected void fillView(final int position, final ViewHolder holder) {
	}

	public static class ViewHolder {

		public View view;
		public ViewGroup root;
		public boolean dropDown;

		/**
		 * With resId 0 or less nothing is inflated, so doGetView must supply the view itself.
		 */
		public int resId;

		protected ViewHolder() {
			super();
		}

		protected ViewHolder(final int resId) {
			this.resId = resId;
		}

		protected ViewHolder root(final ViewGroup root) {
			this.root = root;

			if ((root != null) && (resId > 0)) {
				view = LayoutInflater.from(root.getContext()).inflate(resId, root, false);
			}

			return this;
		}

		protected ViewHolder view(final View view) {
			this.view = view;

			return this;
		}

	}

}
