/*
 * Floating overlay view that holds a draggable tray icon in its own system-alert window. The
 * constructor inflates the handle, adds the view to the window manager and registers a local
 * receiver for "show_tray_handle" that shows the handle again. While the finger moves, the window
 * follows it; a small movement counts as a tap that hides the handle and opens a TrayView. On
 * release after a drag, the window animates to the nearer screen edge, and the slide listeners
 * record which side it docked on. destroy unregisters the receiver and removes the window.
 */
package com.nq.windowtray;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nq.optimizemyandroid.R;
import com.nq.utils.MemoryUtils;

public class TrayHandleView extends RelativeLayout {
	/**
	 * The maximum difference in X or Y coordinates between a touch down and touch up event, so that the touch
	 * up event is counted as a tap.
	 */
	public static int touchSlop = 20;

	/**
	 * Shared with the slide listeners, which write x directly; it stays null until attachToWindow
	 * runs.
	 */
	protected WindowManager.LayoutParams layoutParams;
	WindowManager windowManager = null;
	public ImageView handle = null;
	View contentView = null;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, compared with later events to tell taps from
	 * drags.
	 */
	float downX = 0, downY = 0;
	/**
	 * Selects the in and out animations and is passed to TrayView.
	 */
	HandlePosition handlePosition;

	boolean hidden = false;

	/**
	 * Read by ShakeAnimationListener when the slide-in ends.
	 */
	boolean shaking = false;

	/**
	 * Runs right after the handle is added, so subclasses can adjust it.
	 */
	protected void onHandleCreated() {

	}

	public ImageView getHandle() {
		return handle;
	}

	/** Location of the handle. */
	public HandlePosition getHandlePosition() {
		return handlePosition;
	}

	public int getLayoutGravity() {
		return Gravity.TOP | Gravity.LEFT;
	}

	public Context getService() {
		return getContext();
	}

	/**
	 * Field initializers run before the constructor body, so the receiver exists when it is
	 * registered.
	 */
	private BroadcastReceiver showReceiver = new HandleReceiver(this);

	public TrayHandleView(Context context) {
		super(context);
		ensureWindowManager();
		// Inflates the handle and adds this view to the window, before handlePosition is set.
		init();
		handlePosition = HandlePosition.Left;
		setLayoutTransition(null);
		IntentFilter filter = new IntentFilter("show_tray_handle");
		// destroy must unregister this receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(showReceiver, filter);
	}

	private void createLayoutParams() {
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				201589800, PixelFormat.TRANSLUCENT);

		// With top-left gravity, x and y are pixel offsets from the screen's top-left corner.
		layoutParams.y = 200;
		layoutParams.gravity = getLayoutGravity();
	}

	private void createHandle() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		handle = (ImageView) inflater.inflate(R.layout.tray_handle_layout, null);
		handle.setLayoutParams(new RelativeLayout.LayoutParams(MemoryUtils.dpToPx(35), MemoryUtils.dpToPx(35)));
		handle.setImageResource(R.drawable.ic_oma_tray);
		addView(handle);
		this.onHandleCreated();
	}

	public void showHandle() {
		// Skips the call when the handle is already visible, so a repeated broadcast does not
		// restart the slide-in.
		if (handle.getVisibility() != VISIBLE) {
			hidden = false;
			handle.setVisibility(VISIBLE);

			Animation anim;
			if (handlePosition == HandlePosition.Left)
				anim = AnimationUtils.loadAnimation(getService(), R.anim.tray_in_left);
			else
				anim = AnimationUtils.loadAnimation(getService(), R.anim.tray_in_right);
			anim.setAnimationListener(new ShakeAnimationListener(this));
			handle.startAnimation(anim);
		}
	}

	/**
	 * It is a tap only if each axis moved at most touchSlop. For example, down at (100,100) and up
	 * at (115,90) gives diffs of 15 and 10, a tap; up at (125,100) gives 25, a drag.
	 */
	public boolean isTap(float downX, float upX, float downY, float upY) {
		final float xDiff = Math.abs(downX - upX);
		final float yDiff = Math.abs(downY - upY);

		return !(xDiff > touchSlop) && !(yDiff > touchSlop);
	}

	public void hideHandle() {
		// The handle is still VISIBLE while its out animation runs, so calling this again during
		// that time restarts the animation.
		if (handle.getVisibility() != GONE) {
			Animation anim;
			if (handlePosition == HandlePosition.Left) {
				anim = AnimationUtils.loadAnimation(getService(), R.anim.tray_out_left);
			} else {
				anim = AnimationUtils.loadAnimation(getService(), R.anim.tray_out_right);
			}
			anim.setAnimationListener(new HideAnimationListener(this));
			handle.startAnimation(anim);
		}
	}

	public void hideTray() {
		hideHandle();
		hidden = true;
		new TrayView(getService(), handlePosition).show();
	}

	public void ensureWindowManager() {
		if (windowManager == null) {
			windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		}
	}

	/**
	 * Changes to layoutParams take effect only once they are passed to the window manager here.
	 */
	public void updateLayout() {
		ensureWindowManager();
		windowManager.updateViewLayout(this, layoutParams);

	}

	protected void onTap() {
		hideTray();
	}

	protected void onTouchCancel() {

	}

	protected void attachToWindow() {
		createLayoutParams();
		ensureWindowManager();
		windowManager.addView(this, layoutParams);
	}

	protected void init() {
		createHandle();
		attachToWindow();
	}

	/**
	 * Setting windowManager to null makes a second call skip removeView.
	 */
	public void destroy() {
		if (showReceiver != null) {
			LocalBroadcastManager.getInstance(getService()).unregisterReceiver(showReceiver);

		}
		if (windowManager != null)
			windowManager.removeView(this);
		windowManager = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw coordinates are relative to the screen, which matches the window position.
		int newX = (int) event.getRawX();
		int newY = (int) event.getRawY();

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
			downY = event.getRawY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (isTap(downX, newX, downY, newY)) {
				onTap();
			} else {
				// detect how much to slide automatically and duration
				DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
				int screenWidth = displayMetrics.widthPixels;
				// A release past the screen's middle snaps right, otherwise left. For example,
				// with a width of 1080, a release at x 700 (past 540) animates x from 700 to 1080,
				// with a duration based on the remaining 380 px.
				if (newX > screenWidth / 2) {
					ValueAnimator valueAnimator;
					// Turns the icon about its vertical axis over one second to face the other
					// way.
					handle.animate().rotationY(180).setDuration(1000);

					valueAnimator = ValueAnimator.ofInt(newX, screenWidth);
					valueAnimator.setDuration(MemoryUtils.calculateDelay(Math.abs(screenWidth - newX)));
					valueAnimator.addUpdateListener(new SlideRightUpdateListener(this, newX, screenWidth));
					valueAnimator.start();

				} else {
					ValueAnimator valueAnimator;
					handle.animate().rotationY(0).setDuration(1000);
					valueAnimator = ValueAnimator.ofInt(newX, 0);
					valueAnimator.setDuration(MemoryUtils.calculateDelay(Math.abs(newX)));
					valueAnimator.addUpdateListener(new SlideLeftUpdateListener(this, newX));
					valueAnimator.start();
				}
				// Applies the window parameters once right away; the animator's frames apply the
				// rest.
				updateLayout();
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (!isTap(downX, newX, downY, newY)) {
				// my holds half the width and mx half the height, so the window's center follows
				// the finger.
				int my = (int) (getWidth() / 2);
				int mx = (int) (getHeight() / 2);
				layoutParams.x = newX - my;
				layoutParams.y = newY - mx;
				updateLayout();
			}

		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			onTouchCancel();
		}
		// Consuming every event keeps MOVE and UP events arriving after DOWN.
		return true;
	}
	@Override
	public void removeAllViews() {
		handle = null;
		super.removeAllViews();
	}
}
