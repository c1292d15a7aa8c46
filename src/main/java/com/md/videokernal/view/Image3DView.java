/*
 * An ImageView subclass that adds no behaviour, only the constructor used when inflating from XML.
 */
package com.md.videokernal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 详情页的一张截图，放在 Image3DSwitchView 里
 */
public class Image3DView extends ImageView {

	public Image3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
