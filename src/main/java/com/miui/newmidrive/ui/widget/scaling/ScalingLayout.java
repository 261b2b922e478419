/*
 * A FrameLayout that shrinks and grows between a collapsed pill and a full-width panel, all driven
 * by one radius value. setProgress and each animator frame call setRadius, which clamps the
 * radius, derives the width and the PanelState from it, writes width and margins into the layout
 * params and asks for a new layout. onMeasure must record the margins and onSizeChanged must set
 * up the SlidePanel sizes and outline provider before any radius change. dispatchDraw erases
 * everything outside a rounded rectangle of the current radius.
 */
package com.miui.newmidrive.ui.widget.scaling;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import interpolator.ScalingInterpolator;
import panel.PanelState;
import panel.SlideListener;
import panel.SlidePanel;

/**
 * 可以伸缩的父Layout
 */
public class ScalingLayout extends FrameLayout{
    /**
     * Holds the screen width, panel height and collapsed offset that each radius-to-width step
     * reads; its sizes are set by settings.init in onSizeChanged.
     */
    SlidePanel settings; //伸缩控制的参数设置
    private RectF bounds;

    private Path clipPath;  //剪切的Path路径
    /**
     * The same rounded rectangle as clipPath but filled inversely, so painting it with the mask
     * paint erases only what lies outside the corners.
     */
    private Path spareClipPath;

    private ValueAnimator radiusAnimator;
    private ScalingOutlineProvider outlineProvider;
    private SlideListener listener;

    private Paint maskPaint;


    private float[] originalMargins;   //原始的边距
    /**
     * Margins written into the layout params on every setRadius; filled once from the first
     * measure.
     */
    private float[] currentMargins;

    /**
     * Runs from 0 (expanded) to the collapsed offset (collapsed) and serves as both corner radius
     * and progress measure.
     */
    private float radius;   //当前的半径
    private int  layoutWidth;  //记录这个变化框的宽度
    private PanelState state = PanelState.COLLAPSED;


    public ScalingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * For PROGRESSING it reports radius divided by the collapsed offset, so radius 75 with an
     * offset of 100 reports 0.75.
     */
    private void notifyListener(){
        if(listener !=  null){
            if(state == PanelState.COLLAPSED){
                listener.collapse();
            }else if(state == PanelState.EXPANDED){
                listener.expand();
            }else{
                listener.setProgress((float) radius/settings.getCollapsedOffset());
            }
        }
    }

    /**
     * 限制半径不超过收起时的偏移量
     */
    private void clampRadius(float radius) {
        // Anything above the offset is stored as the offset itself, so 130 with offset 100 becomes
        // 100 and later reads as COLLAPSED.
        this.radius = (radius < settings.getCollapsedOffset()) ? radius : settings.getCollapsedOffset();
    }

    private void updateWidth(float radius) {
        // Linear map from radius to width: with screen width 1080, height 200 and offset 100,
        // radius 50 gives 880 - 50*880/100 = 440, plus the height makes 640; radius 0 gives 1080
        // and radius 100 gives 200.
        float progressWidth = (float) (settings.getScreenWidth() - settings.getHeight()) - ((radius * (float) (settings.getScreenWidth() - settings.getHeight())) / settings.getCollapsedOffset());
        float width = progressWidth + (float) settings.getHeight();

        if (width > (float) settings.getScreenWidth()) {
            width = settings.getScreenWidth();
        } else if ((float) settings.getHeight() > width) {
            width = (float) settings.getHeight();
        }

        this.layoutWidth = (int) width;
    }

    private void updateState(float radius) {
        // Exact float compares hold because clampRadius stores the offset itself at the top end,
        // and setProgress(1) yields exactly 0.
        if (radius == 0.0f) {
            state = PanelState.EXPANDED;
        } else if (radius == settings.getCollapsedOffset()) {
            state = PanelState.COLLAPSED;
        } else {
            state = PanelState.PROGRESSING;
            // Only the in-between state notifies here; the end states are reported when the
            // animator finishes.
            notifyListener();
        }
    }

    /**
     * 设置轮廓提供者的高度和宽度，并通过该轮廓进行裁剪
     * @param height  高度
     * @param width   宽度
     * @param radius  半径
     */
    private void applyOutline(int height, int width, float radius) {
        // Outline clipping is turned on only from API 28. The DST_OUT mask in dispatchDraw rounds
        // the corners on every level.
        if (Build.VERSION.SDK_INT >= 28) {
            setClipToOutline(true);
        }
        // outlineProvider is created in onSizeChanged, so this needs the first size pass to have
        // run; failures are only printed.
        try {
            outlineProvider.setHeight(height);
            outlineProvider.setWidth(width);
            setOutlineProvider(outlineProvider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置半径，并根据半径更新宽度、状态和边距
     */
    private  void setRadius(float radius){
        // Negative radii are ignored; values that are too large are clamped in the next step.
        if (radius < 0) return;

        // Clamping first makes width and state use the stored, bounded radius.
        clampRadius(radius);
        updateWidth(this.radius);
        updateState(this.radius);


        getLayoutParams().width = this.layoutWidth;   //更新Layout的宽度

        // The cast needs MarginLayoutParams from the parent, and currentMargins must already be
        // filled by onMeasure.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();  //获取父布局的参数
        lp.setMargins((int) this.currentMargins[0],   // 更新边距
                (int) this.currentMargins[1],
                (int) this.currentMargins[2],
                (int) this.currentMargins[3]);
        requestLayout();  //重新布局
    }

    /**
     * 初始化
     */
    public void init(Context context, AttributeSet attrs) {
        settings = new SlidePanel(context,attrs);
        settings.setDragOffset(ViewCompat.getElevation(this));

        this.state = PanelState.COLLAPSED;
        clipPath = new Path();
        spareClipPath = new Path();
        bounds = new RectF(0, 0, 0, 0);

        // Flag 1 is anti-aliasing, which keeps the erased corner edges smooth.
        this.maskPaint = new Paint(1);
        // DST_OUT removes drawn pixels wherever the mask path covers them, which cuts the corners.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // A hardware layer makes the DST_OUT mask combine with this view's own pixels rather than
        // with what lies behind it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //一个从  0.0f 到 0.0f 的动画
        radiusAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 0.0f});
        radiusAnimator.setDuration(250L);
        radiusAnimator.setInterpolator(new ScalingInterpolator());
        radiusAnimator.addListener(new AnimatorListenerAdapter() {
            @Override  //动画结束时应当通知监听者
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A last notification at the end tells listeners the final EXPANDED or COLLAPSED
                // state, which updateState does not report.
                notifyListener();
            }
        });
        //设置属性参数变化的监听器
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame goes through setRadius, so width, state and margins follow the
                // animation.
                setRadius((Float) animator.getAnimatedValue());
            }
        });


    }



    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Children draw first, so the mask drawn afterwards erases over their pixels.
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
        // Both paths are rebuilt on each draw so they follow the latest bounds and radius.
        this.clipPath.reset();
        this.clipPath.addRoundRect(this.bounds, this.radius, this.radius, Path.Direction.CCW);
        this.spareClipPath.reset();
        this.spareClipPath.addRoundRect(this.bounds, this.radius, this.radius, Path.Direction.CCW);
        // The inverse fill covers everything outside the rounded rectangle, and DST_OUT clears
        // that area.
        this.spareClipPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(this.spareClipPath, this.maskPaint);
    }

    /**
     * 获取轮廓，通过this.clipPath的轮廓进行裁剪
     */
    @Override
    public ViewOutlineProvider getOutlineProvider() {
        // A new provider is returned on each call; it reads clipPath, which stays empty until the
        // first dispatchDraw builds it.
        return new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setConvexPath(ScalingLayout.this.clipPath);
            }
        };
    }

    public SlidePanel getSettings() {
        return this.settings;
    }

    public PanelState getState() {
        return this.state;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Margins are captured only on the first measure, before setRadius starts changing the
        // layout params.
        if (this.originalMargins == null) {
            this.originalMargins = new float[4];
            this.currentMargins = new float[4];
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            this.currentMargins[0] = (float) lp.leftMargin;
            this.originalMargins[0] = (float) lp.leftMargin;
            this.currentMargins[1] = (float) lp.topMargin;
            this.originalMargins[1] = (float) lp.topMargin;
            this.currentMargins[2] = (float) lp.rightMargin;
            this.originalMargins[2] = (float) lp.rightMargin;
            this.currentMargins[3] = (float) lp.bottomMargin;
            this.originalMargins[3] = (float) lp.bottomMargin;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size pass sets these up; later size changes, including those caused by
        // setRadius, keep the settings and radius.
        if (!this.settings.isInitialized()) {
            this.settings.init(w, h); //对于这个slidePanel的宽高进行设置
            this.layoutWidth = w;
            // Starts collapsed, matching the initial state.
            this.radius = this.settings.getCollapsedOffset();
            this.outlineProvider = new ScalingOutlineProvider(w, h, this.radius);
        }

        this.bounds.set(0.0f, 0.0f, (float) w, (float) h);
        // After the first pass, layoutWidth is the width set by setRadius rather than w.
        applyOutline(h, this.layoutWidth, this.radius);
        invalidate();
    }


    public void setListener(SlideListener listener){
        this.listener = listener;
    }

    public void setProgress(float progress){
        // Values outside [0, 1] are ignored.
        if(progress > 1.0f || progress < 0.0f){
            return;
        }
        // Progress 0 gives the full offset (collapsed) and 1 gives 0 (expanded); with offset 100,
        // progress 0.25 gives radius 75.
        setRadius(this.settings.getCollapsedOffset()- this.settings.getCollapsedOffset() * progress);
    }

}
