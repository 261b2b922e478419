// Stand-in for the vendor UI library miuix (not served): a preference row with a text at its end,
// on the androidx Preference.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import miuix.hybrid.R;

public class TextPreference extends Preference {
    private CharSequence text;

    public TextPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.miuix_preference_text);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.miuix_preference_text);
    }

    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.miuix_preference_text);
    }

    /** Sets the text at the row's end. */
    public void setText(CharSequence text) {
        this.text = text;
        notifyChanged();
    }

    /** Sets the text at the row's end from a string resource. */
    public void R0(int resId) {
        setText(getContext().getString(resId));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView textView = (TextView) holder.findViewById(R.id.text_right);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
