/*
 * Plays songs through the music preview and inspects the player the preview holds.
 * ShadowMediaPlayer reports every source as 60 seconds long. An .mp3 and a .flac are uploaded, and
 * the preview opened on a.mp3 shows the network dialog. After confirming it, the preview must play
 * a.mp3, show its name, and show a total time of 01:00. The play button toggles pause, and forward
 * moves to b.flac. Idling the looper past the end of the last song must return to the first song.
 * mediaPlayer reaches the MediaPlayer through private fields. contentOf reads back the bytes
 * behind the player's data source, whether that source is a URL or a file.
 */
package app.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;
import com.miui.newmidrive.ui.MusicPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

import androidx.appcompat.app.AlertDialog;
import app.retry.NetworkChecker;
import media.AudioPlayer;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * A tap on a song in the file tab opens the music preview, which plays the server's song (a lossy
 * one streamed, a lossless one downloaded first), pauses, and moves through the folder's songs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPreviewTest {

    /**
     * Each song has distinct bytes, so contentOf can tell which song the player was given.
     */
    private static final byte[] FIRST = "first song".getBytes();
    private static final byte[] SECOND = "second song, lossless".getBytes();

    @Test
    public void playsPausesAndMovesThroughTheFoldersSongs() throws Exception {
        // Every data source gets a length of 60000 ms and no preparation delay. This length is
        // what makes the 01:00 total asserted below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // A zone half an hour off the hour shows a song's length unshifted.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        DriveFiles.upload(checker, "0", "a.mp3", FIRST);
        DriveFiles.upload(checker, "0", "b.flac", SECOND);

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, "a.mp3"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        MusicPreviewActivity preview = Robolectric.buildActivity(MusicPreviewActivity.class, intent).setup().get();
        DriveHost.settle();
        // On the host's mobile network the preview asks before it plays.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DriveHost.settle();
        MediaPlayer player = mediaPlayer(preview);
        assertEquals("a.mp3", ((TextView) preview.findViewById(R.id.music_name)).getText().toString());
        assertTrue(player.isPlaying());
        // Comparing bytes rather than URIs accepts either a streamed source or a downloaded file.
        assertArrayEquals(FIRST, contentOf(player));
        assertEquals("01:00", ((TextView) preview.findViewById(R.id.total_time)).getText().toString());
        Screens.save("music-preview", preview);

        preview.findViewById(R.id.music_play).performClick();
        assertFalse(player.isPlaying());
        preview.findViewById(R.id.music_play).performClick();
        assertTrue(player.isPlaying());

        preview.findViewById(R.id.music_forward).performClick();
        DriveHost.settle();
        assertEquals("b.flac", ((TextView) preview.findViewById(R.id.music_name)).getText().toString());
        assertTrue(player.isPlaying());
        assertArrayEquals(SECOND, contentOf(player));

        // At the end of the last song the list starts again from the first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        DriveHost.settle();
        assertEquals("a.mp3", ((TextView) preview.findViewById(R.id.music_name)).getText().toString());
        assertTrue(player.isPlaying());
    }

    /**
     * Reads the activity's private "player" field, then the MediaPlayer held inside it, by
     * reflection. Renaming either field breaks this helper.
     */
    private static MediaPlayer mediaPlayer(MusicPreviewActivity activity) {
        AudioPlayer audio = ReflectionHelpers.getField(activity, "player");
        return ReflectionHelpers.getField(audio, "player");
    }

    /** The bytes behind the player's source: the stream URL or the downloaded file. */
    private static byte[] contentOf(MediaPlayer player) throws Exception {
        DataSource source = shadowOf(player).getDataSource();
        // The shadow keeps the source string in a field named dataSource. The string is parsed as
        // a URI so that its scheme can choose how to read the bytes.
        Uri uri = Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource"));
        // A file: URI is read from disk. Any other URI is opened as a URL, which fetches the song
        // again.
        if ("file".equals(uri.getScheme())) {
            return Files.readAllBytes(new File(uri.getPath()).toPath());
        }
        try (InputStream in = new URL(uri.toString()).openStream()) {
            return in.readAllBytes();
        }
    }
}
