package cn.landezo.wapsdk.bean;

import java.io.Serializable;

/**
 * Display settings of one page, built from a plan (or the fallback) and handed to WapActivity as
 * the "beanParams" extra.
 */
public class BeanParams implements Serializable {
    /**
     * Compared with whole seconds counted one per tick, so a value of 0 is met on the first check.
     */
    private int time;
    private int piece;
    /**
     * When true, WapView clears the cache of webUrl before the first load.
     */
    private boolean visitClear;
    private boolean useCache;
    private String js;
    private boolean enableJs;
    private boolean needMultiWindow;
    private String distributionId;
    private String webUrl;
    /**
     * Pages opened from one another share this object, so the first page to finish sets it and
     * later pages report nothing more. onDestroy also skips the 610 code for it.
     */
    private boolean hasReceived;
    private int closeBtnStrategy;
    /**
     * Shown as the title while a page's own title is empty.
     */
    private String titleText;

    /** Reading time of the task, in seconds. */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** Number of pages the task reads. */
    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public boolean isVisitClear() {
        return visitClear;
    }

    public void setVisitClear(boolean visitClear) {
        this.visitClear = visitClear;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /** Script injected after each page load. */
    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    /** JavaScript and the JS bridge on or off. */
    public boolean isEnableJs() {
        return enableJs;
    }

    public void setEnableJs(boolean enableJs) {
        this.enableJs = enableJs;
    }

    public boolean isNeedMultiWindow() {
        return needMultiWindow;
    }

    public void setNeedMultiWindow(boolean needMultiWindow) {
        this.needMultiWindow = needMultiWindow;
    }

    public String getDistributionId() {
        return distributionId;
    }

    public void setDistributionId(String distributionId) {
        this.distributionId = distributionId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /** The reward of this distribution was already given, so finishing the task reports nothing. */
    public boolean isHasReceived() {
        return hasReceived;
    }

    public void setHasReceived(boolean hasReceived) {
        this.hasReceived = hasReceived;
    }

    /** 0: close button shown at once, 1: after reading, else hidden. */
    public int getCloseBtnStrategy() {
        return closeBtnStrategy;
    }

    public void setCloseBtnStrategy(int closeBtnStrategy) {
        this.closeBtnStrategy = closeBtnStrategy;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}
