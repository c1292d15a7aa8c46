/*
 * Acts as a pass-through screen. On creation it points its own launching intent at a class named
 * in Consts.ACTIVITY_CLASS_NAME, starts that activity and finishes itself. The lifecycle callbacks
 * pass on to the interstitial video controller field only when it is non-null, and key handling
 * swallows Back.
 */
package com.md.videokernal.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.md.videokernal.Consts;
import com.md.videokernal.interfaces.IInterstitialVideoControler;

public class InterstitialVideoActivity extends Activity{

    private IInterstitialVideoControler iInterstitialVideoControler = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // forward the intent to the first activity class listed in Consts.ACTIVITY_CLASS_NAME
        String classStrArr[] = Consts.ACTIVITY_CLASS_NAME.split(";");
        
        // Reusing getIntent() instead of building a new Intent carries the caller's extras and
        // action over to the target activity.
        Intent intent = getIntent();
        
        try {
            // Only the first ';'-separated entry of Consts.ACTIVITY_CLASS_NAME is used. If that class cannot be loaded,
            // the trace is printed and this activity stays open with no content.
            intent.setClass(InterstitialVideoActivity.this,Class.forName(classStrArr[0]));
            startActivity(intent);
            // finish() runs only after a successful start, so this activity does not stay in the
            // back stack.
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if(iInterstitialVideoControler != null){
            iInterstitialVideoControler.releaseMediaPlayer();   
        }
    }

    /**
     * Returning true for Back consumes the press, so it does not close the screen. Home returns
     * false without reaching super, and every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return true;
        case KeyEvent.KEYCODE_HOME:
            return false;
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
        
        if(iInterstitialVideoControler != null){
            iInterstitialVideoControler.onRestart();  
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if(iInterstitialVideoControler != null){
            iInterstitialVideoControler.onResume();  
        }
    }

}
