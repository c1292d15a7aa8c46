/*
 * Builds and runs the detail screen for one video task's promoted app. bindData loads the task
 * named by the "task_id" intent extra from DbManager, then fills the header, stars, screenshot
 * carousel, description, related-app grid and random comments through views supplied by
 * ViewInstanceManager. The install button's state depends on files under the play/apk folder of
 * external storage: a finished package enables install, while a partial "<taskId>_<pkg>.apk" file
 * is checked and then either renamed into place or deleted. downLoadApkToInstall either installs
 * or starts a download, then polls progress every 500 ms on the main looper until it reaches 100,
 * when close finishes the activity. taskItemModel is set by bindData and read by most other
 * methods, so bindData must run first.
 */
package com.md.videokernal.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.md.videokernal.Consts;
import com.md.videokernal.Entry;
import com.md.videokernal.adapters.ApkGridViewAdapter;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.interfaces.OnPlayListenner;
import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.DensityUtil;
import com.md.videokernal.utils.DroidUtils;
import com.md.videokernal.utils.ImageHelper;
import com.md.videokernal.utils.JMediaResources;
import com.md.videokernal.utils.StreamFileUtils;
import com.md.videokernal.view.Image3DSwitchView;
import com.md.videokernal.view.Image3DView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Registered as the click listener of the screenshot views in showApkImg; onClick dispatches on
 * view ids that are resolved by name through JMediaResources.
 */
@SuppressLint("UseValueOf")
public class ApkContentTextManager implements  OnClickListener {

	private ScrollView scrollview = null;
	private RelativeLayout rlApkTitle = null;
	private RelativeLayout rlContentItem1,rlContentItem2;
	private ViewInstanceManager viewInitManager = null;
	private ImageView imageViewStar1,imageViewStar2,imageViewStar3,imageViewStar4,imageViewStar5;
	private TextView itemIconText,itemText;
	private ProgressBar proBarDownLoad;
	private TextView textViewApkInstall;
    private String imgUrl;
	private Context mContext;
	private TextView textViewDescriptionContent  = null;
	private TextView textViewMoreContent = null;
	private Image3DView imageViewApkImg1  = null;
	private Image3DView imageViewApkImg2 = null;
	private Image3DView imageViewApkImg3  = null;
	private Image3DView imageViewApkImg4 = null;
	private Image3DView imageViewApkImg5  = null;
	private GridView gridView = null;
	private Image3DSwitchView mImage3dSwitchView;
	private Handler mHandler;
	private TaskItemModel taskItemModel;
	private Image3DView[] apkImgArray;
	private RelativeLayout relativeLayout;
	private LinearLayout linearLayoutContainer;
	private View itemLayout;
	private TextView tvPercent3 = null;
	private String mImgFilePath;
	private String mSaveFilePath;
	private ScrollView scrollViewContent;
	private ScaleAnimation  scaleAnimation;
	private JMediaResources mJmediaRes = null;
	private static final String IMAGE_URL_TEST = "http://f1.img4399.com/sj~opensj_583cf90a45367";
	public ApkContentTextManager(ViewInstanceManager viewInitManager){
		this.viewInitManager = viewInitManager;
		this.mContext = viewInitManager.getContext();
		// mCallback is a field initializer, so it is already assigned when this line runs, even
		// though it is declared further down; binding to the main looper makes every progress
		// message update views on the UI thread.
		mHandler = new Handler(mContext.getMainLooper(),mCallback);
		tvPercent3 = viewInitManager.getTvPercent3();
		mJmediaRes = TransactionProcessor.getInstance(mContext).getJmediaRes();
		mSaveFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/play/apk";
		mImgFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"play/img"; 
	}
	
 

	/**
	 * Needs hideAllStar to have filled the five star fields first. Trace for 4.5: isHasHalf is
	 * true, starCount = 4 + 1 = 5, indexes 0 to 3 get star_full and index 4 gets star_half; for
	 * 3.0 three full stars show. sortNum must stay within 0 to 5, because starArray has five
	 * slots.
	 */
	private void showStar(double sortNum) {
		ImageView[] starArray = {imageViewStar1,imageViewStar2,imageViewStar3,imageViewStar4,imageViewStar5};
		boolean isHasHalf = isHasHalf(sortNum);
		int starCount = (int) sortNum;
		if (isHasHalf) {
			starCount ++;
		}
		for (int i = 0; i < starCount; i++) {
			if (i == starCount -1) {
				if (isHasHalf) {
					starArray[i].setImageResource(mJmediaRes.getResourceWraper().getDrawable("star_half"));
				} else {
					starArray[i].setImageResource(mJmediaRes.getResourceWraper().getDrawable("star_full"));
				}
			} else {
				starArray[i].setImageResource(mJmediaRes.getResourceWraper().getDrawable("star_full"));
			}
			starArray[i].setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Any fractional part counts as a half star, so 4.1 and 4.9 both give true, while 4.0 gives
	 * false.
	 */
	private boolean isHasHalf(double sortNum) {
		int intValue = (int) sortNum;
		if (intValue < sortNum){
			return true;
		}
		return false;
	}
 
	
	public void MsgShow(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		
	} 
	/**
	 * 显示更多内容按钮
	 */
	
	public void showMoreContent(){
		textViewDescriptionContent = viewInitManager.getTextViewDescriptionContent();
		textViewMoreContent = viewInitManager.getTextViewMoreContent();
		// Reverses bindDescriptionContent, which shows the "more" link for long text: the link is
		// hidden and the line limit is raised to 100 so the full description shows.
		textViewMoreContent.setVisibility(View.GONE);
		textViewDescriptionContent.setMaxLines(100);
	}
	@SuppressLint("NewApi")
	public void showApkTitleByScroll(){
		rlContentItem1 = viewInitManager.getRlContentItem1();
		rlContentItem2 = viewInitManager.getRlContentItem2();
		scrollview = viewInitManager.getScrollview();
		rlApkTitle = viewInitManager.getRlApkTitle(); 
		int scrollY = scrollview.getScrollY();
		// The title bar appears once the scroll passes the bottom of both content items, less the
		// title's own height; with items of 300 and 200 px and an 80 px title, showY is 420 and
		// scrollY 421 shows it.
		int showY = rlContentItem1.getHeight()+rlContentItem2.getHeight()-rlApkTitle.getHeight();
		if (scrollY>showY) {
			rlApkTitle.setVisibility(View.VISIBLE);
		}else {
			rlApkTitle.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * 绑定更多应用数据
	 */
	public void bindMoreApkData(){
		List<TaskItemModel> modelList = DbManager.getInstance(mContext).getMoreApkList(taskItemModel.getApk_pkg_name());		
		// A null or empty result falls back to a one-item list holding the current task, so the
		// grid always has at least one entry.
		if (modelList == null || modelList.size() == 0) {
			modelList = new ArrayList<TaskItemModel>();
			modelList.add(taskItemModel);
		}
		
		int size = modelList.size();
		int itemWidth = 100;
		// Sizes are in dp before scaling: three items give 312 dp, which is 624 px at density 2,
		// with a 200 px column width; setNumColumns(size) places every item in a single row.
		int gridviewWidth = 104*size;
	    int iHorizontalSpacing = 5;                        
	    
	    DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    float density = dm.density;                                
	    gridviewWidth = (int) (gridviewWidth * density);    
	    itemWidth = (int) (itemWidth * density);         
	    
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LayoutParams.MATCH_PARENT);
    	gridView = viewInitManager.getGridViewMoreApk();
    	gridView.setLayoutParams(params);                       
    	gridView.setColumnWidth(itemWidth);                    
    	gridView.setHorizontalSpacing(iHorizontalSpacing);      
    	gridView.setStretchMode(GridView.NO_STRETCH);
    	gridView.setNumColumns(size);                           
    	ApkGridViewAdapter gAdapter = new ApkGridViewAdapter(mContext,modelList);
    	gridView.setAdapter(gAdapter);
    	
    	
    	
    	linearLayoutContainer = viewInitManager.getLinearLayout();
    	linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
    	itemIconText = viewInitManager.getitemIconText();
		itemText = viewInitManager.getitemText();
		//随机展示 1 到 3 条评论
		Random mRandom = new Random();
    	// nextInt(3) returns 0 to 2, so each call adds 1 to 3 comment rows.
    	int comment_num = mRandom.nextInt(3)+1;
    	linearLayoutContainer .setOrientation(LinearLayout.VERTICAL );
    	for (int i = 0; i < comment_num; i++) {
    		
    		itemLayout = mJmediaRes.inflate("item");
    		itemIconText = (TextView) itemLayout.findViewById(mJmediaRes.getResourceWraper().getId("item_icon_text"));
    		itemText = (TextView) itemLayout.findViewById(mJmediaRes.getResourceWraper().getId("item_text"));
    		Random mRandom1 = new Random();
    		// Picks an index from 0 to 12 into Consts.comments, Consts.names and the "m<num>"
    		// drawables. If it matches the previous pick, 0 to 11 move up by one and 12 becomes 9.
    		// Only back-to-back repeats are avoided; prenum survives between calls.
    		int num = mRandom1.nextInt(13);
    		
    		if (num == prenum) {
    			if (num < 12) {
    				num++;
				}else {
					num = num -3;
				}
			}
    		prenum = num;
    		itemText.setText(Consts.comments[num]);
    		itemIconText.setText(Consts.names[num]);
    		
    		
    		int id = mJmediaRes.getResourceWraper().getDrawable("m"+ num);
    		Drawable draw = mJmediaRes.getResources().getDrawable(id);
    		// setCompoundDrawables draws using the drawable's current bounds, so the bounds must
    		// be set from its minimum size, or the icon is not sized.
    		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
    		itemIconText.setCompoundDrawables(draw, null, null, null);
    		itemIconText.setCompoundDrawablePadding(DensityUtil.dip2px(mContext, 4));
    		try {
    			linearLayoutContainer.addView(itemLayout);
    			// The row's layout params exist only after addView, and they are LinearLayout
    			// params because the container is a LinearLayout; this gives each row a 5 dp top
    			// margin.
    			LayoutParams params1 = (LayoutParams) itemLayout.getLayoutParams();
    			params1.setMargins(0, DensityUtil.dip2px(mContext, 5), 0, 0);
    			
    		} catch (Exception e) {
    			e.printStackTrace(); 
    		}
    	}
	}
    /**
     * Starts at -1 so the first pick can never match it.
     */
    private int prenum = -1;
	 
	public void bindData(){
		mImage3dSwitchView = new Image3DSwitchView(viewInitManager.getContext(), null);
		// A missing extra gives 0; if DbManager finds no task, nothing is bound and taskItemModel
		// stays null.
		int video_task_id = ((Activity)mContext).getIntent().getIntExtra("task_id", 0);
		taskItemModel = DbManager.getInstance(mContext).getShowVideoTaskById(video_task_id);
		if (taskItemModel != null) {
			//图片加载
			ImageHelper.getInstance(mContext).displayImage(taskItemModel.getApk_ico_url(), viewInitManager.getImageViewTopApkIcon());
			//文字加载
			viewInitManager.getTextViewApkSize().setText(taskItemModel.getApk_size() + " |");
			viewInitManager.getTextViewApkDownLoadCount().setText(getRamdomCount());
			viewInitManager.getTextViewTopApkTitle().setText(taskItemModel.getApk_name());
			viewInitManager.getTextViewApkSlogan() .setText(taskItemModel.getApk_slogan());
			//软件详情页面绑定
			viewInitManager.getTvApkTitle().setText(taskItemModel.getApk_name());
			//星级加载
			this.hideAllStar();
			this.showStar(4.5);
			this.showApkImg();
			this.bindDescriptionContent();
			this.bindMoreApkData();
			// Must follow showApkImg, which creates apkImgArray and sets imgUrl from the first
			// screenshot URL.
			this.setApkImgListWidth();
			this.setDownLoadApkStatus();
		}
	}
	
	/**
	 * Set once a complete package is on disk; downLoadApkToInstall reads it to choose installing
	 * over downloading.
	 */
	private boolean isApkExist = false;
	private void setDownLoadApkStatus() {
		// Complete and partial files differ only by a task-id prefix; for task 7 and package
		// com.a.b they are play/apk/com.a.b.apk and play/apk/7_com.a.b.apk.
		String apkName = taskItemModel.getApk_pkg_name()+".apk";
		File file = new File(mSaveFilePath+"/"+apkName);
		textViewApkInstall = viewInitManager.getTextViewApkInstall();
		if (file.exists()) {
			//如果安装文件存在优化文本
			isApkExist = true;
			textViewApkInstall.setBackgroundColor(android.R.color.holo_blue_bright);
			String valString = DbManager.getInstance(mContext).getSettingValue("video_install_tip");
			// An empty setting value means the default install text is used; getSettingValue must
			// not return null here, since equals is called on the result.
			if (!valString.equals("")) {
				textViewApkInstall.setText(valString);
			}else {
				textViewApkInstall.setText("立即安装 获得游戏奖励");
			}
			viewInitManager.getProBarDownLoad().setVisibility(View.GONE);
			setBackGroundInstallView(textViewApkInstall);
		}else {
			//如果安装文件不存在
			String valString = DbManager.getInstance(mContext).getSettingValue("video_download_tip");
			if (!valString.equals("")) {
				textViewApkInstall.setText(valString);
			}
			//检查下载未完成的
			File tempFile = new File(mSaveFilePath+"/"+ taskItemModel.getVideo_task_id()+"_"+apkName);
			if (tempFile.exists()) {
				String[] info = new String[] { "", "", "" };
				// DroidUtils.apkInfo reports whether the partial file reads as a complete package;
				// if so, it is renamed to the final name and recorded as finished.
				boolean isApk =  DroidUtils.apkInfo(tempFile.getAbsolutePath(),mContext,info);
				if (isApk) {
					//文档是一个完整下载的安装包
					StreamFileUtils.renameFile(tempFile, file);
					textViewApkInstall = viewInitManager.getTextViewApkInstall();
					textViewApkInstall.setText("立即安装 获得游戏奖励");
					viewInitManager.getProBarDownLoad().setVisibility(View.GONE);
					setBackGroundInstallView(textViewApkInstall);
					isApkExist = true;
					DbManager.getInstance(mContext).AddDownloadFinishCount(taskItemModel.getVideo_task_id());
					DbManager.getInstance(mContext) .setDownloadFinish(
							taskItemModel.getVideo_task_id(),
							file.getAbsolutePath());
					// Returns early so the check on the current download state is skipped once the
					// package is complete.
					return;
				} else {
					tempFile.delete();
				}
			}
			FileDownloadManager fileDownloadManager = FileDownloadManager.
					getInstance(mContext);
			fileDownloadManager.isDownloadingApk(taskItemModel);
		}
		
	}
	/**
	 * 给安装按钮设置蓝色圆角背景
	 */
	private void setBackGroundInstallView(TextView installBackgroud) {
		//设置背景
		int strokeWidth = 5; // 5px，描边宽度
		// A 300 px radius is larger than half the button height, so both ends are fully rounded;
		// the stroke has the same color as the fill, so no separate border shows.
		int roundRadius = 300; // 圆角半径
		int strokeColor = Color.parseColor("#017DFE");//颜色
		int fillColor = Color.parseColor("#017DFE");//内部填充颜色
		GradientDrawable gd = new GradientDrawable(); // 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		installBackgroud.setBackgroundDrawable(gd);
	}


	private String getRamdomCount(){
		Random random = new  Random();
		// nextInt(50000) plus 100000 gives a count from 100000 to 149999, new on each bind.
		return "| 下载 "  +  (random.nextInt( 50000 )+100000) +" 次";
	}
	
	
	private void bindDescriptionContent(){
		textViewDescriptionContent = viewInitManager.getTextViewDescriptionContent();
		textViewMoreContent = viewInitManager.getTextViewMoreContent();
		textViewDescriptionContent.setText(taskItemModel.getApk_desc());
		// The 100-character limit pairs with showMoreContent, which the "more" link calls to
		// expand the text.
		if (textViewDescriptionContent.getText().length() > 100 ) {
			textViewMoreContent.setVisibility(View.VISIBLE);
		} else {
			textViewMoreContent.setVisibility(View.GONE);
		}
	}
	
	private void showApkImg(){
		relativeLayout = viewInitManager.getRelativeLayout();
		apkImgArray = new Image3DView[]{new Image3DView(mContext, null),new Image3DView(mContext, null),new Image3DView(mContext, null),
									new Image3DView(mContext, null),new Image3DView(mContext, null)
				};
		// Screenshot URLs are stored as one comma-separated string; the first one is kept in
		// imgUrl so setApkImgListWidth can size the views to its aspect ratio.
		List<String> urlList = Arrays.asList(taskItemModel.getVideo_img_url().split(","));
			if (urlList != null) {
				if (urlList.size() > 0) {
					imgUrl = urlList.get(0);
				// At most five views are filled, capped by both the URL count and the array
				// length; unused entries are created but never added to the switch view.
				for(int i = 0;i< urlList.size() && i < apkImgArray.length;i++) {
					apkImgArray[i].setScaleType(ScaleType.CENTER);
					ImageHelper.getInstance(mContext).displayImage(urlList.get(i),apkImgArray[i]);
					apkImgArray[i].setVisibility(View.VISIBLE);
					mImage3dSwitchView.addView(apkImgArray[i]);
					// Clicks on screenshots reach the last branch of onClick, which opens the
					// large-image screen.
					apkImgArray[i].setOnClickListener(this);
				}
				relativeLayout.addView(mImage3dSwitchView);
				return;
			}
		} else {
			//测试默认图片
			for(int i = 0;i< 5;i++) {
				ImageHelper.getInstance(mContext).displayImage(IMAGE_URL_TEST,apkImgArray[i]);
				apkImgArray[i].setVisibility(View.VISIBLE);
			}
			return;
		}
		
	}
	
	private void hideAllApkImg(){
	}
	private void setApkImgListWidth(){
		Bitmap bitmap = ImageHelper.getInstance(mContext).getBitmap(imgUrl);
		ViewGroup.LayoutParams layoutParams = apkImgArray[0].getLayoutParams();
		HashMap<String, Integer> dis = DroidUtils.getScreenWidth(mContext);
		int screenWidth = dis.get("width");
		int screenHeight = dis.get("height");
			
		// Width is two fifths of the screen, and height keeps the source aspect ratio. On a
		// 1080x1920 screen with a 480x800 bitmap, the width is 432 and the height is 432*800/480 =
		// 720. Without a cached bitmap the screen's own ratio is used. Multiplying before dividing
		// keeps the integer result precise.
		int okWidth = screenWidth*2/5;
		 layoutParams.width = okWidth;
		 int realWidth,realHeight;
		 if (bitmap != null) {
			 realWidth = bitmap.getWidth();
			 realHeight = bitmap.getHeight();
			
		} else {
			realWidth = screenWidth;
			realHeight = screenHeight;
		}
		 int okHeight = okWidth*realHeight/realWidth;
		 layoutParams.height = okHeight;
		 
		 // All five views receive the same LayoutParams object taken from the first view, so they
		 // share one size.
		 for (Image3DView image3dView : apkImgArray) {
			image3dView.setLayoutParams(layoutParams);
			image3dView.setScaleType(ScaleType.FIT_XY);
		}
	}
	
	private void hideAllStar(){
		// Views are found through the Activity by resource names resolved at runtime, not through
		// ViewInstanceManager.
		imageViewStar1 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar11"));
		imageViewStar2 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar12"));
		imageViewStar3 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar13"));
		imageViewStar4 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar14"));
		imageViewStar5 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar15"));
		imageViewStar1.setVisibility(View.GONE);
		imageViewStar2.setVisibility(View.GONE);
		imageViewStar3.setVisibility(View.GONE);
		imageViewStar4.setVisibility(View.GONE);
		imageViewStar5.setVisibility(View.GONE);
	}
	
	
	private Callback mCallback = new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Polling loop: each message carries the current percent and schedules the next poll
			// until the bar reaches its maximum of 100. At that point the screen closes. Polling
			// also stops once the screen is left or the download ends short of 100.
			switch (msg.what) {
				case 0 :
					// msg.obj is the boxed progress from the runnable; proBarDownLoad is only
					// assigned in downLoadApkToInstall, so polling must start there.
					int progress = (Integer) msg.obj;
					proBarDownLoad.setProgress(progress);
					tvPercent3.setVisibility(View.VISIBLE);
					if (progress > 0) {
						// Percent text is green below 50 and white from 50 up.
						if (progress < 50){  
							tvPercent3.setTextColor(0xFF21C451);
						} else {
							tvPercent3.setTextColor(0xFFFFFFFF);
						}
						tvPercent3.setText(progress+"%");
					} 
					if (progress < proBarDownLoad.getMax()) {
						// Polling goes on only while the activity is not finishing and the
						// download is still active or already reports 100; a reading of 100 then
						// reaches the close branch on the next message.
						if (!((Activity) mContext).isFinishing() && (FileDownloadManager.getInstance(mContext).isDownloadingApk(taskItemModel) || getNewProgress() == 100)) {
							updateDownLoadProgress();
						}
					}else {
						close();
					} 
					break;
	
				default:
					break;
			}
			return false;
		}
	};
	
	/**
	 * There are three cases: a complete package is installed and the activity finishes; a task
	 * DroidUtils reports as downloaded only notifies the listener; otherwise a new download
	 * starts, unless one is already running.
	 */
	public void downLoadApkToInstall(boolean isgamefinish) {
		if (isApkExist) {
				String fileName = mSaveFilePath+"/"+taskItemModel.getApk_pkg_name()+".apk";
				DroidUtils.installAPk(mContext, fileName);
				// onPlayFinish fires only when the caller passes isgamefinish and a listener is
				// registered.
				if (isgamefinish) {
					OnPlayListenner listen = Entry.getmListener();
					if (listen != null) {
						listen.onPlayFinish();
					}
				}
				Activity mActivity = (Activity) viewInitManager.getContext(); 
				mActivity.finish();
		} else {
			//下载包
			boolean apkDownload = DroidUtils.isApkDownload(mContext,taskItemModel);
		 if (apkDownload) {
			try {
				// Any exception here is swallowed, which includes a null listener from
				// Entry.getmListener.
				Entry.getmListener().onDownloadAction();
				Entry.getmListener().onVideoDetailClose();
			} catch (Exception e) {
				
			}
		 } else {
			DbManager.getInstance(mContext).setClickTag(taskItemModel.getVideo_task_id());
			//判断是否文件正在被下载开始下载时再打开层
			FileDownloadManager downloadManager = FileDownloadManager.getInstance(mContext);
			boolean isfalse = downloadManager.isDownloadingApk(taskItemModel);
				if (!isfalse) {
						DbManager.getInstance(mContext).AddDownloadClickCount(taskItemModel.getVideo_task_id());
						// The partial path is appended to the "lastApkTemp" preference as a
						// semicolon-separated list, e.g. "a.apk" then "a.apk;b.apk"; contains is a
						// substring check, so a path already present is not added again.
						final String apkName = mSaveFilePath + "/" + taskItemModel.getVideo_task_id() + "_" + taskItemModel.getApk_pkg_name() + ".apk";
						String hasStorePkg = SharePreferenceHelper.getInstance(mContext).getValueByStringName("lastApkTemp");
						if (!hasStorePkg.contains(apkName)) {
							if (hasStorePkg.equals("")){
								SharePreferenceHelper.getInstance(mContext).setVauleByString("lastApkTemp",apkName);
							} else {
								SharePreferenceHelper.getInstance(mContext).setVauleByString("lastApkTemp", hasStorePkg+";"+apkName);
							}
						}
					      //改变层
							if (Entry.getmListener() != null) {
								Entry.getmListener().onDownloadAction();
							}
							FileDownloadManager fileDownloadManager = FileDownloadManager.getInstance(mContext);
							fileDownloadManager.startDownloadApk(taskItemModel);
							// After the download starts, the dialog activity opens and
							// "update_data_action" is broadcast with isforce 1. The install text
							// then gives way to the progress bar, whose max of 100 must be set
							// before the first poll, because handleMessage compares progress
							// against getMax.
							startDialogActivity();
							Intent intent = new Intent("update_data_action");
							intent.putExtra("isforce", 1);
							mContext.sendBroadcast(intent);
							textViewApkInstall = viewInitManager.getTextViewApkInstall();
							textViewApkInstall.setVisibility(View.GONE);
							proBarDownLoad = viewInitManager.getProBarDownLoad();
							proBarDownLoad.setMax(100);
							proBarDownLoad.setVisibility(View.VISIBLE);
							tvPercent3.setVisibility(View.VISIBLE);
							tvPercent3.setTextColor(0xFF21C451);
							tvPercent3.setText("正在下载");
							updateDownLoadProgress();
				 }
			 } 
		 }
	}
			
    
	private void startDialogActivity() {
		// Index 6 of the semicolon-separated class list names the dialog activity, which receives
		// dialog_name 3.
		String[] acs = Consts.ACTIVITY_CLASS_NAME.split(";");
		Intent intent = new Intent();
		try {
			intent.setClass(mContext, Class.forName(acs[6]));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("dialog_name", 3);
		} catch (Exception e) {
			
		}
		mContext.startActivity(intent);
	}
	
	
    private void updateDownLoadProgress() {
			// Each call starts one poll 500 ms later, and each handled message schedules at most
			// one more, so one call drives a single polling chain.
			mHandler.postDelayed(runnable, 500);
	}
	
	
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 0;
			// Progress is read from FileDownloadManager by task id and boxed into an Integer for
			// handleMessage.
			message.obj = getNewProgress();
			mHandler.sendMessage(message);
		}
	};
	
	
	protected int getNewProgress() {
		int progress = FileDownloadManager.getInstance(mContext).getDownloadProgress(taskItemModel.getVideo_task_id());		
		return progress;
	}
	    
	/**
	 * 跳转到显示 内容的大图
	 */
	public void goToShowImg() {
		try {
			String[] acs = Consts.ACTIVITY_CLASS_NAME.split(";");
			// Index 3 names the image activity; the length check skips navigation when the list is
			// too short, and it receives the whole comma-separated URL string, not only the
			// clicked image.
			if (acs.length >= 4 ) {
				Intent intent = new Intent(viewInitManager.getContext(),Class.forName(acs[3]) );
				intent.putExtra("imgUrl", taskItemModel.getVideo_img_url());
				viewInitManager.getActivity().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public  void  close(){
			textViewApkInstall  =  viewInitManager.getTextViewApkInstall();
				// A visible install text means no progress bar replaced it, so the activity
				// finishes at once; otherwise the shrink animation runs and finishes it in
				// onAnimationEnd.
				if  (textViewApkInstall.getVisibility() == View.VISIBLE) {
					viewInitManager.getActivity().finish();
				} else {
					startAnimaClose();
				}	
	}
	
	public void openQuestionnaire() {
		if ((taskItemModel != null) && (taskItemModel.getVideo_type() == 1)) {
			int iquest = SharePreferenceHelper.getInstance(mContext).getValueByIntName("quest");
			// Opens the questionnaire only for video_type 1 while the "quest" preference is below
			// 3; this class reads that counter but never changes it.
			if (iquest < 3) {
				try {
					String[] acs = Consts.ACTIVITY_CLASS_NAME.split(";");
					if (acs.length >= 5 ) {
						Intent intent0 = new Intent( mContext, Class.forName(acs[4]));
						mContext.startActivity(intent0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void startAnimaClose(){
		// Scales both axes from 1 to 0 around the horizontal center and top edge over 800 ms;
		// setFillAfter keeps the content collapsed until finish takes effect.
		scaleAnimation = new ScaleAnimation(1, 0, 1, 0,Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0);
		scaleAnimation.setDuration(800);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(scaleAnimationListener);
		scrollViewContent= viewInitManager.getScrollview();
		((View)scrollViewContent.getParent()).startAnimation(scaleAnimation);
	}
	
		protected  Animation.AnimationListener  scaleAnimationListener = new Animation.AnimationListener() {

			@Override
			public  void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public  void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public  void onAnimationEnd(Animation animation) {
				viewInitManager.getActivity().finish();
			}
	};
	
	
	@Override
	public void onClick(View v) {
		System.out.println("...................被点击了");
		int id = v.getId();
		//更多内容按钮
		if (id == mJmediaRes.getResourceWraper().getId("textViewMoreContent")) {
			showMoreContent();
		} else if (id == mJmediaRes.getResourceWraper().getId("textViewApkInstall")) {
			textViewApkInstall.setVisibility(View.GONE);
		} else if (id == mJmediaRes.getResourceWraper().getId("tvApkDetailsBack")) {
			close();
		} else {
			//点击内容详情大图
			goToShowImg();
		}
		
	}
	
	
	
}
