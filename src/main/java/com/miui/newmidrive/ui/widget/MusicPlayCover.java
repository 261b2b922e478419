/*
 * Album cover view that spins the cover image during playback and swaps it for a progress
 * indicator while loading. Rotation and loading are independent: startLoading hides the icon
 * without stopping its animation, and stopLoading shows it again, still spinning if rotation was
 * started.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.newmidrive.R;

import miuix.androidbasewidget.widget.ProgressBar;

import app.log.Logger;

public class MusicPlayCover extends FrameLayout {
    private ImageView coverIcon;
    private Animation rotateAnimation;
    private ProgressBar loadProgress;

    public MusicPlayCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflateView(context);
        initAnimation();
    }

    private void initAnimation() {
        // One full turn around the image centre every 1200 ms, repeated without end (count -1), at
        // constant speed because of the linear interpolator.
        rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(-1);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    private void inflateView(Context context) {
        inflate(context, R.layout.music_player_cover, this);
        coverIcon = (ImageView) findViewById(R.id.music_icon);
        loadProgress = (ProgressBar)findViewById(R.id.music_load_progress);
    }

    public void startRotation() {
        Logger.log("startAnimation");
        coverIcon.startAnimation(rotateAnimation);
    }

    public void startLoading() {
        Logger.log("startLoading");
        coverIcon.setVisibility(View.GONE);
        loadProgress.setVisibility(View.VISIBLE);
    }

    public void stopRotation() {
        Logger.log("stopAnimation");
        // Clears only when an animation is attached, so calling stopRotation twice or before
        // startRotation does nothing.
        if (coverIcon.getAnimation() != null) {
            coverIcon.clearAnimation();
        }
    }

    public void stopLoading() {
        Logger.log("stopLoading");
        coverIcon.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.GONE);
    }
}
