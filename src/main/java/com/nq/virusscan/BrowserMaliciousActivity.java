/*
 * Shows a full-screen safe-browsing warning for a URL passed in the launching intent, and lets the
 * user back out or continue. onCreate reads the extras and fills the websites text view. onClick
 * then either opens a fixed web page in a browser and finishes, or just finishes.
 */
package com.nq.virusscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;

public class BrowserMaliciousActivity extends Activity implements
		View.OnClickListener {

	private Button cancelButton;
	private Button continueButton;
	private TextView websitesView;
	private String maliciousUrl = null;
	private String safeUrl = null;
	private String url = null;
	private String unsafeItem = null;

	public void onClick(View view) {

		if (view.getId() == R.id.canclebrowsing) {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://m.securityvendor.example/en/"));
			startActivity(i);
			finish();
		} else if (view.getId() == R.id.continues) {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(""); //$NON-NLS-1$
		// requestWindowFeature must run before setContentView, which comes later. Otherwise the
		// platform throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.safebrowsingalert);
		websitesView = (TextView) findViewById(R.id.websites);

		if (getIntent().getExtras() != null) {
			url = getIntent().getStringExtra("url");

			unsafeItem = getIntent().getStringExtra("KEY_UNSAFE_BROWSEITEM");
			maliciousUrl = getIntent().getExtras().getString("maliciousUrl");
			safeUrl = getIntent().getExtras().getString("safeurl");
			// The raw "url" extra is shown only when the unsafe-browse item extra is also present.
			// Otherwise the "maliciousUrl" extra is shown, and that value may be null.
			if (unsafeItem != null && url != null) {
				websitesView.setText(url);
			} else {
				websitesView.setText(maliciousUrl);
			}
		}
		cancelButton = (Button) findViewById(R.id.canclebrowsing);
		continueButton = (Button) findViewById(R.id.continues);
		cancelButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
	}
}
