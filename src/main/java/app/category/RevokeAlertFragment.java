/*
 * Shows a revoke alert whose text depends on one flag. newInstance stores the flag in the
 * arguments and onCreate reads it back. onCreateView inflates the layout and fills the reminder
 * view with a description and a card summary.
 */
package app.category;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.RevokeReminderView;

public class RevokeAlertFragment extends Fragment {
    private boolean isRecallPrivacy;
    private RevokeReminderView reminderView;

    private void bindReminderText() {
        // Both branches format string resources with fixed numeric arguments and parse the results
        // as HTML. The flag picks the privacy-recall texts or the cancel texts.
        if (isRecallPrivacy) {
            reminderView.setReminder(Html.fromHtml(String.format(getString(R.string.privacy_recall_alert_description),
                    1, 200, 200,
                    2
            )), Html.fromHtml(String.format(getString(R.string.privacy_recall_alert_reminder_card_summary),
                    1, 2
            )));
        } else {
            reminderView.setReminder(Html.fromHtml(String.format(getString(R.string.cancel_mi_drive_alert_description),
                    1,
                    200,
                    2
            )), Html.fromHtml(String.format(getString(R.string.cancel_mi_drive_alert_reminder_card_summary),
                    1,
                    2
            )));
        }
    }

    public static RevokeAlertFragment newInstance(boolean isRecallPrivacy) {
        RevokeAlertFragment fragment = new RevokeAlertFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_is_recall_privacy", isRecallPrivacy);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments or the key are missing, the flag reads as false, which selects the
        // cancel texts.
        isRecallPrivacy = getArguments() != null && getArguments().getBoolean("extra_is_recall_privacy", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alert, container, false);
        reminderView = root.findViewById(R.id.alert_reminder);
        // Must run after reminderView is found, since bindReminderText writes into it.
        bindReminderText();
        return root;
    }
}
