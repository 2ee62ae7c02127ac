/*
 * Button that draws its text in the bundled Roboto Regular font, whichever constructor is used.
 */
package com.nq.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class NQButton extends Button {
	/**
	 * Field initializers run after super() returns, so getContext() is valid here and the typeface
	 * is ready before applyFont; each button loads the asset again.
	 */
	Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
	public NQButton(Context context) {
		super(context);
		applyFont();
	}

	public NQButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public NQButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	private void applyFont() {
		setTypeface(typeface);
	}
}
