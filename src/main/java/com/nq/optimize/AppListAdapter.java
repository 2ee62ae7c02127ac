/*
 * Adapts a list of Application objects to a ListView, creating an AppItemHolder for each new row
 * and rebinding the holder of a recycled row by position. Each row is animated as it is shown,
 * sliding up when its position is past the last one shown and down otherwise.
 */
package com.nq.optimize;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.nq.optimizemyandroid.R;
import com.nq.sdk.common.bean.Application;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

	private List apps = null;
	Context context = null;
	/**
	 * The host's own package name; rows for it hide their checkbox.
	 */
	String packageName = null;
	SelectionCallback callback = null;
	/**
	 * Position of the row shown last; starting at -1 makes row 0 slide up.
	 */
	int lastPosition = -1;
	int optimizationType;
	public AppListAdapter(Context context, List apps, int optimizationType,
			SelectionCallback callback) {
		this.context = context;
		this.optimizationType = optimizationType;
		packageName = context.getPackageName();
		this.callback = callback;
		setApps(apps, false);

	}

	public void setApps(List apps, boolean refresh) {

		if (apps == null) {
			this.apps = new ArrayList();
		}

		this.apps = apps;
		if (refresh) {
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {

		if (itemView == null) {

			AppItemHolder itemHolder = new AppItemHolder(this);

			itemView = itemHolder.getRootView();
		}

		// A reused view without an AppItemHolder tag is returned unbound and unanimated.
		if (itemView.getTag() instanceof AppItemHolder) {
			((AppItemHolder) itemView.getTag())
					.bind((Application) apps.get(position));

			// Example: after row 7, showing row 8 slides up and showing row 6 slides down.
			Animation animation = AnimationUtils.loadAnimation(this.context,
					(position > lastPosition) ? R.anim.slide_up
							: R.anim.slide_down);

			itemView.startAnimation(animation);
			lastPosition = position;
		}

		return itemView;
	}

}
