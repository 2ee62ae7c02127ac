/*
 * Builds and fills one row of the app list for AppListAdapter. The constructor inflates the row
 * layout, looks up its views and stores the holder as the row's tag, so a recycled row is filled
 * again by calling bind() with the next Application. In the running-apps type (30001) the checkbox
 * shows the inverse of the app's isProtectedNow flag, and toggling it writes the flag back and
 * asks the adapter's callback to recount. In the cache type (30002) the checkbox is hidden.
 */
package com.nq.optimize;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;
import com.nq.sdk.common.bean.Application;
import com.nq.utils.MemoryUtils;

class AppItemHolder implements CompoundButton.OnCheckedChangeListener {

	final AppListAdapter adapter;
	private View itemView = null;
	private ImageView iconView = null;
	private TextView nameView = null;
	private CheckBox checkBox = null;
	private TextView detailView = null;
	private TextView memoryView = null;
	private Application app = null;

	public AppItemHolder(AppListAdapter adapter) {
		this.adapter=adapter;
		itemView = null;
		iconView = null;
		nameView = null;
		checkBox = null;
		detailView = null;
		memoryView = null;
		app = null;

		itemView = LayoutInflater.from(adapter.context).inflate(
				R.layout.optimize_applisting_item, null);
		iconView = (ImageView) itemView.findViewById(R.id.optimize_appicon);
		nameView = (TextView) itemView.findViewById(R.id.optimize_appname);
		memoryView = (TextView) itemView
				.findViewById(R.id.optimize_memory_used);
		detailView = (TextView) itemView.findViewById(R.id.optimize_appdetail);
		checkBox = (CheckBox) itemView.findViewById(R.id.optimize_appcheck);
		// AppListAdapter.getView finds this holder again through the tag when the row view is
		// handed back for reuse.
		itemView.setTag(this);
		checkBox.setOnCheckedChangeListener(this);
	}

	public View getRootView() {
		
		return itemView;
	}

	public void bind(Application app) {
		
		// A null app leaves the row showing whatever it was last bound to.
		if (app == null) {
			return;
		}
		// Assigned before setChecked below, because changing the checked state fires
		// onCheckedChanged, which must write to the app now shown rather than to the row's
		// previous one.
		this.app=app;
		iconView.setImageDrawable(app.getIcon(adapter.context));
		nameView.setText(app.getLabelName(adapter.context));
		detailView.setText(app.processName);

		// 30001: running apps (memory), 30002: app caches
		if (adapter.optimizationType == 30001) {
			memoryView.setText(MemoryUtils.formatSize(app
					.getMemory(adapter.context)));
		} else if (adapter.optimizationType == 30002) {
			memoryView.setText(MemoryUtils.formatSize(app.getCacheSize()));
		}
		if (adapter.optimizationType == 30002) {
			checkBox.setVisibility(View.GONE);
		} else {
			if (adapter.optimizationType == 30001) {
				checkBox.setChecked(!app.isProtectedNow);
			}

			if (adapter.packageName != null && adapter.packageName.equals(app.packageName)) {
				checkBox.setVisibility(View.GONE);

			} else {
				checkBox.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (app != null && adapter.optimizationType == 30001) {
			app.isProtectedNow = !isChecked;
			adapter.callback.onSelectionChanged();
		}

	}

}
