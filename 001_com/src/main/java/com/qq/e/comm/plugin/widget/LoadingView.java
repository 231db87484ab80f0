/*
 * Stacks a spinner that fills the view with a small white percentage label centred over it;
 * setProgress only rewrites the label and never touches the spinner.
 */
package com.qq.e.comm.plugin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading spinner with the share loaded written over it.
 */
public class LoadingView extends FrameLayout {
    private final TextView progressText;

    public LoadingView(Context context) {
        super(context);
        // Added first so that the label, added after it, draws on top.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        progressText = new TextView(context);
        progressText.setTextColor(Color.WHITE);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        addView(progressText, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the progress, 0 to 100, as a percentage. */
    public void setProgress(int progress) {
        // There is no range check: a value outside 0 to 100 is written as given, so 150 shows
        // "150%".
        progressText.setText(progress + "%");
    }
}
