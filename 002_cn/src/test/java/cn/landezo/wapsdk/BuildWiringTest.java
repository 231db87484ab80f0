package cn.landezo.wapsdk;

import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The build's wiring: the resource package aapt made, the AAR resources and an AppCompat theme
 * at run time. The project's R is looked up by name while its package is still excluded.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {

    public static class LayoutActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(getResources().getIdentifier("wapsdk_activity_wap", "layout", getPackageName()));
        }
    }

    @Test
    public void appCompatActivityInflatesProjectLayout() {
        LayoutActivity activity = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        assertNotNull(activity.findViewById(activity.getResources().getIdentifier("fl_container", "id", activity.getPackageName())));
    }
}
