/*
 * Picks the view model for a work: a null context or a null work gets EmptyWorkViewUtils, and
 * anything else gets WorkViewImpl.
 */
package view.work;

import android.content.Context;

import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.viewtype.EmptyWorkViewUtils;
import com.draratro.tvsideview.common.viewtype.WorkViewBase;

public class WorkViewFactory {

    public static WorkViewBase createWorkView(Context context, Work work) {
        if (context == null || work == null) {
            return new EmptyWorkViewUtils(context, work);
        } else {
            return new WorkViewImpl(context, work);
        }
    }
}
