/*
 * Builds an Android Shader that fills a width-by-height box from a four-entry parameter array:
 * colors, a render type, color stop positions and an optional extra float array. Types 1 to 3 and
 * the default give fixed linear directions, type 5 gives a radial gradient, and type 4 turns a
 * rotation angle into a gradient line. For type 4, computeAngleStops works in a unit square. It
 * calls computeQuadrantStops for multiples of 90 degrees and computeSlantedStops otherwise, and
 * both lengthen the line when the first or last stop lies outside 0..1. normalizeStops then maps
 * the stops back into 0..1 to match the longer line, and a local matrix stretches the square
 * result over the box.
 */
package com.qq.e.dl.drawing;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import androidx.annotation.NonNull;

public class GradientShaders {
    /**
     * These are the values read from entry 1 of the parameter array; any other value falls to the
     * default top-to-bottom gradient.
     */
    private static final int renderTypeLinear = 1;
    private static final int renderTypeLinearV = 2;
    private static final int renderTypeLinearH = 3;
    private static final int renderTypeLinearD = 4;
    private static final int renderTypeRadial = 5;
    
    /*
     * 0号参数为颜色，1号参数为type，2为色点位置参数，3为附加参数：
     * type为4时，3号参数的0号为渐变旋转度数；
     * type为5时，3号参数依次为圆心x相对宽度、圆心y相对高度、半径相对宽度的比例
     */
    public static Shader createShader(Object[] gradientParams, int width, int height) {
        // The casts need entry 0 to be an int[], entry 1 a non-null Integer, and entries 2 and 3
        // float arrays or null; a wrong type throws ClassCastException.
        int[] colorsInt = (int[]) gradientParams[0];
        int renderType = (Integer) gradientParams[1];
        float[] positionFloat = (float[]) gradientParams[2];
        float[] angleBox = (float[]) gradientParams[3];
        
        // Each case sets only the coordinates it needs, and the rest stay 0.
        float startX = 0, startY = 0, endX = 0, endY = 0;
        
        switch (renderType) {
            // Type 1 runs from (0,0) to (width,0), left to right.
            case renderTypeLinear:
                endX = width;
                break;
            // Type 2 runs from the top-left corner (0,0) to the bottom-right corner
            // (width,height).
            case renderTypeLinearV:
                endY = height;
                endX = width;
                break;
            // Type 3 runs from the top-right corner (width,0) to the bottom-left corner
            // (0,height).
            case renderTypeLinearH:
                startX = width;
                endY = height;
                break;
            case renderTypeLinearD:
                // The line is placed in a square whose side is the shorter box edge; e.g. a
                // 200x100 box at 45 degrees with stops 0..1 gives (0,100) to (100,0), and the
                // matrix below stretches x by 2. Without the extra array all four coordinates stay
                // 0.
                if (angleBox != null) {
                    float minLength = Math.min(width, height);
                    float[] stops = computeAngleStops(angleBox, positionFloat);
                    startX = minLength * stops[0];
                    startY = minLength * stops[1];
                    endX = minLength * stops[2];
                    endY = minLength * stops[3];
                }
                break;
            case renderTypeRadial:
                // 径向渐变时endX为半径
                if (angleBox != null && angleBox.length >= 3) {
                    // Example: angleBox {0.5, 0.5, 0.5} on a 200x100 box gives center (100,50) and
                    // radius 100.
                    startX = angleBox[0] * width;
                    startY = angleBox[1] * height;
                    endX = angleBox[2] * width;
                } else {
                    // Without them the circle is centred, with half the width as its radius.
                    startX = width / 2f;
                    startY = height / 2f;
                    endX = width / 2f;
                }
                break;
            // Any other type runs top to bottom, from (0,0) to (0,height).
            default:
                endY = height;
                break;
        }
        
        Shader shader;
        if (renderTypeRadial == renderType) {
            // Radial stops are passed as given, with no rescaling.
            shader = new RadialGradient(startX, startY, endX, colorsInt, positionFloat,
                    Shader.TileMode.CLAMP);
        } else if (renderTypeLinearD == renderType) {
            // Only the angled type rescales its stops, because only its line was lengthened to
            // cover a first or last stop outside 0..1.
            shader = new LinearGradient(startX, startY, endX, endY, 
                    colorsInt, normalizeStops(positionFloat), Shader.TileMode.CLAMP);
            Matrix lm = new Matrix();
            // Stretches the square along the longer axis to fill the box; e.g. width 100 and
            // height 300 scale y by 3.
            if (width < height) {
                lm.setScale(1.0f, height * 1.0f / width);
            } else {
                lm.setScale(width * 1.0f / height, 1.0f);
            }
            shader.setLocalMatrix(lm);
        } else {
            // Types 1 to 3 and the default pass the stop positions unchanged.
            shader = new LinearGradient(startX, startY, endX, endY, 
                    colorsInt, positionFloat, Shader.TileMode.CLAMP);
        }
        return shader;
    }
    
    /**
     * Maps the range min(first, last, 0) .. max(first, last, 1) onto 0..1. For example, {-0.5, 1}
     * has start -0.5 and span 1.5 and becomes {0, 1}, and {0, 0.5, 2} has span 2 and becomes {0,
     * 0.25, 1}. Only the first and last entries set the range, but inner entries are mapped by the
     * same formula. The input array itself is returned when it is null, has fewer than 2 entries,
     * or already has both ends inside 0..1.
     */
    private static float[] normalizeStops(final float[] positionFloat) {
        if (positionFloat == null || positionFloat.length < 2) {
            return positionFloat;
        }
        
        float start = positionFloat[0];
        float end = positionFloat[positionFloat.length - 1];
        if (!(start < 0 || start > 1 || end < 0 || end > 1)) {
            return positionFloat;
        }
        
        float colorPositionStart = Math.min(start, end);
        colorPositionStart = Math.min(colorPositionStart, 0);
        float colorPositionEnd = Math.max(start, end);
        colorPositionEnd = Math.max(colorPositionEnd, 1);
        
        float colorPositionFull = colorPositionEnd - colorPositionStart;
        if (colorPositionFull <= 0) {
            return positionFloat;
        }
        float[] positionNew = new float[positionFloat.length];
    
        for (int i = 0; i < positionNew.length; ++i) {
            positionNew[i] = (positionFloat[i] - colorPositionStart) / colorPositionFull;
        }
        
        return positionNew;
    }
    
    
    /**
     * Returns start x, start y, end x and end y as fractions of a unit square, which createShader
     * multiplies by the shorter box edge. Angle 0 runs bottom to top, 90 runs left to right, 180
     * runs top to bottom and 270 runs right to left.
     */
    private static float[] computeAngleStops(float[] angleBox, float[] positionFloat) {
        float [] output = new float[4];
        // Negative angles are brought into 0..360 first, so -90 is taken as 270.
        float angle = (angleBox[0] % 360 + 360) % 360;
        // After the wrap the quadrant is 0..3; e.g. 135 degrees gives quadrant 1 with remainAngle
        // 45.
        int quadrant = (int)(angle / 90);
        float remainAngle = angle % 90;
        if (remainAngle == 0) {
            // Exact multiples of 90 use fixed edge-to-edge stops, because the slanted formulas
            // divide by sin or cos of their angle, and one of them is 0 at those angles.
            return computeQuadrantStops(positionFloat, output, quadrant);
        }
                
        return computeSlantedStops(positionFloat, output, remainAngle, quadrant);
    }

    @NonNull
    private static float[] computeSlantedStops(float[] positionFloat, float[] output,
            float remainAngle, int quadrant) {
        float theta;
        // Folds the angle so that theta is the line's tilt from vertical; e.g. 30 and 210 give 30,
        // while 120 and 300 give 60.
        switch (quadrant % 4) {
            case 0:
            case 2:
                theta = remainAngle;
                break;
            case 1:
            case 3:
                theta = 90 - remainAngle;
                break;
            default:
                theta = remainAngle;
        }
        double rad = (float) (theta / 180.0 * Math.PI);

        double sin = Math.sin(rad);
        double cos = Math.cos(rad);
        double tan = Math.tan(rad);
        float hypotenuse = 1;
        double half = 0.5f;
        // d is half the line length, chosen so the gradient ends reach the perpendiculars through
        // opposite corners. The formula simplifies to 0.5·(sin + cos); e.g. theta 45 gives d ≈
        // 0.707 and dx = dy = 0.5, so 45 degrees runs from (0,1) to (1,0), and theta 30 gives d ≈
        // 0.683, dx ≈ 0.342 and dy ≈ 0.592.
        double d = (float) ((0.5f - (float) (tan * half)) * sin) + (float) (half / cos);
        float dx = (float) (d * sin) / hypotenuse;
        float dy = (float) (d * cos) / hypotenuse;
        
        // Each quadrant mirrors the same offsets around the center (0.5, 0.5), so the end point is
        // the start point reflected through the center.
        if (quadrant == 0) {
            output[0] = 0.5f - dx;
            output[1] = 0.5f + dy;
            output[2] = 0.5f + dx;
            output[3] = 0.5f - dy;
        } else if (quadrant == 1) {
            output[0] = 0.5f - dx;
            output[1] = 0.5f - dy;
            output[2] = 0.5f + dx;
            output[3] = 0.5f + dy;
        } else if (quadrant == 2) {
            output[0] = 0.5f + dx;
            output[1] = 0.5f - dy;
            output[2] = 0.5f - dx;
            output[3] = 0.5f + dy;
        } else {
            output[0] = 0.5f + dx;
            output[1] = 0.5f + dy;
            output[2] = 0.5f - dx;
            output[3] = 0.5f - dy;
        }

        // With fewer than two stops there is no range to test, so the line is not lengthened.
        if (positionFloat == null || positionFloat.length < 2) {
            return output;
        }

        float positionStart = positionFloat[0];
        float positionEnd = positionFloat[positionFloat.length - 1];

        float colorPositionStart = Math.min(positionStart, positionEnd);
        float colorPositionEnd = Math.max(positionStart, positionEnd);
        // hypotenuseRatio recovers the full line length 2d from its horizontal extent 2dx, so
        // out-of-range stops are measured in line lengths.
        double beforeHypotenuseLength = hypotenuse * Math.abs(output[0] - output[2]);
        float hypotenuseRatio = (float) (beforeHypotenuseLength / sin);
        
        // A negative first stop moves the start backwards along the line; e.g. at 45 degrees with
        // stops {-0.5, 1} the length is ≈1.414 and the extension ≈0.707, which gives dx = dy = 0.5
        // and moves the start from (0,1) to (-0.5,1.5).
        if (colorPositionStart < 0) {
            float extendRatio = Math.abs(colorPositionStart) * hypotenuseRatio;
            dx = (float) (extendRatio * sin) / hypotenuse;
            dy = (float) (extendRatio * cos) / hypotenuse; 
            switch (quadrant) {
                case 0:
                    output[0] = output[0] - dx;
                    output[1] = output[1] + dy;
                    break;
                case 1:
                    output[0] = output[0] - dx;
                    output[1] = output[1] - dy;
                    break;
                case 2:
                    output[0] = output[0] + dx;
                    output[1] = output[1] - dy;
                    break;
                case 3:
                    output[0] = output[0] + dx;
                    output[1] = output[1] + dy;
                    break;
            }
        }
        // A last stop above 1 moves the end forward by the excess times the line length, mirroring
        // the start case.
        if (colorPositionEnd > 1) {
            float extendRatio = (colorPositionEnd - 1) * hypotenuseRatio;
            dx = (float) (extendRatio * sin) / hypotenuse;
            dy = (float) (extendRatio * cos) / hypotenuse; 
            switch (quadrant) {
                case 0:
                    output[2] = output[2] + dx;
                    output[3] = output[3] - dy;
                    break;
                case 1:
                    output[2] = output[2] + dx;
                    output[3] = output[3] + dy;
                    break;
                case 2:
                    output[2] = output[2] - dx;
                    output[3] = output[3] + dy;
                    break;
                case 3:
                    output[2] = output[2] - dx;
                    output[3] = output[3] - dy;
                    break;
            }
        }
        
        return output; 
    } 


    /**
     * Sets axis-aligned lines across the whole unit square: quadrant 0 runs from (0,1) to (0,0), 1
     * from (0,0) to (1,0), 2 from (0,0) to (0,1), and 3 from (1,0) to (0,0).
     */
    private static float[] computeQuadrantStops(float[] positionFloat, float[] output,
            int quadrant) {
        switch (quadrant % 4) {
            case 0:
                output[0] = 0;
                output[1] = 1;
                output[2] = 0;
                output[3] = 0;
                break;
            case 1:
                output[0] = 0;
                output[1] = 0;
                output[2] = 1;
                output[3] = 0;
                break;
            case 2:
                output[0] = 0;
                output[1] = 0;
                output[2] = 0;
                output[3] = 1;
                break;
            case 3:
                output[0] = 1;
                output[1] = 0;
                output[2] = 0;
                output[3] = 0;
                break;
            default:
                
        }
        
        if (positionFloat == null || positionFloat.length < 2) {
            return output;
        }
        
        
        float positionStart = positionFloat[0];
        float positionEnd = positionFloat[positionFloat.length - 1];
       
        float colorPositionStart = Math.min(positionStart, positionEnd);
        float colorPositionEnd = Math.max(positionStart, positionEnd);
        
        
        // Here the line length is 1, so an out-of-range stop moves its end by the excess directly;
        // e.g. quadrant 1 with stops {-0.25, 1.5} runs from (-0.25,0) to (1.5,0).
        if (colorPositionStart < 0) {
            float extendRatio = Math.abs(colorPositionStart);
            switch (quadrant) {
                case 0:
                    output[1] = 1 + extendRatio;
                    break;
                case 1:
                    output[0] = 0 - extendRatio;
                    break;
                case 2:
                    output[1] = 0 - extendRatio;
                    break;
                case 3:
                    output[0] = 1 + extendRatio;
                    break;
            }
        }
        if (colorPositionEnd > 1) {
            float extendRatio = colorPositionEnd - 1;
            switch (quadrant) {
                case 0:
                    output[3] = 0 - extendRatio;
                    break;
                case 1:
                    output[2] = 1 + extendRatio;
                    break;
                case 2:
                    output[3] = 1 + extendRatio;
                    break;
                case 3:
                    output[2] = 0 - extendRatio;
                    break;
            }
        }
        
        return output; 

    }
    
    
}
