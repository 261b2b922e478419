/*
 * Turns a File into a content Uri through this app's FileProvider authority.
 */
package com.miui.newmidrive.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.log.Logger;

public class LocalFileProvider extends FileProvider {
    public static Uri getFileUri(Context context, File file) {
        Uri uri = null;
        try {
            uri = getUriForFile(context, "com.miui.newmidrive.fileprovider", file);
        } catch (StringIndexOutOfBoundsException e) {
            Logger.error(e);
        }
        return uri;
    }
}
