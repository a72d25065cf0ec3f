/*
 * Shows a banner with file transfer progress, driven by a ProgressManager. onStart binds the
 * manager, registers this fragment as its listener and refreshes once; onStop unbinds it. Each
 * onChange chooses one of three states: in-progress items get the progress bar, otherwise error
 * items get an error count, otherwise the view is hidden. The static flag progressBarShown is
 * shared by every instance and is read through isProgressBarShown, while barShown belongs to each
 * instance. Tapping the banner opens the transfer management screen.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.telvalin.DownloadProgressManageActivity;
import com.draratro.tvsideview.functions.telvalin.TransferProgressBar;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.SizeFormatter;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressManager;

import java.util.List;

public class DownloadProgressBarFragment extends Fragment implements View.OnClickListener, ProgressManager.ProgressListener {
	
	private static final String TAG = DownloadProgressBarFragment.class.getSimpleName();
	
	/**
	 * Static, so it holds the last state set by any instance; onCreate resets it for all readers.
	 */
	private static boolean progressBarShown = false;	// 通信中状態のプログレスバーが表示されているかどうか
	
	private boolean barShown = false;	// プログレスバー（通信中状態／エラー状態とも）が表示されているかどうか
	
	private View rootView;
	private RelativeLayout progressLayout;
	private TextView titleText;
	private TextView remainCountText;
	private TextView progressText;
	private TextView percentText;
	private TransferProgressBar progressBarView;
	private LinearLayout progressBarLayout;
	private ImageView transferImage;
	
	protected ProgressManager progressManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// The manager is created here but is only bound in onStart.
		progressManager = new ProgressManager(getActivity());
		
		progressBarShown = false;
		barShown = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView");
		
		View v = inflater.inflate(R.layout.download_progress_bar_fragment, container, false);
		
		progressLayout = (RelativeLayout)v.findViewById(com.draratro.beamly.R.id.progress);
		titleText = (TextView)v.findViewById(com.draratro.beamly.R.id.title);
		remainCountText = (TextView)v.findViewById(R.id.remain_count);
		progressText = (TextView)v.findViewById(R.id.progress_text);
		percentText = (TextView)v.findViewById(R.id.percent_text);
		progressBarLayout = (LinearLayout)v.findViewById(R.id.progress_bar);
		progressBarView = new TransferProgressBar(progressBarLayout, getActivity());
		transferImage = (ImageView)v.findViewById(R.id.transfer_image);
		
		rootView = v;
		rootView.setOnClickListener(this);
		
		Logger.debug(TAG, "onCreateView ok");
		
		return v;
	}

	@Override
	public void onStart() {
		Logger.debug(TAG, "onStart");
		
		super.onStart();
		
		// Binding and registering come before onChange, so the first refresh reads the manager's
		// current lists. onChange also uses getView, so it needs onCreateView to have run.
		progressManager.bind();
		progressManager.setListener(this);
		
		onChange();
	}

	@Override
	public void onStop() {
		super.onStop();

		Logger.info(TAG, "onStop call");
		
		// Unbinds only when bound, so an onStop without a bound manager does nothing.
		if(progressManager.isBound()) {
			progressManager.unbind();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Logger.info(TAG, "onDestroy call");
		
		// Drops the manager and view references once the fragment is destroyed.
		progressManager = null;
		
		titleText = null;
		remainCountText = null;
		progressText = null;
		percentText = null;
		progressBarView = null;
		progressBarLayout = null;
		transferImage = null;
	}
	
	// ProgressManager.ProgressListener
	@Override
	public void onChange() {
		Logger.info(TAG, "onChange call");
		
		List<ProgressData> progressItems = progressManager.getInProgressList();
		// In-progress items take priority over errors; the error list is only read when nothing is
		// in progress.
		if(progressItems.size() > 0) {
			showProgressBar(progressItems);
		} else {
			List<ProgressData> errorItems = progressManager.getErrorList();
			if(errorItems.size() > 0) {
				showErrorBar(errorItems);
			} else {
				hideBar();
			}
		}
	}
	
	private void showProgressBar(List<ProgressData> inProgressItems) {
		Logger.info(TAG, "showProgressBar call");		
		
		// VISIBLE
		View rv = getView();
		
		rv.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		rv.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		remainCountText.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		percentText.setVisibility(View.VISIBLE);
		progressBarLayout.setVisibility(View.VISIBLE);
		
		transferImage.setImageResource(com.draratro.beamly.R.drawable.ic_list_transferring);
		
		// 実行中のアイテムを探す
		ProgressData runningItem = findRunningItem(inProgressItems);
		
		Activity activity = getActivity();
		
		titleText.setText(runningItem.getTitle());
		
		// The count excludes the item shown: with 3 items in progress the text gets 2, and the
		// line is shown only when there is more than one item.
		String remainCount = activity.getString(com.draratro.beamly.R.string.IDMR_TEXT_OTHER_ITEM_NUM, inProgressItems.size()-1);
		remainCountText.setText(remainCount);
		if(inProgressItems.size() > 1) {
			remainCountText.setVisibility(View.VISIBLE);
		} else {
			remainCountText.setVisibility(View.GONE);
		}
		
		String nowGb = SizeFormatter.format(activity, runningItem.getTransferredSize());
		String totalGb = SizeFormatter.format(activity, runningItem.getTotalSize());
		String progress = activity.getString(com.draratro.beamly.R.string.IDMR_TEXT_SYMBOL_FRACTION, nowGb, totalGb);
		progressText.setText(progress);
		
		// Worked example: 1.5 GB transferred of 4 GB gives 0.375, which is 37.5 percent and is
		// truncated to 37 by the int cast. The same value drives both the text and the bar, which
		// has a fixed maximum of 100.
		double doubleProgress = (double)runningItem.getTransferredSize() / runningItem.getTotalSize();
		double doublePercent = doubleProgress * 100.0;
		
		// int化
		int intPercent = (int)doublePercent;
		
		String percent = activity.getString(com.draratro.beamly.R.string.IDMR_TEXT_SYMBOL_PERCENT, intPercent);
		percentText.setText(percent);
		
		progressBarView.setMax(100);
		progressBarView.setProgress(intPercent);
		
		// 状態フラグ
		progressBarShown = true;
		barShown = true;
	}
	
	/**
	 * Hides the progress details with INVISIBLE rather than GONE, so the layout keeps its size.
	 * The title shows the number of failed items instead of a file name.
	 */
	private void showErrorBar(List<ProgressData> inErrorItems) {
		Logger.info(TAG, "showErrorBar call");
		
		View rv = getView();
		
		// VISIBLE
		rv.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		
		// INVISIBLE
		remainCountText.setVisibility(View.INVISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		percentText.setVisibility(View.INVISIBLE);
		progressBarLayout.setVisibility(View.INVISIBLE);
		
		// 通信中イメージを通常に
		transferImage.setImageResource(com.draratro.beamly.R.drawable.ic_list_transfer);
		
		Activity activity = getActivity();
		
		// エラーのアイテム数を見る
		String title = activity.getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_TRANSFER_ERR_NUM, inErrorItems.size());
		
		titleText.setText(title);
		progressBarShown = false;
		barShown = true;
	}
	
	private void hideBar() {
		Logger.info(TAG, "hideBar call");
		
		View rv = getView();
		
		// GONE
		rv.setVisibility(View.GONE);
		
		// 状態フラグ
		progressBarShown = false;
		barShown = false;
	}
	
	/**
	 * Returns the first item whose status is Running, or else the first item in the list. Callers
	 * must pass a non-empty list; onChange only calls the code here when the size is above zero.
	 */
	private ProgressData findRunningItem(List<ProgressData> progressItems) {
		// Runningタスクを見つける
		for(ProgressData item : progressItems) {
			if(item.getStatus() == ProgressData.DownloadStatus.Running) {
				return item;
			}
		}
		
		// なければ配列の先頭のものにする
		return progressItems.get(0);
	}

	// プログレスバービュー
	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		
		// ダウンロードプログレス管理画面に遷移
		Intent manageActivityIntent = new Intent(activity, DownloadProgressManageActivity.class);
		activity.startActivity(manageActivityIntent);
	}
	
	public static boolean isProgressBarShown() {
		return progressBarShown;
	}
	
	public boolean isBarShown() {
		return barShown;
	}
}
