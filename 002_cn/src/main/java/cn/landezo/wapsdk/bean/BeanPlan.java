package cn.landezo.wapsdk.bean;

import java.util.List;

/**
 * Answer of the plan request (Gson bean): what a widget shows and how. Flag fields are ints where
 * 1 means enabled.
 */
public class BeanPlan {
    private int code;
    private String msg;
    /**
     * Null when the answer has no data key, so check it before use.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String targetUrl;
        /**
         * Null when the answer has no browsers key.
         */
        private List<String> browsers;
        /**
         * Primitive fields read 0 when their key is absent, which for the flag fields means
         * disabled.
         */
        private int readTime;
        private int readNum;
        private int visitClean;
        private int cache;
        private String script;
        private int jsBridge;
        private int moreWindow;
        private int handOutId;
        private int flag;
        private int closeBtnState;
        private String titleText;

        public String getTargetUrl() {
            return targetUrl;
        }

        /** Browser packages to try, in order, before showing the page in the SDK. */
        public List<String> getBrowsers() {
            return browsers;
        }

        public int getReadTime() {
            return readTime;
        }

        public int getReadNum() {
            return readNum;
        }

        public int getVisitClean() {
            return visitClean;
        }

        public int getCache() {
            return cache;
        }

        public String getScript() {
            return script;
        }

        public int getJsBridge() {
            return jsBridge;
        }

        public int getMoreWindow() {
            return moreWindow;
        }

        /** The distribution id. */
        public int getHandOutId() {
            return handOutId;
        }

        /** 1: the reward of this distribution was already given. */
        public int getFlag() {
            return flag;
        }

        public int getCloseBtnState() {
            return closeBtnState;
        }

        public String getTitleText() {
            return titleText;
        }
    }
}
