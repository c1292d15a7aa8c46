/*
 * Hosts several screens chosen by the activity_type intent extra, each set up by its own goto
 * method that builds a controller from this activity. For the video and detail screens it also
 * sets a layout looked up by name through the resource wrapper fetched once in onCreate. The
 * isLandscape extra picks the orientation. When the current orientation does not match, the video
 * screens only request a rotation and build nothing. Later lifecycle callbacks pass on to
 * whichever controllers exist, gated by mTaskId, and Back is swallowed.
 */
package com.md.videokernal.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.a.ApiImgControler;
import com.md.videokernal.controler.InterstitialVideoControler;
import com.md.videokernal.controler.StimulateVideoControler;
import com.md.videokernal.a.ApiPlayControler;
import com.md.videokernal.controler.ApkImgDetailContorler;
import com.md.videokernal.a.HtmlPageControler;
import com.md.videokernal.f.IApkDetailsInfoControler;
import com.md.videokernal.interfaces.IInterstitialVideoControler;
import com.md.videokernal.interfaces.IStimulateVideoControler;
import com.md.videokernal.utils.JMediaResources;

public class StimulateVideoActivity extends Activity{
    private IStimulateVideoControler iStimulateVideoControler = null;
    private IInterstitialVideoControler iInterstitialVideoControler = null;
    
    private IApkDetailsInfoControler iApkDetailsInfoControler = null;
    private ApkImgDetailContorler imgControl = null;
    private HtmlPageControler htmlPageControl = null;
    
    /**
     * Gate for the lifecycle callbacks. -1 turns off calls to the stimulate controller, and -1 or
     * -2 turns on calls to mApiPlayControl. So -2 reaches both, and any other value reaches only
     * the stimulate controller.
     */
    private int mTaskId ;
    
    private ApiPlayControler mApiPlayControl = null;
	private JMediaResources mJmediaRes = null;
    
    /**
     * The created controller is not kept in a field, so no later lifecycle callback reaches it.
     */
    private void gotoApiImg(){
        new ApiImgControler(StimulateVideoActivity.this);
    }
    private void gotoApkDetail(){
        // Requested again here, ahead of setContentView, which Android requires for window
        // features to take effect. The full-screen flags are applied at the same point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        getIntent().getIntExtra("is_detail", 0);
        
        boolean flag = getIntent().getBooleanExtra("isLandscape", false);
        // Unlike the video screens, this path sets its layout even when it has just requested a
        // rotation. The int passed to the controller is 2 with the landscape layout and 1 with the
        // vertical one.
        if(flag)
        {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ 
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
            }
            
            setContentView(mJmediaRes.getResourceWraper().getLayout("activity_img_details"));     
            imgControl = new ApkImgDetailContorler(StimulateVideoActivity.this,2);
            
        }else{
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ 
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
            }
            setContentView(mJmediaRes.getResourceWraper().getLayout("activity_img_details_vertical"));
            imgControl = new ApkImgDetailContorler(StimulateVideoActivity.this,1);
        }
    }
    
    private void gotoHtmlPage(){
        htmlPageControl = new HtmlPageControler(StimulateVideoActivity.this);
    }
    
    private void gotoInterstitialActiivty(){
        // isLandscape defaults to false here. Example: with the extra absent and the device in
        // landscape, portrait is requested and the method returns before any controller or layout
        // is created, leaving iInterstitialVideoControler null.
        boolean flag = getIntent().getBooleanExtra("isLandscape", false);
        if(flag)
        {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ 
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
                return;
            }else{
                iInterstitialVideoControler = new InterstitialVideoControler(StimulateVideoActivity.this,true);
            }

        }else{
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ 
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
                return;
            }else{
                iInterstitialVideoControler = new InterstitialVideoControler(StimulateVideoActivity.this,false);
            }

        }
        
        
        
       
         
        // Keep this order: setFullScreen() before the layout is set, onCreate() after it.
        iInterstitialVideoControler.setFullScreen();
        setContentView(mJmediaRes.getResourceWraper().getLayout("activity_interstitial_video"));
        iInterstitialVideoControler.onCreate();
        
        // A null getTaskItem() closes the screen.
        if (iInterstitialVideoControler.getTaskItem() == null) {
            finish();
        }
    }
    
    private void gotoStimulateActivity(){
        // isLandscape defaults to true here, unlike the interstitial and detail paths. So an
        // absent extra on a portrait device requests landscape and returns with
        // iStimulateVideoControler still null.
        boolean flag = getIntent().getBooleanExtra("isLandscape", true);
        if(flag)
        {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ 
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
                return;
            }else{
                iStimulateVideoControler = new StimulateVideoControler(StimulateVideoActivity.this,true);
            }

        }else{
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ 
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
                return;
            }else{
                iStimulateVideoControler = new StimulateVideoControler(StimulateVideoActivity.this,false);
            }
        }
        
        iStimulateVideoControler.setFullScreen();
        
        setContentView(mJmediaRes.getResourceWraper().getLayout("activity_stimulate_video"));
        
        // Runs after setContentView and before setData, the same set-layout-then-initialise order
        // as the interstitial path.
        iStimulateVideoControler.setView();
        // Exceptions from setData() are swallowed, so the check below still runs.
        try {
            iStimulateVideoControler.setData();
        } catch (Exception e) {
        }
        
        // The screen closes when getTaskItem() is null or its getVideo_task_id() is 0.
        if (iStimulateVideoControler.getTaskItem() == null || iStimulateVideoControler.getTaskItem().getVideo_task_id() == 0) {
            finish(); 
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Called before any goto method can call setContentView, because window features must be
        // requested first. mJmediaRes must likewise be set before them, since three of the paths
        // read layouts through it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mJmediaRes = TransactionProcessor.getInstance(this).getJmediaRes();
        
        // The extra is dereferenced directly, so it must be present. A value matching none of the
        // five types leaves the activity open with no content set.
        String type = getIntent().getStringExtra("activity_type");
        if(type.equals("stimulate")){
            gotoStimulateActivity();
        }else if(type.equals("interstitial")){
            gotoInterstitialActiivty();
        }else if(type.equals("apkdetail")){
            gotoApkDetail();
        }else if(type.equals("htmlpage")){
            gotoHtmlPage();
        }else if(type.equals("apiimg")){
            gotoApiImg();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Media player release and receiver unregistration are skipped only when mTaskId is -1.
        // The interstitial controller is released whenever one was created.
        if(mTaskId == -1){
         
        }else{
            if(iStimulateVideoControler != null){
                iStimulateVideoControler.releaseMediaPlayer();  
                iStimulateVideoControler.unRegisterReceiver();
            }
        }
        if(iInterstitialVideoControler != null){
            iInterstitialVideoControler.releaseMediaPlayer();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back is consumed so it cannot close the screen, and Home returns false without reaching
        // super. Menu falls through to the default handling after its toast.
        case KeyEvent.KEYCODE_BACK:
            return true;
        case KeyEvent.KEYCODE_HOME:
            return false;
        case KeyEvent.KEYCODE_MENU:
			Toast.makeText(this, "菜单", Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Uses the same mTaskId gating as onResume and onDestroy. The null checks cover paths that
        // returned before creating a controller.
        if(mTaskId == -1){
         
        }else{
            if(iStimulateVideoControler != null){
                iStimulateVideoControler.onRestart(); 
            }
        }
        
        // Exceptions from mApiPlayControl.onRestart() are swallowed here; its onResume() call in onResume has no such
        // guard.
        try {
            if(mTaskId == -1||mTaskId == -2)
            {
                if (mApiPlayControl != null) {
                    mApiPlayControl.onRestart();
                }
            }
        } catch (Exception e) {
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mTaskId == -1){
         
        }else{
            if(iStimulateVideoControler != null){
                iStimulateVideoControler.onResume(); 
            }
        }
        if(mTaskId == -1||mTaskId == -2)
        {
            if (mApiPlayControl != null) {
                mApiPlayControl.onResume();
            }
        }
        
    }

}
