/*
 * A text bubble that pops in and shrinks away with scale animations pivoting near one side; show
 * records that side so hide can shrink toward the same point.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class MessageBubble {

	public View view;
	private TextView messageText;
	/**
	 * The side passed to the last show; it is false until show is first called.
	 */
	private boolean pointsLeft;
	
	private MessageBubble(View view) {
		this.view = view;
		this.messageText = view.findViewById(ResourceIds.getViewId(view.getContext(), "msg"));
	}
	
	public void setMessage(String text) {
		this.messageText.setText(text);
	}
	
	public void hide() {
		hideAnimated(pointsLeft);
	}
	
	public void show(boolean pointToLeft) {
		this.pointsLeft = pointToLeft;
		view.setVisibility(View.VISIBLE);
		// The pivot sits at 10 % or 90 % of the width, so the bubble grows out of the side it
		// points to.
		float fx = pointToLeft ? 0.1f : 0.9f;
		// The first stage overshoots the width to 1.1 while the height grows to full in 150 ms;
		// the second stage starts when the first ends and settles the width back to 1.0 in 100 ms.
		ScaleAnimation sa = new ScaleAnimation(0.0f, 1.1f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, fx, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(150);

		final ScaleAnimation sa2 = new ScaleAnimation(1.1f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, fx, Animation.RELATIVE_TO_SELF, 0.5f);
		sa2.setDuration(100);
		sa2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation paramAnimation) { }
			
			@Override
			public void onAnimationRepeat(Animation paramAnimation) { }
			
			@Override
			public void onAnimationEnd(Animation paramAnimation) { }
		});

		sa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation paramAnimation) { }
			
			@Override
			public void onAnimationRepeat(Animation paramAnimation) { }
			
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				// Ends the finished first stage before the settle stage starts on the same view.
				view.clearAnimation();
				view.startAnimation(sa2);
			}
		});
		view.startAnimation(sa);
	}
	
	public void hideAnimated(boolean pointToLeft) {
		float fx = pointToLeft ? 0.1f : 0.9f;
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, fx, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(150);
		sa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation paramAnimation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				// The view becomes GONE only after the shrink ends, so the animation stays
				// visible; show makes it VISIBLE again.
				view.setVisibility(View.GONE);
				view.clearAnimation();
			}
		});
		view.startAnimation(sa);
	}
	
	public static MessageBubble create(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId = ResourceIds.getLayoutId(ctx, "quatetia_view_float_msg");
		View view = inflater.inflate(layoutId, null);
		return new MessageBubble(view);
	}
	
}
