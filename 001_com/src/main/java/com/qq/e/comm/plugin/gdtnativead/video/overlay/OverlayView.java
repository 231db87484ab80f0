package com.qq.e.comm.plugin.gdtnativead.video.overlay;

import android.view.View;

/**
 * A page laid over the ad's video, such as the end card.
 */
public interface OverlayView {

    /** Hears the overlay's links and its close control. */
    interface Listener {
        /**
         * A link followed in the overlay, with the view that followed it.
         */
        void onClick(View view, String url);

        /**
         * The close control was used.
         */
        void onClose();
    }

    void setListener(Listener listener);

    View getView();

    void show();

    void pause();

    void destroy();
}
