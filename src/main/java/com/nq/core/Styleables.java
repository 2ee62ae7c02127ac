package com.nq.core;

import com.nq.optimizemyandroid.R;

/**
 * The attribute sets the custom views read, in the index order they read them.
 */
public final class Styleables {
	/**
	 * These alias the generated R arrays; attribute indexes come from R.styleable.
	 */
	public static final int[] NQCardView = R.styleable.NQCardView;
	public static final int[] NQTextView = R.styleable.NQTextView;
}
