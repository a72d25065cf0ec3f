/*
 * Shows a bar while a recording filter other than the default is set, and lets the user change or
 * clear it. onStart checks TitleManager and shows or hides the bar. Tapping the release area
 * resets the filter and broadcasts filterOffAction. Tapping anywhere else opens
 * RecordingListFilterActivity for a result, and the same action is broadcast when that screen
 * returns. setBarDisabled makes clicks do nothing and hides the release area.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.common.recording.title.TitleManager;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.recording.RecordingListFilterActivity;
import com.draratro.tvsideview.phone.R;

/**
 * <ul>
 * <li>録画フィルタ設定中(有効)のバーを出す
 * <li>タップすると録画フィルタ設定画面を表示する
 */
public class FilteredBarFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = FilteredBarFragment.class.getSimpleName();
    
	private static final int REQUEST_FILTER = 100;
	
	/**
	 * Broadcast both after a reset and after the filter screen returns, so receivers re-read the
	 * filter state in both cases.
	 */
	public static final String filterOffAction = FilteredBarFragment.class.getName()+".FILTER_OFF_ACTION";
	
	// フィルタ設定中のバー
	View barView;
	
	private TitleManager titleManager;
	
	// 録画フィルタ設定中のバーをdisable状態にするかどうか
	private boolean barDisabled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		Context appContext = getActivity().getApplicationContext();
		// Uses the application context, so the TitleManager instance is not tied to this activity.
		titleManager = TitleManager.getInstance(appContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView");
		
		barView = inflater.inflate(R.layout.filtered_bar_fragment, container, false);

		// The whole bar and the release area share one listener; onClick tells them apart by view
		// ID.
		barView.setOnClickListener(this);
		
		LinearLayout releaseBase = (LinearLayout)barView.findViewById(R.id.release_base);
		releaseBase.setOnClickListener(this);

		TextView filterSettingText = (TextView)barView.findViewById(R.id.filter_setting);
		CharSequence text = filterSettingText.getText();
		Spannable spannableText = Spannable.Factory.getInstance().newSpannable(text);
		UnderlineSpan spanNew = new UnderlineSpan();
		// Underlines the full length of the label's current text, from 0 to its length.
		spannableText.setSpan(spanNew, 0, text.length(), spannableText.getSpanFlags(spanNew));
		filterSettingText.setText(spannableText, TextView.BufferType.SPANNABLE);

        Logger.debug(TAG, "onCreateView ok");
        return barView;
    }
	
	@Override
	public void onStart() {
		Logger.debug(TAG, "onStart");
		
		super.onStart();

		// フィルタ未設定なら表示しない
		if (titleManager.isDefaultFilter()) {
			hideBar();
		} 
		// フィルタ設定中なら表示させる
		else {
			showBar();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		titleManager = null;
	}
	
	/**
	 * Both showBar and hideBar do nothing when the view has not been created yet.
	 */
	public void showBar() {
		// VISIBLE
		View rv = getView();
		if(rv != null) {
			rv.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideBar() {
		// GONE
		View rv = getView();
		if(rv != null) {
			rv.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
        Logger.debug(TAG, "onClick");
        
		// While disabled, a click on either the bar or the release area has no effect.
		if(barDisabled) {
			// 無効中はクリックを無視する
		} else {
			int id = view.getId();
			if(id == R.id.release_base) {
				// The filter is reset before the broadcast, so receivers read the default filter.
				titleManager.resetFilter();						// まずDBをリセット
				
				Context context = getActivity();		// そのあとお知らせ
				Intent intent = new Intent(filterOffAction);
				context.sendBroadcast(intent);
			} else {
				// 録画フィルタ設定画面へ
				openFilterActivity();
			}
		}
	}
	
	public void openFilterActivity(){
		Intent intent = new Intent(getActivity(), RecordingListFilterActivity.class);
		startActivityForResult(intent, REQUEST_FILTER);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.verbose(TAG, "onActivityResult");
		
		switch (requestCode) {
        // Broadcasts for any result code, including a cancelled filter screen.
        case REQUEST_FILTER:
            // 戻ったらお知らせ
            Activity activity = getActivity();
            Intent intent = new Intent(filterOffAction);
            activity.sendBroadcast(intent);
        	break;
        }
    }
	
	public void setBarDisabled(boolean barDisabled) {
		this.barDisabled = barDisabled;
		
		// The view is only updated when it exists; before onCreateView, only the click-ignoring
		// flag is stored.
		if(barView != null) {
			if(barDisabled) {
				barView.setEnabled(false);
				barView.findViewById(R.id.release_base).setVisibility(View.GONE);
			} else {
				barView.setEnabled(true);
				barView.findViewById(R.id.release_base).setVisibility(View.VISIBLE);
			}
		}
	}
}
