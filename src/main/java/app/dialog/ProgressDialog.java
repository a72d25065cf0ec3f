/*
 * A plain Dialog, themed by Theme_Dialog, that shows only the dialog_wait layout as its content.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.draratro.tvsideview.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.Theme_Dialog);

        setContentView(R.layout.dialog_wait);
    }
}
