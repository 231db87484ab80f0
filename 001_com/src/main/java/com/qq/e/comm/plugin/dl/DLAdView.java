package com.qq.e.comm.plugin.dl;

import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.plugin.event.AdEvent;
import com.qq.e.comm.plugin.media.player.VideoPlayerView;
import com.qq.e.comm.plugin.util.ViewUtil;
import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.k.gesture.GestureConfig;
import com.qq.e.dl.k.view.ContainerComponent;

import org.json.JSONObject;

/**
 * An ad shown through its template: the bound element tree, its video element's container and
 * player, and its overlay, hidden until showOverlay. The gestures of every element of the tree go
 * to the event handler, a gesture named "close" as a close and any other as an AdEvent. Each
 * element's animations start when its view is attached.
 */
public class DLAdView {
    /** The name of the template gesture that closes the overlay. */
    public static final String CLOSE = "close";

    private final BaseElement root;
    private VideoElement video;
    private OverlayElement overlay;
    private DLEventHandler eventHandler;
    /**
     * One filter is shared by every element. It ignores which element was touched and passes on
     * only the gesture's config.
     */
    private final BaseElement.ChildFilter gestures = (element, config) -> onGesture(config);

    DLAdView(BaseElement root) {
        this.root = root;
        // find runs first, so the overlay is known by the time hideOverlay hides it.
        find(root);
        hideOverlay();
    }

    /**
     * Finds the first video element and the first overlay of the tree, and gives every element
     * the gesture filter.
     */
    private void find(BaseElement element) {
        element.setChildFilter(gestures);
        // Because of the else-if, one element is never taken as both. The tree is searched parent
        // before children, and the first match wins.
        if (null == video && element instanceof VideoElement) {
            video = (VideoElement) element;
        } else if (null == overlay && element instanceof OverlayElement) {
            overlay = (OverlayElement) element;
        }
        // Children of containers are visited too, so nested elements also get the filter.
        if (element instanceof ContainerComponent) {
            ContainerComponent container = (ContainerComponent) element;
            for (int i = 0; i < container.getChildCount(); i++) {
                find(container.getChild(i));
            }
        }
    }

    private boolean onGesture(GestureConfig config) {
        // Read once, so the null check and the calls use the same handler.
        DLEventHandler handler = eventHandler;
        if (null == handler) {
            // Without a handler the gesture is reported nowhere and false is returned.
            return false;
        }
        // The name is compared exactly. A null name counts as an event, not a close.
        if (CLOSE.equals(config.name)) {
            handler.onClose(config);
        } else {
            handler.onEvent(new AdEvent(config), config);
        }
        return true;
    }

    public View getContentView() {
        return root.getView();
    }

    /** The video element's view, or null when the template has no video element. */
    public FrameLayout getVideoContainer() {
        return null == video ? null : video.getView();
    }

    public VideoPlayerView getVideoPlayer() {
        return null == video ? null : video.getPlayer();
    }

    public boolean hasOverlay() {
        return null != overlay;
    }

    public void showOverlay() {
        if (null != overlay) {
            overlay.setVisibility(0);
        }
    }

    public void hideOverlay() {
        if (null != overlay) {
            overlay.setVisibility(2);
        }
    }

    /** Applies more data to the template's bindings, beside the ad's data it was bound to. */
    public void bindParams(JSONObject params) {
        root.applyData(params);
    }

    public void setEventHandler(DLEventHandler handler) {
        eventHandler = handler;
    }

    /** Detaches the view, which stops its animations, and drops the event handler. */
    public void destroy() {
        // The handler is dropped first, so no gesture reaches it while the view leaves its parent.
        eventHandler = null;
        ViewUtil.removeFromParent(root.getView());
    }
}
