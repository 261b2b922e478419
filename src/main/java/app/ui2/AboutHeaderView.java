/*
 * Vertical, centred header that inflates about_header into itself and fills its version label with
 * the about_version string followed by AppInfo.getVersion.
 */
package app.ui2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import util.AppInfo;

public class AboutHeaderView extends LinearLayout {
    private Context context;

    public AboutHeaderView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setupLayout(context);
        updateVersionText();
    }

    /**
     * Must run after setupLayout, because header_app_version exists only once the layout has been
     * inflated into this view; before that findViewById returns null.
     */
    private void updateVersionText() {
        TextView versionView = (TextView)findViewById(R.id.header_app_version);
        versionView.setText(context.getString(R.string.about_version) + AppInfo.getVersion
                (context));
    }

    private void setupLayout(Context context) {
        View.inflate(context, R.layout.about_header, this);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        // The dimension values are cast to int, which truncates any fractional pixels.
        setPadding(0, (int) getResources().getDimension(R.dimen.about_app_icon_margin_top), 0, (int) getResources().getDimension(R.dimen.about_app_icon_margin_bottom));
    }
}
