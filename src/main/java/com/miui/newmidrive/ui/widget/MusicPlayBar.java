/*
 * Bottom control bar for music playback that turns taps on its five buttons into PlayMode events
 * for a single PlayActionListener. The sort button cycles through sequence, random and single
 * modes and updates its icon and spoken description. The play button flips the playing flag and
 * the icon, while backward and forward only pass their event on. Play, backward and forward are
 * ignored until setPlayEnable(true); sort and download always respond. Callers set the shown play
 * state through play and pause, which share the playing flag with the click handler.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.newmidrive.R;

public class MusicPlayBar extends LinearLayout implements View.OnClickListener {
    private View sortButton;
    private View backwardButton;
    private View playButton;
    private View forwardButton;
    private View downloadButton;

    private ImageView playIcon;
    private ImageView sortIcon;

    /**
     * Mixes the three sort orders with one-shot actions, and the listener receives both kinds
     * through the same callback.
     */
    public enum PlayMode {
        SEQUENCE,
        SINGLE,
        RANDOM,
        BACKWARD,
        RESUME,
        PAUSE,
        FORWARD,
        DOWNLOAD
    }

    /**
     * Starts true while the icon still comes from the inflated layout, so the first enabled play
     * tap turns it false and reports PAUSE.
     */
    private boolean playing = true;
    private boolean playEnabled = false;
    /**
     * Current sort order, advanced by each sort tap and sent to the listener after each change.
     */
    private PlayMode playMode = PlayMode.SEQUENCE;

    public interface PlayActionListener {
        void onPlayAction(PlayMode playMode);
    }

    private PlayActionListener itemClickListener;

    public MusicPlayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.music_play_bar, this);

        sortButton = findViewById(R.id.music_sort);
        sortButton.setOnClickListener(this);

        backwardButton = findViewById(R.id.music_backward);
        backwardButton.setOnClickListener(this);

        playButton = findViewById(R.id.music_play);
        playButton.setOnClickListener(this);

        forwardButton = findViewById(R.id.music_forward);
        forwardButton.setOnClickListener(this);

        downloadButton = findViewById(R.id.music_download);
        downloadButton.setOnClickListener(this);

        playIcon = (ImageView) findViewById(R.id.play_icon);
        sortIcon = (ImageView) findViewById(R.id.sort_icon);
    }

    /**
     * A playing state shows the pause icon because the button then offers to pause; a stopped
     * state shows the play icon.
     */
    private void setPlayView(boolean play) {
        if (play) {
            showPauseState();
        } else {
            showPlayState();
        }
    }

    public void showPlayIcon() {
        playIcon.setImageResource(R.drawable.ic_music_play);
        // The content description is updated together with the icon so TalkBack announces what the
        // button will do.
        playButton.setContentDescription(getContext().getString(R.string.talkback_play));
    }

    public void showPlayState() {
        showPlayIcon();
    }

    public void showPauseState() {
        playIcon.setImageResource(R.drawable.ic_music_pause);
        playButton.setContentDescription(getContext().getString(R.string.talkback_pause));
    }

    /**
     * Changes only the flag and the icon; no listener event is sent, unlike a tap on the play
     * button.
     */
    public void play() {
        playing = true;
        setPlayView(playing);
    }

    public void pause() {
        playing = false;
        setPlayView(playing);
    }

    @Override
    public void onClick(View v) {
        if (v == sortButton) {
            // The cycle is SEQUENCE, RANDOM, SINGLE and back to SEQUENCE; the icon and description
            // change even when no listener is set.
            if (playMode == PlayMode.SEQUENCE) {
                playMode = PlayMode.RANDOM;
                sortIcon.setImageResource(R.drawable.ic_music_play_random);
                sortButton.setContentDescription(getContext().getString(R.string.talkback_random_play));
            } else if (playMode == PlayMode.RANDOM) {
                playMode = PlayMode.SINGLE;
                sortIcon.setImageResource(R.drawable.ic_music_play_single);
                sortButton.setContentDescription(getContext().getString(R.string.talkback_single_play));
            } else if (playMode == PlayMode.SINGLE) {
                playMode = PlayMode.SEQUENCE;
                sortIcon.setImageResource(R.drawable.ic_music_play_sequece);
                sortButton.setContentDescription(getContext().getString(R.string.talkback_list_play));
            }

            if (itemClickListener == null) {
                return;
            }
            itemClickListener.onPlayAction(playMode);
        } else if (v == backwardButton) {
            if (!playEnabled) {
                return;
            }
            if (itemClickListener == null) {
                return;
            }
            itemClickListener.onPlayAction(PlayMode.BACKWARD);
        } else if (v == playButton) {
            if (!playEnabled) {
                return;
            }
            // The flag flips before the event is chosen, so a tap while playing sends PAUSE and a
            // tap while paused sends RESUME.
            playing = !playing;
            setPlayView(playing);

            if (itemClickListener == null) {
                return;
            }
            itemClickListener.onPlayAction(playing ? PlayMode.RESUME : PlayMode.PAUSE);
        } else if (v == forwardButton) {
            if (!playEnabled) {
                return;
            }
            if (itemClickListener == null) {
                return;
            }
            itemClickListener.onPlayAction(PlayMode.FORWARD);
        } else if (v == downloadButton) {
            if (itemClickListener == null) {
                return;
            }
            itemClickListener.onPlayAction(PlayMode.DOWNLOAD);
        }
    }

    public void setItemClickListener(PlayActionListener listener) {
        itemClickListener = listener;
    }

    public void setPlayEnable(boolean enable) {
        playEnabled = enable;
    }
}
