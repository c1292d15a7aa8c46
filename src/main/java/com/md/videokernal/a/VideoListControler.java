/*
 * Shows the playable tasks from getShowVideoList in the layout's GridView, with showtype as the
 * column count. Each cell is built in code: a 120 dp preview image above a one-line white app
 * name. Tapping a cell starts the video screen at index 0 of the class list as a replay of that
 * task, and the list screen then closes.
 */
package com.md.videokernal.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.videokernal.Consts;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.DensityUtil;
import com.md.videokernal.utils.ImageHelper;

import java.util.List;

/**
 * 视频列表页（activity_videolist）：可播的任务按 showtype 列显示预览图和应用名，点击播放该任务
 */
public class VideoListControler {
	private Activity mActivity;
	/**
	 * Read once when the screen opens; the adapter and the click handler both index this same
	 * list, so a grid position maps to the same task in both.
	 */
	private List<TaskItemModel> mList;

	public VideoListControler(Activity activity, int showtype) {
		mActivity = activity;
		mList = DbManager.getInstance(activity).getShowVideoList();
		GridView gridView = (GridView) activity.findViewById(TransactionProcessor.getInstance(activity)
				.getJmediaRes().getResourceWraper().getId("gridViewVideoList"));
		// 0 列由 GridView 按 1 列处理
		gridView.setNumColumns(showtype);
		gridView.setAdapter(new VideoListAdapter());
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList directly, in the order the adapter shows it.
				playTask(mList.get(position));
			}
		});
	}

	/**
	 * 以激励视频方式重播该任务（页面 0），然后关闭列表
	 */
	private void playTask(TaskItemModel task) {
		try {
			// Index 0 of the ';' list is StimulateVideoActivity. No NEW_TASK flag is set because
			// the context here is an activity. isRePlay is set to true, and both the task's
			// video_task_id and its row id go into the intent.
			Intent intent = new Intent(mActivity, Class.forName(Consts.ACTIVITY_CLASS_NAME.split(";")[0]));
			intent.putExtra("activity_type", "stimulate");
			intent.putExtra("isRePlay", true);
			intent.putExtra("task_id", task.getVideo_task_id());
			intent.putExtra("id", task.getId());
			mActivity.startActivity(intent);
			// Finishing after the start closes the list, so going back from the video does not
			// return here.
			mActivity.finish();
		} catch (ClassNotFoundException e) {
			// If the class cannot be loaded, the trace is printed and the list stays open.
			e.printStackTrace();
		}
	}

	/**
	 * Works on the outer class's mList; the item ids are just the positions.
	 */
	private class VideoListAdapter extends BaseAdapter {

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
			// A recycled cell is used as it is, because every cell has the same two children; only
			// the image and the text are set again below.
			LinearLayout cell = (LinearLayout) convertView;
			if (cell == null) {
				// 上预览图，下应用名
				cell = new LinearLayout(mActivity);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				ImageView preview = new ImageView(mActivity);
				preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(preview, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mActivity, 120)));
				TextView name = new TextView(mActivity);
				name.setTextColor(Color.WHITE);
				name.setTextSize(14);
				name.setGravity(Gravity.CENTER);
				name.setSingleLine(true);
				name.setEllipsize(TextUtils.TruncateAt.END);
				cell.addView(name, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			TaskItemModel task = mList.get(position);
			// Child 0 is the preview and child 1 is the name, in the order they were added above.
			ImageHelper.getInstance(mActivity).displayImage(task.getVideo_preview_img(), (ImageView) cell.getChildAt(0));
			((TextView) cell.getChildAt(1)).setText(task.getApk_name());
			return cell;
		}
	}
}
