package support;

import cn.landezo.wapsdk.listener.WapStatusListener;

/**
 * Shows a failed load through the status listener's title.
 */
public class StatusHelper {
    public static void onLoadDataError(WapStatusListener listener) {
        // Only the title changes. The listener must not be null.
        listener.onTitleChanged("加载失败");
    }
}
