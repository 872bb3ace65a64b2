package com.beldarex.gsisafe;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * FadeToast represents a function provides to display/hide message and the 'busy bar'.
 */
public final class FadeToast {
	/** The message text view that displays on the container control. */
	private TextView messageView;
	/** The main logic container, another sub container is for 'busy bar'. */
	View container;
	/** The inner view container which displays a 'busy bar' to tell the user we are busy processing job. */
	View container2;
	/** Fade out animation for the container. */
	AlphaAnimation fadeOut;
	/** Posts the fade out task after the display delay. */
	private Handler handler;
	/** Display delay for messages. */
	private int displayDelay = 5000;
	/** Gravity setting for container. */
	private int gravity = Gravity.CENTER;
	/** Fade out task . */
	private final Runnable hideTask = new FadeStarter(this);
	/** Blinking fade in/out animation for 'busy bar'. */
	private Animation blinkAnimation;
	/**
	 * Initialize the FadeToast message/busy bar.
	 * 
	 * @param context Current activity.
	 */
	public FadeToast(final Context context) {
		// The context must be an Activity whose layout contains R.id.myToast. Any other context
		// fails this cast with a ClassCastException.
		View view = ((Activity)context).findViewById(R.id.myToast);
        
		// This overrides the field default of 5000, so a non-blinking message stays shown for 6
		// seconds before the fade starts.
		displayDelay = 6000;
		gravity = Gravity.CENTER;
        container = view.findViewById(R.id.mbContainer);
        // The toast starts hidden until showMessage or showBar makes it visible.
        container.setVisibility(View.GONE);
        messageView = (TextView)view.findViewById(R.id.mbMessage);

        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1600);
        // When the 1.6 s fade ends, the listener calls hide(), which sets the container GONE.
        fadeOut.setAnimationListener(new HideOnEndListener(this));
        
        handler = new Handler();
        container2 = view.findViewById(R.id.mbContainer2);
        
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(1600);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        // A repeat count of 8 in REVERSE mode gives nine 1.6 s passes that alternate fading out
        // and in, about 14.4 s in all.
        blinkAnimation.setRepeatCount(8);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setAnimationListener(new ClearAnimationListener(this));
	}

	/**
	 * Stops the busy bar and hides the container.
	 */
	public final void hide() {
		// This stops a running blink so the busy bar does not keep animating inside a hidden
		// container.
		container2.clearAnimation();
		container.setVisibility(View.GONE);
	}


	public final void setMessage(String message) {
        messageView.setText(message);
	}

	/**
	 * Shows the message and optional busy bar.
	 * 
	 * @param message Text to show.
	 * @param blinking True to blink the busy bar, false to fade out after the display delay.
	 */
	public final void showMessage(String message, boolean blinking) {
		// The container must be a RelativeLayout, because the next line casts it.
		container.setVisibility(View.VISIBLE);
		((RelativeLayout)container).setGravity(gravity | Gravity.CENTER_VERTICAL);
        messageView.setText(message);
        // An earlier pending hide task is dropped, so only the latest call schedules a fade.
        handler.removeCallbacks(hideTask);
        if (blinking) {
        	container2.startAnimation(blinkAnimation);
        } else {
        	handler.postDelayed(hideTask, displayDelay);
        }
	}
	
	/**
	 * This works like showMessage but leaves the current message text unchanged.
	 */
	public final void showBar(boolean blinking) {
		container.setVisibility(View.VISIBLE);
		((RelativeLayout)container).setGravity(gravity | Gravity.CENTER_VERTICAL);
        handler.removeCallbacks(hideTask);
        if (blinking) {
        	container2.startAnimation(blinkAnimation);
        } else {
        	handler.postDelayed(hideTask, displayDelay);
        }
	}
	
}
