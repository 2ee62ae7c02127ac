/*
 * TextView that defaults to the bundled Roboto Light font. XML can name another file under the
 * fonts asset folder, and code can switch to any asset path containing fonts/.
 */
package com.nq.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nq.core.Styleables;

public class NQTextView extends TextView {
	Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
	
	public NQTextView(Context context) {
		super(context);
		setTypeface(typeface);
	}

	public NQTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypefaceFromAttrs(context, attrs);
	}

	public NQTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypefaceFromAttrs(context, attrs);
	}

	/**
	 * Attribute index 0 is a file name relative to fonts/, so a value X.ttf loads fonts/X.ttf;
	 * without it the Light default applies.
	 */
	private void applyTypefaceFromAttrs(Context context, AttributeSet attrs)
	{
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.NQTextView, 0, 0);
        String fontPath = a.getString(0);
		if(fontPath != null)
        {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontPath));
        }
        else
        {
        	setTypeface(typeface);
        }
	}
	
	/**
	 * Expects a full asset path: fonts/X.ttf passes the check, while X.ttf, an empty string or
	 * null throws IllegalArgumentException.
	 */
	public void setTypeFaceFromAssets(String fontPath)
	{
		if(fontPath != null && !fontPath.isEmpty() && fontPath.contains("fonts/"))
        {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
        }
        else
        {
        	throw new IllegalArgumentException("Asset path is invalid; Please make sure to pass proper font file");
        }
	}
}
