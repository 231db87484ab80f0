/*
 * Implements WebHelper.Listener around a WapView and overrides none of its methods.
 */
package cn.landezo.wapsdk;

import web.WebHelper;

public class WapViewListener implements WebHelper.Listener {

    private final WapView wapView;

    public WapViewListener(WapView wapView) {
        this.wapView = wapView;
    }

}
