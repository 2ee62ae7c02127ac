package com.nq.utils;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-to-dismiss for ListView rows: a row dragged past half the list width or flung sideways
 * fades out and is queued for removal.
 */
public class SwipeDismissListener implements View.OnTouchListener {

	private long animationDuration;
	int downPosition;
	private float downX;
	private float downY;
	/** True while swiping is turned off. */
	private boolean paused;
	private int maxFlingVelocity;
	private int minFlingVelocity;
	private int touchSlop;
	private int touchSlopOffset; // for swiping rtl as well as ltr.
	private boolean swiping;
	private VelocityTracker velocityTracker;
	ListView listView;
	private View downView; // view being swiped.
	DismissCallback callbacks;
	private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero
	List pendingDismissals = new ArrayList();
	int dismissCounter = 0; // keep track of how many animations are ongoing.

	public SwipeDismissListener(ListView listView, DismissCallback callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		touchSlop = vc.getScaledTouchSlop();
		// Minimum fling speed is sixteen times the system value, so only quick flings dismiss
		// without a long drag.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callbacks = callbacks;
	}

	/**
	 * Animates the height of the dismissed list item down and queues it as a pending dismissal.
	 */
	final void animateRemoval(final View dismissView, int dismissPosition) {
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		final int originalHeight = dismissView.getHeight();
		// Height goes to 1, not 0, as the animation end value.
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);
		animator.addListener(new RemovalStartListener(this, originalHeight));
		animator.addUpdateListener(new RemovalUpdateListener(this, lp, dismissView));
		// Queued before the animation starts, so the end listeners can find this dismissal.
		pendingDismissals.add(new PendingDismissal(this, dismissPosition, dismissView));
		animator.start();
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new ScrollListenerImpl(this);
	}

	public void setEnabled(boolean enabled) {
		this.paused = !enabled;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		// The width is read lazily because the list may not have been laid out when the listener
		// was built.
		if (viewWidth < 2) { // if the view width hasnt been set yet, set it.
			viewWidth = listView.getWidth();
		}

		switch (motionEvent.getActionMasked()) {
		// // DOWN ///
		case MotionEvent.ACTION_DOWN: {
			if (paused) {
				return false;
			}

			Rect rect = new Rect();
			int childCount = listView.getChildCount();
			int[] listViewCoords = new int[2];
			listView.getLocationOnScreen(listViewCoords);
			// Raw screen coordinates are made relative to the list so they match the children's
			// hit rects.
			int x = (int) motionEvent.getRawX() - listViewCoords[0];
			int y = (int) motionEvent.getRawY() - listViewCoords[1];
			View child;
			for (int i = 0; i < childCount; i++) {
				child = listView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					downView = child;
					break;
				}
			}

			if (downView != null) {
				// note the area was touched down.
				downX = motionEvent.getRawX();
				downY = motionEvent.getRawY();
				downPosition = listView.getPositionForView(downView);

				// Rows that cannot be dismissed leave no velocity tracker, so later move and up
				// events ignore the gesture.
				if (callbacks.canDismiss(downPosition)) { // only track gestures on dismissable views.
					velocityTracker = VelocityTracker.obtain(); // init velocity tracker.
					velocityTracker.addMovement(motionEvent); // notify VT of the motion event.
				} else {
					downView = null; // if it is non dismissable, dont touch it.
				}
			}
			return false;

		}

		// // UP ///
		case MotionEvent.ACTION_UP: {
			// The up or cancel motion event for the down may have occurred
			// outside the bounds of the view, however it is still necessary
			// to clean up and reset state.
			if (velocityTracker != null) {
				// rawX is the X position relative to the device screen.
				float deltaX = motionEvent.getRawX() - downX;
				velocityTracker.addMovement(motionEvent);
				velocityTracker.computeCurrentVelocity(1000); // pixels per second.
				float velocityX = velocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float velocityY = velocityTracker.getYVelocity();
				float absVelocityY = Math.abs(velocityY);
				boolean dismiss = false;
				boolean dismissRight = false;
				// For example with a 480-pixel wide list, more than 240 pixels of travel dismisses
				// without any fling.
				if (Math.abs(deltaX) > viewWidth / 2 && swiping) { // if the X displacement is greater than half its width and the user is swiping
					dismiss = true; // then the view was swiped far enough to be dismissed.
					dismissRight = deltaX > 0; // dismiss to the right if deltaX > 0.
				} else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity // if velocity is fast but within maximum
						&& absVelocityY < absVelocityX // and the speed in Y is lower than the X (no vertical snap).
						&& swiping) { // and, as always, the user is swiping horizontally.
					// A fling dismisses only when it moves the same way as the drag; a fling back
					// toward the start cancels.
					dismiss = (velocityX < 0) == (deltaX < 0); // dismiss is the swipe is in the same direction as the fling.
					dismissRight = velocityTracker.getXVelocity() > 0;
				}
				// dismissCounter counts animations under way, so the end listener can wait until
				// all have finished.
				if (dismiss && (downPosition != ListView.INVALID_POSITION)) {
					// slide the item out and fade it.
					final View animationView = downView;
					final int animationPosition = downPosition;
					++dismissCounter;
					downView.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0).setDuration(animationDuration)
							.setListener(new RemovalEndListener(this, animationView, animationPosition));
				} else { // reset position and opacity
					downView.animate().translationX(0).alpha(1).setDuration(animationDuration).setListener(null);
				}
				// recycle velocity tracker and reset all the other action parameters to their initial state, ready for the next cycle.
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downView = null;
				downPosition = ListView.INVALID_POSITION;
				swiping = false;
			}

			break;
		}
		// // Move ///
		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker == null || paused) {
				break;
			}

			velocityTracker.addMovement(motionEvent); // notify VT of the motion event.
			float deltaX = motionEvent.getRawX() - downX; // calculate the displacement of the finger.
			float deltaY = motionEvent.getRawY() - downY;
			// Horizontal intent needs travel past touch slop and less than half as much vertical
			// travel; for example 40 across allows at most 19 down.
			if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) { // if it has swiped far enough horizontally (and not up or down)
				swiping = true; // then swiping has begun (time for the drag + fade)
				touchSlopOffset = (deltaX > 0 ? touchSlop : -touchSlop); // offset the animation by the touch slop so it starts smoothly.
				listView.requestDisallowInterceptTouchEvent(true); // take over from ListViews default behavior.
				// Cancel listView's touch (un-highlighting the item)
				MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
				// The list gets a cancel so it drops its pressed state and its own handling of the
				// gesture.
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (swiping) { // draw then fade based on delta x.
				downView.setTranslationX(deltaX - touchSlopOffset); // position the dismissable view
				// Alpha falls linearly and reaches 0 at half the width; for example a 120-pixel
				// drag on a 480-pixel list gives alpha 0.5.
				downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth))); // fade the view. as soon as the swiped distance > half the width. view becomes invisible.
				return true;
			}
			break;
		}
		// // CANCEL ///
		case MotionEvent.ACTION_CANCEL: {
			// With no tracker no gesture is being followed, so there is nothing to reset.
			if (velocityTracker == null) {
				break;
			}
			if (downView != null && swiping) { // reset animation
				downView.animate().translationX(0).alpha(1).setDuration(animationDuration).setListener(null);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			downX = 0;
			downY = 0;
			downView = null;
			downPosition = ListView.INVALID_POSITION;
			swiping = false;
			break;
		}
		}
		return false;
	}

}
