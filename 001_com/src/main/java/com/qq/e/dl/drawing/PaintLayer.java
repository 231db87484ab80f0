/*
 * Holds the fill, gradient, corner radius and stroke settings for one rectangle and paints them
 * onto a Canvas. Each setter compares the new value with the stored one and returns whether a
 * redraw is needed, and setGradientParams also marks the cached Shader dirty. drawFill clips to
 * the rounded corners, reuses or rebuilds the gradient Shader through GradientShaders and fills
 * through ShapePainter. drawStroke outlines the same shape, and a gradient, when set, takes over
 * from the fill color.
 */
package com.qq.e.dl.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Arrays;

class PaintLayer implements ChangeObserver {
    protected Paint fillPaint;

    protected Paint strokePaint;

    protected Object[] gradientParams = null;
    
    protected int fillColor = 0;
    protected int[] cornerRadii = null;

    protected int strokeWidth = 0;
    
    protected int strokeColor = Color.BLACK;
    private Shader shader;
    /**
     * setGradientParams sets this flag when the parameters change, and drawFill clears it after
     * rebuilding the shader.
     */
    private boolean shaderDirty = false;

    /**
     * Holds the size of the last fill, so that a resize also rebuilds the shader.
     */
    private int lastWidth;
    private int lastHeight;
    
    @Override
    public void drawFill(Canvas canvas, int width, int height) {
        if (width > 0 && height > 0) {
            
            // The clip is applied before the transparent check, so the canvas is clipped even when
            // no fill is drawn.
            if (cornerRadii != null) {
                com.qq.e.dl.graphics.ShapePainter.clip(canvas, width, height, strokeWidth, cornerRadii);
            }
            
            if (gradientParams == null && fillColor == Color.TRANSPARENT) {
                return;
            }

            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
            }

            if (gradientParams != null) {
                // E.g. a fill at 100x50 followed by one at 200x50 builds a new shader, because the
                // gradient coordinates depend on the box size.
                if (shader == null || shaderDirty || lastWidth != width || lastHeight != height) {
                    shader = GradientShaders.createShader(gradientParams, width, height);
                }
                
                fillPaint.setShader(shader);
                shaderDirty = false;
            } else {
                fillPaint.setShader(null);
                fillPaint.setColor(fillColor);
            }
            
            lastWidth = width;
            lastHeight = height;
            
            com.qq.e.dl.graphics.ShapePainter.fill(canvas, fillPaint, width, height, strokeWidth, cornerRadii);
        }
    }
    
    
    public boolean hasContent() {
        // Corner radii alone count as content, since drawFill clips the canvas with them.
        return fillColor != Color.TRANSPARENT || strokeWidth != 0 || cornerRadii != null || gradientParams != null;
    }

    
    public boolean setStrokeColor(int color) {
        boolean changed = false;
        if (color != strokeColor) {
            strokeColor = color;
            changed = true;
        }
        return changed;
    }

    public boolean setStrokeWidth(int width) {
        boolean changed = false;
        if (width != strokeWidth) {
            strokeWidth = width;
            changed = true;
        }
        return changed;
    }
    
    /**
     * The color is stored even while a gradient is set, but a change is reported only when no
     * gradient hides the color.
     */
    public boolean setFillColor(int color) {
        boolean changed = false;
        if (color != this.fillColor) {
            this.fillColor = color;
            if (gradientParams == null) {
                changed = true;
            }
        }
        return changed;
    }

    
    public boolean setCornerRadii(int[] radii) {
        boolean changed = false;
        // A null array, one with fewer than four entries, or the array already stored leaves the
        // radii unchanged and returns false.
        if (radii == null || radii.length < 4 || radii == cornerRadii) {
            return false;
        }
        if (cornerRadii == null) {
            // The first array is kept by reference, so later merges write into the caller's array.
            cornerRadii = radii;
            changed = true;
            return changed;
        }
        
        // 负值表示保留原有的圆角
        for (int i = 0; i < 4; i++) {
            // Example: stored {8,8,8,8} merged with {-1,4,-1,4} becomes {8,4,8,4} and returns
            // true.
            if (radii[i] < 0) {
                continue;
            }
            if (radii[i] != cornerRadii[i]) {
                changed = true;
                cornerRadii[i] = radii[i];
            }
        }
        return changed;
    }
    
    
    
    public boolean setGradientParams(Object[] params) {
        boolean changed = false;
        // Passing the stored array again clears the dirty flag and reports no change.
        if (params == gradientParams) {
            shaderDirty = false;
        } else {
            if (gradientParams != null && params != null) {
                // Compares the four entries in order, int and float arrays by content and anything
                // else by reference, and stops at the first difference.
                for (int i = 0; i < 4; i++) {
                    if (gradientParams[i] instanceof int[]) {
                        if (!Arrays.equals((int[]) gradientParams[i], (int[]) params[i])) {
                            shaderDirty = true;
                            break;
                        }
                    } else if (gradientParams[i] instanceof float[]) {
                        if (!Arrays.equals((float[]) gradientParams[i], (float[]) params[i])) {
                            shaderDirty = true;
                            break;
                        }
                    } else if (gradientParams[i] != params[i]) {
                        shaderDirty = true;
                        break;
                    }
                } 
            } else {
                // Moving from no gradient to a gradient, or removing one, always counts as a
                // change.
                shaderDirty = true;
            }
            gradientParams =  params;
            // Returns the dirty flag, which can still be set by an earlier change that has not
            // been drawn yet.
            changed = shaderDirty;
        }
        return changed;
    }
    

    @Override
    public void drawStroke(Canvas canvas, int width, int height) {
        // Nothing is stroked when the stroke width is zero or negative.
        if (width > 0 && height > 0 && strokeWidth > 0) {
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAntiAlias(true);
            }
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
            com.qq.e.dl.graphics.ShapePainter.stroke(canvas, strokePaint, width, height, strokeWidth, cornerRadii);
        }
    }
}
