/*
 * Builds a ProgressDialog2 for the given context, sets the context as its owner activity when it
 * is an Activity, sets progress style 0 on it, and returns null for a null context.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * 工場屋−ダイアログ
 */
public final class DialogFactory {

    /**
     * ダイアログを生成する
     * 
     * @param context
     *            コンテキスト
     * @return 生成した {@link ProgressDialog2} のインスタンス
     */
    public static synchronized ProgressDialog2 create(final Context context) {
        if (context == null) {
            return null;
        }

        final ProgressDialog2 dialog = new ProgressDialog2(context);
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
        dialog.setProgressStyle(0);


        return dialog;
    }
}
