/*
 * Validates file names in two layers. The first is a 128-entry ASCII whitelist built in the static
 * initializer. The second is checkName, which applies emptiness, whitespace, length and dot-only
 * rules before consulting the whitelist. Every rejection from checkName uses code 10002 and
 * differs only in its message.
 */
package app.filebrowser;

import android.text.TextUtils;

import app.util.Preconditions;
import cloud.obderia.error.ErrorWithCode;

public class NameValidator {
    /**
     * Indexed by char code; only ASCII slots exist, so chars at or above 128 are never looked up.
     */
    private static boolean[] allowedChars = new boolean[128];

    static {
        for (char c = '0'; c <= '9'; c++) {
            allowedChars[c] = true;
        }

        for (char c = 'A'; c <= 'Z'; c++) {
            allowedChars[c] = true;
        }

        for (char c = 'a'; c <= 'z'; c++) {
            allowedChars[c] = true;
        }

        allowedChars['$'] = true;
        allowedChars['%'] = true;
        allowedChars['\''] = true;
        allowedChars['-'] = true;
        allowedChars['_'] = true;
        allowedChars['@'] = true;
        allowedChars['~'] = true;
        allowedChars['`'] = true;
        allowedChars['!'] = true;
        allowedChars['('] = true;
        allowedChars[')'] = true;
        allowedChars['{'] = true;
        allowedChars['}'] = true;
        allowedChars['^'] = true;
        allowedChars['#'] = true;
        allowedChars['&'] = true;
        allowedChars['.'] = true;
        allowedChars['+'] = true;
        allowedChars[','] = true;
        allowedChars[';'] = true;
        allowedChars['='] = true;
        allowedChars['['] = true;
        allowedChars[']'] = true;
        // Space is allowed inside a name, while checkName rejects leading and trailing whitespace
        // separately.
        allowedChars[' '] = true;
    }

    public static boolean hasOnlyAllowedChars(String filename) {
        // Empty input is rejected before the scan; what happens on failure is left to
        // Preconditions.
        Preconditions.checkStringNotEmpty(filename);
        char[] chars = filename.toCharArray();

        // characters outside the ASCII table are not restricted
        for (char c : chars) {
            // Example: "a/b" fails on '/', which is never set, while a name made only of
            // characters above 127 passes.
            if (c < allowedChars.length && !allowedChars[c]) {
                return false;
            }
        }

        return true;
    }

    public static void checkName(String name) throws ErrorWithCode {
        if (TextUtils.isEmpty(name)) {
            throw new ErrorWithCode(10002, "empty name");
        } else if (!name.equals(name.trim())) {
            throw new ErrorWithCode(10002, "name with leading/trailing spaces: '" + name + "'");
        } else if (name.length() > 160) {
            throw new ErrorWithCode(10002, "long name: " + name);
        } else if (name.matches("^\\.*$")) {
            throw new ErrorWithCode(10002, "invalid name: " + name);
        } else if (!hasOnlyAllowedChars(name)) {
            throw new ErrorWithCode(10002, "invalid name: " + name);
        }
    }
}
