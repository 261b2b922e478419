/*
 * Attaches up to three overscroll sheets to a SpringBackLayout through one SpringBackController: a
 * pull-to-privacy indicator, a pull-to-refresh header and a load-more footer. An enabled flag per
 * sheet decides whether it should be attached, and the update methods attach or detach it to
 * match. When detachSheet reports failure, that sheet's PendingAction is activated, and the
 * sheet's next onFinished runs the update again. Trigger events from the sheets reach the privacy
 * listener or the refresh/load listener.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import miuix.hybrid.R;
import miuix.recyclerview.widget.RecyclerView;
import miuix.springback.view.SpringBackLayout;

import app.util.ResourceHelper;
import overscroll.panel.Sheet;
import overscroll.panel.SpringBackController;

public class SpringBackHelper {

    private final SpringBackController springBack;
    private RecyclerView recyclerView;

    private PrivateIndicator indicator;
    private RefreshHeader headerView;
    private LoadFooter footerView;

    /**
     * By default the header and footer are attached by attachTo and the indicator is not.
     */
    private boolean footerEnabled = true;
    private boolean headerEnabled = true;
    private boolean indicatorEnabled = false;
    /**
     * Each action is activated only after a failed detach, and makes that sheet's onFinished
     * re-run its update.
     */
    private PendingAction indicatorAction = new PendingAction();
    private PendingAction footerAction = new PendingAction();
    private PendingAction headerAction = new PendingAction();

    private OnPullToRefreshListener loadRefreshListener;
    private OnPullToPrivacyListener indicatorListener;

    /**
     * A flag-guarded runnable gate; it runs nothing while inactive or when given null.
     */
    private class PendingAction {

        private boolean active;

        void runIfActive(Runnable runnable) {
            if (active && runnable != null) {
                runnable.run();
            }
        }

        void setActive(boolean active) {
            this.active = active;
        }

    }

    public SpringBackHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.springBack = new SpringBackController(this.recyclerView.getContext());
        // disable default effect
        this.recyclerView.setSpringEnabled(false);
        this.indicator = new PrivateIndicator();
        this.headerView = new RefreshHeader(0);
        this.footerView = new LoadFooter(0);
    }

    /**
     * Ignores null and skips sheets the controller already holds, so repeated enable calls do not
     * attach twice.
     */
    private void attachView(Sheet.SheetLevel view) {
        if (view == null) {
            return;
        }

        if (!springBack.contains(view)) {
            springBack.attachSheet(view);
        }
    }

    private class PrivateIndicator extends Sheet.IndicatorView {

        private View indicatorView;

        private View createIndicatorView(LayoutInflater inflater) {
            // The indicator layout is inflated without a parent, and its lock images, label text
            // and color are set to the blue variant.
            View view = inflater.inflate(R.layout.miuix_sbl_simple_indicator, null);
            ImageView lockedHeader = (ImageView)view.findViewById(R.id.indicator_locked_header);
            ImageView lockedBody = (ImageView)view.findViewById(R.id.indicator_locked_body);
            TextView label = (TextView)view.findViewById(R.id.label);
            lockedBody.setImageDrawable(ResourceHelper.getDrawable(view.getContext(), R.drawable.miuix_sbl_simple_indicator_locked_body_blue));
            lockedHeader.setImageDrawable(ResourceHelper.getDrawable(view.getContext(), R.drawable.miuix_sbl_simple_indicator_locked_header_blue));
            label.setText(com.miui.newmidrive.R.string.release_enter_private);
            label.setTextColor(ResourceHelper.getColor(view.getContext(), R.color.miuix_sbl_locked_text_blue));
            return view;
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup root) {
            // The view is built once and the same instance is returned on later calls.
            if (indicatorView == null) {
                indicatorView = createIndicatorView(inflater);
            }
            return indicatorView;
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onActivated() {
        }

        @Override
        protected void onCanceled() {
        }

        @Override
        protected void onFinished() {
            // A detach that failed earlier is retried once the sheet finishes.
            indicatorAction.runIfActive(new Runnable() {
                @Override
                public void run() {
                    updateIndicator();
                }
            });
        }

        @Override
        protected void onTriggered() {
            // Releasing past the indicator forwards to the privacy listener, if one is set.
            notifyIndicatorReleased();
        }

    }

    private class RefreshHeader extends Sheet.HeaderView {

        RefreshHeader(int orientation) {
            // Supplies four label string resources to the base header.
            super(orientation, new int[]{com.miui.newmidrive.R.string.refresh_label_pull_to_refresh, com.miui.newmidrive.R.string.refresh_label_release_to_refresh, com.miui.newmidrive.R.string.refresh_label_refreshing, com.miui.newmidrive.R.string.refresh_label_refreshed});
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onActivated() {
        }

        @Override
        protected void onCanceled() {
        }

        @Override
        protected void onFinished() {
            headerAction.runIfActive(new Runnable() {
                @Override
                public void run() {
                    updateHeader();
                }
            });
        }

        @Override
        protected void onTriggered() {
            // The header trigger calls onRefresh and the footer trigger calls onLoadMore, both on
            // the same listener.
            notifyRefreshTriggered();
        }

    }

    private class LoadFooter extends Sheet.FooterView {

        LoadFooter(int orientation) {
            super(orientation, new int[]{com.miui.newmidrive.R.string.load_label_up_refresh, com.miui.newmidrive.R.string.load_label_up_refresh_fail, com.miui.newmidrive.R.string.load_label_up_no_data, com.miui.newmidrive.R.string.load_label_up_none});
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onActivated() {
        }

        @Override
        protected void onCanceled() {
        }

        @Override
        protected void onFinished() {
            footerAction.runIfActive(new Runnable() {
                @Override
                public void run() {
                    updateFooter();
                }
            });
        }

        @Override
        protected void onTriggered() {
            notifyLoadTriggered();
        }

    }

    private void notifyIndicatorReleased() {
        if (indicatorListener != null) {
            indicatorListener.onPullToPrivacy();
        }
    }

    private void notifyLoadTriggered() {
        if (loadRefreshListener != null) {
            loadRefreshListener.onLoadMore();
        }
    }

    private void notifyRefreshTriggered() {
        if (loadRefreshListener != null) {
            loadRefreshListener.onRefresh();
        }
    }

    private void updateFooter() {
        if (springBack.contains(footerView)) {
            if (!footerEnabled) {
                // detachSheet returning false activates the pending action, so the footer's
                // onFinished calls updateFooter again; a successful detach deactivates it.
                footerAction.setActive(!springBack.detachSheet(footerView));
            }

        } else if (footerEnabled) {
            // A footer that was re-enabled while detached is attached right away.
            attachView(footerView);
        }
    }

    private void updateHeader() {
        if (springBack.contains(headerView)) {
            if (!headerEnabled) {
                // Same retry rule as the footer: a failed detach is retried from the header's
                // onFinished.
                headerAction.setActive(!springBack.detachSheet(headerView));
            }

        } else if (headerEnabled) {
            attachView(headerView);
        }
    }

    /**
     * Sheets are attached to the controller before the layout, and only those enabled at this
     * moment.
     */
    public void attachTo(SpringBackLayout layout) {
        if (indicatorEnabled) {
            attachView(indicator);
        }

        if (headerEnabled) {
            attachView(headerView);
        }

        if (footerEnabled) {
            attachView(footerView);
        }

        springBack.attachLayout(layout);
    }

    public void showFooter() {
        // These forward to the sheet views and do not change the enabled flags.
        footerView.show();
    }

    public void hideFooter() {
        footerView.hide();
    }

    public void hideHeader() {
        headerView.collapse();
    }

    /**
     * The enabled setters apply at once by attaching or detaching the matching sheet.
     */
    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
        updateFooter();
    }

    public void setIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
        updateIndicator();
    }

    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
        updateHeader();
    }

    public void setIndicatorListener(OnPullToPrivacyListener listener) {
        indicatorListener = listener;
    }

    public void setListener(OnPullToRefreshListener refreshListener) {
        this.loadRefreshListener = refreshListener;
    }

    /**
     * Public, unlike the header and footer updates, so callers can re-sync the indicator; a failed
     * detach is retried from its onFinished.
     */
    public void updateIndicator() {
        if (springBack.contains(indicator)) {
            if (!indicatorEnabled) {
                indicatorAction.setActive(!springBack.detachSheet(indicator));
            }

        } else {
            if (indicatorEnabled) {
                attachView(indicator);
            }
        }
    }

}
