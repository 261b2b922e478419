/*
 * Reports whether a display name ends in .apk once every two-character run ending in "1" is
 * stripped, so "game.apk.1" passes.
 */
package app.util;

import android.text.TextUtils;

public class ApkFileChecker {

    public static boolean isApkFile(String displayFileName) {
        if (TextUtils.isEmpty(displayFileName)) {
            return false;
        }
        displayFileName = displayFileName.replaceAll(".1", "");
        return displayFileName.endsWith(".apk");
    }
}
