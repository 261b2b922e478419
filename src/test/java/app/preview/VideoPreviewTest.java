package app.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.LocalFilePreviewActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;
import com.miui.newmidrive.ui.VideoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;

import androidx.appcompat.app.AlertDialog;
import app.retry.NetworkChecker;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * A tap on a video in the file tab opens the video preview, which shows the server's cover,
 * downloads the whole file from
 * the server and hands the copy to a video player through the local preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPreviewTest {

    private static final byte[] VIDEO = "a short clip's bytes".getBytes();

    @Test
    public void downloadsTheVideoAndHandsItToAPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets Environment's public directory to the external storage path used in this run.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        DriveFiles.installViewer(app, player, "video/*");
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String id = DriveFiles.upload(checker, "0", "clip.mp4", VIDEO);
        DriveFiles.uploadThumbnail(checker, id, DriveFiles.png(DriveFiles.BLUE, 96, 54));

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, "clip.mp4"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        DriveHost.settle();
        // On the host's mobile network the preview asks before it downloads.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The cover is checked before the next settle, so it must already be shown while the
        // download is still being settled.
        assertEquals(DriveFiles.BLUE, centre(preview.findViewById(R.id.video_cover)));
        Screens.save("video-preview", preview);
        DriveHost.settle();

        // The preview hands over to LocalFilePreviewActivity. That activity's own started intent
        // is the one addressed to the player.
        Intent local = shadowOf(preview).getNextStartedActivity();
        assertEquals(LocalFilePreviewActivity.class.getName(), local.getComponent().getClassName());
        LocalFilePreviewActivity opener = Robolectric.buildActivity(LocalFilePreviewActivity.class, local).setup().get();
        DriveHost.settle();
        Intent view = shadowOf(opener).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // Reading the data URI through the content resolver compares the handed-over copy with the
        // upload byte for byte.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(VIDEO, in.readAllBytes());
        }
    }

    /** The colour at the centre of the cover's picture. */
    private static int centre(ImageView cover) {
        // Reads the middle pixel of the cover bitmap. For an unscaled 96x54 picture this is (48,
        // 27).
        Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
