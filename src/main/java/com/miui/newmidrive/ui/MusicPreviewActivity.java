/*
 * Plays a list of audio files, one at a time, from a cloud drive or from local storage. Static
 * launch methods check their arguments and pack them into Intent extras. onCreate reads the extras
 * back and starts one list loader, and onLoadResult keeps only the media files, finds the opened
 * item in that list, sets up the player and asks about mobile data before playing. playCurrent
 * picks one of three sources for the current item: a local path, an online URL fetched by
 * OnlineUrlTask, or a whole-file download through DownloadController, and each source ends in
 * preparePlayback. After that, player callbacks drive the cover animation, the once-a-second
 * progress refresh and the move to the next track, all sharing playlist, currentIndex, currentItem
 * and playState.
 */
package com.miui.newmidrive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.MusicPlayBar;
import com.miui.newmidrive.ui.widget.MusicPlayCover;

import app.category.BaseActivity;
import app.cloud.file.FileDownloadInfo;
import app.cloud.file.ProgressInfo;
import app.cloud.file.TransferProgress;
import app.cloud.file.TransferTask;
import app.convert.DownloadOperation;
import app.convert.FileOperation;
import cloud.selvarel.E2EEManager;
import app.download.DataRequestResult;
import app.download.DownloadController;
import app.error.ErrorResult;
import app.filelist.FileCategory;
import app.filelist.FileItem;
import app.filelist.ParseException2;
import app.filelist.PrivacyStatus;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.filelist2.PageLoadCallback;
import app.filelist3.FileListTask;
import app.filelist3.FileQueryLoader;
import app.filelist3.LocalFileTask;
import app.filelist3.PagedPreviewTask;
import app.filelist3.PreviewTask;
import app.filelist3.Task;
import app.filelist3.UploadFileLoader;
import app.filetask.OnlineUrlTask;
import listener.DownloadListener;
import app.log.Logger;
import media.AudioPlayer;
import network.NetworkMonitor;
import network.NetworkStatus;
import app.retry.NetworkChecker;
import app.stats.StatHelper;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.MediaTypes;
import app.util.MeteredNetworkDialogs;
import app.util.NetworkGuard;
import app.util.Preconditions;
import app.util.TaskUtils;
import app.util.WeakHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import miuix.appcompat.app.x_2;
import miuix.appcompat.app.a_2;

/**
 * The activity is its own WeakHandler message target, the load callback handed to every list
 * loader, and a network callback registered only between onResume and onPause.
 */
public class MusicPreviewActivity
        extends BaseActivity
        implements WeakHandler.MessageListener,
        PageLoadCallback, NetworkMonitor.NetworkCallback {

    /**
     * Each time this message is handled it refreshes the seek bar and elapsed time and posts
     * itself again 1000 ms later. It is removed on pause, on stop and in onDestroy.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    /**
     * Hides the online-play label 2000 ms after an online URL has been handed to the player.
     */
    private static final int MSG_DISMISS_ONLINE_PLAY = 2;

    private a_2 actionBar;
    private MusicPlayCover cover;
    private MusicPlayBar playBar;
    private SeekBar progressBar;
    private TextView playOnlineView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView nameView;
    private AudioPlayer player;
    private FileItem currentItem;
    /**
     * Receives both message types in handleMessage. onDestroy clears every pending message with a
     * null token.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Time in milliseconds when the last mobile-traffic toast was shown, used to suppress repeats
     * within 2000 ms. It starts at 0, so the first toast passes the check.
     */
    private long lastTrafficToastTime;
    /**
     * URL task for the current item, or null. fetchPlayUrl cancels the previous task before making
     * a new one, and the listener clears the field when a result arrives.
     */
    private OnlineUrlTask urlLoader;
    /**
     * Created lazily and reused for every playback download. Its paused flag is overwritten on
     * each startOnlineDownload.
     */
    private DownloadTaskListener downloadListener;
    /**
     * Key of the latest playback download. Results and progress for any other key are ignored, and
     * a non-empty value tells onDestroy that downloader exists and must be paused.
     */
    private String downloadKey;
    /**
     * Last toast shown by showToastAndSkip. It is cancelled before the next one so a chain of
     * skipped tracks does not queue toasts.
     */
    private Toast toast;
    /**
     * Created on the first startOnlineDownload and kept for the rest of the activity.
     */
    private DownloadController downloader;
    /**
     * Download operations the user started and that are still running. Entries are added on start,
     * removed on finish, and all are cancelled in onStop.
     */
    private List<FileOperation> operations = new ArrayList<>();
    /**
     * Media-only items from the loader's result. The field stays null until the first successful
     * load.
     */
    private List<FileItem> playlist;
    /**
     * Index of currentItem in playlist. Next and previous wrap around at both ends.
     */
    private int currentIndex;
    private PlayMode playMode = PlayMode.SEQUENCE;
    /**
     * Set only by player callbacks, so it is null before the first onStart, and resumePlayback
     * then does nothing.
     */
    private PlayState playState;

    /**
     * Translates play bar actions into playback, play mode and download calls on this activity.
     */
    private MusicPlayBar.PlayActionListener playBarListener = new MusicPlayBar.PlayActionListener() {

        @Override
        public void onPlayAction(MusicPlayBar.PlayMode playMode) {
            if (playMode == MusicPlayBar.PlayMode.RESUME) {
                resumePlayback();
            } else if (playMode == MusicPlayBar.PlayMode.PAUSE) {
                pausePlayback();
            } else if (playMode == MusicPlayBar.PlayMode.BACKWARD) {
                playPrevious();
            } else if (playMode == MusicPlayBar.PlayMode.FORWARD) {
                playNext();
            } else if (playMode == MusicPlayBar.PlayMode.RANDOM) {
                changePlayMode(PlayMode.RANDOM);
            } else if (playMode == MusicPlayBar.PlayMode.SEQUENCE) {
                changePlayMode(PlayMode.SEQUENCE);
            } else if (playMode == MusicPlayBar.PlayMode.SINGLE) {
                changePlayMode(PlayMode.SINGLE);
            } else if (playMode == MusicPlayBar.PlayMode.DOWNLOAD) {
                StatHelper.trackOperation(FileOperation.OperationType.DOWNLOAD, "music_preview");
                // Only items that are not local get downloaded. A local item just shows the
                // already-downloaded toast, though the stat above is still recorded.
                if (!currentItem.isLocal()) {
                    confirmDownload();
                } else {
                    Toast.makeText(MusicPreviewActivity.this,
                            R.string.file_is_downloaded, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Tracks the user's download operations so they can be cancelled in onStop, and reports the
     * result when each one finishes.
     */
    private FileOperation.OperationCallback operationListener = new FileOperation.OperationCallback() {

        @Override
        public void onPending(FileOperation operation) {
        }

        @Override
        public void onStarted(FileOperation operation) {
            // Kept so that cancelOperations can reach the operation if the activity stops while it
            // is still running.
            operations.add(operation);
        }

        @Override
        public void onFinished(FileOperation operation) {
            LoadResult result = operation.getResult();
            Logger.info("onOperationProgressUpdate: " + result);
            LoadResult.ResultCode resultCode = result.resultCode;
            if (resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                Toast.makeText(MusicPreviewActivity.this,
                        R.string.operation_transport_success, Toast.LENGTH_SHORT).show();
            } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
                Logger.error("operate is canceled");
            } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
                Logger.error("operate is failed");
            }
            // Removed whatever the result code is, so the list only ever holds operations that are
            // still running.
            operations.remove(operation);
        }
    };

    /**
     * Player callbacks that keep the cover, controls, progress ticks and playState in step with
     * the player.
     */
    private AudioPlayer.StateListener playerStateListener = new AudioPlayer.StateListener() {

        @Override
        public void onPause() {
            cover.stopLoading();
            cover.stopRotation();
            // Stops the progress loop so the seek bar holds its paused position.
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            // PAUSED lets resumePlayback continue with player.start instead of reloading the
            // track.
            playState = PlayState.PAUSED;
        }

        @Override
        public void onStart() {
            Logger.info("play onStarted");
            if (actionBar != null) {
                actionBar.A(R.string.music_preview_title_play);
            }
            cover.stopLoading();
            cover.startRotation();
            playBar.setPlayEnable(true);
            // The seek bar max is set to the duration, so seek bar progress and player positions
            // use the same unit, and the value read on a seek can go straight to player.seekTo.
            progressBar.setEnabled(true);
            progressBar.setMax(player.getDuration());
            totalTimeView.setText(DateUtils.formatDuration(player.getDuration()));
            currentTimeView.setText(DateUtils.formatDuration(player.getPosition()));
            // Starts the once-a-second progress loop that handleMessage keeps alive.
            scheduleProgressUpdate();
            playState = PlayState.STARTED;
        }

        @Override
        public void onCompletion() {
            Logger.info();
            // stopPlayback resets the progress display to 0 and stops the loop before the next
            // track is chosen.
            stopPlayback();
            // COMPLETED makes a later resume reload the track from the start through playCurrent.
            playState = PlayState.COMPLETED;
            // A remote item with no connection ends here, so playback stops on the finished track
            // instead of starting a load that would fail.
            if (!isReadyToPlay()) {
                return;
            }
            if (playMode == PlayMode.SEQUENCE) {
                playSequence();
            } else if (playMode == PlayMode.RANDOM) {
                playRandom();
            }
        }
    };

    /**
     * Only logs and shows a toast. It neither skips to another track nor changes playState.
     */
    private AudioPlayer.ErrorListener playerErrorListener = new AudioPlayer.ErrorListener() {

        @Override
        public void onError(int what, int extra) {
            Logger.error("what = " + what + ", extra = " + extra);
            Toast.makeText(MusicPreviewActivity.this, R.string.music_preview_failed, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Seeks when the user lets go of the thumb, and starts playback if it was not already running.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Runs the network check when the drag starts, before the new position is requested.
            NetworkGuard.checkNetworkForUpdate(MusicPreviewActivity.this);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int position = seekBar.getProgress();
            // The cover shows loading until playReadyListener gets onSeekComplete and switches it
            // back to rotation.
            resetCover();
            player.seekTo(position);
            // Seeking while the player is not playing also resumes, and resumePlayback decides how
            // from playState.
            if (!player.isPlaying()) {
                resumePlayback();
                playBar.play();
            }
        }
    };

    /**
     * Ends the loading animation that resetCover started for a seek.
     */
    private AudioPlayer.SeekCompleteListener playReadyListener = new AudioPlayer.SeekCompleteListener() {

        @Override
        public void onSeekComplete() {
            startCover();
        }
    };

    /**
     * Shows loading while the stream buffers and returns to rotation when buffering ends.
     */
    private AudioPlayer.BufferingListener bufferingListener = new AudioPlayer.BufferingListener() {

        @Override
        public void onBufferingStart() {
            resetCover();
        }

        @Override
        public void onBufferingEnd() {
            startCover();
        }

        @Override
        public void onBuffering(int percent) {
        }
    };
    /**
     * The single list loader for this screen. onLoadResult reads its result, and onDestroy cancels
     * it.
     */
    private Task<FileListResult> currentLoader;

    /**
     * Loads the category list at pageNumber with limit items in fileOrder. Like every
     * start*Preview method, it stores the task in currentLoader and passes this activity as the
     * callback, so onLoadResult reads the list from the same task.
     */
    private void startCategoryPreview(int limit, int pageNumber, SortType fileOrder) {
        Logger.info("music preview from category, limit = " + limit + ", pageNumber = " + pageNumber
                + ", mCurrentItem = " + currentItem + ", fileOrder = " + fileOrder);
        currentLoader = new FileListTask(this, new ParseException2(null), pageNumber, limit, fileOrder, this,
                getAccount(), true);
        currentLoader.start();
    }

    /**
     * Builds the playlist around currentItem for a screen opened from downloads, capped at limit.
     */
    private void startDownloadPreview(int limit) {
        Logger.info("music preview from download, limit = " + limit + ", mCurrentItem = " + currentItem);
        currentLoader = new PreviewTask(currentItem, limit, this);
        currentLoader.start();
    }

    /**
     * Loads one page of the folder identified by pageId, with currentItem, ordering and privacy
     * status passed to the task.
     */
    private void startFileListPreview(String pageId, String pageName, int pageNumber, SortType fileOrder,
                                      int limit, PrivacyStatus privacyStatus) {
        Logger.info("music preview from file list, pageId = " + pageId
                + ", pageName = " + pageName + "pageNumber: " + pageNumber
                + ", limit = " + limit + ", fileOrder = " + fileOrder
                + ", privacyStatus = " + privacyStatus
                + ", mCurrentItem = " + currentItem);
        currentLoader = new PagedPreviewTask(this, pageId, pageName, currentItem,
                pageNumber, limit, this, fileOrder, privacyStatus, getAccount(), true);
        currentLoader.start();
    }

    /**
     * Loads up to limit local files for a screen opened from the image picker.
     */
    private void startImagePickerPreview(int limit) {
        Logger.info("music preview from image picker, limit = " + limit + ", mCurrentItem = " + currentItem);
        currentLoader = new LocalFileTask(this, limit, this, getAccount());
        currentLoader.start();
    }

    /**
     * Loads the search result page for queryString, filtered by fileType, so the playlist matches
     * what the search showed.
     */
    private void startSearchPreview(String pageId, String pageName, int pageNumber, int limit, String queryString,
                                    FileCategory fileType, SortType fileOrder) {
        Logger.info("music preview from search, pageId = " + pageId
                + ", pageName = pageNumber: " + pageNumber + pageName + ", limit = " + limit
                + ", mCurrentItem = " + currentItem + ", queryString = " + queryString
                + ", fileType = " + fileType + ", fileOrder = " + fileOrder);
        currentLoader = new FileQueryLoader(this, pageId, pageName, fileType,
                currentItem, queryString, pageNumber, limit, fileOrder, this, getAccount());
        currentLoader.start();
    }

    /**
     * Builds the playlist around currentItem for a screen opened from uploads.
     */
    private void startUploadPreview(int limit) {
        Logger.info("music preview from upload, limit = " + limit + ", mCurrentItem = " + currentItem);
        currentLoader = new UploadFileLoader(this, currentItem, limit, this);
        currentLoader.start();
    }

    /**
     * Called only from startMusic after a successful list load, so player stays null before then
     * and onDestroy checks for null. The play bar and seek bar get their listeners only here.
     */
    private void initPlayer() {
        player = new AudioPlayer(this);
        player.setStreamType(AudioManager.STREAM_MUSIC);
        player.setStateListener(playerStateListener);
        player.setErrorListener(playerErrorListener);
        player.setSeekListener(playReadyListener);
        player.setBufferingListener(bufferingListener);
        playBar.setItemClickListener(playBarListener);
        progressBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * Must run before readIntentArgs, because loader callbacks and player callbacks write to these
     * views.
     */
    private void bindViews() {
        cover = (MusicPlayCover) findViewById(R.id.music_cover);
        playOnlineView = (TextView) findViewById(R.id.play_online);
        playBar = (MusicPlayBar) findViewById(R.id.music_bar);
        nameView = (TextView) findViewById(R.id.music_name);
        progressBar = (SeekBar) findViewById(R.id.music_progress);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);
    }

    /**
     * A local item can always be played. A remote item needs a connection reported by
     * NetworkStatus.
     */
    private boolean isReadyToPlay() {
        return currentItem.isLocal() || NetworkStatus.get(this).isConnected();
    }

    /**
     * Points the player at currentItem's path and starts loading. When isRest is true, the player
     * is reset first so it can take a new source after a previous track.
     */
    private void preparePlayback(boolean isRest) {
        Logger.info("isRest = " + isRest);
        // Every source path must end with a non-empty path here: the local path, the fetched URL
        // or the downloaded file path.
        Preconditions.checkStringNotEmptyWithMessage(currentItem.getFilePath(), "file path is null");
        // Switches the bar to its playing look before loading. A failure below is handled by
        // skipping to another track.
        playBar.play();
        if (isRest) {
            player.reset();
        }
        if (currentItem.getFilePath().startsWith("content")
                || currentItem.getFilePath().startsWith("http")
                || currentItem.getFilePath().startsWith("https")) {
            player.setSource(Uri.parse(currentItem.getFilePath()));
        } else {
            player.setSource(Uri.fromFile(new File(currentItem.getFilePath())));
        }
        try {
            player.load();
        } catch (AudioPlayer.AudioPlayerException e) {
            Logger.error(e);
            // A load failure shows a toast and moves to the next track, or closes the screen if
            // the playlist has only one item.
            showToastAndSkip(Toast.makeText(MusicPreviewActivity.this,
                    R.string.music_preview_failed, Toast.LENGTH_SHORT));
            return;
        }
        // Recorded only after load returns without an exception.
        StatHelper.trackPreviewOpen(currentItem.type);
    }

    /**
     * Picks any index in 0 to size-1, which may be the track that just finished. With one item it
     * always picks 0. It does not stop the player itself, because it is only called from
     * onCompletion after stopPlayback.
     */
    private void playRandom() {
        Logger.info("randomPlay: " + currentIndex + ", isPlaying = " + player.isPlaying());
        currentIndex = new Random().nextInt(playlist.size());
        currentItem = playlist.get(currentIndex);
        playCurrent(true);
    }

    /**
     * Stops the player and resets the controls and progress display to zero. playState is left for
     * the caller or callback to set.
     */
    private void stopPlayback() {
        player.stop();
        cover.stopLoading();
        cover.stopRotation();
        playBar.pause();
        progressBar.setProgress(0);
        currentTimeView.setText(DateUtils.formatDuration(0));
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    /**
     * Goes through playNext, so sequence mode wraps from the last item back to the first and loops
     * the whole list.
     */
    private void playSequence() {
        Logger.info("sequencePlay: " + currentIndex + ", isPlaying = " + player.isPlaying());
        playNext();
    }

    /**
     * Replaces the rotation with the loading animation while the player waits on a seek or on
     * buffering.
     */
    private void resetCover() {
        cover.stopRotation();
        cover.startLoading();
    }

    /**
     * Checks through Preconditions that pageNumber and limit are positive and that fileOrder and
     * item are non-null. A title that MediaTypes does not treat as media gets a toast and the
     * activity is not started.
     */
    public static void launchFromCategory(x_2 fragment, int pageNumber, int limit,
                                          SortType fileOrder, FileItem item) {
        Preconditions.checkPositive(pageNumber, "pageNumber is not greater than zero: " + pageNumber);
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(fileOrder, "fileOrder is null");
        Preconditions.checkNotNull(item, "fileItem is null");
        if (!MediaTypes.isMediaFile(item.getTitle())) {
            Toast.makeText(fragment.getContext(), R.string.music_format_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        launchIntent(fragment.getContext(), 2/*CATEGORY*/, null, null, null, pageNumber, limit, item,
                fileOrder, null, null, null);
    }

    /**
     * On a connection that MeteredNetworkDialogs says needs confirmation, the first listener
     * closes the screen and the second starts playback. isRest is false because the player was
     * just created and has no source to reset.
     */
    private void confirmMobileData() {
        if (MeteredNetworkDialogs.isMeteredConfirmNeeded(this)) {
            MeteredNetworkDialogs.showPlayDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    playCurrent(false);
                }
            });
        } else {
            playCurrent(false);
        }
    }

    /**
     * Plays a remote item by downloading the whole file. The isRest flag is stored on the listener
     * so the later preparePlayback call resets the player when asked to.
     */
    private void startOnlineDownload(boolean isRest) {
        showLoadingState();
        FileDownloadInfo fileDownloadInfo = TaskUtils.toDownloadRecord(currentItem, false, true);
        Logger.info("isRest: " + isRest + ", startDownload: " + fileDownloadInfo);
        // Recorded before the task is added, so a result that arrives early already matches the
        // key.
        downloadKey = fileDownloadInfo.getKey();
        if (downloader == null) {
            downloader = new DownloadController(this, getAccount());
        }
        if (downloadListener == null) {
            downloadListener = new DownloadTaskListener();
        }
        downloadListener.setPaused(isRest);
        // Set on every call, because onDestroy clears it with setListener(null).
        downloader.setListener(downloadListener);
        downloader.addTask(fileDownloadInfo);
    }

    /**
     * Permanent download of the current item requested from the play bar, separate from the
     * playback download in startOnlineDownload. The item goes into a one-element set because
     * DownloadOperation takes a set, and progress arrives through operationListener.
     */
    private void downloadCurrent() {
        Logger.info("");
        Set<FileItem> set = new HashSet<>();
        set.add(currentItem);
        DownloadOperation operation = new DownloadOperation(this, getAccount(), set, operationListener);
        operation.startDownload();
    }

    /**
     * Same checks as launchFromCategory, plus pageId, pageName and privacyStatus must be non-null.
     * Those values let the loader rebuild the same folder page.
     */
    public static void launchFromFileList(x_2 fragment, String pageId, String pageName, int pageNumber, int limit,
                                          SortType fileOrder, PrivacyStatus privacyStatus, FileItem item) {
        Preconditions.checkNotNull(pageId, "pageId is null");
        Preconditions.checkNotNull(pageName, "pageName is null");
        Preconditions.checkPositive(pageNumber, "pageNumber is not greater than zero: " + pageNumber);
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(fileOrder, "fileOrder is null");
        Preconditions.checkNotNull(privacyStatus, "privacyStatus is null");
        Preconditions.checkNotNull(item, "fileItem is null");
        if (!MediaTypes.isMediaFile(item.getTitle())) {
            Toast.makeText(fragment.getContext(), R.string.music_format_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        launchIntent(fragment.getContext(), 1/*FILE_LIST*/, null, pageId, pageName, pageNumber, limit, item,
                fileOrder, null, null, privacyStatus);
    }

    /**
     * Disables the play bar and seek bar until the player's onStart enables them again, so the
     * user cannot seek or toggle a source that is still loading.
     */
    private void showLoadingState() {
        if (actionBar != null) {
            actionBar.A(R.string.music_preview_title_loading);
        }
        playBar.setPlayEnable(false);
        cover.startLoading();
        progressBar.setEnabled(false);
    }

    /**
     * refreshCurrentItem swaps the item from the intent for the playlist element with the same
     * fileId, so the indexOf call that follows finds it in the list. If no match exists, the
     * screen closes.
     */
    private void startMusic() {
        Logger.info("startMusic");
        if (refreshCurrentItem()) {
            currentIndex = playlist.indexOf(currentItem);
            initPlayer();
            confirmMobileData();
        } else {
            finish();
        }
    }

    /**
     * Passes pageNumber 0 and no order, because the download preview loader takes only limit and
     * the item.
     */
    public static void launchFromDownload(x_2 fragment, int limit, FileItem item) {
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(item, "fileItem is null");
        if (!MediaTypes.isMediaFile(item.getTitle())) {
            Toast.makeText(fragment.getContext(), R.string.music_format_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        launchIntent(fragment.getContext(), 5/*DOWNLOAD*/, null, null, null, 0, limit, item,
                null, null, null, null);
    }

    /**
     * Like launchFromDownload, this passes only limit and the item, for the local-file loader.
     */
    public static void launchFromImagePicker(x_2 fragment, int limit, FileItem item) {
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(item, "fileItem is null");
        if (!MediaTypes.isMediaFile(item.getTitle())) {
            Toast.makeText(fragment.getContext(), R.string.music_format_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        launchIntent(fragment.getContext(), 4/*IMAGE_PICKER*/, null, null, null, 0, limit, item,
                null, null, null, null);
    }

    /**
     * Every launcher passes through here. The from value selects the loader in readIntentArgs, and
     * the other extras are that loader's arguments, with null where a source does not use them.
     */
    private static void launchIntent(Context context, int from, String groupId, String parentId,
                                     String pageName, int pageNumber, int limit, FileItem fileItem,
                                     SortType fileOrder, String queryString, FileCategory type,
                                     PrivacyStatus privacyStatus) {
        Intent intent = new Intent(context, MusicPreviewActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("group_id", groupId);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("page_name", pageName);
        intent.putExtra("page_number", pageNumber);
        intent.putExtra("limit", limit);
        intent.putExtra("file_item", fileItem);
        // False only when from is 7, and true for each value the launchers here pass.
        intent.putExtra("report_operate", from != 7);
        intent.putExtra("page_order", fileOrder);
        intent.putExtra("query_string", queryString);
        intent.putExtra("type", type);
        intent.putExtra("privacy_status", privacyStatus);
        context.startActivity(intent);
    }

    /**
     * Passes only limit and the item, for the upload loader.
     */
    public static void launchFromUpload(x_2 fragment, int limit, FileItem item) {
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(item, "fileItem is null");
        if (!MediaTypes.isMediaFile(item.getTitle())) {
            Toast.makeText(fragment.getContext(), R.string.music_format_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        launchIntent(fragment.getContext(), 6/*UPLOAD*/, null, null, null, 0, limit, item,
                null, null, null, null);
    }

    /**
     * Picks a source for currentItem. A local item plays from its path. A remote item uses an
     * online URL when MediaTypes.isLossyMediaFile is true for its title and E2EE is off, and
     * otherwise the whole file is downloaded first.
     */
    private void playCurrent(final boolean isRest) {
        Logger.info("isRest:" + isRest);
        // Every branch starts by showing loading. The player's onStart, or a later track, clears
        // it.
        showLoadingState();
        nameView.setText(currentItem.getTitle());
        if (currentItem.isLocal()) {
            // A local item with an empty path or missing content is skipped like a load failure.
            if (TextUtils.isEmpty(currentItem.getFilePath())
                    || FileUtils.isContentMissing(this, currentItem.getFilePath())) {
                showToastAndSkip(Toast.makeText(MusicPreviewActivity.this,
                        R.string.exception_file_no_exist, Toast.LENGTH_SHORT));
            } else {
                preparePlayback(isRest);
            }
        } else {
            if (MediaTypes.isLossyMediaFile(currentItem.getTitle())
                    && !E2EEManager.getInstance().isE2eeEnabled()) {
                fetchPlayUrl(isRest);
            } else {
                startOnlineDownload(isRest);
            }
        }
    }

    /**
     * Cancelling first means only the latest task can call back. The listener also ignores any
     * result whose fileId differs from currentItem.
     */
    private void fetchPlayUrl(boolean isRest) {
        cancelUrlLoading();
        urlLoader = new OnlineUrlTask(this, currentItem.fileId, isRest);
        urlLoader.setListener(new PlayUrlListener());
        urlLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes an Activity instead of a fragment and, besides the shared checks, requires non-null
     * queryString and fileType so the same search can be run again.
     */
    public static void launchFromSearch(Activity activity, String pageId, String pageName,
                                        int pageNumber, int limit, SortType fileOrder, FileItem item,
                                        String queryString, FileCategory fileType) {
        Preconditions.checkNotNull(pageId, "pageId is null");
        Preconditions.checkNotNull(pageName, "pageName is null");
        Preconditions.checkPositive(pageNumber, "pageNumber is not greater than zero: " + pageNumber);
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(queryString, "queryString is null");
        Preconditions.checkNotNull(fileType, "fileType is null");
        Preconditions.checkNotNull(fileOrder, "fileOrder is null");
        Preconditions.checkNotNull(item, "fileItem is null");
        if (!MediaTypes.isMediaFile(item.getTitle())) {
            Toast.makeText(activity, R.string.music_format_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        launchIntent(activity, 3/*SEARCH*/, null, pageId, pageName, pageNumber, limit, item,
                fileOrder, queryString, fileType, null);
    }

    /**
     * Looks up currentItem by fileId instead of equality. It returns false and shows a long toast
     * when no item in the loaded list has that fileId.
     */
    private boolean refreshCurrentItem() {
        FileItem found = null;
        // look up the item with the same file id in the loaded playlist
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).fileId.equals(currentItem.fileId)) {
                found = playlist.get(i);
                break;
            }
        }
        if (found != null) {
            // From here on, currentItem is the list's own instance, so setFilePath calls on it
            // change the playlist entry as well.
            currentItem = found;
            return true;
        }
        Toast.makeText(MusicPreviewActivity.this,
                R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Together with handleMessage, this forms a loop that refreshes once a second until the
     * message is removed.
     */
    private void scheduleProgressUpdate() {
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
    }

    /**
     * The listener is removed before cancel, so a task that still finishes cannot call back into
     * this activity.
     */
    private void cancelUrlLoading() {
        if (urlLoader != null) {
            urlLoader.setListener(null);
            urlLoader.cancel(true);
            urlLoader = null;
        }
    }

    /**
     * Called from onStop, so the user's downloads do not keep running after the screen is hidden.
     */
    private void cancelOperations() {
        for (FileOperation operation : operations) {
            operation.cancel();
        }
        operations.clear();
    }

    /**
     * Inverse of resetCover: stops loading and resumes rotation.
     */
    private void startCover() {
        cover.stopLoading();
        cover.startRotation();
    }

    /**
     * Keeps the loader's order, so next and previous follow the list in the order it was shown.
     */
    private List<FileItem> filterSupportedFiles(List<FileItem> src) {
        List<FileItem> dest = new ArrayList<>();
        for (FileItem item : src) {
            if (MediaTypes.isMediaFile(item.getTitle())) {
                dest.add(item);
            }
        }
        return dest;
    }

    /**
     * When the current item is remote and there is no connection, it only runs the network check
     * and leaves playback alone. Otherwise the index steps back with wraparound: with 5 items,
     * index 0 becomes 5-1=4 and index 3 becomes 2.
     */
    private void playPrevious() {
        Logger.info("handleBackward: " + currentIndex + ", isPlaying: "
                + player.isPlaying());
        if (!isReadyToPlay()) {
            NetworkGuard.checkNetworkForUpdate(this);
            return;
        }
        stopPlayback();
        currentIndex = (currentIndex <= 0 ? playlist.size() : currentIndex) - 1;
        currentItem = playlist.get(currentIndex);
        playCurrent(true);
    }

    /**
     * Only SINGLE mode loops in the player. SEQUENCE and RANDOM rely on onCompletion to pick the
     * next track.
     */
    private void changePlayMode(PlayMode playMode) {
        Logger.info("handleChangePlayMode: " + playMode);
        // onCompletion reads the stored mode to choose the next track.
        this.playMode = playMode;
        if (playMode == PlayMode.SINGLE) {
            player.setLooping(true);
        } else {
            player.setLooping(false);
        }
    }

    /**
     * Cancels any earlier toast from this method before showing the new one. With more than one
     * item it moves to the next track, and with one item it closes the screen.
     */
    private void showToastAndSkip(Toast toast) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = toast;
        toast.show();
        if (playlist.size() > 1) {
            playNext();
        } else {
            finish();
        }
    }

    /**
     * Maps two known list-load failure reasons to their own messages. Any other reason, including
     * null, shows exception_default.
     */
    private void showErrorToast(LoadResult.FailureReason failedReason) {
        int text = R.string.exception_default;
        if (failedReason == PageError.NETWORK_NOT_AVAILABLE) {
            text = R.string.exception_net_not_available;
        } else if (failedReason
                == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            text = R.string.exception_not_support_modify_for_overseas_user;
        }
        Toast.makeText(MusicPreviewActivity.this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * On a connection that MeteredNetworkDialogs says needs confirmation, the download starts only
     * through the dialog's listener. Otherwise it starts at once.
     */
    private void confirmDownload() {
        if (MeteredNetworkDialogs.isMeteredConfirmNeeded(this)) {
            MeteredNetworkDialogs.showDownloadDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadCurrent();
                }
            });
        } else {
            downloadCurrent();
        }
    }

    /**
     * Same readiness check as playPrevious. The index then steps forward and wraps: with 3 items,
     * index 2 becomes 0 and index 0 becomes 1.
     */
    private void playNext() {
        Logger.info("handleForward: " + currentIndex + ", isPlaying: " + player.isPlaying());
        if (!isReadyToPlay()) {
            NetworkGuard.checkNetworkForUpdate(this);
            return;
        }
        stopPlayback();
        if (currentIndex < playlist.size() - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        currentItem = playlist.get(currentIndex);
        playCurrent(true);
    }

    /**
     * Only asks the player to pause. playState becomes PAUSED when the player's onPause callback
     * runs.
     */
    private void pausePlayback() {
        Logger.info("handlePausePlay: " + player.isPlaying());
        player.pause();
    }

    /**
     * PAUSED continues where playback stopped. COMPLETED reloads the track from the start if it
     * can be played, and otherwise runs the network check and restores the play icon. STARTED only
     * logs, and a null state does nothing.
     */
    private void resumePlayback() {
        Logger.info("handleResumePlay: " + player.isPlaying());
        if (playState == PlayState.PAUSED) {
            player.start();
        } else if (playState == PlayState.COMPLETED) {
            if (isReadyToPlay()) {
                playCurrent(true);
            } else {
                NetworkGuard.checkNetworkForUpdate(this);
                playBar.showPlayIcon();
            }
        } else if (playState == PlayState.STARTED) {
            Logger.warn("Start again!");
        }
    }

    /**
     * Reads back the extras written by launchIntent and starts the loader that matches from.
     */
    private void readIntentArgs() {
        Intent argument = getIntent();
        int from = argument.getIntExtra("from", 0);
        String groupId = argument.getStringExtra("group_id");
        String pageId = argument.getStringExtra("parent_id");
        String pageName = argument.getStringExtra("page_name");
        int pageNumber = argument.getIntExtra("page_number", 0);
        int limit = argument.getIntExtra("limit", 0);
        // Set before the switch, because several loaders take currentItem.
        currentItem = (FileItem) argument.getSerializableExtra("file_item");
        boolean report = argument.getBooleanExtra("report_operate", true);
        SortType fileOrder = (SortType) argument.getSerializableExtra("page_order");
        String queryString = argument.getStringExtra("query_string");
        FileCategory type = (FileCategory) argument.getSerializableExtra("type");
        PrivacyStatus privacyStatus = (PrivacyStatus) argument.getSerializableExtra("privacy_status");
        switch (from) {
            case 1/*FILE_LIST*/:
                startFileListPreview(pageId, pageName, pageNumber, fileOrder, limit, privacyStatus);
                break;
            case 2/*CATEGORY*/:
                startCategoryPreview(limit, pageNumber, fileOrder);
                break;
            case 3/*SEARCH*/:
                startSearchPreview(pageId, pageName, pageNumber, limit, queryString, type, fileOrder);
                break;
            case 4/*IMAGE_PICKER*/:
                startImagePickerPreview(limit);
                break;
            case 5/*DOWNLOAD*/:
                startDownloadPreview(limit);
                break;
            case 6/*UPLOAD*/:
                startUploadPreview(limit);
                break;
            // A missing from extra reads as 0 and lands here, so the activity fails instead of
            // waiting for a load that never starts.
            default:
                throw new IllegalArgumentException("intent param from is null");
        }
    }

    public void setupActionBar() {
        // May be null. Every later use of actionBar checks for null first.
        actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.A(R.string.music_preview_title_loading);
        } else {
            Logger.error("actionbar is null");
        }
    }

    // ~ inherit from WeakHandler.MessageListener
    @Override
    public void handleMessage(Message msg) {
        // Progress ticks read the player position straight into the seek bar, whose max is the
        // duration, then post the next tick.
        switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                int position = player.getPosition();
                progressBar.setProgress(position);
                currentTimeView.setText(DateUtils.formatDuration(position));
                scheduleProgressUpdate();
                break;
            case MSG_DISMISS_ONLINE_PLAY:
                playOnlineView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // ~ inherit from NetworkMonitor.NetworkCallback
    @Override
    public void onNetworkChanged() {
        // Only starts the cover's loading animation. A later onStart, seek completion or buffering
        // end stops it.
        cover.startLoading();
    }

    @Override
    public void onNetworkConfigChanged() {
        Logger.info("onNetworkConfigChangedInMainThread");
        NetworkStatus status = NetworkStatus.get(this);
        // Warns about traffic at most once per 2000 ms. A toast at 10000 blocks a change at 11500,
        // which is 1500 later, and a change at 12500, which is 2500 later, shows again and stores
        // 12500.
        if (status.isMobileConnected()) {
            long current = System.currentTimeMillis();
            if (current - lastTrafficToastTime > 2000) {
                Toast.makeText(this,
                        R.string.music_play_attention_network_traffic,
                        Toast.LENGTH_SHORT).show();
                lastTrafficToastTime = current;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActionBar and bindViews. readIntentArgs comes last
        // because the loader it starts calls back into views that must already be bound.
        setContentView(R.layout.activity_preview_music);
        setupActionBar();
        bindViews();
        readIntentArgs();
        StatHelper.trackPageView("music_preview");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the list load so onLoadResult cannot start playback on a destroyed screen.
        if (currentLoader != null) {
            currentLoader.cancel();
        }
        // Clears both progress ticks and pending label hides.
        handler.removeCallbacksAndMessages(null);
        // player is null if no list load succeeded. Otherwise it is stopped if playing, then reset
        // and released.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
        }
        // downloadKey is set only after downloader has been created, so a non-empty key means
        // downloader exists.
        if (!TextUtils.isEmpty(downloadKey)) {
            downloader.pauseTask();
            downloader.setListener(null);
        }
        cancelUrlLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so network callbacks arrive only while the screen is in the
        // foreground.
        NetworkMonitor.getInstance().unregisterCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkMonitor.getInstance().registerCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the user's file downloads when the screen is no longer visible. Playback downloads
        // are paused in onDestroy instead.
        cancelOperations();
    }

    /**
     * A list load has started; the screen keeps playing what it has until onLoadResult.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void onLoadResult(LoadResult result) {
        Logger.info(result);
        LoadResult.ResultCode resultCode = result.resultCode;
        // On success the list is filtered and playback starts. On failure only an error toast is
        // shown. Other result codes, such as cancelled, are ignored.
        if (resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
            playlist = filterSupportedFiles(currentLoader.getResult().items);
            startMusic();
        } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
            showErrorToast(result.failedReason);
        }
    }

    /**
     * The activity's own modes. playBarListener maps the play bar's RANDOM, SEQUENCE and SINGLE
     * actions onto these.
     */
    public enum PlayMode {
        SINGLE, SEQUENCE, RANDOM,
    }

    /**
     * Player lifecycle as seen through StateListener callbacks. resumePlayback branches on it.
     */
    public enum PlayState {
        STARTED, PAUSED, COMPLETED,
    }

    /**
     * Handles the online URL result, plays it, and falls back to a full download for one error
     * code.
     */
    public class PlayUrlListener implements OnlineUrlTask.OnlineUrlListener {

        @Override
        public void onOnlineUrlLoaded(OnlineUrlTask.OnlineUrlResult result) {
            // The task has finished, so nothing is left for cancelUrlLoading to cancel.
            urlLoader = null;
            Preconditions.checkNotNull(result, "result is null");
            // Results for an item that is no longer current are only logged, so a late URL cannot
            // replace the track now loading.
            if (result.fileId.equals(currentItem.fileId)) {
                if (result instanceof OnlineUrlTask.OnlineUrlSuccess) {
                    // The URL is stored as the item's path, so preparePlayback parses it as a web
                    // URI.
                    currentItem.setFilePath(((OnlineUrlTask.OnlineUrlSuccess) result).url);
                    // Removes a pending hide, so the label stays visible for the full 2000 ms
                    // after this track's URL.
                    handler.removeMessages(MSG_DISMISS_ONLINE_PLAY);
                    playOnlineView.setVisibility(View.VISIBLE);
                    // result.refresh decides whether preparePlayback resets the player first.
                    preparePlayback(result.refresh);
                    handler.sendEmptyMessageDelayed(MSG_DISMISS_ONLINE_PLAY, 2000);
                } else if (result instanceof OnlineUrlTask.OnlineUrlError) {
                    Logger.error(((OnlineUrlTask.OnlineUrlError) result).error);
                    Throwable error = ((OnlineUrlTask.OnlineUrlError) result).error;
                    if (error instanceof ErrorResult) {
                        // Only error code 11011 falls back to downloading the whole file. Any
                        // other ErrorResult code shows the generic failure toast.
                        if (((ErrorResult) error).code == 11011) {
                            startOnlineDownload(result.refresh);
                        } else {
                            Toast.makeText(MusicPreviewActivity.this,
                                    R.string.music_preview_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkChecker.NetworkException) {
                        Toast.makeText(MusicPreviewActivity.this,
                                R.string.music_play_online_network_not_available, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MusicPreviewActivity.this,
                                R.string.music_preview_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Logger.warn("File id is not same. result fileId:" + result.fileId + " currentItem fileId:" + currentItem.fileId);
            }
        }
    }

    /**
     * Receives playback download results from DownloadController and acts only on the task whose
     * key matches downloadKey.
     */
    private class DownloadTaskListener implements DownloadListener {

        /**
         * Holds the isRest value from the latest startOnlineDownload call and is passed to
         * preparePlayback as its reset flag.
         */
        private boolean paused;

        @Override
        public void onDownloadResult(DataRequestResult result, TransferTask task) {
            // The controller can report other tasks, so only the latest playback download is acted
            // on.
            if (task.getKey().equals(downloadKey)) {
                DataRequestResult.ResultCode resultCode = result.resultCode;
                if (resultCode == DataRequestResult.ResultCode.RESULT_CODE_SUCCESSED) {
                    // The downloaded file's path replaces the item's path, so preparePlayback
                    // plays it as a local file unless it starts with content or http.
                    currentItem.setFilePath(task.getFilePath());
                    Logger.info(currentItem);
                    preparePlayback(paused);
                } else if (resultCode == DataRequestResult.ResultCode.RESULT_CODE_FAILED) {
                    // A failure shows a network message when the reason is NETWORK_NOT_AVAILABLE
                    // and a download-failed message otherwise. The screen stays on this track.
                    Toast.makeText(MusicPreviewActivity.this,
                            result.failedReason == PageError.NETWORK_NOT_AVAILABLE
                                    ? R.string.exception_net_not_available
                                    : R.string.music_preview_download_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onDownloadProgress(String key, ProgressInfo fileInfo, TransferProgress progress) {
            // Progress for the current download is only logged and is not shown on screen.
            if (key.equals(downloadKey)) {
                Logger.info(TaskUtils.calcProgress(fileInfo.transferred, fileInfo.total, 100));
            }
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }
    }
}
