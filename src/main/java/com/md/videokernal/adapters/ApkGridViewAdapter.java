/*
 * Adapts a list of tasks for a grid with one cell per task. Each cell is built in code as a
 * centered vertical LinearLayout that holds a 60 dp icon over a one-line black name. Cells handed
 * back as convertView are reused, and only the icon URL and the name are set again for the new
 * position.
 */
package com.md.videokernal.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.utils.DensityUtil;
import com.md.videokernal.utils.ImageHelper;

import java.util.List;

/**
 * 详情页“更多应用”表格：每格一个图标和应用名
 */
public class ApkGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<TaskItemModel> mList;

	public ApkGridViewAdapter(Context context, List<TaskItemModel> list) {
		mContext = context;
		// The list is kept by reference, so changes to it appear after notifyDataSetChanged.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The unchecked cast holds because this adapter only ever builds LinearLayout cells.
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			// 格子在代码里搭：上图标，下名字
			cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// Converted to pixels once and used for both width and height, so each icon gets a
			// square box.
			int iconSize = DensityUtil.dip2px(mContext, 60);
			ImageView icon = new ImageView(mContext);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			TextView name = new TextView(mContext);
			name.setTextColor(Color.BLACK);
			name.setTextSize(12);
			name.setGravity(Gravity.CENTER);
			name.setSingleLine(true);
			// A long name is cut with an ellipsis at the end instead of wrapping.
			name.setEllipsize(TextUtils.TruncateAt.END);
			cell.addView(name, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		TaskItemModel task = mList.get(position);
		// Child 0 is the icon and child 1 is the name, matching the addView order above.
		ImageHelper.getInstance(mContext).displayImage(task.getApk_ico_url(), (ImageView) cell.getChildAt(0));
		((TextView) cell.getChildAt(1)).setText(task.getApk_name());
		return cell;
	}
}
