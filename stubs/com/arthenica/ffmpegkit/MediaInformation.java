// Stand-in for ffmpeg-kit's MediaInformation: the parsed JSON ffprobe prints with -show_format
// -show_streams.
package com.arthenica.ffmpegkit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MediaInformation {
    private final List<StreamInformation> streams = new ArrayList<>();
    private final String duration;

    MediaInformation(JSONObject json) {
        JSONArray streamArray = json.optJSONArray("streams");
        if (streamArray != null) {
            for (int i = 0; i < streamArray.length(); i++) {
                JSONObject stream = streamArray.optJSONObject(i);
                if (stream != null) {
                    streams.add(new StreamInformation(stream));
                }
            }
        }
        JSONObject format = json.optJSONObject("format");
        duration = format != null && format.has("duration") && !format.isNull("duration")
                ? format.optString("duration") : null;
    }

    /**
     * The streams in ffprobe's order; empty when there are none.
     */
    public List<StreamInformation> getStreams() {
        return streams;
    }

    /**
     * format.duration in seconds as ffprobe prints it, e.g. "3.000000"; null when absent.
     */
    public String getDuration() {
        return duration;
    }
}
