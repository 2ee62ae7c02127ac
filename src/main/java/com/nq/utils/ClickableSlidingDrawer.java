/*
 * Extends SlidingDrawer so that clickable views inside the handle get their touches, and the
 * content leaves room for a top offset. onFinishInflate keeps the handle when it is a ViewGroup.
 * onInterceptTouchEvent then declines any touch that lands on one of the handle's children.
 * onMeasure measures the handle and then the content. It subtracts the handle size and topOffset
 * along the drawer's axis, using the context stored by the two-argument constructor.
 */
package com.nq.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

public class ClickableSlidingDrawer extends SlidingDrawer {
	/**
	 * Reused for every hit test so that no Rect is allocated per touch event.
	 */
	private final Rect hitRect = new Rect();
	private int topOffset;
	private boolean vertical;
	private Context context;

	private ViewGroup handleGroup;

	public ClickableSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClickableSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attributes are read in the android namespace; defStyle construction skips this,
		// leaving topOffset 0, vertical false and context null.
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", ORIENTATION_VERTICAL);
		topOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
		vertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View handle = getHandle();
		if (handle instanceof ViewGroup) {
			handleGroup = (ViewGroup) handle;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Called first so the drawer still sees each event and updates its own tracking; the
		// result is then replaced by the checks below.
		super.onInterceptTouchEvent(event);
		if (handleGroup != null) {
			// The children's hit rects are in the handle's coordinates, so the touch point is
			// shifted by the handle's position in the drawer.
			int x = (int) (event.getX() - handleGroup.getLeft());
			int y = (int) (event.getY() - handleGroup.getTop());
			Rect hit = hitRect;
			int count = handleGroup.getChildCount();

			for (int i = 0; i < count; i++) {
				View child = handleGroup.getChildAt(i);
				child.getHitRect(hit);
				if (hit.contains(x, y)) {
					// Not intercepting lets the event go on to that child, so its click works
					// instead of dragging the drawer.
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

		if (widthSpecMode == MeasureSpec.UNSPECIFIED
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException(
					"SlidingDrawer cannot have UNSPECIFIED dimensions");
		}

		final View handle = getHandle();
		final View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		if (vertical) {
			// For example, heightSpecSize 800, a 60 px handle and topOffset 40 give the content at
			// most 700. The drawer then reports 60 + 40 + the content's measured height.
			int height = heightSpecSize - handle.getMeasuredHeight() - topOffset;
			int heightSpec = MeasureSpec.makeMeasureSpec(height, heightSpecMode);

			content.measure(widthMeasureSpec, heightSpec);
			heightSpecSize = handle.getMeasuredHeight() + topOffset
					+ content.getMeasuredHeight();
			widthSpecSize = content.getMeasuredWidth();
			// The drawer is as wide as the wider of its content and handle.
			if (handle.getMeasuredWidth() > widthSpecSize)
				widthSpecSize = handle.getMeasuredWidth();

		} else {
			// The horizontal case mirrors the vertical one: width is reduced by the handle width
			// and topOffset, and height is the taller of content and handle.
			int width = widthSpecSize - handle.getMeasuredWidth() - topOffset;
			getContent().measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), heightMeasureSpec);

			heightSpecSize = content.getMeasuredHeight();
			widthSpecSize = handle.getMeasuredWidth() + topOffset
					+ content.getMeasuredWidth();
			if (handle.getMeasuredHeight() > heightSpecSize)
				heightSpecSize = handle.getMeasuredHeight();
		}
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}
}
