/*
 * Caches remote images as files under play/img on external storage, named by the last path segment
 * of the URL, and shows them in ImageViews. displayImage starts a thread that calls loadImageFile,
 * which returns the cached file or downloads it; the thread then decodes the file and posts the
 * bitmap to the main thread. getBitmap reads only the cache and never downloads. Two URLs that
 * share a last segment map to one cache file.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片：缓存在外部存储 play/img/<url最后一段>，后台线程下载和解码，主线程显示
 */
public class ImageHelper {
	private static ImageHelper mInstance = null;
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageHelper(Context context) {
		mContext = context;
	}

	/**
	 * Rebuilt when the application context changes; every display shares the main-thread handler.
	 */
	public static synchronized ImageHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new ImageHelper(app);
		}
		return mInstance;
	}

	/** 后台取缓存（没有就下载），解码后在主线程设给 view */
	public void displayImage(final String url, final ImageView view) {
		// Null or empty URL or null view returns at once; later failures also leave the view
		// unchanged.
		if (url == null || url.equals("") || view == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = loadImageFile(url);
				if (file == null) {
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	/** 已缓存的图片，没有则 null */
	public Bitmap getBitmap(String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		File file = getCacheFile(url);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** 图片的缓存文件，没有就下载到缓存；失败返回 null。会联网，不能在主线程调 */
	public File loadImageFile(String url) {
		File file = getCacheFile(url);
		// A cached file is returned without any request, so a changed image at the same URL is not
		// fetched again.
		if (file.isFile()) {
			return file;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File temp = null;
		try {
			// If play/img cannot be made, createTempFile below throws and the method returns null.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LmLog.i("image", url + " answered " + conn.getResponseCode());
				return null;
			}
			// 先写临时文件，完整后再改名，同一图片同时下载也不会读到半个文件
			temp = File.createTempFile("tmp_" + file.getName(), ".tmp", file.getParentFile());
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			// Cleared so finally does not close the stream a second time.
			out = null;
			if (!StreamFileUtils.renameFile(temp, file)) {
				return null;
			}
			// Cleared so finally deletes the temp file only when the copy or rename failed.
			temp = null;
			return file;
		} catch (Exception e) {
			LmLog.i("image", url + " failed: " + e);
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (temp != null) {
				temp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A URL ending in /a/logo.png maps to play/img/logo.png; a query string stays in the file
	 * name.
	 */
	private File getCacheFile(String url) {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/play/img/"
				+ url.substring(url.lastIndexOf("/") + 1));
	}
}
