package com.miui.newmidrive.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.util.MiDriveCache;

/**
 * A downloaded file is handed to another app as a content URI of the app's provider, which reads
 * back the file's bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileProviderTest {

    @Test
    public void aDownloadedFileGetsAReadableContentUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As on a device, the public Download folder lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File file = new File(MiDriveCache.getDownloadDir(context), "note.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = LocalFileProvider.getFileUri(context, file);
        assertEquals("com.miui.newmidrive.fileprovider", uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
