/*
 * Runs an overscroll sheet panel on top of a SpringBackLayout and turns the spring's offset into
 * sheet activation and staged callbacks. It places its content layout, header view and footer view
 * inside the layout, then repositions them on every layout pass and every scroll. Scroll events
 * from the layout's scroll listener update shared fields (scrollOffset, lastScrollOffset,
 * velocity, scrollState, finished) and are then passed to the current PanelState. The swipe state
 * uses the offset to pick the active sheet, either from getSheets() or from the target sheet.
 * Along one path, states move from swipe to settling, then scroll-down, closing and idle, with
 * sheet listeners moving the panel out of scroll-down. Entering idle clears the active sheet, the
 * gesture lock and velocity tracking, and sheets may be attached before or after attachLayout.
 */
package overscroll.panel;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import miuix.animation.utils.VelocityMonitor;
import miuix.springback.view.SpringBackLayout;
import miuix.view.HapticCompat;
import res.Ids;
import res.Layouts;
import app.compat.view.ScrollChangeListener;

/**
 * Subclasses get onLayoutChanged and onOffsetChanged only after this class has already positioned
 * its own children or updated its scroll fields, so they see the built-in layout already applied.
 */
public abstract class SpringBackPanel extends Sheet {
    /**
     * Null until attachLayout runs; attachSheet checks it before adding the header view, and
     * detachSheet uses it to remove that view.
     */
    public SpringBackLayout springLayout;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Negated spring scroll of the last scroll event, so a springScrollY of -120 is stored as 120;
     * positive values drive sheet selection and negative ones the target sheet.
     */
    protected int scrollOffset;
    /**
     * Value of scrollOffset before the latest scroll event; the closing, settling and switch
     * checks compare against it.
     */
    protected int lastScrollOffset;
    /**
     * Sheet the current gesture is working with; null whenever the panel is idle, because setState
     * clears it on entering idle.
     */
    private Sheet.SheetLevel activeSheet;
    /***
     * 内容区域
     */
    private RelativeLayout contentLayout;
    /**
     * FrameLayout found inside contentLayout; the footer sheet view is added here rather than to
     * the spring layout.
     */
    private FrameLayout container;
    /**
     * Direct child of springLayout, laid out starting at the layout's bottom edge minus the
     * target's bottom padding.
     */
    private View headerSheetView;
    /***
     * 内容区域view
     */
    private View contentSheetView;
    private View footerSheetView;
    /**
     * Fed scrollOffset on every scroll event and cleared each time the panel enters idle, so
     * velocity never spans two gestures.
     */
    private VelocityMonitor velocityMonitor;
    private SheetDismissListener dismissListener;
    private SheetActionListener actionListener;
    private ContentSheet.ContentSheetCallback contentCallback;
    private FooterSheet.FooterSheetCallback footerCallback;
    private HeaderSheet.HeaderSheetCallback headerCallback;
    /**
     * Latest velocity read after each update; SwipeState only lets a footer sheet become active
     * while this is below 1000.
     */
    private float velocity = 0;
    // 滚动状态
    private int scrollState = 0;
    // 是否完成状态
    private boolean finished = true;
    // 手势锁定
    private boolean gestureLocked = false;
    /**
     * -1 means no sheet has been triggered since the last reset; elapsedSinceStart reports 0 in
     * that case.
     */
    private long startTime = -1;
    /**
     * Index into getSheets() of the active sheet for positive offsets; -1 means none, and
     * ShowingState sets it back to -1 to force a fresh selection.
     */
    private int activeIndex = -1;
    private boolean hasContent = false;
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private boolean hapticSuppressed = false;
    /**
     * Set while a negative scroll has found a target sheet and cleared by the header sheet
     * callbacks; it decides whether the header view stays visible when scroll state changes.
     */
    private boolean headerRevealed = false;

    /**
     * Sizes and places the content layout, content view and header view from the spring offset
     * after each layout pass of the spring layout.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // 测量子视图
            final SpringBackLayout springBackLayout = (SpringBackLayout) v;
            // 头部伸缩距离
            int offset = springBackLayout.getSpringScrollY();
            // Negated so the measured height is positive for a negative springScrollY, e.g. -120
            // gives a height of 120.
            offset = -offset;
            // Width is forced to the spring layout's width, while the height spec only suggests
            // the current offset.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(offset, View.MeasureSpec.UNSPECIFIED);
            contentLayout.measure(widthSpec, heightSpec);

            View contentView = getContentView();
            // Despite its local name this holds the header sheet view returned by getHeaderView.
            View footerView = getHeaderView();
            if (contentView != null) {
                contentView.measure(widthSpec, heightSpec);
            }
            // 子视图布局
            if (springBackLayout.P()) {
                // With P() true the content layout sits above the top edge, from -offset to 0;
                // otherwise it spans 0 to offset, e.g. 0 to 120 for an offset of 120.
                contentLayout.layout(0, -offset, v.getWidth(), 0);
            } else {
                contentLayout.layout(0, 0, v.getWidth(), offset);
            }
            // Padding of the spring layout's target shifts the content view down and the header
            // view up; both stay 0 when there is no target.
            int paddingTop = 0, paddingBottom = 0;
            if (springLayout.getTarget() != null) {
                paddingTop = springLayout.getTarget().getPaddingTop();
                paddingBottom = springLayout.getTarget().getPaddingBottom();
            }
            if (footerView != null) {
                // The header view height uses springScrollY unnegated; with a layout height of
                // 800, bottom padding 20 and springScrollY 60 it spans 780 to 840.
                heightSpec = View.MeasureSpec.makeMeasureSpec(springBackLayout.getSpringScrollY(), View.MeasureSpec.UNSPECIFIED);
                footerView.measure(widthSpec, heightSpec);
                footerView.layout(0, springLayout.getHeight() - paddingBottom, v.getWidth(), springLayout.getHeight() - paddingBottom + springBackLayout.getSpringScrollY());
            }
            if (contentView != null) {
                if (springBackLayout.P()) {
                    // Content view follows the same two placements as the content layout, shifted
                    // down by the target's top padding.
                    contentView.layout(0, -offset + paddingTop, v.getWidth(), paddingTop);
                } else {
                    contentView.layout(0, paddingTop, v.getWidth(), offset + paddingTop);
                }
            }
            // Subclass hook runs last so it can adjust views this listener has just placed.
            SpringBackPanel.this.onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }
    };
    /**
     * Fling handling is delegated to whatever state is current; its boolean result is returned
     * from a() to the spring layout.
     */
    private SpringBackLayout.a_2 springListener = new SpringBackLayout.a_2() {
        @Override
        public boolean a() {
            return currentState.onFling();
        }
    };

    /**
     * Converts each spring scroll into the shared offset fields, moves views, applies the closing
     * and settling back-to-swipe rules, then hands the event to the current state.
     */
    private ScrollChangeListener scrollListener = new ScrollChangeListener() {
        @Override
        public void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // 获取偏移值
            SpringBackLayout springBackLayout = (SpringBackLayout) v;
            int deltaY = scrollY - oldScrollY;
            int deltaX = scrollX - oldScrollX;
            int offset = springBackLayout.getSpringScrollY();
            // Must be saved before scrollOffset is overwritten; the threshold checks and
            // dispatchSwitched rely on the previous value.
            lastScrollOffset = scrollOffset;
            scrollOffset = -offset;

            // The monitor tracks scrollOffset, not raw scrollY, so velocity carries the panel's
            // sign convention.
            velocityMonitor.update(scrollOffset);
            velocity = velocityMonitor.getVelocity(0);

            // With P() true the content layout's top follows the raw spring offset; otherwise it
            // is pinned at 0.
            if (springBackLayout.P()) {
                contentLayout.setTop(offset);
            } else {
                contentLayout.setTop(0);
            }

            int paddingBottom = 0;
            if (springLayout.getTarget() != null) {
                paddingBottom = springLayout.getTarget().getPaddingBottom();
            }
            // The header view only follows the spring while the raw offset is zero or positive,
            // i.e. while scrollOffset is not positive.
            if (headerSheetView != null && offset >= 0) {
                headerSheetView.layout(0, springLayout.getHeight() - paddingBottom, v.getWidth(), springLayout.getHeight() - paddingBottom + offset);
            }
            // While dragging (scroll state 1) on a negative offset with the target sheet active,
            // moving back within the snap threshold turns a closing panel into a swipe again.
            if ((scrollOffset < 0) && (activeSheet == getTargetSheet()) && getTargetSheet() != null) {
                float threshold = computeSnapThreshold(activeSheet);
                if (scrollState == 1 && (Math.abs(lastScrollOffset) < threshold || Math.abs(scrollOffset) < threshold)) {
                    if (currentState == closingState) {
                        setState(swipeState);
                    }
                }
            }
            // Content sheets get the same closing-to-swipe rule; a settling content sheet dragged
            // in state 1 with its previous offset beyond the trigger also returns to swipe.
            if (activeSheet != null && activeSheet instanceof ContentSheet) {
                float threshold = computeSnapThreshold(activeSheet);
                if (scrollState == 1 && (Math.abs(lastScrollOffset) < threshold || Math.abs(scrollOffset) < threshold)) {
                    if (currentState == closingState) {
                        setState(swipeState);
                    }
                }
                if (scrollState == 1 && currentState == settlingState) {
                    if (Math.abs(lastScrollOffset) > activeSheet.triggerOffset) {
                        setState(swipeState);
                    }
                }
            }
            // The current state gets deltaY and the raw spring offset; SwipeState ignores these
            // arguments and reads the shared fields instead.
            currentState.onScrolled(deltaY, offset);
            // Subclass hook receives the negated offset stored in scrollOffset, not the raw spring
            // value.
            SpringBackPanel.this.onOffsetChanged(springBackLayout, deltaX, deltaY, scrollOffset);
        }

        @Override
        public void onScrollStateChanged(int oldScrollState, int scrollState, boolean isLand) {
            // scrollState and finished are written before delegating, because setState(idleState)
            // reached from the handler reads finished and SwipeState reads scrollState.
            SpringBackPanel.this.scrollState = scrollState;
            finished = isLand;
            currentState.onStateChanged(oldScrollState, scrollState);
            // Leaving idle always shows the content layout; the header view is shown only if a
            // negative scroll already revealed it.
            if (currentState != idleState) {
                contentLayout.setVisibility(View.VISIBLE);
                View footerView = getHeaderView();
                if (headerRevealed && footerView != null && footerView.getVisibility() != View.VISIBLE) {
                    footerView.setVisibility(View.VISIBLE);
                }
            } else {
                // view 隐藏状态
                View footerView = getHeaderView();
                // Back in idle the header view is hidden unless it is still marked as revealed.
                if (!headerRevealed && footerView != null && footerView.getVisibility() == View.VISIBLE) {
                    footerView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Header sheet events move the panel out of scroll-down, but only when that header sheet is
     * the active one.
     */
    private HeaderSheet.HeaderSheetListener headerSheetListener = new HeaderSheet.HeaderSheetListener() {
        @Override
        public void onStarted(HeaderSheet sheet) {
            if (currentState == scrollDownState && activeSheet == sheet) {
                // A nonzero spring offset means the panel still has to close, so it goes to
                // closing instead of straight to idle.
                if (springLayout.getSpringScrollY() != 0) {
                    setState(closingState);
                    if (actionListener != null) {
                        actionListener.onSheetStarted(sheet);
                    }
                    // M(0, 0) is only called here when scroll state is 0.
                    if (scrollState == 0) {
                        springLayout.M(0, 0);
                    }
                } else {
                    setState(idleState);
                }
                View footerView = getHeaderView();
                // In scroll state 0 the header view is hidden right away rather than waiting for
                // the next state change.
                if (scrollState == 0 && footerView != null && footerView.getVisibility() == View.VISIBLE) {
                    footerView.setVisibility(View.GONE);
                }

            }
            // Cleared on every call, even when the state checks above did not match.
            headerRevealed = false;
        }

        @Override
        public void onSettled(HeaderSheet sheet, int offset) {
            // Unlike onStarted, the action listener is notified whether or not the spring has
            // returned to rest.
            headerRevealed = false;
            if (currentState == scrollDownState && activeSheet == sheet) {
                if (actionListener != null) {
                    actionListener.onSheetSettled(sheet, offset);
                }
                if (springLayout.getSpringScrollY() != 0) {
                    setState(closingState);
                    if (scrollState == 0) {
                        springLayout.M(0, 0);
                    }
                } else {
                    setState(idleState);
                }
            }
        }
    };

    /**
     * A finished content sheet closes the panel the same way as a header sheet, and also reports
     * the dismissal.
     */
    private ContentSheet.ContentSheetListener contentSheetListener = new ContentSheet.ContentSheetListener() {
        @Override
        public void onFinished(ContentSheet sheet) {
            if (currentState == scrollDownState && activeSheet == sheet) {
                if (springLayout.getSpringScrollY() != 0) {
                    setState(closingState);
                    // M(0, 0) is called in scroll states 0 and 2 here, one more state than the
                    // header path allows.
                    if (scrollState == 0 || scrollState == 2) {
                        springLayout.M(0, 0);
                    }
                } else {
                    setState(idleState);
                }
                // Dismissal is only reported when the finishing sheet is active in scroll-down.
                if (dismissListener != null) {
                    dismissListener.onSheetDismissed(sheet);
                }
            }
            // Runs in any state: if more than 5000 ms passed since a sheet was last triggered,
            // HapticCompat.e is called and startTime is cleared; an unset startTime counts as 0
            // ms, so nothing fires.
            if (!hapticSuppressed && elapsedSinceStart() > 5000L) {
                HapticCompat.e(springLayout, miuix.view.h_2.w, miuix.view.h_2.k);
                resetStartTime();
            }
            hapticSuppressed = false;
        }
    };

    /**
     * One shared instance per state; transitions compare against these references, so no new
     * instances may be created.
     */
    protected final IdleState idleState = new IdleState();
    protected final SwipeState swipeState = new SwipeState();
    protected final ScrollDownState scrollDownState = new ScrollDownState();
    protected final ClosingState closingState = new ClosingState();
    protected final SettlingState settlingState = new SettlingState();
    protected final ShowingState showingState = new ShowingState();
    /**
     * Starts idle, which isSheetActive reports as inactive.
     */
    private PanelState currentState = idleState;


    /**
     * initViews must run here, because attachLayout and attachSheet both rely on contentLayout,
     * container and inflater existing.
     */
    public SpringBackPanel(Context context) {
        super(context);
        initViews(context);
    }

    /***
     * 布局改变时回调，可根据布局构建情况，自行实现布局的动画逻辑
     */
    public abstract void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);


    /***
     * 滚动偏移变化时回调
     */
    public abstract void onOffsetChanged(final SpringBackLayout springBackLayout, int deltaX, int deltaY, int scrollY);

    /***
     * 绑定布局
     */
    public void attachLayout(SpringBackLayout springBackLayout) {
        // setSpringBackEnableOnTriggerAttached(true) is only set when P() is false.
        if (!springBackLayout.P()) {
            springBackLayout.setSpringBackEnableOnTriggerAttached(true);
        }
        // The content layout is added on every call; the header and footer views are first checked
        // against existing children so an earlier attachSheet cannot add them twice.
        this.springLayout = springBackLayout;
        springBackLayout.addView(contentLayout);
        if (headerSheetView != null) {
            boolean isAdded = false;
            // A header sheet attached before this call created its view without a parent, so it is
            // added here.
            for (int i = 0; i < springLayout.getChildCount(); i++) {
                if (springLayout.getChildAt(i) == headerSheetView) {
                    isAdded = true;
                }
            }
            if (!isAdded) {
                springLayout.addView(headerSheetView);
            }
        }
        // Footer views were already added to the container by attachSheet; the scan stops a second
        // add.
        if (footerSheetView != null) {
            boolean isAdded = false;
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) == footerSheetView) {
                    isAdded = true;
                }
            }
            if (!isAdded) {
                container.addView(footerSheetView);
            }
        }
        // Listeners are registered last, after all child views are in place for the first layout
        // and scroll events.
        springBackLayout.addOnLayoutChangeListener(this.layoutChangeListener);
        springBackLayout.setOnSpringListener(this.springListener);
        springBackLayout.b(this.scrollListener);
    }

    /***
     * 设置关闭监听
     */
    public void setDismissListener(SheetDismissListener sheetDismissListener) {
        dismissListener = sheetDismissListener;
    }

    /***
     * 设置监听
     */
    public void setActionListener(SheetActionListener sheetActionListener) {
        actionListener = sheetActionListener;
    }


    /***
     * 设置内容区回调函数
     */
    public void setContentCallback(ContentSheet.ContentSheetCallback contentSheetCallback) {
        contentCallback = contentSheetCallback;
    }

    /***
     * 设置头部弹窗回调函数
     */
    public void setHeaderCallback(HeaderSheet.HeaderSheetCallback headerSheetCallback) {
        headerCallback = headerSheetCallback;
    }


    /***
     * 设置底部浮层回调函数
     */
    public void setFooterCallback(FooterSheet.FooterSheetCallback footerSheetCallback) {
        footerCallback = footerSheetCallback;
    }


    /**
     * Entering idle notifies the active sheet and then clears the gesture fields; any other state
     * only changes currentState.
     */
    protected void setState(PanelState state) {
        currentState = state;
        if (currentState == idleState) {
            // The reset and final callbacks only fire when the last scroll state change reported
            // the gesture as finished.
            if (finished) {
                if (activeSheet != null) {
                    activeSheet.onReset();
                    if (activeSheet instanceof ContentSheet) {
                        // Content and header sheets get stage6, while a footer sheet gets shown;
                        // each receives the last scrollOffset.
                        notifyContentStage6(scrollOffset);
                    } else if (activeSheet instanceof HeaderSheet) {
                        notifyHeaderStage6(scrollOffset);
                    } else if (activeSheet instanceof FooterSheet) {
                        notifyFooterShown(scrollOffset);
                    }
                }
            }
            // Cleared after the notifications above, because they need activeSheet.
            activeSheet = null;
            activeIndex = -1;
            gestureLocked = false;
            velocityMonitor.clear();
        }
    }

    /**
     * Gets the current panel state
     *
     * @return the panel state
     */
    public PanelState getCurrentState() {
        return currentState;
    }

    /***
     * 获取当前的浮出层
     */
    public Sheet.SheetLevel getCurrentSheet() {
        return activeSheet;
    }

    /***
     * 获取头部的portal View
     */
    public View getHeaderView() {
        return headerSheetView;
    }

    /***
     * 获取内容区view
     */
    public View getContentView() {
        return contentSheetView;
    }


    public ViewGroup getContainer() {
        return container;
    }

    /***
     * 获取内容区布局
     */
    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    /***
     * 获取FooterSheet的view
     */
    public View getFooterView() {
        return footerSheetView;
    }

    // 装载sheet视图
    @Override
    public void attachSheet(SheetLevel sheetLevel) {
        // Creates each sheet kind's view once and wires the listener; a second sheet of the same
        // kind reuses the existing view.
        super.attachSheet(sheetLevel);
        if (sheetLevel instanceof HeaderSheet) {
            hasHeader = true;
            HeaderSheet headerSheet = (HeaderSheet) sheetLevel;
            // Only header and content sheets get a listener; footer sheets leave the scroll-down
            // state only through state changes.
            headerSheet.listener = headerSheetListener;
            if (headerSheetView == null) {
                // springLayout is null if attachLayout has not run yet; the view is then added
                // there later.
                headerSheetView = headerSheet.createView(inflater, springLayout);
                if (headerSheetView == null) {
                    headerSheetView = inflater.inflate(Layouts.layout_content, null);
                }
                if (springLayout != null && headerSheetView != null) {
                    springLayout.addView(headerSheetView);
                }
            }
        } else if (sheetLevel instanceof ContentSheet) {
            hasContent = true;
            ContentSheet contentSheet = (ContentSheet) sheetLevel;
            contentSheet.listener = contentSheetListener;
            if (this.contentSheetView == null) {
                this.contentSheetView = contentSheet.createView(inflater, contentLayout);
                // If the content sheet builds no view, three stage layouts go into contentLayout
                // instead and contentSheetView stays null, so the layout listener skips measuring
                // it.
                if (contentSheetView == null) {

                    View stageOne = this.inflater.inflate(Layouts.layout_stage_one, null);
                    View stageTwo = this.inflater.inflate(Layouts.layout_stage_two, null);
                    View stageThree = this.inflater.inflate(Layouts.layout_stage_three, null);
                    contentLayout.addView(stageOne);
                    contentLayout.addView(stageTwo);
                    contentLayout.addView(stageThree);
                }
                if (contentLayout != null && contentSheetView != null) {
                    contentLayout.addView(contentSheetView);
                }
            }
        } else if (sheetLevel instanceof FooterSheet) {
            hasFooter = true;
            FooterSheet footerSheet = (FooterSheet) sheetLevel;
            if (this.footerSheetView == null) {
                this.footerSheetView = footerSheet.createView(inflater, container);
                if (footerSheetView == null) {
                    // Inflated with the container for layout parameters but not attached, so the
                    // explicit addView below adds it once.
                    footerSheetView = inflater.inflate(Layouts.layout_footer_default, container, false);
                }
                if (container != null && footerSheetView != null) {
                    container.addView(footerSheetView);
                }
            }
        }
    }

    public boolean hasContentSheet() {
        return hasContent;
    }

    public boolean hasHeaderSheet() {
        return hasHeader;
    }

    public boolean hasFooterSheet() {
        return hasFooter;
    }

    @Override
    public boolean isSheetActive() {
        // Any state other than idle, including closing and showing, counts as active.
        return !(currentState == null || currentState == idleState);
    }


    @Override
    public boolean detachSheet(SheetLevel sheetLevel) {
        // Views are removed and flags cleared only when the base class reports that the sheet was
        // actually attached.
        boolean detached = super.detachSheet(sheetLevel);
        if (detached && sheetLevel instanceof HeaderSheet) {
            hasHeader = false;
            if (headerSheetView != null) {
                springLayout.removeView(headerSheetView);
                headerSheetView = null;
            }
        } else if (detached && sheetLevel instanceof ContentSheet) {
            hasContent = false;
            if (contentSheetView != null) {
                contentLayout.removeView(contentSheetView);
                contentSheetView = null;
            }
        } else if (detached && sheetLevel instanceof FooterSheet) {
            hasFooter = false;
            if (footerSheetView != null) {
                container.removeView(footerSheetView);
                footerSheetView = null;
            }
        }
        return detached;
    }


    private void initViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        velocityMonitor = new VelocityMonitor();
        // 内容区域
        contentLayout = (RelativeLayout) inflater.inflate(Layouts.layout_sheet_content, null);
        // Footer views live in this container inside contentLayout, so they are placed together
        // with the content layout.
        container = contentLayout.findViewById(Ids.container);
    }


    /**
     * Called only from the content sheet listener when a finishing content sheet was active in
     * scroll-down.
     */
    public static abstract interface SheetDismissListener {
        void onSheetDismissed(ContentSheet sheet);
    }

    /***
     * 浮出层的监听器
     */
    public static abstract interface SheetActionListener {
        /***
         * 开始展示的回调
         */
        void onSheetStarted(HeaderSheet sheet);

        /***
         * 浮层稳定后的回调
         */
        void onSheetSettled(HeaderSheet sheet, int distance);
    }

    /**
     * Milliseconds since the last trigger, using the elapsed realtime clock so wall-clock changes
     * do not affect it.
     */
    private long elapsedSinceStart() {
        if (startTime == -1) {
            return 0;
        } else {
            return SystemClock.elapsedRealtime() - startTime;
        }
    }


    /**
     * Puts startTime back to the -1 sentinel so the 5000 ms check cannot fire again until a sheet
     * triggers.
     */
    private void resetStartTime() {
        startTime = -1;
    }


    /**
     * Distance from rest within which a closing or settling panel returns to swipe while being
     * dragged.
     */
    private float computeSnapThreshold(SheetLevel target) {
        float threshold = -1;
        if (target != null && target instanceof ContentSheet) {
            threshold = getContentProgress();
        } else if (target != null && target instanceof HeaderSheet) {
            threshold = getHeaderProgress();
        } else if (target != null && target instanceof FooterSheet) {
            threshold = getFooterProgress();
        }
        // When no progress value is below zero, the result is 0F; otherwise the fallback is a
        // quarter of the way from trigger to full, e.g. trigger 100 and full 300 give 0.25 × 200 +
        // 100 = 150.
        if (threshold < 0) {
            if (scrollOffset < 0 && target == getTargetSheet() && getTargetSheet() != null) {
                return 0.25F * (getTargetSheet().fullOffset - getTargetSheet().triggerOffset) + getTargetSheet().triggerOffset;
            } else if (activeSheet != null && target instanceof ContentSheet) {
                return 0.25F * (activeSheet.fullOffset - activeSheet.triggerOffset) + activeSheet.triggerOffset;
            }
            return 0F;
        }
        return 0F;
    }


    /**
     * Returns the progress of FooterSheet
     *
     * @return progress of FooterSheet
     */
    private float getFooterProgress() {
        // With no callback set, progress is 0f for this sheet type.
        return footerCallback == null ? 0f : footerCallback.progress();
    }


    /**
     * Returns the progress of HeaderSheet
     *
     * @return progress of HeaderSheet
     */
    private float getHeaderProgress() {
        return headerCallback == null ? 0f : headerCallback.progress();
    }

    /**
     * Returns the progress of ContentSheet
     *
     * @return progress of ContentSheet
     */
    private float getContentProgress() {
        return contentCallback == null ? 0f : contentCallback.progress();
    }

    /**
     * Each notify helper forwards to its callback only when one is set; without one the event is
     * dropped.
     */
    private void notifyHeaderStage2(int distance) {
        if (headerCallback != null) {
            headerCallback.stage2(distance);
        }
    }

    private void notifyHeaderStage3(int distance) {
        if (headerCallback != null) {
            headerCallback.stage3(distance);
        }
    }

    private void notifyHeaderStage1(int scrollY) {
        if (headerCallback != null) {
            headerCallback.stage1(scrollY);
        }
    }

    private void notifyHeaderStage4(int scrollY) {
        if (headerCallback != null) {
            headerCallback.stage4(scrollY);
        }
    }

    private void notifyHeaderStage5(int scrollY) {
        if (headerCallback != null) {
            headerCallback.stage5(scrollY);
        }
    }

    private void notifyHeaderStage6(int scrollY) {
        if (headerCallback != null) {
            headerCallback.stage6(scrollY);
        }
    }

    private void notifyHeaderStage7(int scrollY) {
        if (headerCallback != null) {
            headerCallback.stage7(scrollY);
        }
    }

    private void notifyHeaderStage8(int scrollY) {
        if (headerCallback != null) {
            headerCallback.stage8(scrollY);
        }
    }

    private void notifyHeaderStage9(int scrollY) {
        if (headerCallback != null) {
            headerCallback.stage9(scrollY);
        }
    }


    /**
     * Content stage helpers follow the same pattern, passing the offset straight through to the
     * content callback.
     */
    private void notifyContentStage1(int scrollY) {
        if (contentCallback != null) {
            contentCallback.stage1(scrollY);
        }
    }

    private void notifyContentStage2(int scrollY) {
        if (contentCallback != null) {
            contentCallback.stage2(scrollY);
        }
    }

    private void notifyContentStage3(int scrollY) {
        if (contentCallback != null) {
            contentCallback.stage3(scrollY);
        }
    }

    private void notifyContentStage4(int scrollY) {
        if (contentCallback != null) {
            contentCallback.stage4(scrollY);
        }
    }

    private void notifyContentStage5(int scrollY) {
        if (contentCallback != null) {
            contentCallback.stage5(scrollY);
        }
    }

    private void notifyContentStage6(int scrollY) {
        if (contentCallback != null) {
            contentCallback.stage6(scrollY);
        }
    }

    private void notifyContentStage7(int scrollY) {
        if (contentCallback != null) {
            contentCallback.stage7(scrollY);
        }
    }

    private void notifyContentStage8(int scrollY) {
        if (contentCallback != null) {
            contentCallback.stage8(scrollY);
        }
    }

    private void notifyContentStage9(int scrollY) {
        if (contentCallback != null) {
            contentCallback.stage9(scrollY);
        }
    }

    /**
     * Footer notifications use named callback methods instead of numbered stages.
     */
    private void notifyFooterStage1(int scrollY) {
        if (footerCallback != null) {
            footerCallback.stage1(scrollY);
        }
    }

    private void notifyFooterDragStart(int scrollY) {
        if (footerCallback != null) {
            footerCallback.dragStart(scrollY);
        }
    }

    // 浮层到达完全展开
    private void dispatchFullReached(Sheet.SheetLevel target, int scrollY) {
        // Routes the full-offset event by sheet type: stage1 for content and header, and stage1 of
        // the footer callback for footer sheets; a null target is ignored.
        if (target != null && target instanceof ContentSheet) {
            notifyContentStage1(scrollY);
        } else if (target != null && target instanceof FooterSheet) {
            notifyFooterStage1(scrollY);
        } else if (target != null && target instanceof HeaderSheet) {
            notifyHeaderStage1(scrollY);
        }
    }

    // 按滑动距离分段通知
    private void dispatchProgress(Sheet.SheetLevel initTarget, Sheet.SheetLevel targetSheet, int scrollY) {
        // Splits |scrollY| into three bands around the sheet's offsets; with trigger 100 and full
        // 300, -50 gives stage8, -150 gives stage4 and 320 gives stage2.
        if (initTarget != null && initTarget instanceof ContentSheet) {
            if (Math.abs(scrollY) < initTarget.triggerOffset) {
                notifyContentStage8(scrollY);
            }
            if (Math.abs(scrollY) >= initTarget.triggerOffset && Math.abs(scrollY) < initTarget.fullOffset) {
                notifyContentStage4(scrollY);
            }
            if (Math.abs(scrollY) >= initTarget.fullOffset) {
                notifyContentStage2(scrollY);
            }
        } else if (initTarget != null && initTarget instanceof FooterSheet) {
            if (Math.abs(scrollY) < initTarget.triggerOffset) {
                notifyFooterBelowTrigger(scrollY);
            }
            if (Math.abs(scrollY) >= initTarget.triggerOffset && Math.abs(scrollY) < initTarget.fullOffset) {
                notifyFooterFlingStart(scrollY);
            }
            if (Math.abs(scrollY) >= initTarget.fullOffset) {
                notifyFooterExpanded(scrollY);
            }
        } else if (initTarget != null && initTarget instanceof HeaderSheet) {
            if (Math.abs(scrollY) < initTarget.triggerOffset) {
                notifyHeaderStage8(scrollY);
            }
            if (Math.abs(scrollY) >= initTarget.triggerOffset && Math.abs(scrollY) < initTarget.fullOffset) {
                notifyHeaderStage4(scrollY);
            }
            if (Math.abs(scrollY) >= initTarget.fullOffset) {
                notifyHeaderStage2(scrollY);
            }
        }
    }

    // 浮层被激活
    private void dispatchEntered(Sheet.SheetLevel target, int scrollY) {
        // Activation event: stage3 for content and header sheets, dragStart for footer sheets.
        if (target != null && target instanceof ContentSheet) {
            notifyContentStage3(scrollY);
        } else if (target != null && target instanceof FooterSheet) {
            notifyFooterDragStart(scrollY);
        } else if (target != null && target instanceof HeaderSheet) {
            notifyHeaderStage3(scrollY);
        }
    }

    private void dispatchSettled(Sheet.SheetLevel target, int scrollY) {
        // Settled event: stage9 for content and header sheets, settled for footer sheets.
        if (target != null && target instanceof ContentSheet) {
            notifyContentStage9(scrollY);
        } else if (target != null && target instanceof FooterSheet) {
            notifyFooterSettled(scrollY);
        } else if (target != null && target instanceof HeaderSheet) {
            notifyHeaderStage9(scrollY);
        }
    }

    private void dispatchReleased(Sheet.SheetLevel target, int scrollY) {
        // Release event: stage5 for content and header sheets, collapsed for footer sheets.
        if (target != null && target instanceof ContentSheet) {
            notifyContentStage5(scrollY);
        } else if (target != null && target instanceof FooterSheet) {
            notifyFooterCollapsed(scrollY);
        } else if (target != null && target instanceof HeaderSheet) {
            notifyHeaderStage5(scrollY);
        }
    }

    // 当前浮层切换
    private void dispatchSwitched(SheetLevel target, Sheet.SheetLevel targetSheet, int scrollY) {
        // Fires only when the newly active sheet differs from the one active before this scroll
        // event.
        if (target != null && target instanceof ContentSheet && targetSheet != target) {
            notifyContentStage7(scrollY);
        } else if (target != null && target instanceof FooterSheet && targetSheet != target) {
            notifyFooterHidden(scrollY);
        } else if (target != null && target instanceof HeaderSheet && targetSheet != target) {
            notifyHeaderStage7(scrollY);
        }
    }

    /**
     * The footer wrappers below follow the same null-check pattern as the stage helpers.
     */
    private void notifyFooterHidden(int scrollY) {
        if (footerCallback != null) {
            footerCallback.hidden(scrollY);
        }
    }

    private void notifyFooterShown(int scrollY) {
        if (footerCallback != null) {
            footerCallback.shown(scrollY);
        }
    }

    private void notifyFooterCollapsed(int scrollY) {
        if (footerCallback != null) {
            footerCallback.collapsed(scrollY);
        }
    }

    private void notifyFooterFlingStart(int scrollY) {
        if (footerCallback != null) {
            footerCallback.flingStart(scrollY);
        }
    }

    private void notifyFooterSettled(int scrollY) {
        if (footerCallback != null) {
            footerCallback.settled(scrollY);
        }
    }

    private void notifyFooterExpanded(int scrollY) {
        if (footerCallback != null) {
            footerCallback.expanded(scrollY);
        }
    }

    private void notifyFooterBelowTrigger(int scrollY) {
        if (footerCallback != null) {
            footerCallback.belowTrigger(scrollY);
        }
    }


    /**
     * Leaves idle only when a gesture starts, i.e. when the state moves from 0 to 1 or 2.
     */
    private class IdleState extends PanelState {
        @Override
        public void onStateChanged(int oldState, int newState) {
            if (oldState == 0 && (newState == 1 || newState == 2)) {
                setState(swipeState);
            }
        }
    }

    /**
     * Tracks which sheet the finger has reached and fires trigger, full and release events as
     * offsets cross each sheet's triggerOffset and fullOffset.
     */
    private class SwipeState extends PanelState {
        /**
         * True while scrollOffset is at or beyond the active sheet's fullOffset, as of the last
         * positive-offset scroll.
         */
        private boolean inFullStage = false;
        /**
         * Set once the target sheet triggers on a negative offset; compared before and after each
         * scroll to find the moment of triggering.
         */
        private boolean headerTriggered = false;
        /**
         * Records that a footer sheet reached full, so a fling settles it instead of releasing it.
         */
        private boolean footerFull = false;

        @Override
        void onStateChanged(int oldState, int newState) {
            // Returning to scroll state 0 ends the swipe; the flags are cleared for the next
            // gesture.
            if (newState == 0) {
                setState(idleState);
                springLayout.M(0, 0);
                headerTriggered = false;
                footerFull = false;
            }
        }

        @Override
        void onScrolled(int dx, int dy) {
            // Scroll events are ignored unless the state is 1 or 2.
            if (scrollState == 1 || scrollState == 2) {
                // Snapshot taken before any change, so dispatchSwitched can compare old and new
                // sheets.
                final Sheet.SheetLevel initTarget = activeSheet;
                boolean isFooterSheet;
                // Zero or positive offsets choose among getSheets(), while negative offsets go to
                // the target sheet.
                if (scrollOffset >= 0) {
                    headerTriggered = false;
                    final int pre = activeIndex;
                    final boolean wasInFullStage = inFullStage;
                    final Sheet.SheetLevel initialSheet = activeSheet;
                    //更新当前的Sheet
                    for (int i = 0; i < getSheets().size(); i++) {
                        // The loop assumes sheets are sorted by ascending triggerOffset; with
                        // triggers 100 and 250 an offset of 180 stops at index 0, and an offset at
                        // or below 100 leaves activeIndex unchanged.
                        if (scrollOffset <= getSheets().get(i).triggerOffset) {
                            break;
                        }
                        activeIndex = i;
                    }
                    if (activeIndex >= 0) {
                        Sheet.SheetLevel testSheet = getSheets().get(activeIndex);
                        isFooterSheet = testSheet != null && testSheet instanceof FooterSheet;
                        // A footer sheet is accepted only while dragging slowly (state 1, velocity
                        // below 1000); otherwise the earlier index is restored and the sheet stays
                        // unchanged.
                        if (!isFooterSheet || (velocity < 1000.0F && scrollState == 1)) {
                            activeSheet = testSheet;
                            dispatchSwitched(activeSheet, initTarget, lastScrollOffset);
                            // With fullOffset 300, an offset of 320 puts the sheet into its full
                            // stage.
                            inFullStage = scrollOffset >= activeSheet.fullOffset;
                        } else {
                            activeIndex = pre;
                        }
                    } else {
                        // Reached only when activeIndex is still -1, meaning no sheet has been
                        // passed yet.
                        activeSheet = null;
                        inFullStage = false;
                    }

                    // A switch is detected by comparing indices, not sheet references.
                    if (pre != activeIndex) {
                        //切换了Activatesheet
                        //转换Activatesheet时更新startTime
                        if (initialSheet != null) {
                            // The old sheet is left and the footer view hidden before the new
                            // sheet is shown.
                            initialSheet.onLeave();
                            if (getFooterView() != null) {
                                getFooterView().setVisibility(View.GONE);
                            }
                        }
                        if (activeSheet == null) {
                            if (getFooterView() != null) {
                                getFooterView().setVisibility(View.GONE);
                            }
                        } else {
                            // Only a footer sheet makes the footer view visible; a content sheet
                            // hides it.
                            if (activeSheet instanceof ContentSheet) {
                                if (getFooterView() != null) {
                                    getFooterView().setVisibility(View.GONE);
                                }
                            } else if (activeSheet instanceof FooterSheet) {
                                if (getFooterView() != null) {
                                    getFooterView().setVisibility(View.VISIBLE);
                                }
                            }
                            // Each activation restarts the clock used by the 5000 ms check in the
                            // content sheet listener.
                            startTime = SystemClock.elapsedRealtime();
                            activeSheet.onTrigger();
                            dispatchEntered(activeSheet, scrollOffset);
                            footerFull = false;
                            // A sheet entered already past its full offset gets onFull in the same
                            // scroll event.
                            if (inFullStage) {
                                if (activeSheet instanceof FooterSheet) {
                                    footerFull = true;
                                    HapticCompat.e(springLayout, miuix.view.h_2.w, miuix.view.h_2.i);
                                }
                                activeSheet.onFull();
                                dispatchFullReached(activeSheet, scrollOffset);
                            }
                        }
                    } else {
                        // Activatesheet不变，但是已达到临界点状态变化
                        if (initialSheet != null && wasInFullStage != inFullStage) {
                            if (wasInFullStage) {
                                startTime = SystemClock.elapsedRealtime();
                                initialSheet.onTrigger();
                                dispatchEntered(activeSheet, scrollOffset);
                                footerFull = false;
                            } else {
                                if (activeSheet instanceof FooterSheet) {
                                    footerFull = true;
                                }
                                HapticCompat.e(springLayout, miuix.view.h_2.w, miuix.view.h_2.k);
                                initialSheet.onFull();
                                dispatchFullReached(activeSheet, scrollOffset);
                            }
                        }
                    }
                } else if (scrollOffset < 0) {
                    // gestureLocked is only cleared on entering idle, so within one gesture the
                    // target sheet triggers at most once.
                    if (!gestureLocked) {
                        headerTriggered = false;
                    }
                    // Value before this event, used to catch the moment headerTriggered becomes
                    // true.
                    final boolean futsureHandOffToHeader = headerTriggered;
                    final Sheet.SheetLevel futureTarget = getTargetSheet();
                    if (futureTarget != null) {
                        // Marks the header view as revealed so onScrollStateChanged keeps it
                        // visible.
                        headerRevealed = true;
                        // 如果有HeaderSheet，则应该先显示一下
                        final View headerPortal = getHeaderView();
                        if (headerPortal != null) {
                            if (headerPortal.getVisibility() != View.VISIBLE) {
                                headerPortal.setVisibility(View.VISIBLE);
                            }
                        }
                        activeSheet = futureTarget;
                        dispatchSwitched(activeSheet, initTarget, lastScrollOffset);
                        // Triggers once |scrollOffset| passes the target's triggerOffset, e.g.
                        // -130 against a trigger of 100.
                        if (Math.abs(scrollOffset) > getTargetSheet().triggerOffset && !gestureLocked) {
                            gestureLocked = true;
                            headerTriggered = true;
                            //转换Activatesheet时更新startTime
                            startTime = SystemClock.elapsedRealtime();
                            futureTarget.onTrigger();
                            dispatchEntered(activeSheet, scrollOffset);
                        }
                        // The target goes straight from trigger to full in one event; during state
                        // 2 it calls M(0, fullOffset) and the panel switches to settling.
                        if (futsureHandOffToHeader != headerTriggered && headerTriggered) {
                            futureTarget.onFull();
                            dispatchFullReached(activeSheet, scrollOffset);
                            if (scrollState == 2) {
                                springLayout.M(0, futureTarget.fullOffset);
                                setState(settlingState);
                            }
                        }
                    }
                }
                //浮层状态发生变化
                dispatchProgress(activeSheet, initTarget, scrollOffset);
                return;
            }
        }

        /**
         * Decides where the panel goes when the spring reports a fling, based on the active
         * sheet's type and stage.
         */
        @Override
        boolean onFling() {
            // A footer sheet flung before reaching full has its footer view hidden at once.
            if (!inFullStage || activeSheet == null) {
                if (activeSheet != null && activeSheet instanceof FooterSheet) {
                    if (getFooterView() != null) {
                        getFooterView().setVisibility(View.GONE);
                    }
                }
            }
            // With no active sheet, the spring layout gets false and the state stays unchanged.
            if (activeSheet == null) {
                return false;
            }
            // Content sheets past the trigger either go to settling with M(0, -fullOffset) when
            // full, or are released with M(0, 0).
            if (activeSheet instanceof ContentSheet && scrollOffset > activeSheet.triggerOffset) {
                if (inFullStage) {
                    springLayout.M(0, -activeSheet.fullOffset);
                    setState(settlingState);
                } else {
                    // Release is only reported while the spring is still short of the full offset
                    // in magnitude.
                    if (Math.abs(springLayout.getSpringScrollY()) < Math.abs(activeSheet.fullOffset)) {
                        activeSheet.onRelease();
                        dispatchReleased(activeSheet, scrollOffset);
                    }
                    springLayout.M(0, 0);
                }
                return true;
            }
            // Header sheets always go to settling with M(0, fullOffset), whatever their stage.
            if (activeSheet instanceof HeaderSheet) {
                springLayout.M(0, activeSheet.fullOffset);
                setState(settlingState);
                return true;
            }
            // Footer sheets and content sheets not past their trigger reach this path and move to
            // the showing state.
            setState(showingState);
            // footerFull picks settle over release for the sheet.
            if (footerFull) {
                activeSheet.onSettle();
                dispatchSettled(activeSheet, scrollOffset);
            } else {
                activeSheet.onRelease();
                dispatchReleased(activeSheet, scrollOffset);
            }
            if (getFooterView() != null) {
                getFooterView().setVisibility(View.GONE);
            }
            return false;
        }
    }


    /**
     * Entered only from settling once a content or header sheet has come to rest; the sheet
     * listeners then move it to closing or idle.
     */
    private class ScrollDownState extends PanelState {

        @Override
        void onStateChanged(int oldState, int newState) {
            super.onStateChanged(oldState, newState);
        }

        @Override
        void onScrolled(int a, int b) {
            super.onScrolled(a, b);
        }

        @Override
        boolean onFling() {
            // A fling while a content sheet is beyond its full offset calls M(0, -fullOffset) and
            // keeps the panel in scroll-down.
            if (activeSheet != null && activeSheet instanceof ContentSheet && scrollOffset > activeSheet.fullOffset) {
                springLayout.M(0, -activeSheet.fullOffset);
                return true;
            }
            return super.onFling();
        }
    }

    /**
     * Waits for scroll state 0 and then goes idle; the scroll listener can also send it back to
     * swipe.
     */
    private class ClosingState extends PanelState {

        @Override
        void onStateChanged(int oldState, int newState) {
            super.onStateChanged(oldState, newState);
            if (newState == 0) {
                setState(idleState);
            }
        }
    }

    /**
     * Holds a released footer sheet until the scroll comes to rest.
     */
    private class ShowingState extends PanelState {
        @Override
        void onStateChanged(int oldState, int newState) {
            if (newState == 0) {
                setState(idleState);
            }
        }

        @Override
        void onScrolled(int a, int b) {
            // Dragging a footer sheet back below its trigger restarts the swipe; resetting
            // activeIndex to -1 makes the next selection count as a switch, so the sheet triggers
            // again.
            if (activeSheet != null && activeSheet instanceof FooterSheet && scrollOffset < activeSheet.triggerOffset && scrollState == 1) {
                activeIndex = -1;
                setState(swipeState);
            }
        }
    }

    /**
     * Waits for the spring to come to rest after a programmatic move, then moves to scroll-down
     * and settles the sheet.
     */
    private class SettlingState extends PanelState {

        @Override
        void onStateChanged(int oldState, int newState) {
            // The state changes to scroll-down before the sheet checks, so it changes even when no
            // sheet settles.
            if (newState == 0) {
                setState(scrollDownState);
                Sheet.SheetLevel targetSheet;
                // A content sheet settles itself; for a header sheet, the target sheet is the one
                // settled.
                if (activeSheet != null && activeSheet instanceof ContentSheet) {
                    targetSheet = activeSheet;
                    targetSheet.onSettle();
                } else if (getTargetSheet() != null && activeSheet instanceof HeaderSheet) {
                    targetSheet = getTargetSheet();
                    targetSheet.onSettle();
                } else {
                    // With neither case, the panel stays in scroll-down and no settled event is
                    // dispatched.
                    return;
                }
                // Dispatch uses activeSheet, which for a header path was set to the target sheet
                // during the swipe.
                dispatchSettled(activeSheet, scrollOffset);
            }
        }
    }
}
