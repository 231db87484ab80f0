package com.qq.e.comm.plugin.nativeadunified;

import com.qq.e.comm.plugin.model.BaseAdData;

import org.json.JSONObject;

/**
 * A native unified ad with a video: the video's and cover's sizes in pixels, how the video is fitted
 * to its media view, and the end-card page shown over it.
 */
public class NativeUnifiedAdData extends BaseAdData {

    public NativeUnifiedAdData(JSONObject json) {
        super(json);
    }

    /**
     * Each size is 0 when the ad does not give it. VideoPlayerView treats a 0 side as unknown.
     */
    public int getVideoWidth() {
        return json.optInt("video_width");
    }

    public int getVideoHeight() {
        return json.optInt("video_height");
    }

    public int getCoverWidth() {
        return json.optInt("cover_width");
    }

    public int getCoverHeight() {
        return json.optInt("cover_height");
    }

    /** The end-card page's URL, or null when the ad has none. */
    public String getEndCardUrl() {
        // The overlay loads this on its first show.
        return json.optString("endcard_url", null);
    }

    /** One of VideoViewHelper's display modes; fit when the ad does not say. */
    public int getVideoDisplayMode() {
        return json.optInt("video_display_mode");
    }
}
