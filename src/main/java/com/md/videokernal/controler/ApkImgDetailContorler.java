/*
 * Runs an app-promotion detail screen inside a host Activity. It loads a task record using the
 * Activity intent's "task_id" and fills the top image, icon, title and size views. It then wires
 * click handlers that either install an apk already stored under external storage /play/apk or
 * start its download, and each of these handlers finishes the Activity. The listener from Entry is
 * told of download, finish and close events. The constructor must call regReceiver, then initView,
 * then initData, because the handlers read the views and the taskItemModel that initView sets. A
 * dialog reached through the close button reports back through the "dialog_back_download"
 * broadcast, which DialogReceiver handles.
 */
package com.md.videokernal.controler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.md.videokernal.Consts;
import com.md.videokernal.Entry;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.interfaces.OnPlayListenner;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.DroidUtils;
import com.md.videokernal.utils.FileHelper;
import com.md.videokernal.utils.ImageHelper;
import com.md.videokernal.utils.JMediaResources;
import com.md.videokernal.utils.LmUtil;

import java.io.File;

public class ApkImgDetailContorler {
	private Context mContext;
	private Activity mActivity;
	private JMediaResources mJmediaRes;
	private ImageView imgDetail;
	private TextView mApkSize;
	private TextView closeView;
	/**
	 * Set once in initView from FileHelper.isApkExist and stays false when no task record is
	 * found; the click handlers use it to choose between installing and downloading.
	 */
	private boolean mIsApkExist;
	/**
	 * Directory joined with "/<package>.apk" to build the install path; for package com.x the path
	 * is <external>/play/apk/com.x.apk.
	 */
	private String mApkFilePath;
	private TaskItemModel taskItemModel;
	private DialogReceiver mDialogReceiver;
	/**
	 * Static and assigned from Entry in the constructor, but the handlers below call
	 * Entry.getmListener() again instead of reading this field.
	 */
	private static OnPlayListenner mListener;
	private  RelativeLayout apkDetail;
	private ImageView mRedPackage;

	/**
	 * landType is a 1-based index into the task's comma-separated list of top images.
	 */
	public ApkImgDetailContorler(Context context,int landType) {
		mContext = context;
		mActivity = (Activity) mContext;
		mJmediaRes =TransactionProcessor.getInstance(context).getJmediaRes();
		mApkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/play/apk";
		mListener =Entry.getmListener();
		regReceiver();
		initView(landType);
		initData();
	}

	private void regReceiver() {
		try {
			// The null check keeps a second call from registering another receiver; any
			// registration exception is only printed.
			if (mDialogReceiver == null) {
				mDialogReceiver = new DialogReceiver();
				mContext.registerReceiver(mDialogReceiver, new IntentFilter(
						"dialog_back_download"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(int screenType) {
		imgDetail = (ImageView) mActivity.findViewById(
				mJmediaRes.getResourceWraper().getId("detail_img"));
		imgDetail.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView iconImg = (ImageView) mActivity.findViewById(
				mJmediaRes.getResourceWraper()
				.getId("imageViewTopApkIcon"));
		ImageView downloadImg = (ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("download"));
		mApkSize = (TextView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("apk_size"));
		TextView titleView = ((TextView) mActivity.findViewById(
				mJmediaRes.getResourceWraper()
				.getId("textViewTopApkTitle")));
		closeView = (TextView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("close_btn"));
		apkDetail=(RelativeLayout) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("apk_detail"));
		mRedPackage=(ImageView) mActivity.findViewById(mJmediaRes
				.getResourceWraper().getId("other_img"));
		// 先获取到video_task_id，然后通过video_task_id来查询出apk的相关信息
		int video_task_id = mActivity.getIntent().getIntExtra("task_id", 0);
		taskItemModel = DbManager.getInstance(mContext)
				.getShowVideoTaskById(video_task_id);
		if (taskItemModel != null) {
			mApkSize.setText(taskItemModel.getApk_size());
			mIsApkExist = FileHelper.isApkExist(mContext, taskItemModel);
			if (mIsApkExist) {
				downloadImg.setBackgroundResource(mJmediaRes
						.getResourceWraper().getDrawable("btn_install"));
			}
			// 按屏幕方向选取顶部大图
			String[] topImg = taskItemModel.getApk_topimg().split(",");
			ImageHelper.getInstance(mContext).displayImage(
					topImg[screenType - 1], imgDetail);
			ImageHelper.getInstance(mContext).displayImage(
					taskItemModel.getApk_ico_url(), iconImg);
			titleView.setText(taskItemModel.getApk_name());
			try {
				((TextView) mActivity.findViewById(mJmediaRes
						.getResourceWraper().getId("version")))
						.setText(37+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The red-package view is only set up when a task record was found.
			redPackageShow();
		}
	}
	private void initData() {
		int downloadArea = DbManager.getInstance(mContext).getIntSettingValue(
				"video_download_area");
		// 值为0时只有顶部大图响应点击，否则整个详情区域响应点击
		if (downloadArea == 0) {
			imgDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Installs the file at mApkFilePath/<package>.apk, then finishes the Activity,
					// so the installer is opened from a screen that is closing.
					if (mIsApkExist) {
						String fileName = mApkFilePath + "/"
								+ taskItemModel.getApk_pkg_name() + ".apk";
						DroidUtils.installAPk(mContext, fileName);
						
						//若是中插，则调用结束回调OnPlayFinish接口
						boolean isInterupt=((Activity)mContext).getIntent().getBooleanExtra("isInterupt", false);
						if(isInterupt){
							OnPlayListenner listen =Entry.getmListener();
							if(listen!=null){
								listen.onPlayFinish();
							}
						}
						mActivity.finish();
					} else {
						// 设置处理该任务的插件为该插件
						DbManager.getInstance(mContext).setClickTag(
								taskItemModel.getVideo_task_id());
						// 如果是正在下载，那么就提示一下下载正在进行中
						if (FileDownloadManager.getInstance(mContext)
								.isDownloadingApk(taskItemModel)) {
							Toast.makeText(mContext, "已经在下载中", Toast.LENGTH_LONG)
									.show();
							try {
								Entry.getmListener().onDownloadAction();
								Entry.getmListener().onVideoDetailClose();
							} catch (Exception e) {
							}
							mActivity.finish();
							return;
						}
						// 下载点击数+1
						DbManager.getInstance(mContext).AddDownloadClickCount(
								taskItemModel.getVideo_task_id());
						// 发送广播，强制更新数据
						Intent intent = new Intent(
								"update_data_action");
						intent.putExtra("isforce", 1);
						mContext.sendBroadcast(intent);
						// This handler starts the download before showing the toast, and the
						// second handler shows the toast first; in both cases the Activity
						// finishes afterwards.
						FileDownloadManager.getInstance(mContext)
								.startDownloadApk(taskItemModel);
						try {
							Entry.getmListener().onDownloadAction();
						} catch (Exception e) {
						}
						Toast.makeText(mContext, "正在下载中", Toast.LENGTH_LONG)
								.show();
						mActivity.finish();
					}
					// Reached by the install path and the new-download path; a failure here, such
					// as a missing listener, is logged and does not stop the click.
					try {
						Entry.getmListener().onVideoDetailClose();
						Log.i("lee", "回调成功");
					} catch (Exception e) {
						Log.i("lee", "回调失败：  "+e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			});
		} else {
			// Same logic as the handler above, but the whole detail layout receives the click
			// instead of only the top image.
			apkDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsApkExist) {
						String fileName = mApkFilePath + "/"
								+ taskItemModel.getApk_pkg_name() + ".apk";
						DroidUtils.installAPk(mContext, fileName);
						
						boolean isInterupt=((Activity)mContext).getIntent().getBooleanExtra("isInterupt", false);
						if(isInterupt){
							OnPlayListenner listen =Entry.getmListener();
							if(listen!=null){
								listen.onPlayFinish();
							}
						}
						
						
						
						mActivity.finish();
					} else {
						// 设置处理该任务的插件为该插件
						DbManager.getInstance(mContext).setClickTag(
								taskItemModel.getVideo_task_id());
						// 如果是正在下载，那么就提示一下下载正在进行中
						if (FileDownloadManager.getInstance(mContext)
								.isDownloadingApk(taskItemModel)) {
							Toast.makeText(mContext, "已经在下载中", Toast.LENGTH_LONG)
									.show();
							try {
								Entry.getmListener().onDownloadAction();
								Entry.getmListener().onVideoDetailClose();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mActivity.finish();
							return;
						}
						// 下载点击数+1
						DbManager.getInstance(mContext).AddDownloadClickCount(
								taskItemModel.getVideo_task_id());
						// 发送广播，强制更新数据
						Intent intent = new Intent(
								"update_data_action");
						intent.putExtra("isforce", 1);
						mContext.sendBroadcast(intent);
						try {
							Entry.getmListener().onDownloadAction();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(mContext, "正在下载中", Toast.LENGTH_LONG)
								.show();
						FileDownloadManager.getInstance(mContext)
								.startDownloadApk(taskItemModel);
						mActivity.finish();
					}
					try {
						Entry.getmListener().onVideoDetailClose();
						Log.i("lee", "回调成功");
					} catch (Exception e) {
						Log.i("lee", "回调失败：  "+e.getLocalizedMessage());
						e.printStackTrace();
					}
					
				}
			});
		}
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning off clicks stops repeated taps from opening the dialog again or
				// finishing the Activity twice.
				closeView.setClickable(false);
				//若是中插，则弹出对话框
				boolean isInterupt=((Activity)mContext).getIntent().getBooleanExtra("isInterupt", false);
				if(isInterupt){
					// In the interrupt case the Activity is not finished here; DialogReceiver
					// finishes or continues it once the dialog reports back.
					startDialogActivity();
					LmUtil.isNextAdReady(mContext);//当前广告播完，初始化后续的广告存在与否
				}else{
					try {
						// 发送广播，强制更新数据
						Intent intent = new Intent(
								"update_data_action");
						intent.putExtra("isforce", 1);
						mContext.sendBroadcast(intent);
						// Besides this path, the receiver is unregistered only in DialogReceiver's
						// case 1.
						if (mDialogReceiver != null) {
							mContext.unregisterReceiver(mDialogReceiver);
						}
						Entry.getmListener().onVideoDetailClose();
					} catch (Exception e) {
					}
					// 关闭当前页面
					mActivity.finish();
				}
			}
		});
	}
	private void redPackageShow(){
		// mRedPackage is null when the layout has no "other_img" view, and then nothing is shown
		// or wired.
		if(mRedPackage!=null){
			//判断此时是否可以打开红包功能
			int redPackageOpen=DbManager.getInstance(mContext).getIntSettingValue("video_lucky_open");
			if(redPackageOpen==0){
				mRedPackage.setVisibility(View.GONE);
			}else{
				// 开启旋转动画
				startRotate(mRedPackage);
				final TaskItemModel redPackageTask=DbManager.getInstance(mContext).getRedPackageTask();
				if(redPackageTask!=null){
					String imgUrl=redPackageTask.getVideo_img_url();
					ImageHelper.getInstance(mContext).displayImage(imgUrl, mRedPackage);
					
					mRedPackage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							String url=redPackageTask.getApk_download_url();
							// An empty download URL makes the click do nothing; the Activity stays
							// open.
							if(!url.equals("")){
								DroidUtils.openBrowser(mContext, url);
								mActivity.finish();
								try {
									Entry.getmListener().onVideoDetailClose();
								} catch (Exception e) {
								}
							}
						}
					});
				}
			}
		}
	}
	/**
	 * Swings the view from 0 to 25 degrees around its centre over 300 ms and repeats without end;
	 * each repeat starts again from 0, and setFillAfter(false) means the view returns to its
	 * original angle when the animation stops.
	 */
	private void startRotate(ImageView view) {
		if (view != null) {
			RotateAnimation mAnimation = new RotateAnimation(0, 25,
					Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			mAnimation.setDuration(300);
			mAnimation.setRepeatCount(Animation.INFINITE);
			mAnimation.setFillAfter(false);
			view.startAnimation(mAnimation);
		}
	}
	// 接收对话框的操作结果
	private class DialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "dialog_action" gives 0, which matches no case, so only the close callback
			// below runs.
			int dialogAction = intent.getIntExtra(
					"dialog_action", 0);
			switch (dialogAction) {
			// 用户取消安装
			case 1:
				// Case 1 reports failure, releases this receiver, forces a data update and ends
				// the Activity.
				Entry.getmListener().onPlayFail("do not install");
				try {
					if (mDialogReceiver != null) {
						mContext.unregisterReceiver(mDialogReceiver);
					}
					// 发送广播，强制更新数据
					Intent updateIntent = new Intent(
							"update_data_action");
					updateIntent.putExtra("isforce", 1);
					mContext.sendBroadcast(updateIntent);
				} catch (Exception e) {
				}
				Activity activity = (Activity) mContext;
				activity.finish();
				break;
			// 用户开始安装
			case 2:
				if (taskItemModel != null) {
					// Rebuilds the same path as mApkFilePath; the install runs only if the file
					// exists, but onPlayFinish is called either way.
					String fileName = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/play/apk"
							+ "/"
							+ taskItemModel.getApk_pkg_name() + ".apk";
					File file = new File(fileName);
					if (file.exists()) {
						DroidUtils.installAPk(mContext, fileName);
					}
				}
				Entry.getmListener().onPlayFinish();
				break;
			}
			// Runs after every action value, including unmatched ones.
			try {
				Entry.getmListener().onVideoDetailClose();
			} catch (Exception e) {
			}
		}
	}

	public void setImageView(int orientation) {
		// Selects the top image by the 1-based orientation index, as initView does; any exception,
		// such as no task or an index beyond the list, is swallowed and the current image stays.
		try {
			String[] topImg = taskItemModel.getApk_topimg().split(",");
			ImageHelper.getInstance(mContext).displayImage(
					topImg[orientation - 1], imgDetail);
		} catch (Exception e) {
		}
	}

	private void startDialogActivity() {
		// Takes the seventh ';'-separated class name; FLAG_ACTIVITY_NEW_TASK allows the start to
		// work when the context is not an Activity.
		String[] temp = Consts.ACTIVITY_CLASS_NAME.split(";");
		Intent intent = new Intent();
		try {
			intent.setClass(mContext, Class.forName(temp[6]));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("dialog_name",
					2);
		} catch (Exception e) {
		}
		mContext.startActivity(intent);
	}
}
