/*
 * Shows details of one app flagged as malicious and offers to uninstall it or close. The app's
 * name, package name and virus description arrive as intent extras. onCreate fills the virus
 * dialog layout with the text, plus the app's requested permissions and icon, both looked up by
 * package name. onClick either starts the system uninstall screen for that package or just
 * finishes.
 */
package com.nq.virusscan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;

public class NotificationDangerApp extends Activity implements View.OnClickListener {

	private ImageView iconView = null;
	private TextView appNameView = null;
	private TextView appTitleView = null;
	private Button deleteButton = null;
	private Button closeButton = null;
	private String packageName = null;
	private String appName = null;

	public void onClick(View v) {

		if (v.getId() == R.id.deleteButton) {
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
			// The data URI has the form "package:com.example.app", which ACTION_DELETE uses to
			// pick the app to remove. The activity finishes right after starting it.
			uninstallIntent.setData(Uri.parse("package:" + packageName));
			startActivity(uninstallIntent);
			finish();
		} else {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.virusdialog);
		Intent intent = getIntent();
		appName = intent.getStringExtra("maliciousapp_name");
		packageName = intent.getStringExtra("maliciousapp_packagename");
		String virusDescription = intent
				.getStringExtra("maliciousapp_virusdescription");
		TextView description = (TextView) findViewById(R.id.virusdescription);
		description.setText(virusDescription);
		iconView = (ImageView) findViewById(R.id.virusicondialog);
		appNameView = (TextView) findViewById(R.id.appnameb);
		appTitleView = (TextView) findViewById(R.id.appnamed);

		deleteButton = (Button) findViewById(R.id.deleteButton);
		closeButton = (Button) findViewById(R.id.closebutton);
		appTitleView.setText(appName);
		appNameView.setText(appName);
		try {
			PackageInfo packInfo = this.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_PERMISSIONS);
			String[] permised = packInfo.requestedPermissions;
			// requestedPermissions is null for an app that requests none. In that case the list
			// gets no adapter.
			if (permised != null) {
				ListView permissionList = (ListView) findViewById(R.id.permissionlist);
				PermissionListAdapter adapter = new PermissionListAdapter(
						getApplicationContext(), permised);
				permissionList.setAdapter(adapter);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		deleteButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// A package that is no longer installed leaves the icon unset, just as it leaves the
		// permission list empty above. The buttons are already wired, so the screen can still be
		// closed.
		try {
			iconView.setBackground(getPackageManager().getApplicationIcon(
					packageName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
}
