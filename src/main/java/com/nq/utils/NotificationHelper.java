/*
 * Posts and cancels status-bar notifications through the system NotificationManager. Each instance
 * keeps one Notification.Builder that every notify call refills, so anything one call sets stays
 * on the builder for the next call unless that call overwrites it. For example, a content intent
 * set earlier is kept when a later call passes null. The other posting methods only fill in the
 * app title or drop the progress bar, then pass everything through to notify.
 */
package com.nq.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.nq.optimizemyandroid.R;

public class NotificationHelper {

	private NotificationManager notificationManager;
	private Context context;
	private int notificationId = 1;
	private Notification.Builder builder;
	
	public NotificationHelper(Context context) {
		this.context=context;
		notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
		builder = new Notification.Builder(this.context);
	}
	
	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}
	
	public void notifyWithAppTitle(String message, int icon, int progress, PendingIntent pendingIntent, int notificationId) {
		notify(context.getResources().getString(R.string.app_name), message, icon, progress, pendingIntent, notificationId);
	}
	
	public void notify(String title, String message, int icon, int progress, PendingIntent pendingIntent, int notificationId) {
		builder.setContentTitle(title)
		       .setContentText(message)
		       .setSmallIcon(icon);
		
		// A progress of -1 removes the bar. Any other value is shown out of 100, so 40 fills 40
		// percent.
		if(progress != -1) {
			builder.setProgress(100,progress, false);
		} else {
			builder.setProgress(0,0,false);
		}
		
		if(pendingIntent != null ) {
			builder.setContentIntent(pendingIntent);
		}
		
		Notification notification = builder.build();
		// Auto-cancel makes the notification go away when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;	
		notificationManager.notify(notificationId, notification);
	}
	
	public void notifyWithoutProgress(String title, String message, int icon, PendingIntent pendingIntent, int notificationId) {
		notify(title, message, icon, -1, pendingIntent, notificationId);
	}
}
