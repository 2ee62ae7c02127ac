/*
 * Builds one page of a three-page welcome pager, chosen by an integer page type. The two-argument
 * constructor writes the type into the fragment's arguments bundle and onCreateView reads it back,
 * so a page the framework re-creates through the empty constructor still shows the right content,
 * even though its activity reference is then null.
 */
package com.nq.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;

public class WelcomeScreenFragment extends Fragment{
	
	private int pageType = 0;
	final WelcomeScreensActivity activity;
	
	/** For the fragment manager, which re-creates the page with its arguments after a restart. */
	public WelcomeScreenFragment() {
		this.activity = null;
	}

	public WelcomeScreenFragment(WelcomeScreensActivity activity,int pageType){
		this.activity = activity;
		this.pageType = pageType;
		Bundle args = new Bundle();
		args.putInt("pageType", pageType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Reading from the arguments rather than the field is what survives re-creation, because
		// the empty constructor leaves the field at 0.
		pageType = getArguments().getInt("pageType");
		// Types 0 and 2 share the main layout with different logos, and type 1 uses the tray
		// layout with no logo; any other value returns null, so the page has no view.
		switch(pageType){
		case 0:
			view = (ViewGroup) inflater.inflate(
					R.layout.welcomescreen_main, container, false);
			
			ImageView screenlogo = (ImageView) view.findViewById(R.id.screenlogo);
			screenlogo.setImageResource(R.drawable.ic_running);
			
			TextView contentview = (TextView) view.findViewById(R.id.contentview);
			contentview.setText(getResources().getString(R.string.welcomescreendesc_main));
			break;
			
		case 1:
			view = (ViewGroup) inflater.inflate(
					R.layout.welcomescreen_tray, container, false);
			
			contentview = (TextView) view.findViewById(R.id.contentview);
			contentview.setText(getResources().getString(R.string.welcomescreendesc_tray));
			break;
			
		case 2:
			view = (ViewGroup) inflater.inflate(
					R.layout.welcomescreen_main, container, false);
			
			screenlogo = (ImageView) view.findViewById(R.id.screenlogo);
			screenlogo.setImageResource(R.drawable.ic_robot);
			
			contentview = (TextView) view.findViewById(R.id.contentview);
			contentview.setText(getResources().getString(R.string.welcomescreendesc_mobilesecurity));
			break;
		}
		return view;
	}

}
