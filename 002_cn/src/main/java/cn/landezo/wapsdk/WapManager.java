/*
 * Process-wide singleton holding SDK state: the init result (token, report and SSL flags, white
 * and black URL lists), user and channel ids, and the reward callback. initSDK resets this state
 * and calls requestInit, which posts base64 device info. On a code-200 reply it stores the token
 * and lists, then runs any pendingTask that openWidget queued. openWidget checks the widget id and
 * init state, may show a spinner, and calls requestPlan, which fetches a plan and tries its
 * browsers or builds BeanParams to open a page. Failures go through reportFailure and
 * fallbackOnError. The requesting flag, cleared 500 ms after each reply, lets only one plan
 * request run at a time.
 */
package cn.landezo.wapsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import report.ErrorReportCallback;

import cn.landezo.wapsdk.bean.BeanInit;
import cn.landezo.wapsdk.bean.BeanParams;
import cn.landezo.wapsdk.bean.BeanPlan;
import cn.landezo.wapsdk.listener.WapInitListener;
import cn.landezo.wapsdk.listener.WapRewardListener;
import cn.landezo.wapsdk.network.base.utils.NetUtils;

import com.google.gson.Gson;

import common.SdkUtils;

import callback.HttpCallback;

import http.BaseRequest;
import http.HttpRequest;

import util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class WapManager {
    /**
     * Set true once requestInit gets any reply or error, not only on success. openWidget reports
     * 605 until then.
     */
    public boolean initialized;
    /**
     * Set when init errored with no network or with errorType 702. openWidget then retries init
     * once through pendingTask.
     */
    public boolean initFailed = false;
    public String appId, token;
    public String userId, channelId;
    public WapRewardListener rewardListener;
    public Context appContext;
    /**
     * True while a plan request is in flight and for 500 ms after its reply. requestPlan drops
     * calls made while it is set.
     */
    public boolean requesting = false;
    /**
     * Counts failures that happen while the network is up. From the second such failure on,
     * non-web opens fall back to the default page.
     */
    public int retryCount = 0;
    /**
     * Bound to the main looper, so resetTask runs on the UI thread whatever thread the callbacks
     * use.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public List<String> blackList = new ArrayList<>();
    public List<String> whiteList = new ArrayList<>();
    public String illegalJump = "";
    public WapInitListener initListener;
    public boolean reportEnabled = false;
    public boolean sslStrict = false;
    /**
     * Set only by openWidget when init had failed. It runs once after a successful init and is
     * then cleared.
     */
    public Runnable pendingTask;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation thread-safe.
     */
    public static final class InstanceHolder {
        public static WapManager instance = new WapManager();
    }

    public static WapManager getInstance() {
        return InstanceHolder.instance;
    }

    // 清除奖励回调
    public static void detach() {
        getInstance().rewardListener = null;
    }

    /**
     * Returns the live list, not a copy. requestInit clears and refills this same object, so
     * holders see the updates.
     */
    public List<String> getWhiteList() {
        return whiteList;
    }

    public List<String> getBlackList() {
        return blackList;
    }

    /**
     * Keeps the application context rather than the caller's. All init state is reset so a re-init
     * starts clean. A null appId makes getAppId fall back to manifest meta-data.
     */
    public void initSDK(Context context, @Nullable String appId, WapInitListener l) {
        appContext = context.getApplicationContext();
        token = null;
        initialized = false;
        initFailed = false;
        pendingTask = null;
        initListener = l;

        channelId = SdkUtils.getChannel(appContext);
        this.appId = appId;

        requestInit();
    }

    /**
     * If reading or encoding the device info throws, the request is still sent, with an empty info
     * parameter.
     */
    public final void requestInit() {
        String info = "";
        try {
            String json = SdkUtils.getDeviceInfo(appContext);
            info = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            ErrorLogger.log(appContext, e);
        }
        String url = NetUtils.getUrl(1);
        BaseRequest request = new HttpRequest(url);
        request.params.put("info", info);
        request.execute(new HttpCallback() {
            @Override
            public void onError(int errorType) {
                // Marked true even on error, so openWidget passes the 605 check and takes the
                // token-less branch.
                initialized = true;

                // When the network is up and errorType is not 702, initFailed stays false.
                // Otherwise initFailed makes init retryable on the next openWidget.
                if (SdkUtils.isNetworkAvailable(appContext) && errorType != 702) {
                    if (null != initListener) {
                        initListener.onError("SDK初始化失败: 网络请求出错");
                    }
                } else {
                    initFailed = true;
                    if (null != initListener) {
                        initListener.onError("SDK初始化失败: 请检查网络");
                    }
                }
            }

            @Override
            public void onSuccess(String json) {
                // A parse failure leaves initBean null, which is reported as an error.
                initialized = true;
                BeanInit initBean = null;
                try {
                    initBean = new Gson().fromJson(json, BeanInit.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (initBean == null) {
                    if (null != initListener)
                        initListener.onError("\u7f51\u7edc\u9519\u8bef");
                    return;
                }
                if (initBean.getCode() == 200) {
                    token = initBean.getToken();
                    reportEnabled = initBean.getReportBtn() == 1;
                    sslStrict = initBean.getSslStrict() == 1;
                    illegalJump = initBean.getIllegalJump();

                    // The lists are cleared and refilled rather than replaced, which keeps
                    // references handed out by the getters valid.
                    whiteList.clear();
                    whiteList.addAll(initBean.getWhiteList());

                    blackList.clear();
                    blackList.addAll(initBean.getBlackList());

                    if (null != initListener)
                        initListener.onSuccess();

                    // Replays the queued openWidget call now that a token exists, then clears it
                    // so it runs only once.
                    if (pendingTask != null) {
                        pendingTask.run();
                        pendingTask = null;
                    }
                } else {
                    if (null != initListener)
                        initListener.onError(initBean.getMsg());
                }
            }
        });
    }

    /**
     * Posted 500 ms after each reply so the guard reopens. Calls arriving within that window are
     * still dropped.
     */
    public final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            requesting = false;
        }
    };

    /**
     * An explicit appId wins. Otherwise the value comes from the "wapsdk_appId" meta-data entry.
     * It is an empty string when lookup throws or there is no metadata bundle, and whatever
     * getString returns when the key is missing.
     */
    public String getAppId() {
        if (!TextUtils.isEmpty(appId)) return appId;
        String id = "";
        Context context = appContext;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                id = bundle.getString("wapsdk_appId");
            }
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * With isWeb true, a new web view is created inside wapView. Otherwise openType 1 starts
     * WapActivity and openType 2 loads the first page into wapView. count is only echoed back
     * through notifyOpenResult.
     */
    public void requestPlan(Context context, String widgetId, boolean isWeb, int count, @Nullable WapView wapView, int openType) {
        String url = NetUtils.getUrl(4);
        BaseRequest request = new HttpRequest(url);
        request.headers.put("token", token);

        String appId = getAppId();
        request.params.put("appId", appId);
        request.params.put("widgetId", widgetId);
        request.params.put("userId", userId);

        request.needToken = true;
        // The request is built first but sent only when no other plan request holds the guard.
        // Otherwise it is discarded with no callback.
        if (!requesting) {
            requesting = true;
            request.execute(new HttpCallback() {
                @Override
                public void onError(int errorType) {
                    reportFailure(errorType, context, widgetId, isWeb, count, "网络错误", wapView, openType);
                    handler.postDelayed(resetTask, 500);
                }

                @Override
                public void onSuccess(String json) {
                    BeanPlan plan = null;
                    try {
                        plan = new Gson().fromJson(json, BeanPlan.class);
                    } catch (Exception e) {
                    }
                    if (plan == null) {
                        reportFailure(701, context, widgetId, isWeb, count, "解析json出错", wapView, openType);
                    } else {
                        if (plan.getCode() == 200) {
                            // The spinner is hidden as soon as code 200 arrives, before the target
                            // URL is checked.
                            SdkUtils.hideLoading();

                            BeanPlan.DataBean data = plan.getData();
                            if (data == null || TextUtils.isEmpty(data.getTargetUrl())) {
                                reportFailure(701, context, widgetId, isWeb, count, "没有拿到投放链接", wapView, openType);
                            } else {
                                // A web open is reported as successful before any browser attempt.
                                if (isWeb && wapView != null)
                                    wapView.notifyOpenResult(widgetId, true, count);

                                // 检测浏览器的使用
                                List<String> targetBrowser = data.getBrowsers();
                                boolean canStartBrowser = false;
                                // Browsers are tried in the listed order. The first one
                                // SdkUtils.openInBrowser accepts wins, and no in-app page is
                                // opened after that.
                                if (targetBrowser != null && targetBrowser.size() > 0) {
                                    for (String pkg : targetBrowser) {
                                        if (SdkUtils.openInBrowser(context, pkg, data.getTargetUrl())) {
                                            canStartBrowser = true;
                                            break;
                                        }
                                    }
                                }
                                if (!canStartBrowser) {
                                    // Integer flags from the plan count as on only when equal to
                                    // 1. Any other value means off.
                                    BeanParams beanParams = new BeanParams();
                                    // 阅读时间
                                    beanParams.setTime(data.getReadTime());
                                    // 阅读篇数
                                    beanParams.setPiece(data.getReadNum());
                                    // 访问清除缓存
                                    beanParams.setVisitClear(data.getVisitClean() == 1);
                                    // 是否使用缓存
                                    beanParams.setUseCache(data.getCache() == 1);
                                    // 注入 js 脚本
                                    beanParams.setJs(data.getScript());
                                    // 注入 js 桥
                                    beanParams.setEnableJs(data.getJsBridge() == 1);
                                    // 是否需要多窗口
                                    beanParams.setNeedMultiWindow(data.getMoreWindow() == 1);
                                    beanParams.setDistributionId(String.valueOf(data.getHandOutId()));
                                    // 目标链接
                                    beanParams.setWebUrl(data.getTargetUrl());
                                    // 投放赠送了奖励
                                    beanParams.setHasReceived(data.getFlag() == 1);
                                    // 关闭按钮显示逻辑
                                    beanParams.setCloseBtnStrategy(data.getCloseBtnState());
                                    // 标题
                                    beanParams.setTitleText(data.getTitleText());

                                    // For a web open, a new web view is created from wapView. Its
                                    // cache is cleared when visitClear is set, and then the target
                                    // URL loads. If wapView is null, nothing opens.
                                    if (isWeb) {
                                        if (null != wapView) {
                                            WebView webView = wapView.createWebView(wapView.getContext(), beanParams);
                                            if (beanParams.isVisitClear()) {
                                                // 清除缓存
                                                SdkUtils.clearCache(beanParams.getWebUrl());
                                            }
                                            webView.loadUrl(beanParams.getWebUrl());
                                        }
                                    } else {
                                        // An openType other than 1 or 2, or 2 without a wapView,
                                        // opens nothing.
                                        if (openType == 1) {
                                            WapActivity.start(context, beanParams);
                                        } else if (openType == 2 && null != wapView) {
                                            wapView.loadFirstPage(beanParams);
                                        }
                                    }
                                } else {
                                    // Returns early after posting the reset, so the shared reset
                                    // below is not posted a second time.
                                    handler.postDelayed(resetTask, 500);
                                    return;
                                }
                            }
                        } else {
                            reportFailure(plan.getCode(), context, widgetId, isWeb, count, plan.getMsg(), wapView, openType);
                        }
                    }
                    // A single reset covers the parse-error, non-200 and in-app paths.
                    handler.postDelayed(resetTask, 500);
                }
            });
        }
    }

    /**
     * Maps a result code to a reward-listener callback: 200 means success, and 603, 604, 605 and
     * 610 pass an error message. Any other code produces no callback.
     */
    public void notifyResult(int code) {
        if (null != rewardListener) {
            if (!TextUtils.isEmpty(null)) {
                rewardListener.onError(code, null);
            } else {
                switch (code) {
                    case 200:
                        rewardListener.onSuccess();
                        break;
                    case 603:
                        rewardListener.onError(603, "网络错误");
                        break;
                    case 604:
                        rewardListener.onError(604, "控件id不能为空");
                        break;
                    case 605:
                        rewardListener.onError(605, "SDK未初始化完成");
                        break;
                    case 610:
                        rewardListener.onError(610, "任务未完成");
                        break;
                }
            }
        }
    }

    /**
     * A null or empty userId is replaced with the device id.
     */
    public void configure(Context context, String userId, WapRewardListener rewardListener) {
        this.rewardListener = rewardListener;
        this.userId = TextUtils.isEmpty(userId) ? SdkUtils.getDeviceId(context) : userId;
    }

    /**
     * Uses the device id as the user id.
     */
    public void openWebView(Context context, String widgetId, WapRewardListener rewardListener) {
        openWebView(context, SdkUtils.getDeviceId(context), widgetId, rewardListener);
    }

    public void openWebView(Context context, String userId, String widgetId, WapRewardListener rewardListener) {
        this.rewardListener = rewardListener;
        this.userId = TextUtils.isEmpty(userId) ? SdkUtils.getDeviceId(context) : userId;

        // openType 1 with no WapView, so a plan opens WapActivity.
        openWidget(context, widgetId, null, 1);
    }

    /**
     * A web open is told the open failed, while a non-web open only hides the spinner. Both then
     * go through the fallback.
     */
    public final void reportFailure(int errorType, Context context, String widgetId, boolean isWeb, int count, String msg, @Nullable WapView wapView, int openType) {
        if (isWeb) {
            if (null != wapView) {
                wapView.notifyOpenResult(widgetId, false, count);
            }
        } else {
            SdkUtils.hideLoading();
        }
        fallbackOnError(errorType, context, isWeb, msg, wapView, openType);
    }

    public final void fallbackOnError(int errorType, Context context, boolean isWeb, String msg, @Nullable WapView wapView, int openType) {
        // Example: the first failure with the network up moves retryCount from 0 to 1 and notifies
        // 603. A second non-web failure sends an error report and opens a default page. No network
        // or errorType 702 notifies 603 without counting.
        if (SdkUtils.isNetworkAvailable(context) && errorType != 702) {
            if (retryCount >= 1 && !isWeb) {
                // The failure message is appended to the error-report URL.
                String url = NetUtils.getErrorReportUrl() + msg;
                new HttpRequest(url).execute(new ErrorReportCallback(this));

                // Default page: 60 for time, 0 pieces, close strategy 1, no JS bridge, caching on,
                // distribution id "-1".
                BeanParams beanParams = new BeanParams();
                beanParams.setEnableJs(false);
                beanParams.setHasReceived(false);
                beanParams.setUseCache(true);
                beanParams.setDistributionId("-1");
                beanParams.setPiece(0);
                beanParams.setTime(60);
                beanParams.setWebUrl(NetUtils.getWebUrl());
                beanParams.setNeedMultiWindow(false);
                beanParams.setVisitClear(false);
                beanParams.setJs("");
                beanParams.setCloseBtnStrategy(1);
                beanParams.setTitleText("default");

                if (openType == 1) {
                    WapActivity.start(context, beanParams);
                } else if (openType == 2 && null != wapView) {
                    wapView.loadFirstPage(beanParams);
                }
                return;
            } else {
                retryCount++;
            }
        }
        notifyResult(603);
        notifyLoadError(wapView);
    }

    /**
     * Reaches the WapView's status listener. In WapActivity that listener calls
     * StatusHelper.onLoadDataError.
     */
    public final void notifyLoadError(@Nullable WapView wapView) {
        if (null != wapView) {
            if (null != wapView.statusListener) {
                wapView.statusListener.loadDataError();
            }
        }
    }

    /**
     * Checks run in order. An empty widgetId gives 604. A missing init result gives 605 plus a
     * load error. With a token the plan is requested. Without one, init is retried if it had
     * failed, or the fallback runs.
     */
    public void openWidget(Context context, String widgetId, @Nullable WapView wapView, int openType) {
        if (TextUtils.isEmpty(widgetId)) {
            notifyResult(604);
            return;
        }
        if (!initialized) {
            notifyResult(605);
            notifyLoadError(wapView);
            return;
        }
        WapView realWapView = null;
        int realOpenType = 0;
        ProgressBar progressBar = null;
        if (!TextUtils.isEmpty(token)) {
            if (openType == 1) {
                // Only one spinner is kept in SdkUtils.loadingView. It is added only when no plan
                // request holds the guard, since requestPlan then skips this open and nothing
                // would hide it, and only when the context is an Activity, whose decor view is
                // cast to FrameLayout.
                if (SdkUtils.loadingView == null && !requesting) {
                    progressBar = new ProgressBar(context);

                    SdkUtils.loadingView = progressBar;
                    progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.wapsdk_progressbar));

                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                        // Example: at density 2, size is 60 px, so the spinner box is 120 px. On a
                        // 1080x1920 screen the top margin is 900 and the left margin is 480, which
                        // centres it.
                        int size = (int) ((30 * context.getResources().getDisplayMetrics().density) + 0.5f);
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(size * 2, size * 2);
                        int[] screenSize = SdkUtils.getScreenSize(context);
                        flp.topMargin = screenSize[1]/2 - size;
                        flp.leftMargin = screenSize[0]/2 - size;
                        progressBar.setLayoutParams(flp);
                        decorView.addView(progressBar);
                    }
                }
                realOpenType = 1;
            } else if (openType == 2) {
                if (null != wapView) {
                    realWapView = wapView;
                    realOpenType = 2;
                } else {
                    return;
                }
            } else {
                return;
            }
            // isWeb is false and count is -1, because opens from here never create an extra web
            // view.
            requestPlan(context, widgetId, false, -1, realWapView, realOpenType);
        } else {
            // initFailed is cleared before the retry, so it reflects only that retry's outcome.
            if (initFailed) {
                initFailed = false;
                // Captures the original arguments so the same open reruns after init succeeds.
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        openWidget(context, widgetId, wapView, openType);
                    }
                };
                requestInit();
            } else {
                if (openType == 1) {
                    realOpenType = 1;
                } else if (openType == 2) {
                    if (null != wapView) {
                        realWapView = wapView;
                        realOpenType = 2;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                // Init replied without a token and was not flagged retryable. The open is treated
                // as a plan failure with 701, so retry counting and the default page still apply.
                fallbackOnError(701, context, false, "网络错误", realWapView, realOpenType);
            }
        }
    }

}
