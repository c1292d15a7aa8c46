/*
 * Resolves id, drawable and layout names to resource ids in the context's own package with
 * getIdentifier, which returns 0 for unknown names, and inflates layouts by name. ResourceWraper
 * is an inner class so it can reach the outer context.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名字查找应用包内的资源
 */
public class JMediaResources {
	private Context mContext;
	private ResourceWraper mResourceWraper;

	public JMediaResources(Context context) {
		mContext = context;
		mResourceWraper = new ResourceWraper();
	}

	public ResourceWraper getResourceWraper() {
		return mResourceWraper;
	}

	public Resources getResources() {
		return mContext.getResources();
	}

	public View inflate(String layoutName) {
		// With a null root, the layout root's own layout params are not applied.
		return LayoutInflater.from(mContext).inflate(mResourceWraper.getLayout(layoutName), null);
	}

	public class ResourceWraper {

		private int find(String name, String type) {
			return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
		}

		public int getId(String name) {
			return find(name, "id");
		}

		public int getDrawable(String name) {
			return find(name, "drawable");
		}

		public int getLayout(String name) {
			return find(name, "layout");
		}
	}
}
