/*
 * Reacts to Wi-Fi connection broadcasts by starting MainService. It starts command 33 when the
 * Wi-Fi security detection preference is on, and command 3 when a non-empty upload_info.txt sits
 * in the app's files directory.
 */
package com.nq.sdk.net.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.service.MainService;

import java.io.File;

/**
 * <p>
 * 名称：WifiReceiver.java
 */
public class WifiReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Only network-state changes are handled; other actions, a missing NetworkInfo or a
		// disconnected state do nothing.
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {
				if (networkInfo.isConnected()) {

					
					// The preference defaults to true, so detection starts unless it was turned
					// off.
					if(LeakCheckPrefs.getBoolean(
							context,
							NQSPFManager.EnumIMConfig.IsDetectionWifiSecurity, true)) {
						Intent serviceIntent = MainService.createIntent(context, 33); 
						context.startService(serviceIntent);
					}

					// 有待上传的信息时启动上传
					String filename = context.getFilesDir() + "/upload_info.txt";
					File file = new File(filename);
					if (file.exists() && file.length() > 0) {
						Intent infoServiceIntent = MainService.createIntent(context, 3);
						context.startService(infoServiceIntent);
					}
				}
			}
		}
	}
}
