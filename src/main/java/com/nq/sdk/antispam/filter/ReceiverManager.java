/*
 * Connects the anti-harassment SMS filter and call observer to the system SMS, WAP push and phone
 * state managers. The constructor registers both at once. handleCommand turns them off and on from
 * an intent extra. release detaches them for good by also stopping the call observer and dropping
 * both references, after which register and unregister skip them.
 */
package com.nq.sdk.antispam.filter;

import android.content.Context;
import android.content.Intent;

import com.jallaren.system.phone.PhoneStateManager;
import com.jallaren.system.sms.SmsFilterManager;
import com.nq.sdk.antispam.receiver.AntiHarassPhoneStateObserver;
import com.nq.sdk.antispam.receiver.SmsFilter;
import com.nq.sdk.antispam.receiver.WapPushManager;

public class ReceiverManager {
    private Context context;
    private SmsFilter smsReceiver;
    private AntiHarassPhoneStateObserver callReceiver;

    public ReceiverManager(Context ctx) {
        this.context = ctx;
        this.smsReceiver = new SmsFilter(this.context);
        this.callReceiver = new AntiHarassPhoneStateObserver(this.context);
        registerReceivers();
    }

    private void registerReceivers() {
        if (this.smsReceiver != null) {
            // The SMS filter manager is initialised before the filter is added, and the same
            // filter also receives WAP push messages.
            SmsFilterManager.getInstance(this.context).init();
            SmsFilterManager.getInstance(this.context).addFilter(this.smsReceiver);
            WapPushManager.getInstance(this.context).setFilter(this.smsReceiver);
        }
        if (this.callReceiver != null) {
            PhoneStateManager.getInstance(this.context).addObserver(this.callReceiver);
        }
    }

    private void unregisterReceivers() {
        if (this.smsReceiver != null) {
            SmsFilterManager.getInstance(this.context).removeFilter(this.smsReceiver);
            WapPushManager.getInstance(this.context).clearFilter();
        }
        if (this.callReceiver != null) {
            PhoneStateManager.getInstance(this.context).removeObserver(this.callReceiver);
        }
    }

    /**
     * Unlike unregisterReceivers, this also stops the observer listening and clears both fields,
     * so handleCommand can no longer register them again.
     */
    public void release() {
        if (this.smsReceiver != null) {
            SmsFilterManager.getInstance(this.context).removeFilter(this.smsReceiver);
            WapPushManager.getInstance(this.context).clearFilter();
            this.smsReceiver = null;
        }
        if (this.callReceiver != null) {
            PhoneStateManager.getInstance(this.context).removeObserver(this.callReceiver);
            this.callReceiver.stopListening();
            this.callReceiver = null;
        }
    }

    public void handleCommand(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra defaults to 1, so an intent without it unregisters. Value 2
            // registers again; any other value, or a null intent, does nothing.
            switch (intent.getIntExtra("AntiHarassCommand", 1)) {
                case 1:
                    unregisterReceivers();
                    return;
                case 2:
                    registerReceivers();
                    return;
                default:
                    return;
            }
        }
    }
}
