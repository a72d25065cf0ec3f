package app.shared.core.ui.dialog;

import android.content.Context;

import app.dialog.ProgressDialog2;

import com.draratro.tvsideview.R;

/**
 * The progress shown while a sign-in is registered.
 */
public class LoginProgressDialog extends ProgressDialog2 {
    public LoginProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.IDMR_TEXT_LOGIN));
    }
}
