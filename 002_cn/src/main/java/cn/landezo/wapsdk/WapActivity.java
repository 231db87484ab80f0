/*
 * Shows one WapView full screen, built from a BeanParams that start passes as the serializable
 * "beanParams" Intent extra. onCreate inflates the layout and calls initViews to wire the title
 * bar. It then creates the WapView with a listener that copies page titles into titleView and adds
 * it to the container. Back presses and pause, resume and destroy are forwarded to the WapView.
 * The close button removes the run of web views on top of the stack that share one read-state id,
 * and finishes the activity when that run is the whole stack. initViews also makes the status bar
 * transparent with dark icons, picking a path by API level and by vendor build checks.
 */
package cn.landezo.wapsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.landezo.read.ReadItemView;
import cn.landezo.wapsdk.bean.BeanParams;
import cn.landezo.wapsdk.listener.WapStatusListener;

import support.StatusHelper;
import util.StatusBarUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class WapActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate only after initViews has run, so the click handlers null-check it.
     */
    public WapView wapView;
    public ImageView closeView;
    public TextView titleView, tipView;

    /**
     * Routed through onBackPressed so the WapView gets the first chance to handle the back arrow.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    // 关闭
    private void onCloseClick(View view) {
        // Example: with stack ids [A, B, B] and a current view with id B, the scan collects both B
        // views and stops at A. The second B is dropped directly and the first B is passed to
        // closeWebView.
        if (wapView == null) return;

        ReadItemView currentWebView = wapView.currentWebView;
        // With no current web view there is nothing to pop, so the activity finishes when it hosts
        // this view.
        if (currentWebView == null) {
            if (wapView.context instanceof WapActivity) {
                ((WapActivity) wapView.context).finish();
            }
            return;
        }
        String id = currentWebView.getReadState().id;
        int count = wapView.webViews.size();

        List<ReadItemView> list = new ArrayList<>();
        // Walks down from the top of the stack and stops at the first view whose id differs. The
        // list therefore holds only the contiguous top run, with the topmost view at index 0.
        for (int i = count - 1; i >= 0; i--) {
            ReadItemView webView = wapView.webViews.get(i);
            String viewId = webView.getReadState().id;
            if (id.equals(viewId)) {
                list.add(webView);
            } else {
                break;
            }
        }

        int sameIdCount = list.size();
        // If every view shares the id, as in a stack of [B, B], closing the run would empty the
        // stack, so the activity finishes instead.
        if (sameIdCount == count) {
            if (wapView.context instanceof WapActivity) {
                ((WapActivity) wapView.context).finish();
            }
            return;
        }

        // Index 0 is kept for closeWebView. Every other view in the run is removed from both the
        // list and the container without going through closeWebView.
        for (int i = 1; i < sameIdCount; i++) {
            ReadItemView webView = list.get(i);
            wapView.webViews.remove(webView);
            wapView.webContainer.removeView(webView);
        }
        wapView.closeWebView(list.get(0), true);
    }

    // 举报
    private void onTipClick(View view) {
        if (wapView != null) wapView.showReportDialog();
    }

    public final void initViews() {
        titleView = findViewById(R.id.tv_title);
        closeView = findViewById(R.id.iv_close);
        tipView = findViewById(R.id.tv_tip_off);

        // Whether the report button shows comes from the reportEnabled flag set by the init reply.
        if (WapManager.getInstance().reportEnabled)
            tipView.setVisibility(View.VISIBLE);
        else tipView.setVisibility(View.GONE);

        // The placeholder view is set to the status bar's height so that content starts below the
        // transparent status bar.
        View fake = findViewById(R.id.v_fake_status);
        ViewGroup.LayoutParams layoutParams = fake.getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight(this);

        closeView.setOnClickListener(this::onCloseClick);

        Window window = getWindow();

        // On API 23 and up, the light-status-bar flag gives dark icons over the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // android 6.0
            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(option);
            // 根据上面设置是否对状态栏单独设置颜色
            StatusBarUtils.setStatusBarColor(window, Color.TRANSPARENT, 0.F);
        } else if (Build.FINGERPRINT.contains("Flyme_OS_4") || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4")
                || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find()) {
            // Reached below API 23 only when the build fingerprint, incremental or display string
            // matches the vendor pattern above. A vendor helper then turns on dark icons.
            StatusBarUtils.setFlymeDarkMode(window, true);
            // 根据上面设置是否对状态栏单独设置颜色
            StatusBarUtils.setStatusBarColor(window, Color.TRANSPARENT, 0.F);
        } else {
            // MIUI 6 及以上
            boolean isMiui6Above;
            // Reads a system property through reflection. The version name has v or V stripped
            // before parsing: "V12" gives 12, which counts as at least 6. Any failure, such as a
            // missing class, a null value or "V12.5", which parseInt rejects, yields false.
            try {
                String version = (String) Class.forName("android.os.SystemProperties")
                        .getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
                isMiui6Above = Integer.parseInt(version.replaceAll("[vV]", "")) >= 6;
            } catch (Exception e) {
                isMiui6Above = false;
            }
            if (isMiui6Above) {
                Class clazz = window.getClass();
                try {
                    // The vendor's dark-mode flag is read reflectively and passed as both the
                    // value and the mask. A failure is only logged, and the transparent colour is
                    // still applied.
                    Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
                    Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 根据上面设置是否对状态栏单独设置颜色
                StatusBarUtils.setStatusBarColor(window, Color.TRANSPARENT, 0.F);
            } else {//其他情况
                // On all other devices, the translucent-status flag plus a helper paint the decor
                // view instead.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // 根据上面设置是否对状态栏单独设置颜色
                StatusBarUtils.setTranslucentStatusBar(((ViewGroup) window.getDecorView()), Color.TRANSPARENT, 0.F);
            }
        }

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        tipView.setOnClickListener(this::onTipClick);
    }

    @Override
    public void onBackPressed() {

        // The WapView consumes back first. If it declines, the default behaviour runs, and an
        // exception from it is answered by finishing the activity.
        boolean handle = false;
        if (wapView != null) {
            handle = wapView.onBackPressed();
        }
        if (!handle) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wapsdk_activity_wap);
        // Null when the activity is launched without the extra. It is passed to WapView unchanged.
        BeanParams beanParams = (BeanParams) getIntent().getSerializableExtra("beanParams");

        // Called before the WapView exists, so titleView is already assigned when the title
        // callback fires.
        initViews();
        wapView = new WapView(this, beanParams, new WapStatusListener() {
            @Override
            public void onTitleChanged(@Nullable String title) {
                if (null != titleView) {
                    titleView.setText(title);
                }
            }

            @Override
            public void loadDataError() {
                // Here "this" is the anonymous WapStatusListener, not the activity.
                StatusHelper.onLoadDataError(this);
            }
        });
        FrameLayout container = findViewById(R.id.fl_container);
        container.addView(wapView);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wapView != null) {
            wapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wapView != null) {
            wapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wapView != null) {
            wapView.onDestroy();
        }
    }

    /**
     * The BeanParams is serialized into the extra that onCreate reads back under the same key.
     */
    public static void start(Context context, BeanParams beanParams) {
        Intent intent = new Intent(context, WapActivity.class);
        intent.putExtra("beanParams", beanParams);
        context.startActivity(intent);
    }

    /**
     * closeBtnVisible is recomputed only when needRefreshCloseBtn() says so. Strategy 0 shows the
     * button at once, 1 shows it once readFinished is true, and any other value hides it. The
     * result is stored in readState, so later calls without a refresh reuse it.
     */
    public void updateCloseVisibility(ReadItemView.ReadState readState) {
        // 设置关闭按钮显示状态
        if (readState.needRefreshCloseBtn()) {
            if (readState.closeBtnStrategy == 0) {  //零时自动显示
                readState.closeBtnVisible = true;
            } else if (readState.closeBtnStrategy == 1) {  //阅读时长后显示
                readState.closeBtnVisible = readState.readFinished;
            } else {  //默认是隐藏
                readState.closeBtnVisible = false;
            }
        }
        if (closeView != null) {
            if (readState.closeBtnVisible) closeView.setVisibility(View.VISIBLE);
            else closeView.setVisibility(View.GONE);
        }
    }
}
