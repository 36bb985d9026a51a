/*
 * Shows one media attachment row that plays audio or video through ExoPlayer and downloads the
 * file through FileDownloader, reporting download progress both in the row and in a status-bar
 * notification. bind fills the row and picks the audio or video layout; context, extension,
 * mediaUri and mediaItem are set only there, so bind must run before any click or event reaches
 * the view. A play click posts an ActionHolder3 ADD over EventBus, and every registered view
 * answers with cleanup, so only one player runs at a time. toggleDownload starts or pauses a task
 * whose DownloadListener builds DownloadTask notifications, and DownloadTask.show posts
 * PostPageRequest EDIT events that the subscriber uses to mirror progress in any view showing the
 * same attachment.
 */
package ir.lanveto.kowsarnet.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.CancelNotificationReceiver;
import ir.lanveto.kowsarnet.app.FullPostVideoActivity;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.ActionHolder3;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.PostPageRequest;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.widget.RespectiveImageView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MediaAttachmentView extends LinearLayout {

    /**
     * Created on the thread that builds the view, so its runnables run on that thread's looper. It
     * carries the playback timer ticks and seek requests, and resetAudio clears every callback
     * queued on it.
     */
    private final Handler handler = new Handler();

    /**
     * Id returned by FileDownloader for the running task. Zero means this view knows of no active
     * download: toggleDownload starts a new task when it is zero and pauses the task otherwise.
     * The pause branch and destroyNotification set it back to zero, and an EDIT event for the same
     * attachment overwrites it.
     */
    private int downloadId = 0;

    /**
     * Tracks notification items per download task. It is handed to DownloadListener through its
     * super constructor, and that listener fills it with DownloadTask items.
     */
    private final com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<DownloadTask> downloadTasks = new com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<>();

    private DownloadListener downloadListener;

    private TextView nameText;

    private TextView sizeText;

    private TextView durationText;

    private ProgressBar progressBar;

    private RespectiveImageView thumbnail;

    private String mediaUri;

    private String extension;

    private int mediaId;

    private String mimeType;

    private Context context;

    private ImageView expandButton;

    private ImageView downloadButton;

    private ImageView playButton;

    private ImageView stopButton;


    /**
     * Number shown in counterText by bind.
     */
    private int counter;

    private String size;

    /**
     * Only read in bind, where 0 together with a non-".mp4" extension selects the audio layout.
     */
    private int mediaType;

    private int mediaHeight;

    /**
     * Stays null until DownloadTask.show first runs. completed and destroyNotification check it
     * before cancelling the progress notification with notificationId.
     */
    private NotificationManager notificationManager;

    private int notificationId;

    /**
     * The position and duration fields are static, so every MediaAttachmentView shares one
     * position/duration pair; whichever instance last ran updateProgress owns them. Each instance
     * keeps its own timer runnable.
     */
    private static double currentPosition;

    private static double totalDuration;

    /**
     * Rebuilt on every updateProgress call while playing, so each tick schedules a fresh runnable
     * 100 ms later.
     */
    private Runnable timerRunnable;

    /**
     * Overwritten by both notification methods and by the DownloadTask constructor, so it holds
     * whichever PendingIntent was built last.
     */
    PendingIntent notificationIntent;

    private TextView counterText;

    /**
     * Set to true by a play click and to false by a stop click or releasePlayer. preparePlayer
     * passes it to setPlayWhenReady, and seekTo and updateProgress act only while it is true.
     */
    private boolean playing;

    private LinearLayout infoLayout;

    private RelativeLayout videoLayout;

    private Post mediaItem;

    private long fileSize;

    private ProgressBar videoProgress;

    private ProgressBar audioProgress;

    public SimpleExoPlayerView playerView;

    public SimpleExoPlayer player;

    private SeekBar audioSeekBar;

    private boolean hideThumbnail;

    /**
     * Saved by releasePlayer together with currentWindow, and passed back to the next player's
     * seekTo in preparePlayer.
     */
    private long playbackPosition;

    private int currentWindow;

    private String title;

    /**
     * Shared by every notification this view posts. DownloadTask's constructor replaces it, and
     * show() keeps updating whatever builder the field holds when it runs.
     */
    NotificationCompat.Builder notificationBuilder;

    public MediaAttachmentView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this LinearLayout, then registers the event subscriber before the
     * child views are looked up. Click listeners are wired last because initViews fills the button
     * fields they are attached to.
     */
    public MediaAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.media_attachment_view, this);
        de.greenrobot.event.EventBus.getDefault().register(this.eventSubscriber);
        this.downloadListener = new DownloadListener();

        initViews(context);

        this.playButton.setOnClickListener(this.onPlayClickListener);
        this.stopButton.setOnClickListener(this.onPlayClickListener);
        this.expandButton.setOnClickListener(this.onExpandClickListener);
        this.downloadButton.setOnClickListener(this.onDownloadClickListener);
    }

    private void showCompletedNotification() {
        Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher);


        Intent intent = new Intent();


        intent.setAction(Intent.ACTION_VIEW);
        Uri openFile = getMediaUri(true);
        String mimeType = this.mimeType;
        intent.setDataAndType(openFile, mimeType != null ? mimeType : "*/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        this.notificationIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        this.notificationBuilder = ir.lanveto.kowsarnet.util.NavigationUtils.createSilentNotificationBuilder(
                getContext()
        );

        this.notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        this.notificationBuilder.setContentTitle(this.title);
        this.notificationBuilder.setContentText(this.context.getResources().getString(R.string.download_progress_completed));
        this.notificationBuilder.setAutoCancel(true);
        this.notificationBuilder.setContentIntent(this.notificationIntent);
        this.notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
        this.notificationBuilder.setLargeIcon(icon);

        // The NotificationManager comes from FileDownloader's app context rather than from the
        // view's context.
        NotificationManager notificationManager = (NotificationManager) com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(this.mediaId, this.notificationBuilder.build());

    }

    /**
     * Posts under the same mediaId id as the completed notification, so the two replace each
     * other. Its content intent wraps an empty Intent, so tapping it only dismisses it through
     * auto-cancel.
     */
    private void showErrorNotification() {

        Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher);

        Intent intent = new Intent();
        this.notificationIntent = PendingIntent.getActivity(KowsarnetApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        this.notificationBuilder = ir.lanveto.kowsarnet.util.NavigationUtils.createSilentNotificationBuilder(
                getContext()
        );
        this.notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        this.notificationBuilder.setContentTitle(this.title);
        this.notificationBuilder.setContentText(this.context.getResources().getString(R.string.download_progress_error));
        this.notificationBuilder.setAutoCancel(true);
        this.notificationBuilder.setContentIntent(this.notificationIntent);
        this.notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
        this.notificationBuilder.setLargeIcon(icon);

        this.notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(this.mediaId, this.notificationBuilder.build());

    }

    /**
     * Local file path is filesPath plus mediaId plus extension; for example, id 42 with ".mp3"
     * gives filesPath + "42.mp3". The flag goes straight to NavigationUtils.getFileUri. Callers
     * pass true when the Uri goes into an intent for another app, and false where only getPath()
     * is used.
     */
    private Uri getMediaUri(boolean _provider) {
        File imageFile = new File(KowsarnetApplication.filesPath + this.getMediaName());
        return ir.lanveto.kowsarnet.util.NavigationUtils.getFileUri(this.context, imageFile, _provider);
    }

    /**
     * Runs from bind when hideThumbnail is set. The info layout is made INVISIBLE rather than
     * GONE, so it still takes up its space.
     */
    private void hideControls() {
        this.expandButton.setVisibility(GONE);
        this.downloadButton.setVisibility(GONE);
        this.infoLayout.setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered the subscriber and onDetachedFromWindow
        // unregisters it, so this check avoids a second registration, which EventBus rejects, on
        // the first attach.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this.eventSubscriber)) {
            de.greenrobot.event.EventBus.getDefault().register(this.eventSubscriber);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before cleanup stops a detached view from receiving further EDIT or ADD
        // events. cleanup then stops playback and releases the player.
        super.onDetachedFromWindow();
        de.greenrobot.event.EventBus.getDefault().unregister(this.eventSubscriber);
        this.cleanup();
    }

    private void initViews(Context context) {
        this.progressBar = findViewById(R.id.progressBar);
        this.thumbnail = findViewById(R.id.attachment_image);
        this.nameText = findViewById(R.id.attachment_name);

        this.sizeText = findViewById(R.id.txt_size);
        this.sizeText.setTypeface(ir.lanveto.kowsarnet.util.AppUtils.getDefaultTypeface());

        this.counterText = findViewById(R.id.txt_counter_view);
        this.counterText.setTypeface(ir.lanveto.kowsarnet.util.AppUtils.getDefaultTypeface());

        this.durationText = findViewById(R.id.txt_duration);
        this.durationText.setTypeface(ir.lanveto.kowsarnet.util.AppUtils.getDefaultTypeface());

        this.stopButton = findViewById(R.id.img_stop);
        this.playButton = findViewById(R.id.img_play);
        this.expandButton = findViewById(R.id.img_expand);
        this.downloadButton = findViewById(R.id.img_download);
        this.infoLayout = findViewById(R.id.lnInfoMedia);

        this.playerView = findViewById(R.id.video_view1);

        this.videoProgress = findViewById(R.id.pbar_video);
        this.audioProgress = findViewById(R.id.pbar_audio);


        this.videoLayout = findViewById(R.id.rl_video);
        this.audioSeekBar = findViewById(R.id.sb_audio);

        // The red tint is applied to both the track and the thumb of the audio seek bar only on
        // API 16 and above.
        if (Build.VERSION.SDK_INT >= 16) {
            this.audioSeekBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.red_500), PorterDuff.Mode.SRC_IN);
            this.audioSeekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.red_500), PorterDuff.Mode.SRC_IN);
        }

        // The seek is applied only when the finger lifts, using the last dragged value. Bar values
        // are milliseconds, because the READY handler sets the max to player.getDuration().
        this.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last progress value reported while dragging.
            int progressChangedValue = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChangedValue = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(progressChangedValue);

            }
        });


    }

    /**
     * Streams from mediaUri unless DownloadHelper reports that the file named mediaId+extension is
     * already downloaded, in which case it plays the local path. preparePlayer creates a new
     * player on every call, so the listener below is attached to that fresh instance.
     */
    private void startAudio() {
        this.playButton.setVisibility(INVISIBLE);
        this.stopButton.setVisibility(VISIBLE);
        this.audioProgress.setVisibility(VISIBLE);
        this.durationText.setVisibility(INVISIBLE);
        if (!ir.lanveto.kowsarnet.util.DownloadHelper.isDownloaded(this.getMediaName())) {
            preparePlayer(this.mediaUri);
        } else {

            preparePlayer(getMediaUri(false).getPath());
        }
        // The recurring timer itself begins in the READY branch below, when updateProgress builds
        // and schedules timerRunnable.
        handler.postDelayed(timerRunnable, 0);

        this.player.addListener(new SimpleExoPlayer.DefaultEventListener() {


            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        // Buffering..
                        break;
                    // On completion the view returns to its idle look and
                    // removeCallbacksAndMessages(null) ends the timer loop, so the remaining-time
                    // text stops updating.
                    case Player.STATE_ENDED:
                        // Status.. Finished
                        audioProgress.setVisibility(INVISIBLE);
                        stopButton.setVisibility(INVISIBLE);
                        playButton.setVisibility(VISIBLE);
                        handler.removeCallbacksAndMessages(null);
                        audioSeekBar.setProgress(0);
                        thumbnail.setVisibility(VISIBLE);
                        playerView.setUseController(false);


                        break;
                    case Player.STATE_IDLE:

                        // System is Idle
                        break;
                    case Player.STATE_READY:

                        // Setting the max to the duration in milliseconds makes seek bar progress
                        // equal the playback position. For example, a 185000 ms track has max
                        // 185000, and at one minute the progress is 60000.
                        if (playWhenReady && playbackState == Player.STATE_READY) {
                            audioSeekBar.setMax((int) player.getDuration());
                            updateProgress();
                            thumbnail.setVisibility(View.GONE);
                            audioProgress.setVisibility(INVISIBLE);


                        } else if (!playWhenReady) {
                            // Status Media Paused or Stopped
                            audioSeekBar.setProgress(0);
                        }
                        break;
                    default:
                        // Unknown Status.
                        break;
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

        });
    }

    /**
     * Unlike startAudio this enables the player controller and schedules no timer; the ExoPlayer
     * controller shows position instead. The source choice between the local file and the stream
     * is the same as for audio.
     */
    private void startVideo() {
        this.playButton.setVisibility(INVISIBLE);
        this.stopButton.setVisibility(VISIBLE);
        this.videoProgress.setVisibility(VISIBLE);

        this.playerView.setUseController(true);


        if (!ir.lanveto.kowsarnet.util.DownloadHelper.isDownloaded(this.getMediaName())) {
            preparePlayer(this.mediaUri);
        } else {

            preparePlayer(getMediaUri(false).getPath());
        }
        this.player.addListener(new SimpleExoPlayer.DefaultEventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        // Buffering..
                        break;
                    // The controller is hidden again so the thumbnail shows without playback
                    // controls until the next play.
                    case Player.STATE_ENDED:
                        videoProgress.setVisibility(GONE);
                        stopButton.setVisibility(INVISIBLE);
                        playButton.setVisibility(VISIBLE);
                        thumbnail.setVisibility(VISIBLE);
                        playerView.setUseController(false);
                        // Status.. Finished
                        break;
                    case Player.STATE_IDLE:
                        // System is Idle
                        break;
                    case Player.STATE_READY:
                        // Status Media is Ready to Play

                        thumbnail.setVisibility(View.GONE);
                        videoProgress.setVisibility(GONE);
                        break;
                    default:
                        // Unknown Status.
                        break;
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }
        });
    }

    /**
     * Saves the playback state and releases the ExoPlayer created in the view
     */
    private void releasePlayer() {
        // Position, window and play state are read before release, because the player cannot be
        // queried after release(). Nulling the field makes later resets skip the player, and makes
        // updateProgress build a new one.
        if (this.player != null) {
            this.playbackPosition = this.player.getCurrentPosition();
            this.currentWindow = this.player.getCurrentWindowIndex();
            this.playing = this.player.getPlayWhenReady();
            this.player.release();
            this.player = null;
            this.playing = false;
        }
    }

    /**
     * Stops audio and video playback and releases the player.
     * Called when the view is detached or another media starts playing.
     */
    private void cleanup() {

        // Resetting runs before releasePlayer so stop() and seekTo(0) act on a live player. This
        // runs from detach and from ADD events, so any exception is printed instead of thrown.
        try {
            this.resetAudio();
            this.resetVideo();
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Seeks the player to the selected position on the main thread while playing
     */
    private void seekTo(final int position) {

        // The seek is posted to the handler rather than run inline. It is dropped when playing is
        // false, so dragging while stopped has no effect. The position is in milliseconds.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    player.seekTo(position);

                }
            }
        });
    }

    /**
     * Updates the audio seek bar and the remaining time every 100 milliseconds while playing
     */
    private void updateProgress() {
        // When no player exists, one is built from the remote mediaUri. The seek bar then jumps to
        // the current position.
        try {
            if (this.player == null) {
                preparePlayer(this.getMediaLink());

            }
            this.audioSeekBar.setProgress((int) this.player.getCurrentPosition());
            if (this.playing) {
                // Each tick first calls updateProgress, which schedules the next tick, and then
                // shows the remaining time. For example, duration 185000 and position 60000 leave
                // 125000 ms, giving 2 minutes and 125-120=5 seconds, so the text reads "2:5" with
                // no zero padding. Removing "-" shows a negative remaining time such as -1000 ms
                // as "0:1".
                timerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                        currentPosition = player.getCurrentPosition();
                        totalDuration = player.getDuration();

                        double remaining = MediaAttachmentView.totalDuration - MediaAttachmentView.currentPosition;

                        String sRemaining = String.format("%d:%d",
                                TimeUnit.MILLISECONDS.toMinutes((long) remaining),
                                TimeUnit.MILLISECONDS.toSeconds((long) remaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) remaining))).replace("-", "");


                        durationText.setVisibility(VISIBLE);
                        durationText.setText(sRemaining);

                    }
                };
                handler.postDelayed(timerRunnable, 100);
            } else {
                // When not playing, no tick is scheduled, so the loop ends here and the bar
                // returns to zero.
                this.audioSeekBar.setProgress(0);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void resetAudio() {
        // Clears every pending runnable on this view's handler: the timer tick and any queued
        // seek.
        handler.removeCallbacksAndMessages(null);
        this.stopButton.setVisibility(INVISIBLE);
        this.playButton.setVisibility(VISIBLE);
        if (this.player != null) {
            this.player.stop();
            this.player.seekTo(0);
            this.audioSeekBar.setProgress(0);
        }
        this.audioProgress.setVisibility(INVISIBLE);
    }

    /**
     * Unlike resetAudio this leaves handler callbacks in place and shows the thumbnail again over
     * the player area.
     */
    private void resetVideo() {
        this.stopButton.setVisibility(INVISIBLE);
        this.playButton.setVisibility(VISIBLE);
        this.thumbnail.setVisibility(VISIBLE);
        this.videoProgress.setVisibility(GONE);
        if (this.player != null) {
            this.player.stop();
            this.player.seekTo(0);
        }
    }

    /**
     * Only the extension decides between video and audio here, while bind also checks mediaType
     * when choosing the layout. extension is set only by bind.
     */
    private View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_play:
                    // The ADD event is posted before playing is set, so cleanup runs in every
                    // registered view first, including this one. Only after that does this view
                    // mark itself playing and build its new player.
                    de.greenrobot.event.EventBus.getDefault().post(new ActionHolder3(EventType.ADD));
                    playing = true;
                    if (!extension.equals(".mp4")) {
                        startAudio();
                    } else {
                        startVideo();
                    }
                    break;
                case R.id.img_stop:
                    playing = false;
                    if (!extension.equals(".mp4")) {
                        resetAudio();
                    } else {
                        resetVideo();
                    }
                    break;
            }
        }
    };

    private View.OnClickListener onExpandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The inline video is reset first, then FullPostVideoActivity receives the remote
            // mediaUri under "post_video_uri", never the local file.
            resetVideo();
            Intent intent = new Intent(getContext(), FullPostVideoActivity.class)
                    .putExtra(
                            "post_video_uri",
                            mediaUri
                    );
            getContext().startActivity(intent);
        }
    };

    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleDownload();
        }
    };


    private String getMediaLink() {
        return this.mediaUri;
    }

    /**
     * File name used both for the local path and for the downloaded check; for example, id 42 with
     * ".mp4" gives "42.mp4".
     */
    private String getMediaName() {
        return this.mediaId + extension;
    }


    /**
     * ExtractorMediaSource reads single progressive files; "ir.lanveto.kowsarnet" is the user-agent
     * string for HTTP requests.
     */
    public MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource.Factory(
                new DefaultDataSourceFactory(context, "ir.lanveto.kowsarnet")).createMediaSource(uri);
    }

    /**
     * Each call builds a new SimpleExoPlayer with an adaptive track selector, attaches it to
     * playerView, and applies the current playing flag and the saved window and position. The
     * argument may be a URL or a local file path, and both are turned into a Uri with Uri.parse.
     * The row's download progress bar is hidden while the player view is shown.
     */
    public void preparePlayer(String videoPath) {


        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);


        this.player = ExoPlayerFactory.newSimpleInstance(this.context, trackSelector);

        this.playerView.setPlayer(this.player);
        this.player.setPlayWhenReady(this.playing);
        this.player.seekTo(this.currentWindow, this.playbackPosition);

        this.progressBar.setVisibility(GONE);
        this.playerView.setVisibility(VISIBLE);

        MediaSource playbackVideoSource = buildMediaSource(Uri.parse(videoPath));

        this.player.prepare(playbackVideoSource, true, false);


    }

    /**
     * Acts as a start/pause toggle keyed on downloadId. A pause sets downloadId to 0, so the next
     * tap creates a fresh task for the same URL and target path. The progress bar is made visible
     * in both branches.
     */
    public void toggleDownload() {


        if (app.api.ApiUrls.debugMode) {
            Log.e("LOG", "MediaAttachmentView url: " + this.getMediaLink());
        }

        this.progressBar.setVisibility(VISIBLE);

        if (this.downloadId == 0) {
            com.liulishuo.filedownloader.BaseDownloadTask download = com.liulishuo.filedownloader.FileDownloader.getImpl().create(this.getMediaLink());
            // The download target is the same local path that getMediaUri builds for playback and
            // for the open-file intents.
            download.setPath(this.getMediaUri(false).getPath());
            download.setListener(this.downloadListener);
            this.downloadId = download.start();
        } else {
            com.liulishuo.filedownloader.FileDownloader.getImpl().pause(this.downloadId);
            this.downloadId = 0;
        }
    }

    /**
     * Stores every argument in fields, then sizes the layout. For video, the player and thumbnail
     * are at least half the screen width tall: with a 1080 px wide screen, a mediaHeight of 720 is
     * kept, while 300 becomes 540. The audio layout instead shrinks playerView to 10 px and shows
     * the seek bar.
     */
    public MediaAttachmentView bind(Context context, final CharSequence name, final int id, final String mediaUri, String thumbnail, String extension, int counter, String size, int mediaType, int mediaHeight, long fileSize, Post mediaItem, String _title, boolean hideThumbnail) {

        this.counter = counter;
        this.extension = extension;
        this.size = size;
        this.mediaType = mediaType;
        this.mediaHeight = mediaHeight;

        this.mediaUri = mediaUri;
        this.mediaId = id;
        this.context = context;

        this.fileSize = fileSize;
        this.mediaItem = mediaItem;
        this.title = _title;
        this.hideThumbnail = hideThumbnail;

        if (!extension.equals(".mp4") && this.mediaType == 0) {
            this.playerView.getLayoutParams().height = 10;
            this.expandButton.setVisibility(GONE);
            this.thumbnail.setVisibility(GONE);
            this.mimeType = "audio/*";
            this.audioSeekBar.setVisibility(VISIBLE);
            this.videoLayout.setVisibility(GONE);
        } else {
            this.playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.thumbnail.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;


            if (this.mediaHeight > ir.lanveto.kowsarnet.util.AppUtils.getScreenWidth() / 2) {

                this.playerView.getLayoutParams().height = this.mediaHeight;
                this.thumbnail.getLayoutParams().height = this.mediaHeight;

            } else {

                this.playerView.getLayoutParams().height = ir.lanveto.kowsarnet.util.AppUtils.getScreenWidth() / 2;
                this.thumbnail.getLayoutParams().height = ir.lanveto.kowsarnet.util.AppUtils.getScreenWidth() / 2;

            }

            this.mimeType = "video/*";

            this.audioSeekBar.setVisibility(GONE);
            this.videoLayout.setVisibility(VISIBLE);
        }


        this.nameText.setText(name);
        this.counterText.setText("" + this.counter);
        this.sizeText.setText(size);

        // With hideThumbnail set, the expand and download buttons and the info area are hidden,
        // and the image is loaded through loadImageAlt instead of loadImage.
        if (hideThumbnail) {
            this.hideControls();
            ir.lanveto.kowsarnet.util.ImageLoader.loadImageAlt(this.context, this.thumbnail, thumbnail, -1);
        } else {
            ir.lanveto.kowsarnet.util.ImageLoader.loadImage(this.context, this.thumbnail, thumbnail, -1);
        }

        return this;
    }

    public CharSequence getName() {
        return this.nameText.getText();
    }

    public String getUriMedia() {
        return this.mediaUri;
    }

    /**
     * PostPageRequest EDIT is posted by DownloadTask.show with start = downloadId, end = mediaId,
     * count as progress and index as max. Matching both the post id and mediaId lets a re-created
     * view for the same attachment pick up the running download's id and progress.
     */
    private Object eventSubscriber = new Object() {

        // Requires mediaItem to be set by bind, since its id is compared with the event's post.
        // Events for other posts, or other media of the same post, are ignored by the end ==
        // mediaId check.
        public void onEvent(PostPageRequest event) {
            switch (event.getAction()) {
                case EDIT: {
                    if (event.getPost() != null) {
                        if (event.getPost().getId() == mediaItem.getId() && event.getEnd() == mediaId) {
                            progressBar.setVisibility(VISIBLE);
                            downloadId = event.getStart();
                            progressBar.setMax(event.getIndex());
                            progressBar.setProgress(event.getCount());
                        }
                    }


                }
            }
        }

        // Every registered view runs cleanup on ADD, including the one that posted it, which stops
        // all playback before a new one starts.
        public void onEvent(ActionHolder3 event) {
            switch (event.getAction()) {
                case ADD: {
                    cleanup();
                    break;
                }
            }
        }

    };

    private class DownloadListener extends com.liulishuo.filedownloader.notification.FileDownloadNotificationListener {

        public DownloadListener() {
            super(downloadTasks);
        }

        @Override
        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
            // The super call lets the notification helper finish its own bookkeeping for the task
            // before this view updates its UI.
            super.completed(task);

            // notificationManager is only set once DownloadTask.show has posted a progress
            // notification, so the completed notification replaces that one and is skipped
            // otherwise.
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
                showCompletedNotification();
            }

            // The bar is set to 100 of 100 so the row shows a full download. The file is then
            // opened right away in an external app through the same ACTION_VIEW intent as the
            // completed notification.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(100);

            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_VIEW);
            Uri openFile = getMediaUri(true);
            intent.setDataAndType(openFile, mimeType != null ? mimeType : "*/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                // startActivity fails when no installed app handles the mime type. That case shows
                // a toast instead of crashing.
                context.startActivity(intent);
            } catch (Exception e) {
                ir.lanveto.kowsarnet.util.AppUtils.showLongToastRes(context, R.string.no_app_for_start_intent).show();
                e.printStackTrace();

            }

        }

        @Override
        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
            // The toast shows the library's error message. The bar leaves indeterminate mode and
            // an error notification is posted under mediaId.
            super.error(task, e);
            Toast.makeText(context, "Error: \n " + e.getMessage(), Toast.LENGTH_LONG).show();
            ir.lanveto.kowsarnet.util.DownloadHelper.postAddEvent();
            progressBar.setIndeterminate(false);
            showErrorNotification();

        }

        @Override
        protected boolean disableNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
            return super.disableNotification(task);
        }

        @Override
        protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            // The size may still be unknown while the task waits, so the bar spins until the first
            // progress callback switches it back.
            progressBar.setIndeterminate(true);
        }

        @Override
        protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);

            progressBar.setIndeterminate(false);
        }

        @Override
        public void addNotificationItem(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.addNotificationItem(task);

        }

        @Override
        public void destroyNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
            // Clearing downloadId lets the next toggleDownload start a new task instead of pausing
            // one that has already ended.
            super.destroyNotification(task);
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
            downloadId = 0;
        }

        @Override
        protected com.liulishuo.filedownloader.notification.BaseNotificationItem create(com.liulishuo.filedownloader.BaseDownloadTask task) {
            // Both the title and the description fall back to mediaId when title is null or empty;
            // for example, with no title and mediaId 42 the item shows "42".
            return new DownloadTask(task.getId(), title != null && !title.equals("") ? title : String.valueOf(mediaId), title != null && !title.equals("") ? title : String.valueOf(mediaId));
        }

        @Override
        protected boolean interceptCancel(com.liulishuo.filedownloader.BaseDownloadTask task, com.liulishuo.filedownloader.notification.BaseNotificationItem model) {
            return true;
        }
    }

    /**
     * Notification for one download. show() sets the text from the progress code: completed and
     * in-progress replace the base text, the other codes append a status word, e.g. base "Song"
     * when paused gives "Song" plus the paused string.
     */
    public class DownloadTask extends com.liulishuo.filedownloader.notification.BaseNotificationItem {

        @Override
        public void show(boolean notificationCreated, int progress, boolean isSwipe) {
            // For example, with base text "Song" and code 1, the text becomes "Song" plus the
            // pending string, whereas code 3 replaces it with the progress string alone.
            String notTitle = getDesc();
            switch (progress) {
                case -3: //completed
                    notTitle = context.getResources().getString(R.string.download_progress_completed);
                    break;
                case -1: //error
                    notTitle += " " + context.getResources().getString(R.string.download_progress_error);
                    break;
                case 1: //pending
                    notTitle += " " + context.getResources().getString(R.string.download_progress_pending);
                    break;
                case 3: //progress
                    notTitle = context.getResources().getString(R.string.download_progress_progress);
                    break;
                case -2: //paused
                    notTitle += " " + context.getResources().getString(R.string.download_progress_paused);
                    break;
                case 5: //retry
                    notTitle += " " + context.getResources().getString(R.string.download_progress_retry);
                    break;
                case 6: //started
                    notTitle += " " + context.getResources().getString(R.string.download_progress_started);
                    break;
                case -4: //warn
                    notTitle += " " + context.getResources().getString(R.string.download_progress_warn);
                    break;
            }


            notificationBuilder.setContentTitle(getTitle());
            notificationBuilder.setContentText(notTitle);
            if (notificationCreated) notificationBuilder.setTicker(notTitle);
            // The max falls back to fileSize when getTotal() is not positive; the bar is indeterminate
            // whenever isSwipe is false.
            notificationBuilder.setProgress(getTotal() > 0 ? getTotal() : (int) fileSize, getSofar(), !isSwipe);


            // Arguments map to start = downloadId, end = mediaId, count = bytes so far and index =
            // total (or fileSize), which the EDIT subscriber reads back as id, progress and max.
            de.greenrobot.event.EventBus.getDefault().post(new PostPageRequest(
                            downloadId,
                            mediaId,
                            getSofar(),
                            getTotal() > 0 ? getTotal() : (int) fileSize, mediaItem, EventType.EDIT
                    )
            );

            notificationManager = getManager();
            notificationId = getId();
            notificationManager.notify(getId(), notificationBuilder.build());


        }


        /**
         * Builds the notification once per task. Dismissing it fires a broadcast to
         * CancelNotificationReceiver whose action is the downloadId value current when this item
         * is created. Tapping it opens the file with the same ACTION_VIEW intent used elsewhere in
         * this view.
         */
        private DownloadTask(int id, String title, String text) {
            super(id, title, text);

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            Intent broadcastIntent = new Intent(context, CancelNotificationReceiver.class).setAction(String.valueOf(downloadId));
            // Request code 0 with no flags, so the broadcast intent is identified only by its
            // target and action string.
            PendingIntent actionIntent = android.app.PendingIntent.getBroadcast(context, 0, broadcastIntent, 0);


            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_VIEW);
            Uri openFile = getMediaUri(true);
            intent.setDataAndType(openFile, mimeType != null ? mimeType : "*/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            notificationIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Replaces the view's shared builder, and show() then updates this same builder on
            // each progress step.
            notificationBuilder = ir.lanveto.kowsarnet.util.NavigationUtils.createSilentNotificationBuilder(
                    MediaAttachmentView.this.getContext()
            );
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
            notificationBuilder.setContentTitle(getTitle());
            notificationBuilder.setContentText(text);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
            notificationBuilder.setDeleteIntent(actionIntent);
            notificationBuilder.setLargeIcon(icon);

        }
    }
}
