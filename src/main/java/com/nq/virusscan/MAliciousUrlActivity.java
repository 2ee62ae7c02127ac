/*
 * Shows the browsing alert layout as a full-screen warning for a URL from the launching intent.
 * Here cancel closes the screen and continue opens the URL. onCreate stores the url, unsafe-item,
 * malicious and safe URL extras. onClick picks one of them in that priority order, adds an http
 * scheme when needed, and hands the result to a browser through ACTION_VIEW.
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

public class MAliciousUrlActivity extends Activity implements View.OnClickListener {

	private Button cancelButton;
	private Button continueButton;
	private TextView websitesView;
	private String maliciousUrl = null;
	private String safeUrl = null;
	private String url = null;
	private String unsafeItem = null;
	private String resolvedUrl = null;

	public void onClick(View view) {
		if (view.getId() == R.id.canclebrowsing) {
			finish();
		} else if (view.getId() == R.id.continues) {
			if (unsafeItem != null && url != null) {
				if (url.contains("http") || url.contains("https")) {
					resolvedUrl = url;
				} else {
					resolvedUrl = "http://" + url;
				}
			} else if (maliciousUrl != null) {
				resolvedUrl = maliciousUrl;
				if (maliciousUrl.contains("http")
						|| maliciousUrl.contains("https")) {
					resolvedUrl = maliciousUrl;
				} else {
					resolvedUrl = "http://" + maliciousUrl;
				}
			} else if (safeUrl != null) {
				if (safeUrl.contains("http") || safeUrl.contains("https")) {
					resolvedUrl = safeUrl;
				} else {
					resolvedUrl = "http://" + safeUrl;

				}
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(resolvedUrl));
			startActivity(i);
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(""); //$NON-NLS-1$
		// The window feature and fullscreen flags are set before setContentView, which
		// requestWindowFeature requires.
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
