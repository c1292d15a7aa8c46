/*
 * Shows an image screen. It sets a layout looked up by name through the TransactionProcessor
 * resource wrapper, then hands this activity to a ShowImgControler, whose interface reference it
 * keeps in a field.
 */
package com.md.videokernal.view;

import android.app.Activity;
import android.os.Bundle;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.a.ShowImgControler;
import com.md.videokernal.f.IShowImgControler;

public class ShowImgActivity extends Activity{

    private IShowImgControler iShowImgControler = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TransactionProcessor.getInstance(this).getJmediaRes().getResourceWraper().getLayout("activity_show_img"));
        
        iShowImgControler = new ShowImgControler(ShowImgActivity.this); 
        
        
        
    }
}
