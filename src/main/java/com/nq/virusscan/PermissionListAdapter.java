/*
 * List adapter that turns an array of permission names into rows. Each row shows the permission's
 * system label and description with a check icon. getView reuses recycled rows and looks each name
 * up through the PackageManager. When the lookup fails, it shows the raw name instead.
 */
package com.nq.virusscan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;

public class PermissionListAdapter extends BaseAdapter {

  /**
   * Permission names in display order. A position indexes straight into this array and its length
   * is the row count, so it must not be null.
   */
  String[] labels = null;
  Context context = null;
  PackageManager pm = null;
  
  public PermissionListAdapter(Context _context, String[] permissions) {
    this.context = _context;
    this.labels = permissions;
    pm = _context.getPackageManager();
  }
  
  @Override
  public int getCount() {
    return labels.length;
  }

  @Override
  public Object getItem(int position) {
    return labels[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parentView) {
    View view = convertView;
    // A row is inflated only when no recycled view is offered; the three child views are looked up
    // again on every call.
    if(view == null) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      view = layoutInflater.inflate(R.layout.permissionlistitem, parentView, false);
    }
    ImageView permission_icon = (ImageView) view.findViewById(R.id.permissionicon);
    TextView title = (TextView) view.findViewById(R.id.permissiontitle);
    TextView description = (TextView) view.findViewById(R.id.permissiondescription);
    try {
      // Label and description are resolved through the PackageManager, so they come from the
      // declaring package's resources rather than from the stored name.
      PermissionInfo permission = pm.getPermissionInfo(labels[position], PackageManager.GET_META_DATA);
      title.setText(permission.loadLabel(pm));
      description.setText(permission.loadDescription(pm));
      permission_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_check));
    } catch (PackageManager.NameNotFoundException e) {
      // A permission the system does not know is shown by its name, not with a recycled row's text.
      title.setText(labels[position]);
      description.setText("");
      e.printStackTrace();
    }
    
    return view;
  }

}
