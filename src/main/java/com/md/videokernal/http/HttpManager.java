/*
 * Talks to the server for the video kernel: it pulls task, setting, stamp and play-order data,
 * uploads collected statistics, and posts error logs. Pull and upload requests go through
 * HttpAsyncTask with a ResponseCallBack whose updateView decodes the reply with DataCodeUtil and
 * reads a return code. On code zero, each typed entry of the extra array goes to DataProcessor or
 * DbManager; other codes are stored through DbManager.setRetCode and setErrMsg. One instance is
 * kept in mInstance, and a main-looper Handler schedules delayed retries of pullAdData.
 */
package com.md.videokernal.http;

import android.content.Context;
import android.os.Handler;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.transaction.DataProcessor;
import com.md.videokernal.utils.DataCodeUtil;
import com.md.videokernal.utils.DateUtils;
import com.md.videokernal.utils.LmLog;
import com.md.videokernal.utils.Mima;
import com.md.videokernal.utils.ParaDataUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpManager {

	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	public static HttpManager mInstance = null;
	private Context mContext;
	private boolean isRunning = false;
	private Handler mHandler;

	private HttpManager(Context context) {
		this.mContext = context;
		// Bound to the main looper, so retry runnables posted from the callback run on the main
		// thread.
		mHandler = new Handler(mContext.getMainLooper());
	}

	public static HttpManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpManager(context);
		}
		return mInstance;
	}

	/**
	 * 从服务器拉取数据
	 */
	public boolean pullAdData() {
		// The request is built on a new thread, and the method returns true as soon as that thread
		// starts, not when the server answers.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String paraData = ParaDataUtils.getPullPataData(mContext);
				RequestInfo request = new RequestInfo(
						"bvmain.aspx", paraData);
				new HttpAsyncTask(mContext, "", new ResponseCallBack<Object>() {

					@Override
					public Object getReturn(String responseContent) {
						return null;
					}

					@Override
					public boolean updateView(String result) {
						boolean flag = false;
						try {
							String rawData = DataCodeUtil.dataDeCode(result);
							// The attempt counter lives in SharePreferenceHelper under count_time
							// and is incremented inside the delayed runnable, so values 0 and 1
							// each schedule one more attempt and 2 schedules none.
							if (rawData.equals("")) {
								reportErrorMessage(9,paraData+" server do not return any data");
								final int countTime = SharePreferenceHelper.getInstance(mContext).getValueByIntName("count_time");
								// 最多重试两次,间隔5秒
								if(countTime<2){
									mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											SharePreferenceHelper.getInstance(mContext).setVauleByInt("count_time", countTime+1);
											pullAdData();
										}
									}, 5000);
								}
								
							}
							LmLog.i("", rawData);
							JSONObject jsonObject = new JSONObject(rawData);
							// A missing key or non-JSON text throws here, and the catch below
							// turns that into a false result.
							int ret_code = jsonObject.getInt("");
							String msg = jsonObject.getString("");
							if (ret_code == 0) {
								flag = true;
								String content = jsonObject.getString("extra");
								JSONArray dataArray = new JSONArray(content);
								// Each entry has a type and a data string: task and settings go to
								// DataProcessor, stamps is stored as a setting, and order first
								// empties the play-order table so the new order replaces the old
								// one; other types are skipped.
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject dataObject = dataArray
											.getJSONObject(i);
									String dataType = dataObject
											.getString("type");
									String dataContent = dataObject
											.getString("data");
									if (dataType.equals("task")) {
										DataProcessor.getInstance(mContext)
												.resolveTaskData(dataContent);
									} else if (dataType.equals("settings")) {
										DataProcessor.getInstance(mContext)
												.resolveSettingData(dataContent);
									} else if (dataType.equals("stamps")) {
										DbManager.getInstance(mContext)
												.setSettingValue("stamps",
														dataContent);
									} else if (dataType.equals("order")) {
										DbManager.getInstance(mContext).delePlayOrderTable();
										DataProcessor.getInstance(mContext)
										.resolvePlayOrder(dataContent);
									}
								}

								// Written only after every entry was handled without an exception.
								DbManager.getInstance(mContext)
										.setSettingValue(
												"last_pull_time",
												DateUtils.getCurDatetimeAsString());
							} else {
								// The failing code is reported with the request parameters, then
								// stored with the message in DbManager.
								reportErrorMessage(9, paraData+""+ret_code);
								flag = false;
								DbManager.getInstance(mContext).setRetCode(
										ret_code);
								DbManager.getInstance(mContext).setErrMsg(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							flag = false;
						}

						return flag;
					}
				}).execute(request);
			}
		});
		thread.start();
		return true;
	}

	/**
	 * Time of the last upload attempt in milliseconds; static, so it is shared by every caller.
	 */
	private static long lastTime = 0;

	/**
	 * 向服务器上传数据
	 */
	public boolean upLoadData() {
		// Whole seconds since the last attempt; a call 3 seconds after it gives 3 and does
		// nothing. lastTime is set before the request is sent, so a failed upload still starts a
		// new 5-second window.
		long time = (System.currentTimeMillis() - lastTime) / 1000;
		if (time >= 5) {
			lastTime = System.currentTimeMillis();
			String paraData = "";
			try {
				paraData = ParaDataUtils.getUploadData(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If building the upload data threw or produced nothing, no request is sent.
			if (!paraData.equals("")) {
				RequestInfo reqest = new RequestInfo(
						"bvupload.aspx", paraData);
				new HttpAsyncTask(mContext, "", new ResponseCallBack<Object>() {

					@Override
					public Object getReturn(String responseContent) {
						return null;
					}

					@Override
					public boolean updateView(String result) {
						boolean flag = false;
						try {
							String rowData = DataCodeUtil.dataDeCode(result);
							JSONObject jsonObject = new JSONObject(rowData);
							int ret_code = jsonObject.getInt("");
							String msg = jsonObject.getString("");
							if (ret_code == 0) {
								flag = true;
								// Statistics are cleared only after the server answers with code
								// 0, so after a failure they remain for the next upload.
								DbManager.getInstance(mContext)
										.clearStatisticsData();
								DbManager.getInstance(mContext).setSettingValue("last_upload_time", DateUtils.getCurDatetimeAsString());
								// A total_finish flag of 1 is reset to 0 once an upload succeeds.
								int total_finish = SharePreferenceHelper.getInstance(mContext).getValueByIntName("total_finish");
								if(total_finish == 1){
									SharePreferenceHelper.getInstance(mContext).setVauleByInt("total_finish", 0);
								}
							} else {
								DbManager.getInstance(mContext).setRetCode(
										ret_code);
								DbManager.getInstance(mContext).setErrMsg(msg);
								flag = false;
							}
						} catch (Exception e) {
							// Decode and JSON errors are swallowed here and only give false.
							flag = false;
						}

						return flag;
					}
				}).execute(reqest);
			}
		}

		return false;
	}

	/**
	 * 从服务器拉取任务数据
	 */
	public void pullTask(final String taskId) {
		// Handles the response like pullAdData, but the request carries only the task id and goes
		// to vmainTest.aspx, with no empty-reply retry and no error report.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String paraData = "task_id=" + taskId;
				RequestInfo request = new RequestInfo(
						"vmainTest.aspx", paraData);
				new HttpAsyncTask(mContext, "", new ResponseCallBack<Object>() {

					@Override
					public Object getReturn(String responseContent) {
						return null;
					}

					@Override
					public boolean updateView(String result) {
						boolean flag = false;
						try {
							String rawData = DataCodeUtil.dataDeCode(result);
							JSONObject jsonObject = new JSONObject(rawData);
							int ret_code = jsonObject.getInt("");
							String msg = jsonObject.getString("");
							if (ret_code == 0) {
								flag = true;
								String content = jsonObject.getString("extra");
								JSONArray dataArray = new JSONArray(content);
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject dataObject = dataArray
											.getJSONObject(i);
									String dataType = dataObject
											.getString("type");
									String dataContent = dataObject
											.getString("data");
									if (dataType.equals("task")) {
										DataProcessor.getInstance(mContext)
												.resolveTaskData(dataContent);
									} else if (dataType.equals("settings")) {
										DataProcessor.getInstance(mContext)
												.resolveSettingData(dataContent);
									} else if (dataType.equals("stamps")) {
										DbManager.getInstance(mContext)
												.setSettingValue("stamps",
														dataContent);
									} else if (dataType.equals("order")) {
										DbManager.getInstance(mContext).delePlayOrderTable();
										DataProcessor.getInstance(mContext)
										.resolvePlayOrder(dataContent);
									}
								}

								DbManager.getInstance(mContext)
										.setSettingValue(
												"last_pull_time",
												DateUtils.getCurDatetimeAsString());
							} else {
								flag = false;
								DbManager.getInstance(mContext).setRetCode(
										ret_code);
								DbManager.getInstance(mContext).setErrMsg(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							flag = false;
						}

						return flag;
					}
				}).execute(request);
			}
		});
		thread.start();
	}

	public void reportErrorMessage(final int errIndex, final String errMessage) {
		try {
			// A video_log_close setting of 1 stops the log from being sent; any exception,
			// including one from reading the setting, is ignored.
			int close = DbManager.getInstance(mContext)
					.getIntSettingValue("video_log_close");
			if (close != 1) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject errorObject = new JSONObject();
							errorObject.put("vlogtype", errIndex);
							errorObject.put("", errMessage);
							String paraData = "param="
									+ DataCodeUtil.dataEncode(errorObject
											.toString());
							// The result is split on semicolons into base addresses, and vlog.aspx
							// is appended to each.
							String real_urls = Mima.jieMi("",3);
							String[] urls = real_urls.split(";");
							// 依次尝试各地址,直到有一个返回数据
							for (int i = 0; i < urls.length; i++) {
								String dataJson = HttpUtils.executeHttpPost(
										urls[i] + "vlog.aspx",
										paraData);
								// A null or empty reply moves on to the next address; if every
								// address fails, the log is dropped without notice.
								if (dataJson != null && !dataJson.equals("")) {
									break;
								}
							}
						} catch (Exception e) {
						}
					}
				});
				thread.start();
			}
		} catch (Exception e) {
		}

	}
}
