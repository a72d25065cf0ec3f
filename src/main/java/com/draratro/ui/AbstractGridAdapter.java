/*
 * Grid version of the list adapter's holder recycling, addressed by row and column on GridAdapter.
 * A new cell goes through newViewHolder, root, doGetView and a tag on the view. A recycled cell
 * reuses its tagged holder, and fillView binds data every time.
 */
package com.draratro.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractGridAdapter extends GridAdapter {

	@Override
	public long getItemId(final int row, final int column) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(final int row, final int column, View convertView, final ViewGroup root) {
        ViewHolder holder;

		if (convertView == null) {
			holder = newViewHolder(row, column).root(root);

			convertView = doGetView(row, column, holder);

			holder.view(convertView);

			if (convertView != null) {
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Unlike the list adapter, a reused holder gets the current parent, so fillView sees
			// the grid the cell is in now.
			holder.root = root;
		}

		fillView(row, column, holder);

		return convertView;
	}

	protected ViewHolder newViewHolder(final int row, final int column) {
		return new ViewHolder();
	}

	protected View doGetView(final int row, final int column, final ViewHolder holder) {
		return holder.view;
	}

	protected void fillView(final int row, final int column, final ViewHolder holder) {
	}

	public static class ViewHolder {

		public View view;
		public ViewGroup root;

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
				// Inflated with attachToRoot false, so the returned view is not yet added to root.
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
