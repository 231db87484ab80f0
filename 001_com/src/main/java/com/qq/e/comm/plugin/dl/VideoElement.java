package com.qq.e.comm.plugin.dl;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.qq.e.comm.plugin.media.player.VideoPlayerView;
import com.qq.e.dl.Context2;
import com.qq.e.dl.k.view.FrameElement;

import org.json.JSONObject;

/**
 * The template's video element ("Video"): a container element whose view is the video container,
 * holding the ad's player under the element's own children. Its data's vidMut (1 = muted) mutes
 * the player.
 */
public class VideoElement extends FrameElement {

    private final VideoPlayerView player;

    public VideoElement(Context2 context) {
        super(context);
        // The player is added first, so children added to the view later lie above it.
        player = new VideoPlayerView(context);
        getView().addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void applyData(JSONObject data) {
        // super runs first, so the element's own bindings are applied before the mute.
        super.applyData(data);
        // Without vidMut the mute state stays as it is. Any value other than 1 unmutes.
        if (null != data && data.has("vidMut")) {
            player.setMuted(1 == data.optInt("vidMut"));
        }
    }

    public VideoPlayerView getPlayer() {
        return player;
    }
}
