/*
 * Shows one of three transparent, full-screen prompts, chosen by the intent's "dialog_name" extra,
 * and reports the user's choice by broadcast. onCreate strips the title, background and dim, reads
 * "dialog_name" and "curPosition", and calls initView only for a nonzero name. Each init method
 * then inflates its layout and wires its views. The two button prompts finish the activity and
 * broadcast a "dialog_action" value of 1 or 2. The download prompt animates a progress bar and
 * then finishes by itself.
 */
package com.md.videokernal.view.proxy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.JMediaResources;

public class DialogActivityProxy extends ActivityProxy {
	private JMediaResources mJmediaRes = null;
	public DialogActivityProxy(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A background color of 0 and a dim amount of 0 let the activity underneath show through
		// the prompt.
		getActivity().getWindow().getDecorView().setBackgroundColor(0);
		getActivity().getWindow().setDimAmount(0f);
		
		Intent intent = getActivity().getIntent();
		int currentName = intent.getIntExtra("dialog_name", 0);
		// A missing "curPosition" extra stores 0, replacing the field's initial 6.
		mCurPosition = intent.getIntExtra("curPosition", 0);
		// When "dialog_name" is 0 or missing, no layout is set and mJmediaRes stays null, so the
		// init methods may only be reached through this branch.
		if (currentName != 0) {
			mJmediaRes = TransactionProcessor.getInstance(getActivity()).getJmediaRes();
			initView(currentName);
		}
	}
	private void initView(int viewType) {
		// 3 selects "dialog_download_tip", 1 selects "dialog_close" and 2 selects
		// "dialog_install_back". Any other value sets no layout.
		switch (viewType) {
		case 3:
			getActivity().setContentView(mJmediaRes.getResourceWraper().getLayout("dialog_download_tip"));
			initDownloadView();
			break;
		case 1:
			getActivity().setContentView(mJmediaRes.getResourceWraper().getLayout("dialog_close"));
			initCloseView();
			break;
		case 2:
			getActivity().setContentView(mJmediaRes.getResourceWraper().getLayout("dialog_install_back"));
			initBackView();
			break;
		default:
			break;
		}
	}
	
	private TextView cotinueTextView;
	private TextView closeTextView;
	private void initCloseView() {
		cotinueTextView = (TextView) getActivity().findViewById(mJmediaRes.getResourceWraper().getId("watch"));
		closeTextView = (TextView) getActivity().findViewById(mJmediaRes.getResourceWraper().getId("close"));
		// Each button finishes the activity first and then broadcasts on "dialog_action". The
		// "watch" button sends 1 with no position, and the "close" button sends 2 plus
		// mCurPosition.
		cotinueTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				Intent intent = new Intent("dialog_action");
				intent.putExtra("dialog_action", 1);
				getActivity().sendBroadcast(intent);
			}
		});
		closeTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				Intent intent = new Intent("dialog_action");
				intent.putExtra("dialog_action", 2);
				intent.putExtra("curPosition", mCurPosition);
				getActivity().sendBroadcast(intent);
			}
		});
	}
	
	private void initBackView() {
		TextView refuse = (TextView) getActivity().findViewById(mJmediaRes.getResourceWraper().getId("refuse"));
		TextView install = (TextView) getActivity().findViewById(mJmediaRes.getResourceWraper().getId("install"));
		// Same pattern on the "dialog_back_download" action: "refuse" sends 1 and "install" sends
		// 2, and neither carries a position.
		refuse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				Intent intent = new Intent("dialog_back_download");
				intent.putExtra("dialog_action", 1);
				getActivity().sendBroadcast(intent);
			}
		});
		install.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				Intent intent = new Intent("dialog_back_download");
				intent.putExtra("dialog_action", 2);
				getActivity().sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Progress counter for initDownloadView; it starts at 1 and climbs to 100.
	 */
	int mIndext = 1;
	/**
	 * onCreate overwrites this from the intent before any click can read it.
	 */
	int mCurPosition = 6;
	private void initDownloadView() {
		final Handler handler = new Handler();
		final ProgressBar bar = (ProgressBar) getActivity().findViewById(mJmediaRes.getResourceWraper().getId("progressBar"));
		
		// Wrapping a solid color in a horizontal, left-gravity ClipDrawable makes the bar draw as
		// a fill from the left whose width follows the progress level.
		ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(Color.parseColor("#23AA43")),
				Gravity.LEFT,ClipDrawable.HORIZONTAL);
		bar.setProgressDrawable(clipDrawable);
		// Fills the bar one step every 12 ms, then closes the dialog
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Each run adds 1 and reposts itself 12 ms later, so the 99th run reaches 100 and
				// the 100th run, about 1.2 s after start, finishes the activity.
				if (mIndext < 100) {
					mIndext ++;
					bar.setProgress(mIndext);
					handler.postDelayed(this, 12);
				}else {
					getActivity().finish();
				}
				
			}
		}, 12);
	}
}
