/*
 * Drives a view's background through an array of drawable resources. The fadeToNext runnable
 * builds a TransitionDrawable from the current and the next drawable, starts a four-second fade,
 * advances index and reposts itself on a main-looper handler. start() runs the first step
 * directly, so it and stop() belong on the main thread.
 */
package com.cysato.app.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Cross-fades a view's background from each drawable to the next, in a loop, until stopped.
 */
public class GradientBackgroundPainter {
    private static final int FADE_DURATION = 4000;

    private final View target;
    private final int[] drawables;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;

    private final Runnable fadeToNext = new Runnable() {
        @Override
        public void run() {
            // With three drawables the steps go 0→1, 1→2, 2→0; an empty array throws
            // ArithmeticException here.
            int next = (index + 1) % drawables.length;
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    ContextCompat.getDrawable(target.getContext(), drawables[index]),
                    ContextCompat.getDrawable(target.getContext(), drawables[next])});
            target.setBackground(transition);
            transition.startTransition(FADE_DURATION);
            index = next;
            handler.postDelayed(this, FADE_DURATION);
        }
    };

    public GradientBackgroundPainter(View target, int[] drawables) {
        this.target = target;
        this.drawables = drawables;
    }

    public void start() {
        fadeToNext.run();
    }

    public void stop() {
        // index is kept, so a later start() resumes from the last drawable shown.
        handler.removeCallbacks(fadeToNext);
    }
}
