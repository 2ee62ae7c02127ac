/*
 * Card container with a title row, a content area and an optional two-button bar, all filled from
 * XML attributes. init inflates the card's own layout and only then captures the inner content
 * layout. From that point every addView overload forwards children into that inner layout, so
 * views declared inside the card in XML land below the title. Cards built with the context-only
 * constructor skip init, keep plain CardView behavior and have no buttons.
 */
package com.nq.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nq.core.Styleables;
import com.nq.optimizemyandroid.R;

public class NQCardView extends CardView{
	
	/**
	 * Null until init has inflated the card layout; the addView overloads use this null check to
	 * tell the card's own inflation apart from later children.
	 */
	private LinearLayout contentLayout = null;
	private NQButton leftButton = null;
	private NQButton rightButton = null;
	
	
	public NQCardView(Context context) {
		super(context);
	}
	
	public NQCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public NQCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}	
		
	public void init(Context context, AttributeSet attrs)  {
		// Inflating into this calls addView while contentLayout is still null, so the card's own
		// layout attaches directly to the CardView; the order of these two lines depends on that.
		View view = LayoutInflater.from(context).inflate(R.layout.nqcardview_layout, this);
		contentLayout = (LinearLayout) view.findViewById(R.id.nqcardview_content);
		
		// Indices used below: 0 is the title icon, 1 the title text, 2 and 3 the left button icon
		// and text, 4 and 5 the right button icon and text.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.NQCardView, 0, 0);
		try
		{
			NQTextView nqTextView = (NQTextView)view.findViewById(R.id.nqcardview_title);
			String title = a.getString(1);
			if(title != null)
			{
				nqTextView.setText(title);
			}
			
			ImageView titleIcon = (ImageView)view.findViewById(R.id.nqcardview_title_icon);
			Drawable image = a.getDrawable(0);
			if(image != null)
			{
				titleIcon.setImageDrawable(image);
			}
			else
			{
				titleIcon.setVisibility(View.GONE);
			}
			
			if(title != null)
			{
				nqTextView.setText(title);
			}
			
			
			leftButton = (NQButton)view.findViewById(R.id.leftbutton);
			String leftButtonText = a.getString(3);
			Drawable leftButtonIcon = a.getDrawable(2);
			// A button with neither text nor icon is removed from layout, while either one alone
			// keeps it; an icon is drawn to the left of the text.
			if(leftButtonText == null && leftButtonIcon == null)	
			{
				leftButton.setVisibility(View.GONE);
			}	
			else
			{
				if(leftButtonText != null)
				{
					leftButton.setText(leftButtonText);
				}
				if(leftButtonIcon != null)
				{
					leftButton.setCompoundDrawablesWithIntrinsicBounds(leftButtonIcon, null, null, null);
				}
			}
			
			rightButton = (NQButton)view.findViewById(R.id.rightbutton);
			String rightButtonText = a.getString(5);
			Drawable rightButtonIcon = a.getDrawable(4);
			if(rightButtonText == null && rightButtonIcon == null)	
			{
				rightButton.setVisibility(View.GONE);
			}	
			else
			{
				if(rightButtonText != null)
				{
					rightButton.setText(rightButtonText);
				}
				if(rightButtonIcon != null)
				{
					rightButton.setCompoundDrawablesWithIntrinsicBounds(rightButtonIcon, null, null, null);
				}
			}
			
			// When both buttons are gone the whole button bar goes too, leaving no empty strip
			// under the content.
			if(leftButton.getVisibility() == View.GONE && rightButton.getVisibility() == View.GONE)	
			{
				view.findViewById(R.id.cardbuttonlayout).setVisibility(View.GONE);
			}
			
		}
		catch(Exception e)
		{
			// Any failure while reading attributes is printed and ignored, and the card keeps
			// whatever was set before it.
			e.printStackTrace();
		}
		finally
		{
			// Runs even after an exception, returning the typed array to the framework as
			// TypedArray requires.
			a.recycle();
		}
	}
	
	@Override
	public void addView(View child)
	{
	    // Add to inner view
	    if (contentLayout != null)
	    {
	    	contentLayout.addView(child);
	    }
	    else
	    {   
	    	// Just like normal, use default addView behaviors
	    	super.addView(child);
	    }
	}
	
	@Override
	public void addView(View child, int index)
	{
		// Add to inner view
	    if (contentLayout != null)
	    {
	    	contentLayout.addView(child, index);
	    }
	    else
	    {   
	    	// Just like normal, use default addView behaviors
	    	super.addView(child, index);
	    }
	}
	
	@Override
	public void addView(View child, int width, int height)
	{
		// Add to inner view
	    if (contentLayout != null)
	    {
	    	contentLayout.addView(child, width, height);
	    }
	    else
	    {   
	    	// Just like normal, use default addView behaviors
	    	super.addView(child, width, height);
	    }
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// Add to inner view
	    if (contentLayout != null)
	    {
	    	contentLayout.addView(child, index, params);
	    }
	    else
	    {   
	    	// Just like normal, use default addView behaviors
	    	super.addView(child, index, params);
	    }
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params)
	{
		// Add to inner view
	    if (contentLayout != null)
	    {
	    	contentLayout.addView(child, params);
	    }
	    else
	    {   
	    	// Just like normal, use default addView behaviors
	    	super.addView(child, params);
	    }
	}
	
	/**
	 * Unlike addView, these overloads are not redirected, so a child added through them goes
	 * straight into the CardView.
	 */
	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params)
	{
		return super.addViewInLayout(child, index, params);
	}
	
	@Override
	protected boolean addViewInLayout (View child, int index, ViewGroup.LayoutParams params,  boolean preventRequestLayout)
	{
		return super.addViewInLayout(child, index, params,preventRequestLayout);
	}
	
	/**
	 * Null when the card came from the context-only constructor; a button hidden for lacking
	 * attributes is still returned.
	 */
	public NQButton getLeftButton() {
		return leftButton;
	}

	public NQButton getRightButton() {
		return rightButton;
	}

	@Override
	public void removeAllViews()
	{
		// Clearing would also drop the card's own inflated layout, so content children can only be
		// removed one at a time through removeView.
		throw new UnsupportedOperationException("Removing all view from NQ Card View is not supported; Call @removeView() instead");
	}
	
	@Override
	public void removeView(View view)
	{
		// Only the content area is searched; without init nothing is removed.
		if(contentLayout != null)
		{
			contentLayout.removeView(view);
		}
	}
	
	/**
	 * Throws when init never ran; a button hidden for lacking text and icon still accepts the
	 * listener.
	 */
	public void setLeftButtonClickListener(OnClickListener listener)
	{
		if(leftButton != null)
		{
			leftButton.setOnClickListener(listener);
		}
		else
		{
			throw new NullPointerException("Left button was not set; Make sure button set to add liestener");
		}
	}
	
	public void setRightButtonClickListener(OnClickListener listener)
	{
		if(rightButton != null)
		{
			rightButton.setOnClickListener(listener);
		}
		else
		{
			throw new NullPointerException("Left button was not set; Make sure button set to add liestener");
		}
	}
}
