/*
 * Builds the form bodies posted to the server: a JSON object or array is encoded with DataCodeUtil
 * and sent as the single field param. The pull request carries the package name, stored stamps,
 * played count and last order id. The upload carries one object per task with pending counters.
 */
package com.md.videokernal.utils;

import android.content.Context;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.model.UploadDataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 组装提交给服务器的 param 数据
 */
public class ParaDataUtils {

	/** 拉取广告的请求：应用包名、上次的 stamps 和已播放的进度 */
	public static String getPullPataData(Context context) {
		DbManager db = DbManager.getInstance(context);
		JSONObject request = new JSONObject();
		try {
			request.put("pkg", context.getPackageName());
			request.put("stamps", db.getSettingValue("stamps"));
			request.put("played", db.getHasPlayedCount());
			request.put("last_order", db.getLastAdOrderId());
		} catch (JSONException e) {
			// On failure the request is still sent, with the fields added so far.
			e.printStackTrace();
		}
		return "param=" + DataCodeUtil.dataEncode(request.toString());
	}

	/** 待上传的统计；没有时返回 "" */
	public static String getUploadData(Context context) throws JSONException {
		List<UploadDataModel> list = DbManager.getInstance(context).getUploadData();
		if (list == null || list.isEmpty()) {
			return "";
		}
		JSONArray rows = new JSONArray();
		for (UploadDataModel model : list) {
			rows.put(model.toJson());
		}
		return "param=" + DataCodeUtil.dataEncode(rows.toString());
	}
}
