// Stand-in for ffmpeg-kit's StreamInformation: one entry of ffprobe's "streams" JSON array.
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

public class StreamInformation {
    private final JSONObject json;

    StreamInformation(JSONObject json) {
        this.json = json;
    }

    /**
     * codec_type, e.g. "video" or "audio"; null when absent.
     */
    public String getType() {
        return getString("codec_type");
    }

    /**
     * codec_name, e.g. "aac"; null when absent.
     */
    public String getCodec() {
        return getString("codec_name");
    }

    public Long getWidth() {
        return getLong("width");
    }

    public Long getHeight() {
        return getLong("height");
    }

    private String getString(String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    private Long getLong(String key) {
        return json.has(key) && !json.isNull(key) ? Long.valueOf(json.optLong(key)) : null;
    }
}
