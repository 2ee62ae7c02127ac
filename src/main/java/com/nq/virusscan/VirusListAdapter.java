/*
 * List adapter that renders each ThreatItem in the given list as a row with its name, label and
 * installed app icon. getView inflates a row only when no recycled view is passed, and stores a
 * ThreatViewHolder in the row's tag. On reuse it takes the holder back from the tag. Every list
 * element must be a ThreatItem because of the cast.
 */
package com.nq.virusscan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;

import java.util.List;

public class VirusListAdapter extends BaseAdapter {

	private List items;
	private LayoutInflater inflater;

	Context context;

	public VirusListAdapter(Context context, List item) {
		super();

		this.inflater = LayoutInflater.from(context);
		this.items = item;
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Row ids are just positions, so an item's id changes when earlier items are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ThreatViewHolder holder;

		if (convertView == null) {
			// With a null parent, the inflater does not apply layout params from the row's root
			// element.
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new ThreatViewHolder(this);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.apptitle);
			holder.summaryView = (TextView) convertView
					.findViewById(R.id.appname_bottom);

			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.appdescription);

			holder.iconView = (ImageView) convertView
					.findViewById(R.id.imageView1);

			convertView.setTag(holder);
		} else {
			holder = (ThreatViewHolder) convertView.getTag();
		}

		ThreatItem item = (ThreatItem) items.get(position);
		holder.setTitle(item.getName());
		holder.setDescription(item.getLabel());
		
		if (holder.iconView != null) {
			try {
				holder.setIcon(context.getPackageManager().getApplicationIcon(
						item.getPackageName()));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		return convertView;
	}
}
