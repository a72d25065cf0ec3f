/*
 * Base fragment for detail pages that show a list, a progress indicator and an empty-state
 * message, all taken from one inflated layout. onCreateView inflates that layout into the
 * container from inflateContainer() and keeps its three views in a ViewHolder, and onDestroyView
 * drops the holder. Each public helper first checks isViewDestroyed(), so calls that arrive after
 * the view is gone do nothing or return null. toggleProgress moves its work onto the UI thread, so
 * it may be called from a worker thread.
 */
package app.detail2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.LifecycleFragment;
import com.draratro.tvsideview.functions.detail.IDetailFragment;

public abstract class DetailListFragment extends LifecycleFragment implements IDetailFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only dereferenced behind
     * isViewDestroyed() checks.
     */
    public ViewHolder holder;

    public class ViewHolder {
        public TextView emptyTextView;
        public View progressView;
        public ListView listView;
    }

    public void hideListView() {
        if (isViewDestroyed()) {
            return;
        }
        // Detaching the empty view stops ListView from making the message visible again while the
        // adapter is empty.
        holder.listView.setEmptyView(null);
        holder.emptyTextView.setVisibility(View.GONE);
    }

    public void toggleProgress(final boolean show) {
        if (isViewDestroyed()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the posted task because the view may be destroyed between
                // posting and running.
                if (isViewDestroyed()) {
                    return;
                }
                if (show) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.listView.setVisibility(View.GONE);
                } else {
                    holder.progressView.setVisibility(View.GONE);
                    holder.listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void showEmptyMessage(int stringId) {
        if (isViewDestroyed()) {
            return;
        }
        holder.emptyTextView.setText(stringId);
        holder.emptyTextView.setVisibility(View.VISIBLE);
        // As the registered empty view, the message is swapped in and out by ListView as the
        // adapter empties or fills.
        holder.listView.setEmptyView(holder.emptyTextView);
    }



    public ListView getListView() {
        if (isViewDestroyed()) {
            return null;
        }
        return holder.listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        holder = new ViewHolder();

        View v = inflater.inflate(R.layout.list_support, inflateContainer(), true);
        holder.progressView = v.findViewById(R.id.progress);
        holder.emptyTextView = (TextView) v.findViewById(R.id.empty);
        holder.listView = (ListView) v.findViewById(R.id.list_view);

        ViewCompat.setNestedScrollingEnabled(holder.listView, true);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the holder no longer points at views that are being torn down.
        holder = null;

        super.onDestroyView();
    }
}
