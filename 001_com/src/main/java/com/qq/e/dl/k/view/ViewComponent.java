package com.qq.e.dl.k.view;

/**
 * An element's core as its element and parent see it: measured, laid out, sized and refreshed.
 */
public interface ViewComponent {
    /**
     * Takes MeasureSpec values from the parent.
     */
    void measure(int widthMeasureSpec, int heightMeasureSpec);

    void layout(int l, int t, int r, int b);

    int getMeasuredWidth();

    int getMeasuredHeight();

    /** Pushes the changed padding and layout params of the template to the view. */
    void applyLayoutParams();

    void setSize(int width, int height);

    void setBounds(int l, int t, int r, int b);

    /** Brings the view up to date after the element's properties changed. */
    void refresh();

    int getWidth();

    int getHeight();
}
