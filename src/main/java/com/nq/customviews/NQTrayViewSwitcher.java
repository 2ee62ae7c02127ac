/*
 * Two-view switcher for tray notifications, each given as a title string optionally followed by a
 * separator and a numeric id. Both public methods fill the hidden view; setNewNotificaion then
 * flips to it, while setCurrentNotificaion leaves it off screen.
 */
package com.nq.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nq.optimizemyandroid.R;
import com.nq.windowtray.TrayView;

public class NQTrayViewSwitcher extends ViewSwitcher {

	public NQTrayViewSwitcher(Context context) {
		super(context);
	}

	public NQTrayViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void showNotification(String title)
	{
		View view = getNextView();
		// Part 0 is the title text; part 1, if present, is a numeric id that also becomes the
		// view's tag, so a title joined to 50003 shows ic_virus_alert.
		String[] array = title.split(TrayView.separator);
		TextView notificationTitle = (TextView)view.findViewById(R.id.notificationtitle);
		notificationTitle.setText(array[0]);
		
		if(array.length > 1)
		{
			// A non-numeric id throws NumberFormatException before the tag is set; ids outside
			// 50001 to 50006 keep the current icon.
			int notifyId = Integer.parseInt(array[1]);
			view.setTag(array[1]);
			ImageView image = (ImageView)view.findViewById(R.id.notificationicon);
			switch(notifyId)
			{
				case 50001:
					image.setImageResource(R.drawable.ic_db_update);
					
					break;
					
				case 50002:	
					image.setImageResource(R.drawable.ic_virus_clear);
					
					break;
					
				case 50003: 
					image.setImageResource(R.drawable.ic_virus_alert);
					
					break;
	
				case 50004: 
					image.setImageResource(R.drawable.ic_call_alert);
									
					break;
					
				case 50005: 
					image.setImageResource(R.drawable.ic_call_off);
					
					break;
					
				case 50006: 
					image.setImageResource(R.drawable.ic_browsing_off);
					
					break;
			}
		}	
	}
	
	public void setCurrentNotificaion(String title)
	{
		showNotification(title);
	}
	
	public void setNewNotificaion(String title)
	{
		showNotification(title);
		//Switch to the view just filled
		showNext();
	}
}
