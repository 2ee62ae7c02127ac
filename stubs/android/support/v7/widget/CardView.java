// Stand-in for the support library's CardView (its AAR is not served by Maven Central): a plain
// FrameLayout, drawn with whatever background the layout gives it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * No rounded corners or shadow, unlike CardView.
 */
public class CardView extends FrameLayout {
	public CardView(Context context) {
		super(context);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
