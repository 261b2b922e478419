/*
 * Wraps one MediaPlayer and sends its callbacks to optional listeners. Callers set a source and
 * call load. Sources with an http or https scheme are prepared asynchronously, and all others
 * synchronously. A single PlayerEventRelay receives every MediaPlayer callback and forwards it to
 * whichever listener fields are set, so listeners may be swapped or left null at any time. When
 * the player reports it is prepared, the relay starts playback.
 */
package media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import app.log.Logger;
import androidx.core.math.MathUtils;

public class AudioPlayer {
    private final MediaPlayer player;
    private Context context;
    /**
     * Last clamped volume, kept so reset can apply it again.
     */
    private float volume = 1f;
    private Uri source;
    private StateListener stateListener;
    private ErrorListener errorListener;
    private BufferingListener bufferingListener;
    private SeekCompleteListener seekListener;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
        player = new MediaPlayer();
        PlayerEventRelay playerEventRelay = new PlayerEventRelay();
        player.setOnCompletionListener(playerEventRelay);
        player.setOnErrorListener(playerEventRelay);
        player.setOnPreparedListener(playerEventRelay);
        player.setOnBufferingUpdateListener(playerEventRelay);
        player.setOnSeekCompleteListener(playerEventRelay);
        player.setOnInfoListener(playerEventRelay);
    }

    private static void rethrow(IOException e) throws PlayerException {
        throw new PlayerException(e);
    }

    private void prepare() throws PlayerException {
        // A null source counts as local here, so it takes the synchronous path.
        boolean networkSource = isNetworkSource();
        loadSource(source, networkSource);
        // A synchronous prepare has finished loading by this point, so local sources report full
        // buffering at once; network sources report progress later through the relay.
        if (!networkSource && bufferingListener != null) {
            bufferingListener.onBuffering(100);
        }
    }

    private void loadSource(Uri path, boolean async) throws PlayerException {
        try {
            Logger.debug("media player async:" + async + " path:" + path);
            // Uses the application context taken in the constructor, so the player does not hold
            // on to an activity.
            player.setDataSource(context, path);
            if (async) {
                player.prepareAsync();
            } else {
                player.prepare();
            }
        } catch (IOException e) {
            // Wraps the IOException in the checked PlayerException so callers handle one exception
            // type.
            rethrow(e);
        }
    }

    public int getPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isNetworkSource() {
        if (source == null) {
            return false;
        } else {
            // The scheme comparison is case-sensitive, so "HTTP" is treated as local.
            return "http".equals(source.getScheme()) || "https".equals(source.getScheme());
        }
    }

    public void pause() {
        // Pausing when not playing does nothing and sends no onPause.
        if (player.isPlaying()) {
            player.pause();
            if (stateListener != null) {
                stateListener.onPause();
            }
        }
    }

    public void load() throws PlayerException {
        prepare();
    }

    public void release() {
        player.release();
    }

    public void reset() {
        player.reset(); // reset player
        // Applies the stored volume again after reset, so the value from the last setVolume
        // carries over.
        setVolume(volume);
    }

    /**
     * Seek the playing position
     *
     * @param position : milli seconds
     */
    public void seekTo(long position) {
        // Narrowed to int, so only positions up to Integer.MAX_VALUE milliseconds pass through
        // unchanged.
        player.seekTo((int) position);
    }

    public void setStreamType(int type) {
        player.setAudioStreamType(type);
    }

    public void setSource(Uri source) {
        this.source = source;
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    /**
     * Register for media player buffering event.
     *
     * @param listener listener of the buffering event
     */
    public void setBufferingListener(BufferingListener listener) {
        bufferingListener = listener;
    }

    /**
     * Register for media player error event.
     *
     * @param listener listener of the error event
     */
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Register for media player state event.
     *
     * @param listener listener of state event
     */
    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /**
     * Register for media player seek complete event.
     */
    public void setSeekListener(SeekCompleteListener listener) {
        seekListener = listener;
    }

    public void setVolume(float v) {
        // Keeps the value between 0 and 1 (1.5 becomes 1 and -0.2 becomes 0), and the same value
        // is used for both channels.
        final float clamped = MathUtils.clamp(v, 0f, 1f);
        volume = clamped;
        player.setVolume(clamped, clamped);
    }

    public void start() {
        // onStart is sent after every call, including the one the relay makes when preparation
        // finishes.
        player.start();
        if (stateListener != null) {
            stateListener.onStart();
        }
    }

    public void stop() {
        // Only a playing player is stopped. A paused one is left as it is.
        if (player.isPlaying()) {
            player.stop();
        }
    }

    public interface SeekCompleteListener {
        void onSeekComplete();
    }

    public interface ErrorListener {
        void onError(int what, int extra);
    }

    public interface StateListener {

        void onPause();

        void onStart();

        void onCompletion();
    }

    public interface BufferingListener {
        void onBuffering(int percent);

        void onBufferingEnd();

        void onBufferingStart();
    }

    /**
     * Generic Error
     */
    public abstract static class AudioPlayerException extends Exception {
        public AudioPlayerException(Throwable e) {
            super(e);
        }
    }

    /**
     * Player Error
     */
    public static class PlayerException extends AudioPlayerException {
        public PlayerException(IOException e) {
            super(e);
        }
    }

    /**
     * Inner class, so each callback reads the current listener fields of its enclosing player.
     */
    public class PlayerEventRelay implements MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Logger.debug("buffered:" + percent + "/100");
            if (bufferingListener != null) {
                bufferingListener.onBuffering(percent);
            }
        }

        @Override
        public void onCompletion(MediaPlayer arg0) {
            if (stateListener != null) {
                stateListener.onCompletion();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.debug("what:" + what + " extra:" + extra);
            if (errorListener != null) {
                errorListener.onError(what, extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not follow it with a
            // completion callback.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.debug("what:" + what + " extra:" + extra);
            if (bufferingListener != null) {
                // Only buffering start and end codes are forwarded, and all other info codes are
                // just logged.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        bufferingListener.onBufferingStart();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        bufferingListener.onBufferingEnd();
                        break;
                }
            }
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer arg0) {
            // Playback starts as soon as preparation finishes, and onStart is sent with it.
            start();
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Logger.trace();
            if (seekListener != null) {
                seekListener.onSeekComplete();
            }
        }
    }
}
