/*
 * Lays its visible children out in one row, left to right in child order, each at its measured
 * size and top-aligned inside the padding. GONE children take no space in either measuring or
 * layout.
 */
package com.md.videokernal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把加入的截图从左到右排成一行
 */
public class Image3DSwitchView extends ViewGroup {

	public Image3DSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The children are measured first, because the loop below sums their measured sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// 宽为各子视图宽之和，高为其中最高的
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Example: visible children 100 and 150 wide, padding 10 on each side, want 100 + 150 + 20
		// = 270.
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and uses the
		// given size under EXACTLY.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Each child keeps its measured width even if the row runs past the right edge of this
			// view.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}
}
