/*
 * Offers two static view animation helpers. animateScale runs a ValueAnimator from 0 to 1 and on
 * each frame writes linearly interpolated width and height into the view's own layout params,
 * reporting begin and a single completion to a Folme TransitionListener. setVisibleWithAnimation
 * stops any running visibility animation, then either switches visibility at once or fades alpha
 * with Folme.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import miuix.animation.Folme;
import miuix.animation.IFolme;
import miuix.animation.IVisibleStyle;
import miuix.animation.listener.TransitionListener;
import miuix.animation.utils.EaseManager;

import app.log.Logger;

public class AnimationUtils {
    private static FloatEvaluator floatEvaluator = new FloatEvaluator();

    /**
     * The view must already have layout params, since every frame writes into that same object;
     * listener may be null.
     */
    public static void animateScale(final View view, final int fromWidth, final int fromHeight,
                                    final int toWidth, final int toHeight,
                                    final TransitionListener listener) {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(300);
        EaseManager.SpringInterpolator interpolator = new EaseManager.SpringInterpolator();
        interpolator.setResponse(0.3f);
        interpolator.setDamping(0.9f);
        anim.setInterpolator(interpolator);
        // Ensures onComplete fires once, whichever comes first: the near-end frame or
        // onAnimationEnd.
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float realValue = (float) animation.getAnimatedValue();
                // Example: going from 100 to 200, fraction 0.257 gives 125.7, which intValue
                // truncates to 125.
                Number width = floatEvaluator.evaluate(realValue, fromWidth, toWidth);
                Number height = floatEvaluator.evaluate(realValue, fromHeight, toHeight);
                layoutParams.width = width.intValue();
                layoutParams.height = height.intValue();
                Logger.log("animScale width = " + width + ", height = " + height);
                // Setting the params again is what requests a layout pass; changing the object
                // alone would not resize the view.
                view.setLayoutParams(layoutParams);
                if (realValue > 0.99f && !atomicBoolean.getAndSet(true)) {
                    if (listener != null) {
                        listener.onComplete(null);
                    }
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Covers cancellation, or a curve that never passes 0.99.
                if (listener != null && !atomicBoolean.getAndSet(true)) {
                    listener.onComplete(null);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (listener != null) {
                    listener.onBegin(null);
                }
            }
        });
        anim.start();
    }

    public static void setVisibleWithAnimation(View view, boolean visible, boolean hasAnim) {
        if (view == null) {
            return;
        }

        IFolme iFolme = Folme.useAt(view);
        try {
            // Cleared first so that a new call replaces an earlier animation rather than racing
            // it.
            iFolme.visible().clean();
            view.clearAnimation();

            if (!hasAnim) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
                return;
            }

            if (visible) {
                // Alpha jumps to 0.4 here, or to 0.2 when hiding, before Folme animates it to 1 or
                // 0.
                view.setAlpha(0.4f);
                iFolme.visible().setAlpha(1, IVisibleStyle.VisibleType.SHOW).show();
            } else {
                view.setAlpha(0.2f);
                iFolme.visible().setAlpha(0, IVisibleStyle.VisibleType.HIDE).hide();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
