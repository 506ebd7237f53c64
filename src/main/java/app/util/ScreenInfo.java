package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.StreamInformation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import listeners.OnTrimVideoListener;
import listeners.ThumbnailCallback;
import tasks.BackgroundExecutor;

/**
 * The trimmer's screen measures and video length, the ffmpeg commands of the video tools, and
 * the frame strip's thumbnails. The command builders only build: the listener gets the arguments,
 * and FinalOutputActivity runs them.
 */
public final class ScreenInfo {

    /**
     * Inset of the frame strip on each side, 35 dp in px.
     */
    public static int horizontalPadding = Math.round(35 * displayMetrics().density);
    /**
     * Width in px of the frame strip between its two insets: the screen width less both. The
     * strip shows 8 thumbs of screenWidth / 8.
     */
    public static int screenWidth = (AppContextProvider.getContext() != null
            ? ScreenUtils.getScreenWidth() : Resources.getSystem().getDisplayMetrics().widthPixels) - 2 * horizontalPadding;
    /**
     * Longest span the range bar shows at once, in ms. There is no cap: the frame strip shows the
     * whole video without scrolling, so the bar spans the whole video too.
     */
    public static long maxClipLength = Long.MAX_VALUE;
    /**
     * Length of the video in the trimmer, in ms.
     */
    public static long videoLength;

    private ScreenInfo() {
    }

    public static void setVideoLength(long ms) {
        videoLength = ms;
    }

    /**
     * Cuts startMs..endMs into outputDir/name.mp4. fastMode copies the streams (cut at key
     * frames, resolution ignored); otherwise re-encodes with libx264 and aac, scaled to
     * resolution "WxH" (rounded down to even sizes) unless it is null.
     */
    public static void cutVideoWithResolution(String videoPath, String outputDir, long startMs, long endMs,
                                              OnTrimVideoListener listener, String resolution, String name,
                                              boolean fastMode) {
        listener.onTrimStarted();
        String outputPath = outputPath(outputDir, name);
        List<String> args = new ArrayList<>(rangeInput(videoPath, startMs, endMs));
        if (fastMode) {
            args.addAll(Arrays.asList("-c", "copy", "-avoid_negative_ts", "make_zero"));
        } else {
            int[] size = parseResolution(resolution);
            if (size != null) {
                args.addAll(Arrays.asList("-vf", "scale=" + size[0] + ":" + size[1]));
            }
            args.addAll(videoEncoder());
            args.addAll(Arrays.asList("-c:a", "aac"));
        }
        args.add(outputPath);
        listener.onTrimFinished(args.toArray(new String[0]), outputPath, endMs - startMs);
    }

    /**
     * Plays the video speed times as fast into outputDir/name.mp4, the audio kept in step with
     * atempo. cut limits it to startMs..endMs, otherwise the whole video is used. A video
     * without audio gives a silent output.
     */
    public static void convertMotion(String videoPath, String outputDir, long startMs, long endMs,
                                     OnTrimVideoListener listener, float speed, String name, boolean cut) {
        listener.onTrimStarted();
        MediaInformation info = probe(videoPath);
        String outputPath = outputPath(outputDir, name);
        String factor = new BigDecimal(Float.toString(speed)).stripTrailingZeros().toPlainString();

        List<String> args = new ArrayList<>();
        long inputMs;
        if (cut) {
            args.addAll(rangeInput(videoPath, startMs, endMs));
            inputMs = endMs - startMs;
        } else {
            args.addAll(Arrays.asList("-y", "-i", videoPath));
            inputMs = lengthOf(info);
        }
        args.addAll(Arrays.asList("-map", "0:v:0", "-filter:v", "setpts=PTS/" + factor));
        if (hasAudio(info)) {
            args.addAll(Arrays.asList("-map", "0:a:0", "-filter:a", atempoChain(speed), "-c:a", "aac"));
        } else {
            args.add("-an");
        }
        args.addAll(videoEncoder());
        long outputMs = Math.round(inputMs / (double) speed);
        if (outputMs > 0) {
            // The retimed frames keep their source durations, which would stretch the end of the
            // video by a frame or two; the output is held to its exact length.
            args.addAll(Arrays.asList("-t", String.format(Locale.US, "%.3f", outputMs / 1000.0)));
        }
        args.add(outputPath);
        listener.onTrimFinished(args.toArray(new String[0]), outputPath, outputMs);
    }

    /**
     * Reverses startMs..endMs of the video into outputDir/name.mp4; its audio is reversed too when
     * reverseAudio is set (and the video has audio), otherwise dropped.
     */
    public static void reverseVideo(String videoPath, String outputDir, long startMs, long endMs,
                                    OnTrimVideoListener listener, String name, boolean reverseAudio) {
        listener.onTrimStarted();
        String outputPath = outputPath(outputDir, name);
        List<String> args = new ArrayList<>(rangeInput(videoPath, startMs, endMs));
        args.addAll(Arrays.asList("-map", "0:v:0", "-filter:v", "reverse"));
        if (reverseAudio && hasAudio(probe(videoPath))) {
            args.addAll(Arrays.asList("-map", "0:a:0", "-filter:a", "areverse", "-c:a", "aac"));
        } else {
            args.add("-an");
        }
        args.addAll(videoEncoder());
        args.add(outputPath);
        listener.onTrimFinished(args.toArray(new String[0]), outputPath, endMs - startMs);
    }

    /**
     * Takes count frames spread evenly over startMs..endMs on a background task (id "", so
     * BackgroundExecutor.cancelAll("", true) stops it) and hands each, screenWidth / 8 wide, to the
     * callback with its index. A failure is recorded in the crash log; the strip then stays short,
     * and listener is not told, since the video itself may still play.
     */
    public static void extractThumbnails(final Context context, final Uri videoUri, final int count,
                                         final long startMs, final long endMs, final ThumbnailCallback callback,
                                         OnTrimVideoListener listener) {
        BackgroundExecutor.execute("", new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (videoUri.getScheme() == null) {
                        // A plain path, as the trimmer passes it.
                        retriever.setDataSource(videoUri.getPath());
                    } else {
                        retriever.setDataSource(context, videoUri);
                    }
                    long span = Math.max(0, endMs - startMs);
                    int thumbWidth = screenWidth / 8;
                    for (int i = 0; i < count; i++) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        // The middle of each of the count equal slots of the range.
                        long atMs = startMs + span * (2L * i + 1) / (2L * count);
                        Bitmap frame = retriever.getFrameAtTime(atMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            continue;
                        }
                        Bitmap thumb = frame;
                        if (thumbWidth > 0 && frame.getWidth() > 0 && frame.getWidth() != thumbWidth) {
                            int thumbHeight = Math.max(1, Math.round((float) frame.getHeight() * thumbWidth / frame.getWidth()));
                            thumb = Bitmap.createScaledBitmap(frame, thumbWidth, thumbHeight, true);
                            if (thumb != frame) {
                                frame.recycle();
                            }
                        }
                        callback.onThumbnail(thumb, Integer.valueOf(i));
                    }
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException | RuntimeException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
    }

    /**
     * atempo filters whose product is speed, each within the filter's 0.5..2.0 range: 4 gives
     * "atempo=2,atempo=2" and 0.3 gives "atempo=0.5,atempo=0.6".
     */
    static String atempoChain(float speed) {
        BigDecimal remaining = new BigDecimal(Float.toString(speed));
        BigDecimal two = BigDecimal.valueOf(2);
        BigDecimal half = new BigDecimal("0.5");
        List<String> filters = new ArrayList<>();
        while (remaining.compareTo(two) > 0) {
            filters.add("atempo=2");
            remaining = remaining.divide(two);
        }
        while (remaining.compareTo(half) < 0) {
            filters.add("atempo=0.5");
            remaining = remaining.divide(half);
        }
        filters.add("atempo=" + remaining.stripTrailingZeros().toPlainString());
        return String.join(",", filters);
    }

    private static List<String> rangeInput(String videoPath, long startMs, long endMs) {
        // Input options: only the range is read, and the output starts at 0.
        return Arrays.asList("-y", "-ss", FileActions.formatTime(startMs, true),
                "-to", FileActions.formatTime(endMs, true), "-i", videoPath);
    }

    private static List<String> videoEncoder() {
        return Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-crf", "23", "-pix_fmt", "yuv420p");
    }

    private static String outputPath(String outputDir, String name) {
        return new File(outputDir, name + ".mp4").getPath();
    }

    /**
     * "WxH" as even sizes; null for null or anything else.
     */
    private static int[] parseResolution(String resolution) {
        if (resolution == null) {
            return null;
        }
        String[] parts = resolution.trim().split("[xX]");
        if (parts.length != 2) {
            return null;
        }
        try {
            int width = Integer.parseInt(parts[0].trim());
            int height = Integer.parseInt(parts[1].trim().split(" ")[0]);
            if (width < 2 || height < 2) {
                return null;
            }
            // libx264 needs even sizes.
            return new int[]{width - width % 2, height - height % 2};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static MediaInformation probe(String videoPath) {
        try {
            return FFprobeKit.getMediaInformation(videoPath).getMediaInformation();
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    private static boolean hasAudio(MediaInformation info) {
        if (info == null || info.getStreams() == null) {
            return false;
        }
        for (StreamInformation stream : info.getStreams()) {
            if ("audio".equals(stream.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The probed length in ms, or videoLength when the probe has none.
     */
    private static long lengthOf(MediaInformation info) {
        if (info != null && info.getDuration() != null) {
            try {
                return Math.round(Double.parseDouble(info.getDuration()) * 1000);
            } catch (NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return videoLength;
    }

    /**
     * The app's display metrics, or the system's before the app context is known.
     */
    private static DisplayMetrics displayMetrics() {
        Context context = AppContextProvider.getContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
