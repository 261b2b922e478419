/*
 * Restyles a TextView's existing text by copying it into a SpannableString, adding or replacing
 * spans, and setting it back on the view.
 */
package app.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

public class TextSpans {
    public static void colorFirstLine(TextView tv, final int color) {

        CharSequence cs = tv.getText();
        String txt = cs.toString();
        int end = cs.length();

        // If the text has no newline, or starts with one, the whole text is colored; "Title\nBody"
        // colors only 0 to 5. The inclusive end means text inserted at the end of the span also
        // takes the color.
        int firstLineEnd = txt.indexOf("\n");
        if (firstLineEnd > 0) {
            end = firstLineEnd;
        }
        Spannable s = new SpannableString(cs);
        s.setSpan(new ForegroundColorSpan(color), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tv.setText(s);
    }

    public static void styleLinks(TextView tv, final boolean showUnderline, final int linkColor) {

        Spannable s = new SpannableString(tv.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // Each link keeps its URL and range but draws with the requested underline setting and
            // color.
            span = new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(showUnderline);
                    ds.setColor(linkColor);
                }
            };
            s.setSpan(span, start, end, 0);
        }

        tv.setText(s);
    }
}
