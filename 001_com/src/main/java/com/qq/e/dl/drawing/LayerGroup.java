/*
 * Combines a base PaintLayer with an optional list of extra ChangeObserver layers and draws them
 * as one. Every fill, color, radius and stroke setter goes to the base layer and returns its
 * change flag, while the extra layers take part only in drawing. Fills run the extra layers first
 * and the base layer last, and strokes run the base layer first and the extra layers after it.
 */
package com.qq.e.dl.drawing;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class LayerGroup implements ChangeObserver {
    private final PaintLayer baseLayer = new PaintLayer();
    
    /**
     * addLayer creates this list the first time it is called, sized for two entries; until then it
     * stays null.
     */
    private List<ChangeObserver> layers;

    @Override
    public void drawFill(Canvas canvas, int width, int height) {
        if (layers != null) {
            for (ChangeObserver l : layers) {
                l.drawFill(canvas, width, height);
            }
        }
        baseLayer.drawFill(canvas, width, height);
    }
    
    public void addLayer(ChangeObserver l) {
        if (layers == null) {
            layers = new ArrayList<ChangeObserver>(2);
        }
        layers.add(l);
    }

    /**
     * This turns true as soon as any extra layer has been added, whatever that layer holds.
     */
    public boolean hasContent() {
        return baseLayer.hasContent() || layers != null;
    }

    public boolean setGradientParams(Object[] params) {
        return baseLayer.setGradientParams(params);
    }

    public boolean setFillColor(int color) {
        return baseLayer.setFillColor(color);
    }

    public boolean setCornerRadii(int[] radii) {
        return baseLayer.setCornerRadii(radii);
    }

    @Override
    public void drawStroke(Canvas canvas, int width, int height) {
        baseLayer.drawStroke(canvas, width, height);
        if (layers != null) {
            for (ChangeObserver l : layers) {
                l.drawStroke(canvas, width, height);
            }
        }
    }

    public boolean setStrokeColor(int color) {
        return baseLayer.setStrokeColor(color);
    }

    public boolean setStrokeWidth(int width) {
        return baseLayer.setStrokeWidth(width);
    }


}
