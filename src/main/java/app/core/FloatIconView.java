/*
 * A draggable floating icon, drawn inside a rounded clip and positioned through an
 * AbsoluteLayout.LayoutParams that the host passes to setParams and that touch handling rewrites.
 * Touch-down saves the position and cancels any pending hide effect. Once a move goes 10 px past
 * the down point, the view follows the finger and reports to IconCallback. On release, the
 * callback may take the event; otherwise it counts as a click or the icon snaps to the nearer
 * side. After a snap, scheduleHide posts either a collapse or a plain fade, depending on whether
 * clampPosition last left the icon against an edge. The callback must be set before any touch or
 * clamp, because the screen height comes from it.
 */
package app.core;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FloatIconView extends FrameLayout {

	/**
	 * Reused by roundedClipPath, so each draw resets one Path instead of allocating a new one.
	 */
	private Path clipPath;
	private ImageView iconView;
	private int iconSize;
	/**
	 * Set once a move passes the 10 px threshold and cleared on release; the delayed fade and
	 * collapse do nothing while it is true.
	 */
	private boolean dragging;

	/**
	 * Host hooks: screen height bounds the vertical clamps, onDragMove fires on every move step
	 * past the threshold, consumeRelease is asked first on release and can take it, and onDragEnd
	 * follows the snap to a side.
	 */
	public interface IconCallback {
		
		int getScreenHeight();

		void onDragMove();

		void onDragEnd();

		boolean consumeRelease();

	}

	/**
	 * Shared with the host through setParams and getParams; clampPosition and touch handling write
	 * the icon's top-left here, in pixels.
	 */
	private AbsoluteLayout.LayoutParams params;
	/**
	 * Top-left saved at each touch-down; restoreLastPosition needs at least one touch-down before
	 * it has a value to use.
	 */
	private Point lastPosition;
	private int screenWidth;
	private int downRawX;
	private int downRawY;
	private int lastRawX;
	private int lastRawY;
	/**
	 * Distance from the finger to the view's top-left at touch-down, kept so the icon does not
	 * jump under the finger while dragging.
	 */
	private int offsetX;
	private int offsetY;

	private boolean isLeft = true;

	/**
	 * Whether the last clampPosition snapped the icon against a side; scheduleHide uses it to
	 * choose collapse over fade.
	 */
	private boolean atEdge = true;

	private boolean touchable = true;

	private IconCallback iconCallback;

	public FloatIconView(Activity activity, int iconSize) {
		super(activity);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		this.iconSize = iconSize;

		this.iconView = new ImageView(activity);

		int padding = DisplayUtils.dpToPx(activity, 2);

		this.iconView.setImageResource(ResourceIds.getDrawableId(activity, "quatetia_float_icon"));
		this.iconView.setPadding(padding, padding, padding, padding);

		addView(iconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Read once here; all later clamps keep using this width.
		this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	/**
	 * 是否在屏幕左侧
	 */
	public boolean isLeft() {
		return isLeft;
	}

	public Point getLastPosition() {
		return lastPosition;
	}

	/**
	 * Returns to the touch-down position through clampPosition, so the icon still snaps to an edge
	 * if it is close to one.
	 */
	public void restoreLastPosition() {
		this.params.x = lastPosition.x;
		this.params.y = lastPosition.y;
		clampPosition();
		moveTo(params.x, params.y);
	}

	public void setIconCallback(IconCallback iconCallback) {
		this.iconCallback = iconCallback;
	}

	private int getScreenHeight() {
		return iconCallback.getScreenHeight();
	}

	/**
	 * Worked case on a 1080 px wide screen with iconSize 150 and 24 dp equal to 72 px: x = 50
	 * snaps to 0; x = 870 leaves a 60 px gap, so it snaps to 930; x = 400 stays put with atEdge
	 * false and isLeft true, since 400 < 540.
	 */
	public void clampPosition() {
		if (params.x < 0) {
			params.x = 0;
		}

		if (params.x > screenWidth - iconSize) {
			params.x = screenWidth - iconSize;
		}

		// Only an upper bound on y, applied when the callback reports a positive height; a
		// negative y is not raised here.
		if (getScreenHeight() > 0 && params.y > getScreenHeight() - iconSize) {
			params.y = getScreenHeight() - iconSize;
		}

		int edgeLength = DisplayUtils.dpToPx(getContext(), 24);
		// 是否靠近左边界
		if (params.x < edgeLength) {
			params.x = 0;
			this.atEdge = true;
		}
		// 是否靠近右边界
		else if (screenWidth - iconSize - params.x < edgeLength) {
			params.x = screenWidth - iconSize;
			this.atEdge = true;
		} else {
			this.atEdge = false;
		}

		// The side is judged after snapping, by the icon's left edge against half the screen
		// width.
		if (params.x < screenWidth / 2) {
			this.isLeft = true;
		} else {
			this.isLeft = false;
		}
		Log.e("test", "is left " + isLeft);
	}

	public void setParams(AbsoluteLayout.LayoutParams params) {
		this.params = params;
		clampPosition();
	}

	/**
	 * Places the view directly with layout(), bounded by its measured size and the callback's
	 * screen height; it does nothing when the view is not visible and leaves params untouched.
	 */
	public void moveTo(int x, int y) {
		if (getVisibility() != VISIBLE) {
			return;
		}
		if (x < 0) {
			x = 0;
		}
		if (x > screenWidth - getMeasuredWidth()) {
			x = screenWidth - getMeasuredWidth();
		}
		if (y < 0) {
			y = 0;
		}
		if (y > iconCallback.getScreenHeight() - getMeasuredHeight()) {
			y = iconCallback.getScreenHeight() - getMeasuredHeight();
		}
		layout(x, y, x + getMeasuredWidth(), y + getMeasuredHeight());
		invalidate();
	}

	public AbsoluteLayout.LayoutParams getParams() {
		return this.params;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			return false;
		}
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Saved before anything moves, so restoreLastPosition can return here.
			lastPosition = new Point(params.x, params.y);
			// Stops a pending fade or collapse and clears any held faded or collapsed look, so a
			// touched icon is shown whole.
			resetState();
			this.downRawX = x;
			this.downRawY = y;
			this.lastRawX = x;
			this.lastRawY = y;
			this.offsetX = x - getLeft();
			this.offsetY = y - getTop();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the touch-down point, not the previous event, so a drag starts only
			// once the finger is 10 px or more away on either axis.
			int deltaX = (int) event.getRawX() - downRawX;
			int deltaY = (int) event.getRawY() - downRawY;
			if (Math.abs(deltaX) >= 10 || Math.abs(deltaY) >= 10) {
				dragging = true;
				this.lastRawX = (int) event.getRawX();
				this.lastRawY = (int) event.getRawY();
				this.params.x = x - this.offsetX;
				this.params.y = y - this.offsetY;
				moveTo(params.x, params.y);
				iconCallback.onDragMove();
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			// A release that the host consumes skips both the click and the snap, leaving the icon
			// where it was dropped.
			if (iconCallback.consumeRelease()) {
				return true;
			}
			// 没有发生拖动时视为点击
			if (Math.abs(downRawX - lastRawX) == 0 && Math.abs(downRawY - lastRawY) == 0) {
				performClick();
				return true;
			}
			// 自动靠近屏幕两侧
			int[] screenSize = DisplayUtils.getScreenSize(getContext());
			int middle = screenSize[0] / 2;
			// Snaps by the left edge: on a 1080 px screen, x = 600 becomes 1080, which moveTo then
			// bounds to the screen width minus the measured width.
			if (params.x < middle) {
				params.x = 0;
			} else {
				params.x = screenSize[0];
			}
			params.y = getTop();
			moveTo(params.x, params.y);

			// 自己做动画
			scheduleHide();

			iconCallback.onDragEnd();
			// Pulls params.x back into the valid range and refreshes isLeft, which the delayed
			// collapse reads when it runs.
			clampPosition();
			break;
		}
		return true;
	}

	private void setViewAlpha(int alpha){
		iconView.setAlpha(alpha);
	}
	
	private void fadeOut(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.49019608f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		startAnimation(alphaAnimation);
	}
	
	public void cancelHideCallbacks(){
		removeCallbacks(collapseRunnable);
		removeCallbacks(fadeRunnable);
	}

	public void resetState() {
		cancelHideCallbacks();

		clearAnimation();
		setViewAlpha(255);
	}

	/**
	 * An icon against an edge collapses after 1.5 s; an icon left mid-screen only fades, after 3
	 * s.
	 */
	public void scheduleHide() {
		if (atEdge) {
			postDelayed(collapseRunnable, 1500L);
		} else {
			postDelayed(fadeRunnable, 3000L);
		}
	}

	private Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			//当时在拖动的时候 停止透明变化
			if (!dragging) {
				fadeOut();
			}
		}
	};

	private Runnable collapseRunnable = new Runnable() {
		@Override
		public void run() {
			//当时在拖动的时候 停止动画
			if (!dragging) {
				collapse();
			}
		}
	};

	/**
	 * Rotates 45 degrees toward its side around its center while sliding half its own width
	 * outward, then fades starting at 750 ms; fill-after holds the end state until resetState
	 * clears it.
	 */
	private void collapse() {
		AnimationSet animationSet;
		animationSet = new AnimationSet(true);
		float targetDegree;
		if (isLeft) {
			targetDegree = 45;
		} else {
			targetDegree = -45;
		}
		RotateAnimation rotateAnimation = new RotateAnimation(0, targetDegree, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		animationSet.addAnimation(rotateAnimation);
		float targetX;
		if (isLeft) {
			targetX = -0.5f;
		} else {
			targetX = 0.5f;
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, targetX, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(300);

		// 旋转动画后开始透明动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.49019608f);
		alphaAnimation.setStartOffset(250 * 3);
		alphaAnimation.setDuration(300);

		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(true);
		startAnimation(animationSet);
	}

	/**
	 * 顺着背景形状的裁剪，达到圆角的效果
	 */
	private Path roundedClipPath(int width, int height, int cornerRadius) {
		if (clipPath == null) {
			clipPath = new Path();
		}
		clipPath.reset();
		clipPath.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
		return clipPath;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A radius of half the height plus one rounds the ends fully, so the children draw inside
		// a pill or circle.
		canvas.clipPath(roundedClipPath(getWidth(), getHeight(), getHeight() / 2 + 1));
		super.dispatchDraw(canvas);
	}
	
}
