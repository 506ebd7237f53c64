/*
 * Shows a video with a range bar over a strip of thumbnails, and lets the user pick a start and
 * end time, then sends that range to a cut, speed-change or reverse dialog chosen by a layout
 * attribute. The host calls loadVideoByPath, and the player's prepare callback then builds the
 * range bar and requests the thumbnails once. Handle drags, strip scrolls and the plus and minus
 * buttons all change the shared startTime and endTime, which are absolute milliseconds:
 * scrollOffset plus the bar's relative values. During playback, a handler polls the player
 * position while a ValueAnimator slides a position marker toward the end of the selection, and
 * both stop when playback reaches endTime.
 */
package com.beldetra.videotomp3.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.MediaInformation;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;
import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.helper.CustomException;

import adapters.TrimmerThumbAdapter;

import app.dialogs.VideoCutDialog;
import app.dialogs.VideoMotionDialog;
import app.dialogs.VideoReverseDialog;

import app.util.FileActions;
import app.util.ScreenInfo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import tasks.BackgroundExecutor;
import tasks.UiThread;

import listeners.OnTrimVideoListener;
import listeners.ThumbnailCallback;

import decorations.ThumbSpacingDecoration;

/**
 * Provides a UI for trimming a video by selecting start and end times
 */
public class VideoTrimmerView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = VideoTrimmerView.class.getSimpleName();
    /**
     * End of the selected range in ms, absolute in the video: scrollOffset plus the bar's selected
     * maximum.
     */
    private long endTime;
    /**
     * Read once when the view is constructed; used as the thumbnail strip width and to turn the
     * selected window into pixels.
     */
    private int screenWidth = ScreenInfo.screenWidth;
    private ImageView positionIcon;  // Playback position indicator
    private RelativeLayout surfaceLayout;
    private UniversalVideoView videoView; // Video playback view
    private TextView finishButton;
    private AppCompatImageView playIconView;  // Play/pause button
    private TextView playingTimeView;
    /**
     * 0 means not yet known: loadVideoByPath fills it from probe info, otherwise onVideoPrepared
     * takes it from the player.
     */
    private int videoDuration = 0; // Duration of the video in milliseconds

    private long startTime;  // Start of selected range in ms
    private RecyclerView framesRecyclerView; // Recycler view to show thumbnails
    private TrimmerThumbAdapter frameAdapter; // Adapter for video thumbnails
    private OnTrimVideoListener trimListener;  // Listener for actions (cancel, cut)

    // Trimmer state
    private boolean restoreState = false; // Whether to restore the trimmer state
    /**
     * Position that onVideoPrepared seeks to and that the position marker starts from; reset to
     * startTime whenever the range changes or playback reaches endTime.
     */
    private long currentPosition = 0; // Current position in milliseconds
    /**
     * Milliseconds of video that the thumbnail strip has scrolled past; it is added to the bar's
     * relative values to get absolute startTime and endTime.
     */
    private long scrollOffset = 0; // Offset applied on scrolling
    /**
     * Created on the thread that builds the view, so progressRunnable runs there too.
     */
    private Handler updateHandler = new Handler(); // Handler for async video updates
    private LinearLayout seekBarLayout;
    private RangeSeekBar rangeSeekBar;
    private TextView tvLeftTime;
    private TextView tvRightTime;
    private Button minusLeftButton, plusLeftButton;
    private Button minusRightButton, plusRightButton;
    private Context context;
    private String videoPath;
    private Uri videoUri;

    /**
     * Number of frames requested from the extractor; set to 8 in initRangeSeekBarView before
     * loadThumbnails uses it.
     */
    private int thumbCount;
    /**
     * Video milliseconds per pixel of the thumbnail strip; the scroll listener uses it to turn
     * scrolled pixels into scrollOffset.
     */
    private float msPerPixel;
    /**
     * Screen pixels per millisecond of the initial selection; startPositionAnimation uses it to
     * place the marker.
     */
    private float pixelsPerMs;

    /**
     * Turns a horizontal scroll of the thumbnail strip into a time shift: the scrolled pixels
     * become scrollOffset, and the selection keeps its length on the bar but moves later in the
     * video.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Last scroll position that was acted on, in pixels, compared against the new one to
        // measure movement.
        public int scrollPosition;
        public boolean isTouchScrolling = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            isScrolling = false;
            int scrollX = computeScrollPosition();

            // Movements smaller than scrollThreshold pixels return before scrollPosition is
            // updated, so small moves add up until together they pass the threshold.
            if (Math.abs(this.scrollPosition - scrollX) < scrollThreshold) {
                isTouchScrolling = false;
                return;
            }
            isTouchScrolling = true;

            // A position of minus the horizontal padding is the strip at its starting point, so no
            // video is skipped and the offset is reset.
            if (scrollX == -ScreenInfo.horizontalPadding) {
                scrollOffset = 0;
            } else {
                isScrolling = true;
                // For example, a 120000 ms video on a 1080 px strip gives about 111.1 ms per
                // pixel; with 40 px padding and scrollX 500, the offset is 111.1 * 540, about
                // 60000 ms.
                scrollOffset = (long) (msPerPixel * (ScreenInfo.horizontalPadding + scrollX));

                // Only the absolute times move; the bar's selected values stay as they were, so
                // the selection length is unchanged.
                startTime = scrollOffset + rangeSeekBar.getSelectedMinValue();
                endTime = scrollOffset + rangeSeekBar.getSelectedMaxValue();
                currentPosition = startTime;

                // Playback and the marker are stopped because the old range no longer applies,
                // then the preview jumps to the new start.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    setPlayPauseViewIcon(false);
                }
                stopProgressUpdates();

                positionIcon.setVisibility(View.GONE);

                seekVideoTo(startTime);

                rangeSeekBar.setRange(startTime, endTime);
                rangeSeekBar.invalidate();
            }

            this.scrollPosition = scrollX;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.d(TAG, "newState = " + newState);
        }
    };

    /**
     * Receives bar values relative to the scroll offset and converts them to absolute times, then
     * updates the preview frame and labels and stops playback. incrementRange and decrementRange
     * also call it directly with ACTION_MOVE after each step.
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isDragging, RangeSeekBar.Thumb pressedThumb) {
            Log.d(TAG, "-----minValue----->>>>>>" + minValue);
            Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);
            VideoTrimmerView.this.startTime = scrollOffset + minValue;
            currentPosition = VideoTrimmerView.this.startTime;
            VideoTrimmerView.this.endTime = scrollOffset + maxValue;

            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("mOnRangeSeekBarChangeListener >> " + startTime + " " + endTime + " " + currentPosition + " " + minValue + " " + maxValue + " " + scrollOffset);
            Log.d(TAG, "-----mLeftProgressPos----->>>>>>" + startTime);
            Log.d(TAG, "-----mRightProgressPos----->>>>>>" + endTime);

            // While dragging, the preview shows the frame under the pressed handle; on release it
            // returns to the selection start; a press alone does not seek.
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    isScrolling = true;
                    seekVideoTo((int) (pressedThumb == RangeSeekBar.Thumb.MIN ? startTime : endTime));
                    break;

                case MotionEvent.ACTION_UP:
                    isScrolling = false;
                    seekVideoTo((int) startTime);
                    break;

                case MotionEvent.ACTION_DOWN:
                    isScrolling = false;
                    break;
            }

            playingTimeView.setVisibility(View.INVISIBLE); // Hide playing time view

            // stopAtStart acts only while the player is running, and rewinds it to the new
            // startTime.
            stopAtStart(); // Stop playback at start position
            stopProgressUpdates(); // Stop updating progress

            Log.d(TAG, "-----currentPosition----->>>>>>" + videoView.getCurrentPosition());
            tvLeftTime.setText(FileActions.formatTime(startTime, false));
            tvRightTime.setText(FileActions.formatTime(endTime, false));
            rangeSeekBar.setRange(startTime, endTime);

        }
    };

    private TextView motionSpeedView;
    /**
     * Speed factor from the speed bar, at most 5 and rounded to one decimal; 1.0 means unchanged,
     * and cutVideo refuses to continue with it.
     */
    private float motionSpeed = 1.0f;
    /**
     * Probe information from loadVideoByPath; it may be null, and it is passed on to the cut
     * dialog.
     */
    private MediaInformation videoInfo;
    /**
     * Slides the position marker from the current position to endTime at normal playback speed.
     */
    private ValueAnimator progressAnimator;
    private AppCompatSeekBar motionSpeedBar;
    /**
     * Runs the RangeStepTicker chain while a plus or minus button is held.
     */
    private Handler scrollHandler = new Handler();
    /**
     * Set by a long press on either minus button and cleared on release or cancel; which handle
     * moves is decided by the two side flags.
     */
    private boolean isMinusHeld = false;
    private boolean isPlusHeld = false;
    /**
     * Taken from the first styleable attribute: 1 inflates the alternate layout, 2 enables the
     * speed controls, 3 selects reversing, and any other value uses cutting.
     */
    int layoutType;
    /**
     * Smallest scroll movement, in pixels, that the scroll listener reacts to.
     */
    private int scrollThreshold;
    /**
     * Select which handle incrementRange and decrementRange move; at most one is set at a time by
     * the listeners.
     */
    private boolean isLeftHandleAdjusting = false;
    private boolean isRightHandleAdjusting = false;

    private boolean getRestoreState() {
        return restoreState;
    }

    /**
     * Marks the next prepare as a restore; onVideoPrepared clears the flag, and seeks to
     * currentPosition in both cases.
     */
    public void setRestoreState(boolean b) {
        restoreState = b;
    }

    public VideoTrimmerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * All inflation, view binding and listener wiring happen in initView, so the view is complete
     * once construction returns.
     */
    public VideoTrimmerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context, attributeSet);
    }

    /**
     * Must be called before cancel, finish or prepare errors occur, since those paths call the
     * listener without a null check.
     */
    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        trimListener = onTrimVideoListener;
    }

    /**
     * Estimates the strip's scroll in pixels as the first visible item's index times its width,
     * minus its left edge; for example, item 3 at 135 px wide with left at -20 gives 405 + 20 =
     * 425. This assumes all items share one width, and it needs a visible item because that item's
     * view is used directly.
     */
    private int computeScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) framesRecyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItem);
        return firstVisibleItem * firstVisibleView.getWidth() - firstVisibleView.getLeft();
    }

    /**
     * Absolute end of the selection in ms, including any scroll offset.
     */
    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Reads the duration of a local file through MediaMetadataRetriever, releases the retriever on
     * every path, and returns 0 on any failure.
     */
    private int getDurationFromPath(String str) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try {
            mediaMetadataRetriever.setDataSource(getContext(), Uri.fromFile(new File(str)));

            // The metadata duration is in milliseconds, as the shared video length is. A missing
            // value makes parseLong throw, so the method returns 0 instead.
            return (int) Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the active handle 100 ms earlier, then runs the change listener as a move so that the
     * absolute times, labels and preview follow. Before the bar exists, which means before the
     * video is prepared, it only reports the state to Crashlytics and returns.
     */
    private void decrementRange() {
        if (rangeSeekBar == null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new CustomException("Decrement Method : " +
                    "Layout type : " + layoutType + " " + startTime + " " + endTime + " "
                    + videoDuration));
            return;
        }
        if (isLeftHandleAdjusting) {
            // Each step moves the handle by 100 ms. It is applied only while the bar's maximum
            // minus the new minimum stays above 1000 ms, matching the bar's 1000 ms minimum shoot
            // time. Both are bar values, relative to the scroll offset.
            long minValue = this.rangeSeekBar.getSelectedMinValue() - 100;
            Log.e("SeekCheck1", (rangeSeekBar.getSelectedMaxValue() - minValue) + "");
            if (rangeSeekBar.getSelectedMaxValue() - minValue > 1000) {
                Log.e("SeekCheck1", minValue + " true");
                this.rangeSeekBar.setSelectedMinValue(minValue);
                this.rangeSeekBar.setNormalizedMinValueTime(-1);
                this.rangeSeekBar.invalidate();
                this.rangeChangeListener.onRangeSeekBarValuesChanged(this.rangeSeekBar, this.rangeSeekBar.getSelectedMinValue(), this.rangeSeekBar.getSelectedMaxValue(), MotionEvent.ACTION_MOVE, false, RangeSeekBar.Thumb.MIN);
            }
        } else if (isRightHandleAdjusting) {
            // Pulling the right handle left shrinks the range: with min 2000 and max 3200, the new
            // max 3100 leaves 1100 and is applied, while from max 3000 the step would leave 900
            // and is skipped.
            long maxValue = this.rangeSeekBar.getSelectedMaxValue() - 100;
            Log.e("SeekCheck4", (maxValue - rangeSeekBar.getSelectedMinValue()) + "");
            if (maxValue - rangeSeekBar.getSelectedMinValue() > 1000) {
                Log.e("SeekCheck4", maxValue + " true");
                this.rangeSeekBar.setSelectedMaxValue(maxValue);
                this.rangeSeekBar.setNormalizedMaxValueTime(-1);
                this.rangeSeekBar.invalidate();
                this.rangeChangeListener.onRangeSeekBarValuesChanged(this.rangeSeekBar, this.rangeSeekBar.getSelectedMinValue(), this.rangeSeekBar.getSelectedMaxValue(), MotionEvent.ACTION_MOVE, false, RangeSeekBar.Thumb.MAX);
            }
        }
    }

    /**
     * Mirrors decrementRange, moving the active handle 100 ms later. Moving the left handle right
     * shrinks the range, so it needs max minus the new min above 1000. Moving the right handle
     * right grows the range, so its check passes whenever the range is already over 900 ms.
     */
    private void incrementRange() {
        if (rangeSeekBar == null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new CustomException("Increment Method : " +
                    "Layout type : " + layoutType + " " + startTime + " " + endTime + " "
                    + videoDuration + " " + videoPath));
            return;
        }

        if (isLeftHandleAdjusting) {
            long minValue = rangeSeekBar.getSelectedMinValue() + 100;
            Log.e("SeekCheck2", (rangeSeekBar.getSelectedMaxValue() - minValue) + "");
            if (rangeSeekBar.getSelectedMaxValue() - minValue > 1000) {
                Log.e("SeekCheck2", minValue + " true");
                this.rangeSeekBar.setSelectedMinValue(minValue);
                this.rangeSeekBar.setNormalizedMinValueTime(1);
                this.rangeSeekBar.invalidate();
                this.rangeChangeListener.onRangeSeekBarValuesChanged(this.rangeSeekBar, this.rangeSeekBar.getSelectedMinValue(), this.rangeSeekBar.getSelectedMaxValue(), MotionEvent.ACTION_MOVE, false, RangeSeekBar.Thumb.MIN);
            }
        } else if (isRightHandleAdjusting) {
            long maxValue = rangeSeekBar.getSelectedMaxValue() + 100;
            Log.e("SeekCheck3", (maxValue - rangeSeekBar.getSelectedMinValue()) + "");
            if (maxValue - rangeSeekBar.getSelectedMinValue() > 1000) {
                Log.e("SeekCheck3", maxValue + " true");
                this.rangeSeekBar.setSelectedMaxValue(maxValue);
                this.rangeSeekBar.setNormalizedMaxValueTime(1);
                this.rangeSeekBar.invalidate();
                this.rangeChangeListener.onRangeSeekBarValuesChanged(this.rangeSeekBar, this.rangeSeekBar.getSelectedMinValue(), this.rangeSeekBar.getSelectedMaxValue(), MotionEvent.ACTION_MOVE, false, RangeSeekBar.Thumb.MAX);
            }
        }
    }

    /**
     * Reads the layout type, inflates the matching layout into this view, binds the child views,
     * adds the controls specific to the type, and wires listeners last because setupListeners uses
     * the bound views.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        this.context = context;

        TypedArray styledAttributes =
                getContext().obtainStyledAttributes(attributeSet, R.styleable.VideoTrimmerView);

        // Index 0 of the VideoTrimmerView styleable; a missing attribute gives 0, which selects
        // the standard layout and cutting.
        layoutType = styledAttributes.getInt(0, 0);

        // Inflate different layouts based on the type attribute
        if (layoutType == 1) {
            LayoutInflater.from(context).inflate(R.layout.video_trimmer_view_for_atov, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.video_trimmer_view, this, true);
        }
        // The attributes are not read after this point, so the array can be returned to the system
        // here.
        styledAttributes.recycle(); // Free up attribute resources

        // Bind child views
        surfaceLayout = findViewById(R.id.layout_surface_view);
        videoView = findViewById(R.id.video_loader);
        playIconView = findViewById(R.id.icon_video_play);
        seekBarLayout = findViewById(R.id.seekBarLayout);
        tvRightTime = findViewById(R.id.tvRightTimeValue);
        tvLeftTime = findViewById(R.id.tvLeftTimeValue);

        // Plain clicks go to onClick for a single 100 ms step; setupListeners adds long-press
        // repeats to the same buttons.
        minusLeftButton = findViewById(R.id.btnMinusLeft);
        minusLeftButton.setOnClickListener(this);

        plusLeftButton = findViewById(R.id.btnPlusLeft);
        plusLeftButton.setOnClickListener(this);

        minusRightButton = findViewById(R.id.btnMinusRight);
        minusRightButton.setOnClickListener(this);

        plusRightButton = findViewById(R.id.btnPlusRight);
        plusRightButton.setOnClickListener(this);

        positionIcon = findViewById(R.id.positionIcon);

        framesRecyclerView =
                findViewById(R.id.video_frames_recyclerView);
        // computeScrollPosition casts this manager back to LinearLayoutManager, so the strip must
        // stay a horizontal linear list.
        framesRecyclerView
                .setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));

        // The adapter starts empty; loadThumbnails appends frames as they are decoded.
        frameAdapter = new TrimmerThumbAdapter(this.context);
        framesRecyclerView.setAdapter(frameAdapter);
        finishButton = findViewById(R.id.finishBtn);
        finishButton.setOnClickListener(this);
        playingTimeView = findViewById(R.id.tvPlayingTime);

        // Motion speed controls are only shown for layout type 2
        if (layoutType == 2) {
            findViewById(R.id.consMotiomVideoControlls).setVisibility(View.VISIBLE);
            finishButton.setText("Next");
            // English symbols with '.' as the separator make the rounded text readable by
            // Float.parseFloat in any device locale.
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            decimalFormatSymbols.setDecimalSeparator('.');
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            motionSpeedBar = findViewById(R.id.seekMotionSpeed);
            motionSpeedView = findViewById(R.id.tvMotionSpeed);

            motionSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // For example, progress 127 gives 1.27, formatted as "1.3" and parsed back to
                    // 1.3; any progress above 500 is clamped to 5.
                    motionSpeed = (float) progress / 100f;

                    if (motionSpeed > 5 ){
                        motionSpeed = 5;
                    }else{
                        motionSpeed = Float.parseFloat(decimalFormat.format(motionSpeed));
                    }

                    Log.e("MotionSpeed", motionSpeed + " " + progress);
                    motionSpeedView.setText(motionSpeed + "X");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } else if (layoutType == 3) {
            // Reverse mode keeps the normal controls and only relabels the finish button.
            finishButton.setText("Next");
        }
        setupListeners();

        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("init method called");
    }

    /**
     * Set true while the strip or a handle is being moved, and false on press or release.
     */
    private boolean isScrolling;

    /**
     * Builds the range bar once the duration is known; later calls return at once, so a second
     * prepare does not add another bar or another strip decoration. The selection starts at 0 and
     * ends at the video length, or at ScreenInfo.maxClipLength for longer videos.
     */
    private void initRangeSeekBarView() {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("initRangeSeekBarView method called " + (rangeSeekBar != null) + " " + videoPath);

        if (rangeSeekBar != null) {
            return;
        }

        this.startTime = 0;
        int stripWidth = screenWidth;

        if (videoDuration <= ScreenInfo.maxClipLength) {
            this.endTime = videoDuration;
            thumbCount = 8;

        } else {
            this.endTime = ScreenInfo.maxClipLength;
            thumbCount = 8;
            // Rounds the strip width down to a multiple of the thumbnail count: 1080 / 8 = 135
            // gives 1080, while 1078 gives 134 * 8 = 1072.
            stripWidth = (screenWidth / thumbCount) * thumbCount;
        }
        Log.d("thumbCount", thumbCount + " ");

        framesRecyclerView.addItemDecoration(new ThumbSpacingDecoration(ScreenInfo.horizontalPadding, thumbCount));

        // At this point startTime is 0 and scrollOffset is 0, so the bar's relative values equal
        // absolute times.
        rangeSeekBar = new RangeSeekBar(context, startTime, endTime);

        rangeSeekBar.setSelectedMinValue(startTime);
        rangeSeekBar.setSelectedMaxValue(endTime);

        tvLeftTime.setText(FileActions.formatTime(startTime, false));
        tvRightTime.setText(FileActions.formatTime(endTime, false));

        rangeSeekBar.setRange(startTime, endTime);
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("setStartEndTime >> " + startTime + " " + endTime + " 1000");
        // The 1000 ms minimum here is the same limit that cutVideo and the step methods apply.
        rangeSeekBar.setMinShootTime(1000L);
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);

        seekBarLayout.addView(rangeSeekBar);

        // For example, a 120000 ms video on a 1080 px strip gives about 111 ms per pixel.
        msPerPixel = 1f * videoDuration / stripWidth; // video duration per pixel of the frame strip
        // Computed once from the initial selection: a 30000 ms window on a 1080 px screen gives
        // 0.036 px per ms.
        pixelsPerMs = 1f * screenWidth / (endTime - startTime);


        // Gives the bar the strip's horizontal padding on each side, reduced by one thumb width so
        // the thumbs fit inside the row.
        seekBarLayout.setPadding(ScreenInfo.horizontalPadding - rangeSeekBar.thumbWidth, 0, ScreenInfo.horizontalPadding - rangeSeekBar.thumbWidth, 0);

    }

    /**
     * Needs a listener from setOnTrimVideoListener, since the call is made without a null check.
     */
    private void onCancelClicked() {
        trimListener.onCancel();
    }

    /**
     * Requires at least 1000 ms of selection, pauses playback, and opens the dialog for the layout
     * type: reverse for 3, speed change for 2, cut otherwise. Each confirm creates its output
     * directory if needed and passes the absolute start and end times, the trim listener and the
     * dialog's choices to ScreenInfo.
     */
    private void cutVideo() {

        // For example, a 900 ms selection only shows the toast, and playback is not paused.
        if ((endTime - startTime) < 1000)
            Toast.makeText(context, "Video is too short to cut!", Toast.LENGTH_SHORT).show();

        else {
            videoView.pause();

            if (layoutType == 3) {
                // Reverse

                new VideoReverseDialog(getContext(), new VideoReverseDialog.ReverseConfirmListener() {
                    @Override
                    public void onConfirm(String outputName, boolean reverseAudio) {
                        // The output directory is created first, so that the processing step can
                        // write into it.
                        File file = new File(FileActions.reverseOutputDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        ScreenInfo.reverseVideo(videoPath, FileActions.reverseOutputDir, startTime, endTime, trimListener, outputName, reverseAudio);
                    }
                }, videoPath).show();

            } else if (layoutType == 2) {
                // Motion ( Slow / Fast )
                if (motionSpeed == 1) {
                    Toast.makeText(getContext(), "Change Motion Speed!", Toast.LENGTH_LONG).show();
                } else {
                    new VideoMotionDialog(getContext(), new VideoMotionDialog.MotionConfirmListener() {
                        @Override
                        public void onConfirm(String outputName, boolean cut) {
                            File file = new File(FileActions.motionOutputDir);

                            if (!file.exists()) {
                                file.mkdirs();
                            }

                            ScreenInfo.convertMotion(videoPath, FileActions.motionOutputDir, startTime, endTime, trimListener, motionSpeed, outputName, cut);

                        }
                    }, videoPath).show();
                }
            } else {

                // Cut

                new VideoCutDialog(getContext(), new VideoCutDialog.CutConfirmListener() {
                    @Override
                    public void onConfirm(String resolution, String name, boolean fastMode) {
                        File file = new File(FileActions.cutOutputDir);

                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        Log.e("nameandReso", name + " " + resolution);
                        ScreenInfo.cutVideoWithResolution(videoPath, FileActions.cutOutputDir, startTime, endTime, trimListener, resolution, name, fastMode);

                    }
                }, videoPath, videoInfo).show();
            }
        }

    }

    /**
     * Can be called when nothing is running; each removal or cancel then has no effect.
     */
    private void stopProgressUpdates() {
        positionIcon.clearAnimation();
        // The polling callback is always removed, since it outlives an animator that has ended or
        // never started; the animator is cancelled only while it runs.
        updateHandler.removeCallbacks(progressRunnable);
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }

    /**
     * Reads the player position first, so that starting playback draws the marker from where the
     * video actually is; the icon then follows the player's real state after the toggle.
     */
    private void togglePlayPause() {
        currentPosition = videoView.getCurrentPosition();

        Log.e(TAG, "playOrPause Video :: " + currentPosition);

        if (videoView.isPlaying()) {
            videoView.pause();
            stopProgressUpdates();
        } else {
            videoView.start();
            startProgressUpdates();
        }
        setPlayPauseViewIcon(videoView.isPlaying());
    }

    // Animator for position
    private void startPositionAnimation() {
        if (positionIcon.getVisibility() == GONE) {
            positionIcon.setVisibility(View.VISIBLE);
        }

        final FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) positionIcon.getLayoutParams();

        final FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) playingTimeView.getLayoutParams();
        playingTimeView.setVisibility(View.VISIBLE);

        int paddingWidth = ScreenInfo.horizontalPadding;
        final int start = (int) (paddingWidth + (currentPosition - scrollOffset) * pixelsPerMs);
        final int end = (int) (paddingWidth + (endTime - scrollOffset) * pixelsPerMs);
        params.leftMargin = start;
        positionIcon.setLayoutParams(params);
        // This simplifies to endTime minus currentPosition; at or past the end nothing is
        // animated, and the values are reported to Crashlytics instead.
        long duration = endTime - scrollOffset - (currentPosition - scrollOffset);

        if (duration > 0) {
            progressAnimator = ValueAnimator.ofInt(start, end)
                    .setDuration(duration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    params.leftMargin = (int) animator.getAnimatedValue();
                    positionIcon.setLayoutParams(params);

                    // Centres the time label over the marker by shifting it left by half its
                    // width.
                    textParams.leftMargin = (int) animator.getAnimatedValue() -
                            (playingTimeView.getWidth() / 2);
                    playingTimeView.setLayoutParams(textParams);
                }
            });
            progressAnimator.start();
        } else {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new CustomException("VideoTrimmerView Anim Duration : " + currentPosition + " " + startTime + " " + endTime + " " + start + " " + end + " " + scrollOffset));
        }
    }

    /**
     * Stops first so that only one polling loop and one animator run at a time.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        startPositionAnimation();
        updateHandler.post(progressRunnable);
    }

    private void seekVideoTo(long position) {
        videoView.seekTo((int) position);
        Log.d(TAG, "seekTo = " + (int) position);
    }

    /**
     * Wires cancel, player prepare and completion, the play toggle, and for each plus and minus
     * button a long press that starts the repeat plus a touch listener that ends it.
     */
    private void setupListeners() {
        findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Fits the video inside the surface while keeping its aspect ratio.
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                onVideoPrepared(mediaPlayer);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onPlaybackComplete();
            }
        });
        playIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        // Set a long press listener for the minus left button
        minusLeftButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isMinusHeld = true;
                isLeftHandleAdjusting = true;
                isRightHandleAdjusting = false;

                scrollHandler.post(new RangeStepTicker()); // Start repeating range adjustment
                // Returning false leaves the long press unconsumed, so the button still performs a
                // click on release, which adds one more single step through onClick.
                return false;
            }
        });

        // Set touch listener for minus left button
        minusLeftButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (VideoTrimmerView.this.isMinusHeld) {
                        VideoTrimmerView.this.isMinusHeld = false;
                        isLeftHandleAdjusting = false;
                        isRightHandleAdjusting = false;
                    }
                }
                // Returning false lets the button keep handling the touch itself, so long-press
                // detection and clicks still happen. Releasing or cancelling clears both side
                // flags, which stops RangeStepTicker.
                return false;
            }
        });

        // Set a long press listener for the plus left button
        plusLeftButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isPlusHeld = true;
                isLeftHandleAdjusting = true;
                isRightHandleAdjusting = false;

                scrollHandler.post(new RangeStepTicker()); // Start repeating range adjustment
                return false;
            }
        });

        // Set touch listener for plus left button
        plusLeftButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (VideoTrimmerView.this.isPlusHeld) {
                        VideoTrimmerView.this.isPlusHeld = false;
                        isLeftHandleAdjusting = false;
                        isRightHandleAdjusting = false;
                    }
                }
                return false;
            }
        });

        // Set a long press listener for the minus right button
        minusRightButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The held flags only mean plus or minus is held; the side comes from
                // isLeftHandleAdjusting and isRightHandleAdjusting.
                isMinusHeld = true;
                isLeftHandleAdjusting = false;
                isRightHandleAdjusting = true;

                scrollHandler.post(new RangeStepTicker()); // Start repeating range adjustment
                return false;
            }
        });

        // Set touch listener for minus right button
        minusRightButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (VideoTrimmerView.this.isMinusHeld) {
                        VideoTrimmerView.this.isMinusHeld = false;
                        isLeftHandleAdjusting = false;
                        isRightHandleAdjusting = false;
                    }
                }
                return false;
            }
        });

        // Set a long press listener for the plus right button
        plusRightButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                isPlusHeld = true;
                isLeftHandleAdjusting = false;
                isRightHandleAdjusting = true;

                scrollHandler.post(new RangeStepTicker()); // Start repeating range adjustment
                return false;
            }
        });

        // Set touch listener for plus right button
        plusRightButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (VideoTrimmerView.this.isPlusHeld) {
                        VideoTrimmerView.this.isPlusHeld = false;
                        isLeftHandleAdjusting = false;
                        isRightHandleAdjusting = false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Repeats one 100 ms step every 100 ms while a plus or minus button is held, with plus checked
     * first. Each run posts a new ticker, so the chain ends on the first run after the touch
     * listener clears the held flag.
     */
    class RangeStepTicker implements Runnable {
        @Override
        public void run() {

            if (isPlusHeld) {

                // Increase the range
                incrementRange();
                scrollHandler.postDelayed(new RangeStepTicker(), 100); // Repeat after 100 ms

            } else if (isMinusHeld) {

                // Decrease the range
                decrementRange();
                scrollHandler.postDelayed(new RangeStepTicker(), 100); // Repeat after 100 ms
            }
        }
    }

    /**
     * Asks ScreenInfo to extract the frames between the given times. Each non-null bitmap is
     * posted to the UI thread with no delay and appended to the adapter in arrival order; null
     * frames are dropped.
     */
    private void loadThumbnails(Context context, Uri videoUri, int numThumbnails, long selectedStartTime, long selectedEndTime) {
        ScreenInfo.extractThumbnails(context, videoUri, numThumbnails, selectedStartTime, selectedEndTime, new ThumbnailCallback() {
            @Override
            public void onThumbnail(Object thumbnail, Object index) {
                addThumbnail((Bitmap) thumbnail, (Integer) index);
            }

            public void addThumbnail(final Bitmap thumbnail, Integer index) {
                if (thumbnail != null) {
                    UiThread.postDelayed("", new Runnable() {
                        @Override
                        public void run() {
                            frameAdapter.addThumb(thumbnail);
                        }
                    }, 0);
                }
            }
        }, trimListener);
    }

    /**
     * Each run polls once, and updateVideoProgress reposts it until playback reaches endTime.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateVideoProgress();
        }
    };

    // Upadte progress bar according to currentposition of video:
    private void updateVideoProgress() {

        // This local shadows the field, which changes only when the end is reached.
        long currentPosition = videoView.getCurrentPosition();

        if (currentPosition > startTime) {
            playingTimeView.setText(FileActions.formatTime(currentPosition, false));
        } else {
            playingTimeView.setText(FileActions.formatTime(startTime, false));
        }

        Log.d(TAG, "updateVideoProgress currentPosition :: " + currentPosition);

        if (currentPosition >= endTime) {

            this.currentPosition = startTime;
            playingTimeView.setVisibility(View.INVISIBLE);

            stopProgressUpdates();
            stopAtStart();

        } else {
            updateHandler.post(progressRunnable);
        }
    }

    /**
     * Returns to the selection start, so the next play begins inside the range.
     */
    private void onPlaybackComplete() {
        seekVideoTo(startTime);
        setPlayPauseViewIcon(false);
    }


    /**
     * Continues setup once the player has the video. It takes the duration from the player when
     * loadVideoByPath had no probe info, because the metadata fallback there only reaches
     * ScreenInfo. It publishes the length if ScreenInfo has none, seeks to currentPosition, then
     * builds the range bar and requests thumbnails, each only the first time.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("videoPrepared method called " + videoPath);

        if (videoDuration <= 0) {
            videoDuration = mp.getDuration();
        }

        if (ScreenInfo.videoLength <= 0) {
            ScreenInfo.setVideoLength(videoDuration);

            // A negative duration from the player means the length is unknown, so the host is told
            // through onError.
            if (videoDuration < 0) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new CustomException("VideoLength less than Zero : length = " + videoDuration));
                trimListener.onError(0);
            }
        }

        // The player seeks to currentPosition in both branches; a pending restore only has its
        // flag cleared.
        if (!getRestoreState()) {
            seekVideoTo((int) currentPosition);
        } else {
            setRestoreState(false);
            seekVideoTo((int) currentPosition);
        }

        initRangeSeekBarView();

        // Only an empty adapter triggers extraction, so a repeated prepare does not append a
        // second set of frames.
        if (frameAdapter.getItemCount() <= 0) {
            loadThumbnails(context, videoUri, thumbCount, 1L, videoDuration);
        }
    }

    private void setPlayPauseViewIcon(boolean isPlaying) {
        playIconView.setImageResource(isPlaying ? R.drawable.ic_video_pause_black : R.drawable.ic_video_play_black);
    }


    /**
     * Entry point for the host: stores the probe info, path and URI, sets the length, then hands
     * the URI to the player, whose prepare callback continues the setup in onVideoPrepared.
     */
    public void loadVideoByPath(String videoPath, MediaInformation info) {

        this.videoInfo = info;
        this.videoPath = videoPath;
        this.videoUri = Uri.parse(videoPath);

        if (info != null) {
            // The probe gives seconds with a fraction: 12.7 becomes 12700 ms.
            videoDuration = (int) (Double.parseDouble(info.getDuration()) * 1000);
            Log.e("duration :: ", videoDuration + " <<");
        }

        // A duration of 0 means no usable probe info, so the length is read from the file's
        // metadata instead.
        if (videoDuration != 0) {
            Log.e("MMM", "IF setxVideoMax = " + videoDuration);
            ScreenInfo.setVideoLength(videoDuration);
        } else {
            Log.e("MMM", "Elase setxVideoMax = " + getDurationFromPath(videoPath));
            ScreenInfo.setVideoLength(getDurationFromPath(videoPath));
        }

        videoView.setVideoURI(this.videoUri);
        videoView.requestFocus();

        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("initVideoByPath method called " + videoDuration + " " + this.videoPath);


    }

    /**
     * Cancels pending background tasks and UI-thread posts under the id that the thumbnail posts
     * also use, then stops progress updates; meant for when the host is leaving.
     */
    public void releaseResources() {
        BackgroundExecutor.cancelAll("", true);
        UiThread.cancelAll("");
        stopProgressUpdates();
    }

    /**
     * Acts only while the player is running: it rewinds to the selection start, pauses, resets the
     * icon and hides the marker. When already paused, nothing changes.
     */
    public void stopAtStart() {
        if (videoView != null && videoView.isPlaying()) {
            seekVideoTo(startTime);
            videoView.pause();
            setPlayPauseViewIcon(false);
            positionIcon.setVisibility(GONE);
        }
    }

    /**
     * Attaches the layout's controller to the player and shows it; its back button finishes the
     * hosting activity, so the context must be an AppCompatActivity.
     */
    public void setupMediaController() {
        UniversalMediaController landscapeMediaController =
                findViewById(R.id.media_controller);

        videoView.setMediaController(landscapeMediaController);
        landscapeMediaController.show();

        landscapeMediaController.setBackButtonListener(new UniversalMediaController.BackButtonListener() {
            @Override
            public void onBackClicked() {
                ((androidx.appcompat.app.AppCompatActivity) getContext()).finish();
            }
        });
    }

    /**
     * Each tap on a plus or minus button selects one side for exactly one 100 ms step, then clears
     * both side flags; the finish button starts cutVideo.
     */
    @Override
    public void onClick(View v) {
        if (v == minusLeftButton) {

            isLeftHandleAdjusting = true;
            isRightHandleAdjusting = false;
            decrementRange();

            isLeftHandleAdjusting = false;
            isRightHandleAdjusting = false;

        } else if (v == plusLeftButton) {

            isLeftHandleAdjusting = true;
            isRightHandleAdjusting = false;
            incrementRange();

            isLeftHandleAdjusting = false;
            isRightHandleAdjusting = false;

        } else if (v == plusRightButton) {

            isLeftHandleAdjusting = false;
            isRightHandleAdjusting = true;
            incrementRange();

            isLeftHandleAdjusting = false;
            isRightHandleAdjusting = false;

        } else if (v == minusRightButton) {

            isLeftHandleAdjusting = false;
            isRightHandleAdjusting = true;
            decrementRange();

            isLeftHandleAdjusting = false;
            isRightHandleAdjusting = false;

        } else if (v == finishButton) {

            cutVideo();
        }
    }
}
