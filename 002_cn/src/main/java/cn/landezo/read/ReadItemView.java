package cn.landezo.read;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import cn.landezo.wapsdk.bean.BeanParams;

import java.util.HashSet;
import java.util.Set;

import web.WebHelper;

/**
 * One page of a WapView: a WebView set up by WebHelper that keeps the reading task of its plan,
 * time seconds on screen and piece pages loaded.
 */
public class ReadItemView extends WebView {

    /** The reading task and close-button state of a page. */
    public static class ReadState {
        /** The plan's distribution id. */
        public String id;
        /**
         * Copied from params when the view is built; later changes to params do not reach it.
         */
        public int closeBtnStrategy;
        public boolean closeBtnVisible;
        /**
         * Set only by checkRead and never cleared; once true, startReading does nothing.
         */
        public boolean readFinished;

        /** Visibility is recomputed until the button has been shown; then it stays shown. */
        public boolean needRefreshCloseBtn() {
            return !closeBtnVisible;
        }
    }

    public final BeanParams params;
    private final ReadState readState = new ReadState();
    private final WebHelper.Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> pagesRead = new HashSet<>();
    /**
     * Not reset when reading stops, so time on screen adds up across pauses and page switches.
     */
    private int secondsRead;
    private boolean reading;

    /** Counts one second on screen while reading. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsRead++;
            checkRead();
            // Reposts only while reading, so stopReading, which checkRead also calls, ends the
            // chain.
            if (reading) handler.postDelayed(this, 1000);
        }
    };

    public ReadItemView(Context context, BeanParams params, WebHelper.Listener listener) {
        super(context);
        this.params = params;
        this.listener = listener;
        readState.id = params.getDistributionId();
        readState.closeBtnStrategy = params.getCloseBtnStrategy();
        // WebHelper only sets up this view; the helper object is not kept.
        new WebHelper(this, params, listener);
    }

    public ReadState getReadState() {
        return readState;
    }

    /** Starts counting time on screen, unless it runs or the task is done. */
    public void startReading() {
        if (!reading && !readState.readFinished) {
            reading = true;
            handler.postDelayed(tick, 1000);
        }
    }

    public void stopReading() {
        reading = false;
        handler.removeCallbacks(tick);
    }

    /** A page finished loading; each distinct URL counts once. */
    public void countPage(String url) {
        // Revisiting a URL adds nothing, since the set keeps each URL once.
        pagesRead.add(url);
        checkRead();
    }

    private void checkRead() {
        // Both goals must be met. With time 30 and piece 2, the task finishes at second 30 if two
        // distinct URLs have loaded by then, otherwise at the second URL's load. With time 0 and
        // piece 0, the first tick or page load finishes it.
        if (!readState.readFinished && secondsRead >= params.getTime() && pagesRead.size() >= params.getPiece()) {
            readState.readFinished = true;
            // Counting stops before the listener hears of it, so the callback sees a page that no
            // longer ticks.
            stopReading();
            listener.onReadFinished(this);
        }
    }
}
