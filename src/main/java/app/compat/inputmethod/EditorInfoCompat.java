/*
 * Stores the text around the cursor, and the selection inside it, in an EditorInfo for an input
 * method. From API 30 on, the platform method does this. On older versions the text goes into the
 * extras Bundle under androidx keys, with the selection made relative to the stored text. There,
 * text longer than 2048 characters is cut down around the selection without splitting surrogate
 * pairs, and password fields store no text at all.
 */
package app.compat.inputmethod;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.util.Preconditions;

@SuppressLint("PrivateConstructorForUtilityClass")
public final class EditorInfoCompat {
    private static final String[] EMPTY_MIME_TYPES = new String[0];

    /**
     * dir 0 checks for a low surrogate, the trailing half of a pair, and dir 1 for a high
     * surrogate, the leading half; any other value gives false.
     */
    private static boolean isSurrogateAt(CharSequence cs, int pos, int dir) {
        switch(dir) {
            case 0:
                return Character.isLowSurrogate(cs.charAt(pos));
            case 1:
                return Character.isHighSurrogate(cs.charAt(pos));
            default:
                return false;
        }
    }

    private static boolean isPasswordInputType(int inputType) {
        // The mask keeps the low twelve bits, class plus variation, and compares them with three
        // fixed values.
        int variation = 4095 & inputType;
        return variation == 129 || variation == 225 || variation == 18;
    }

    public static void setContentMimeTypes(@NonNull EditorInfo editorInfo, @Nullable String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void setInitialSurroundingSubText(@NonNull EditorInfo editorInfo, @NonNull CharSequence subText, int subTextStart) {
        Preconditions.checkNotNull(subText);
        if (Build.VERSION.SDK_INT >= 30) {
            EditorInfoCompat.Api30Impl.setInitialSurroundingSubText(editorInfo, subText, subTextStart);
        } else {
            int newSelStart;
            int newSelEnd;
            int oldSelStart;
            update: {
                oldSelStart = editorInfo.initialSelStart;
                int oldSelEnd = editorInfo.initialSelEnd;
                // A reversed selection is put in order, then shifted so it counts from the start
                // of subText. Example: initialSelStart 10, initialSelEnd 5 and subTextStart 3 give
                // newSelStart 2 and newSelEnd 7.
                if (oldSelStart > oldSelEnd) {
                    newSelStart = oldSelEnd - subTextStart;
                } else {
                    newSelStart = oldSelStart - subTextStart;
                }

                if (oldSelStart > oldSelEnd) {
                    newSelEnd = oldSelStart - subTextStart;
                } else {
                    newSelEnd = oldSelEnd - subTextStart;
                }

                int subTextLength = subText.length();
                // If subTextStart is negative or the selection does not fit inside subText,
                // control falls through to the null text below.
                if (subTextStart >= 0 && newSelStart >= 0 && newSelEnd <= subTextLength) {
                    if (isPasswordInputType(editorInfo.inputType)) {
                        putSurroundingText(editorInfo, (CharSequence)null, 0, 0);
                    } else if (subTextLength <= 2048) {
                        putSurroundingText(editorInfo, subText, newSelStart, newSelEnd);
                    } else {
                        putTruncatedSurroundingText(editorInfo, subText, newSelStart, newSelEnd);
                    }
                    // Leaves the labeled block so the null text below does not overwrite what was
                    // just stored.
                    break update;
                }

                putSurroundingText(editorInfo, (CharSequence)null, 0, 0);
            }

        }
    }

    public static void setInitialSurroundingText(@NonNull EditorInfo editorInfo, @NonNull CharSequence surroundingText) {
        if (Build.VERSION.SDK_INT >= 30) {
            EditorInfoCompat.Api30Impl.setInitialSurroundingSubText(editorInfo, surroundingText, 0);
        } else {
            // Below API 30 the call routes to the same fallback, with the text starting at offset
            // 0.
            setInitialSurroundingSubText(editorInfo, surroundingText, 0);
        }

    }

    private static void putSurroundingText(@NonNull EditorInfo editorInfo, @Nullable final CharSequence surroundingText, int selStart, int selEnd) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }

        // Copying into a SpannableStringBuilder keeps the stored text apart from later edits to
        // the caller's text; null stays null.
        CharSequence ss = surroundingText != null ? new SpannableStringBuilder(surroundingText) : null;
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", ss);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selStart);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selEnd);
    }

    private static void putTruncatedSurroundingText(@NonNull EditorInfo editorInfo, @NonNull CharSequence surroundingText, int offset, int size) {
        // offset and size are the selection's start and end. A selection longer than 1024
        // characters is dropped, leaving a cursor, and the 2048-character budget goes to the text
        // before and after it.
        int truncatedSelection = size - offset > 1024 ? 0 : size - offset;
        int surroundingTextBudget = 2048 - truncatedSelection;
        // Example: length 5000, offset 3000, size 3010. The selection is 10 and the budget 2038.
        // The after part is min(1990, 2038 - 1630) = 408 and the before part min(3000, 1630) =
        // 1630, so the start is 1370. The result spans 1370 to 3418, 2048 characters, with the
        // selection at 1630 to 1640.
        int surroundingTextAfterMaxLength = Math.min(surroundingText.length() - size, surroundingTextBudget - Math.min(offset, (int)(surroundingTextBudget * 0.8)));
        int surroundingTextBeforeMaxLength = Math.min(offset, surroundingTextBudget - surroundingTextAfterMaxLength);
        int truncatedSurroundingTextFrom = offset - surroundingTextBeforeMaxLength;
        // The start moves past a trailing surrogate half and the end stops before a leading half,
        // so neither edge falls in the middle of a pair.
        if (isSurrogateAt(surroundingText, truncatedSurroundingTextFrom, 0)) {
            ++truncatedSurroundingTextFrom;
            --surroundingTextBeforeMaxLength;
        }

        if (isSurrogateAt(surroundingText, size + surroundingTextAfterMaxLength - 1, 1)) {
            --surroundingTextAfterMaxLength;
        }

        CharSequence truncatedSurroundingText;
        // When the selection was dropped, the before and after parts are joined without it;
        // otherwise one contiguous slice is taken.
        if (truncatedSelection != size - offset) {
            truncatedSurroundingText = TextUtils.concat(new CharSequence[]{surroundingText.subSequence(truncatedSurroundingTextFrom, truncatedSurroundingTextFrom + surroundingTextBeforeMaxLength), surroundingText.subSequence(size, size + surroundingTextAfterMaxLength)});
        } else {
            truncatedSurroundingText = surroundingText.subSequence(truncatedSurroundingTextFrom, surroundingTextBeforeMaxLength + truncatedSelection + surroundingTextAfterMaxLength + truncatedSurroundingTextFrom);
        }

        int newSelStart = surroundingTextBeforeMaxLength;
        putSurroundingText(editorInfo, truncatedSurroundingText, newSelStart, truncatedSelection + newSelStart);
    }

    @RequiresApi(30)
    private static class Api30Impl {

        @DoNotInline
        static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence subText, int subTextStart) {
            editorInfo.setInitialSurroundingSubText(subText, subTextStart);
        }
    }
}
