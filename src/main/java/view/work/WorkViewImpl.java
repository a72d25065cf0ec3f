/*
 * Work view whose title is the header text and whose subtitle is the score text from
 * WorkViewUtils.
 */
package view.work;

import android.content.Context;

import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.viewtype.WorkViewBase;
import com.draratro.tvsideview.common.viewtype.WorkViewUtils;

public class WorkViewImpl extends WorkViewBase {

    public WorkViewImpl(Context context, Work w) {
        super(context, w);
    }

    @Override
    public WorkRange getTextElement() {
        // Uses the duration text as the name of a name-only WorkRange, so start and end are both
        // -1.
        return new WorkRange(getDurationElement());
    }

    @Override
    public String getSubtitle() {
        return WorkViewUtils.getViewScoreText(mContext, mWork);
    }

    @Override
    public String getTitle() {
        return getHeader();
    }
}
