package com.nq.sdk.net.wifi;

import android.os.Handler;
import android.os.Message;

/**
 * <p>
 * 名称：WifiSecurityManager.java
 */
class WifiSecurityManager$1 extends Handler {
    final WifiSecurityManager owner;

    /**
     * The owner is kept, although handleMessage never uses it.
     */
    WifiSecurityManager$1(WifiSecurityManager wifisecuritymanager) {
        owner = wifisecuritymanager;
    }

    @Override
    public void handleMessage(Message msg) {
        // No messages are handled; the handler is only used to post Runnables.
        super.handleMessage(msg);
    }

}
