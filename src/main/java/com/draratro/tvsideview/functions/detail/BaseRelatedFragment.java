/*
 * Shows a list of related items under a detail screen, with a progress view and an empty-message
 * text. onCreateView inflates the list layout into the content container and keeps the three views
 * in a RelatedViews holder. Each view-changing method first checks isViewDestroyed, because
 * onDestroyView drops the holder. Loading state goes to the UI thread through a
 * RelatedLoadingRunnable. Errors from social actions go to SocialNetworkErrorUtil only while an
 * activity is attached.
 */
package com.draratro.tvsideview.functions.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.common.csx.calutil.CUResult;
import com.draratro.tvsideview.functions.BaseForAllDetailsFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.SocialNetworkErrorUtil;

/**
 * 下部関連タブ表示部
 */
public abstract class BaseRelatedFragment extends BaseForAllDetailsFragment implements IDetailFragment
{

    /**
     * Null before onCreateView and again after onDestroyView.
     */
    RelatedViews relatedViews;

    protected ListView getListView()
    {
        // Returns null once the view is destroyed, so callers must check for null.
        return isViewDestroyed() ? null : relatedViews.listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        relatedViews = new RelatedViews();
        // The layout is attached straight into the base class's content container, so the returned
        // view is that container, not the list.
        final View v = inflater.inflate(R.layout.related_listview, getContentContainer(), true);
        relatedViews.progressView = v.findViewById(R.id.related_progress);
        relatedViews.emptyView = (TextView) v.findViewById(R.id.empty);
        relatedViews.listView = (ListView) v.findViewById(R.id.related_list);
        // Turns on nested scrolling so the list can take part in an enclosing scroll.
        ViewCompat.setNestedScrollingEnabled(relatedViews.listView, true);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        // Dropped before the base teardown. After that, the isViewDestroyed guards keep the other
        // methods away from the null holder.
        relatedViews = null;

        super.onDestroyView();
    }

    public void setLoading(boolean isLoading)
    {
        if(!isViewDestroyed())
        {
            // Uses the activity's runOnUiThread, so this can be called from a background thread.
            // When called on the UI thread, the runnable runs right away.
            getActivity().runOnUiThread(new RelatedLoadingRunnable(this, isLoading));
        }
    }

    public void hideEmptyView()
    {
        if(!isViewDestroyed())
        {
            // Detaching the empty view stops the ListView from showing it again when the adapter
            // becomes empty.
            relatedViews.listView.setEmptyView(null);
            relatedViews.emptyView.setVisibility(View.GONE);
        }
    }

    public void showEmptyMessage(int resId)
    {
        if(!isViewDestroyed())
        {
            relatedViews.emptyView.setText(resId);
            relatedViews.emptyView.setVisibility(View.VISIBLE);
            // Once attached, the ListView shows this text instead of itself whenever its adapter
            // is empty.
            relatedViews.listView.setEmptyView(relatedViews.emptyView);
        }
    }

    /**
     * Handle a CUResult's errorCode and notify user.
     *
     * @param action the action that the user initiated.
     * @param result the result of the user-initiated action.
     */
    protected void handleSocialError(SocialNetworkErrorUtil.SocialAction action, CUResult result)
    {
        FragmentActivity activity = getActivity();
        // Once the fragment is detached, the error is dropped without notice.
        if(null != activity)
        {
            SocialNetworkErrorUtil.handleError(activity, action, result);
        }
    }

    /**
     * Holds the inflated views between onCreateView and onDestroyView.
     */
    private class RelatedViews
    {
        View progressView;
        private TextView emptyView;
        ListView listView;
    }

}
