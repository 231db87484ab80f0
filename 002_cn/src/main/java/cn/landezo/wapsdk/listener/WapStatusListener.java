/*
 * Callbacks for a page title change, where the title may be null, and for a data load failure.
 */
package cn.landezo.wapsdk.listener;

import androidx.annotation.Nullable;

public interface WapStatusListener {
    void onTitleChanged(@Nullable  String newTitle);
    void loadDataError();
}
