/*
 * Adapts the program detail screen for the demo. The search-by-title view gets no click handler,
 * and the detail view is made inert once a result code arrives. The category text always comes
 * from the first entry of the stored detail data rather than from the passed result.
 */
package com.draratro.tvsideview.functions.detail;

import android.view.View;
import android.widget.TextView;

import com.draratro.tvsideview.functions.epg.detail.ProgramDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;
import com.draratro.txp.csx.dradatec.Response;

public class DemoProgramDetailFragment extends ProgramDetailFragment {

    String searchTitle;

    @Override
    protected void setupView(View v) {
        super.setupView(v);

        View searchByTitle = v.findViewById(R.id.program_detail_search_by_title);
        searchByTitle.setOnClickListener(null);
    }
    @Override
    protected void onResultCodeReceived(Response.ResultCode resultCode) {
        super.onResultCodeReceived(resultCode);

        DemoDetailFragment.disableTouch(detailView);
    }
    @Override
    protected void showCategory(MetaProgramInfo result, TextView categoryView) {
        setCategoryText(categoryView);
    }
    private void setCategoryText(TextView categoryView) {

        // Assumes the stored detail data has at least one category.
        categoryView.setText(this.programDetailData.categories.get(0).category.value);
    }

}
