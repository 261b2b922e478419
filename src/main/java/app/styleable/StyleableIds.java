package app.styleable;

import com.miui.newmidrive.R;

/**
 * Attribute arrays of the app's own views, as declared in res/values/attrs.xml.
 */
public final class StyleableIds {
    public static final int[] LIST_CONTAINER_VIEW = R.styleable.ListContainerView;
    public static final int[] CIRCLE_PROGRESS_VIEW = R.styleable.CircleProgressView;
    public static final int[] COMMON_CIRCLE_PROGRESS_VIEW = R.styleable.CommonCircleProgressView;
    public static final int[] PercentageBarChart = R.styleable.PercentageBarChart;
    public static final int[] slidePanelAttrs = R.styleable.SlidePanel;
}
