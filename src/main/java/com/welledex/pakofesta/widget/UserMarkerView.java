package com.welledex.pakofesta.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welledex.pakofesta.R;

/**
 * On-screen view for the user marker
 */
public class UserMarkerView extends RelativeLayout {

    private ImageView userMarker;
    private ImageView userHalo;
    private boolean isAnimating;

    /**
     * Initialise the view.
     *
     * @param context The parent activity
     */
    public UserMarkerView(Context context) {
        super(context);

        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the layout's children directly under this
        // RelativeLayout, so the findViewById calls below search this view.
        li.inflate(R.layout.view_user_marker, this, true);

        userMarker = (ImageView) findViewById(R.id.user_marker);
        userHalo = (ImageView) findViewById(R.id.user_marker_halo);
    }

    /**
     * Activate the animation of the locator on-screen
     */
    public void startAnimating() {
        // The flag makes repeated calls no-ops, so the running pulse is never reloaded and
        // restarted.
        if (!isAnimating) {
            Animation pulse = AnimationUtils.loadAnimation(getContext(), R.anim.pulse_animation);
            pulse.setRepeatCount(Animation.INFINITE);
            // Keeps the halo at the animation's final transformation once the animation ends.
            pulse.setFillAfter(true);
            userHalo.startAnimation(pulse);
            isAnimating = true;
        }
    }

    /**
     * Halt the animation of the locator on-screen
     */
    public void stopAnimating() {
        // Cancels only an attached animation this view started; the flag is cleared either way so
        // startAnimating can run again.
        if (userHalo.getAnimation() != null && isAnimating) {
            userHalo.getAnimation().cancel();
        }
        isAnimating = false;

    }

    /**
     * Returns if this view is currently animating
     **/
    public boolean getIsAnimating() {
        return isAnimating;
    }

}
