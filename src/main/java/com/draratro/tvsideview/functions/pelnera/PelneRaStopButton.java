/*
 * Extends the remote button so that each release, after the normal release handling, also sends a
 * local broadcast with the stop action.
 */
package com.draratro.tvsideview.functions.pelnera;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * ミニリモコン停止ボタンのカスタムビューです。
 */
public class PelneRaStopButton extends PelneRaButton implements View.OnTouchListener {

    /**
     * 停止ボタンを押したときのブロードキャストインテントのアクションです。
     */
    public static final String ACTION_STOP_BUTTON_PRESSED = "com.draratro.local.broadcast.action.PELNERA_STOP_BUTTON_PRESSED";

    /**
     * コンストラクタです。
     */
    public PelneRaStopButton(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Runs only for ACTION_UP; a cancelled touch goes through cancelTouch and sends no broadcast.
     */
    @Override
    public void onTouchUp(View v, MotionEvent e) {
        super.onTouchUp(v, e);

        // The intent goes out after super.onTouchUp, so the controller has already received the
        // release when receivers react.
        Intent intent = new Intent(ACTION_STOP_BUTTON_PRESSED);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        manager.sendBroadcast(intent);
    }
}
