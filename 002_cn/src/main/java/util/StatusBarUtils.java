package util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Status-bar height, colour and icon mode for the reading screen.
 */
public class StatusBarUtils {
    private static final String BAR_TAG = "wapsdk_status_bar";

    /** Height of the system status bar in pixels, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Colours the status bar drawn by the system; alpha 0 is transparent, 1 opaque. */
    public static void setStatusBarColor(Window window, int color, float alpha) {
        // The colour only shows when the window draws the bar background and the bar is not
        // translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(withAlpha(color, alpha));
    }

    /** Dark status-bar icons on Flyme, through its own window flag; other systems are left as they are. */
    public static void setFlymeDarkMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields exist only on Flyme. Elsewhere getDeclaredField throws, and the catch
            // leaves the window unchanged.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field flags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            flags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = flags.getInt(lp);
            // Sets or clears just this one bit and keeps the other meizuFlags bits.
            flags.setInt(lp, dark ? value | bit : value & ~bit);
            // The changed attributes take effect only once they are set back on the window.
            window.setAttributes(lp);
        } catch (Exception e) {
            // not Flyme
        }
    }

    /** Under a translucent status bar: a view of the bar's height, in the colour, on top of the decor view. */
    public static void setTranslucentStatusBar(ViewGroup decorView, int color, float alpha) {
        // Found by tag, so repeated calls recolour one view instead of stacking new ones.
        View bar = decorView.findViewWithTag(BAR_TAG);
        if (bar == null) {
            bar = new View(decorView.getContext());
            bar.setTag(BAR_TAG);
            decorView.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(decorView.getContext())));
        }
        bar.setBackgroundColor(withAlpha(color, alpha));
    }

    private static int withAlpha(int color, float alpha) {
        // Example: alpha 0.5 gives round(127.5) = 128. The colour's own alpha is replaced.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
