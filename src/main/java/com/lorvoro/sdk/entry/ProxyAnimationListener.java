/*
 * Marks an activity as mid-transition: interceptFlag is 1 from the start of an attached animation
 * until its end, and repeats change nothing.
 */
package com.lorvoro.sdk.entry;

import android.view.animation.Animation;

class ProxyAnimationListener implements Animation.AnimationListener {
    final LorvoroEntryActivity activity;

    ProxyAnimationListener(LorvoroEntryActivity activity)
    {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation)
    {
        activity.interceptFlag = 1;
    }

    public void onAnimationEnd(Animation animation)
    {
        activity.interceptFlag = 0;
    }

    public void onAnimationRepeat(Animation animation)
    {
    }
}
