/*
 * Records a finger trail as a Path and draws it during the stroke pass, configured from a JSON
 * object. fromJson reads "tvt" and creates an instance only for a non-zero type, and dash
 * intervals, stroke width and color come from "tvd", "tvs" and "tvc". Only type 1 records and
 * draws a trail. onTouchDown starts a subpath and onTouchMove extends it and invalidates the view,
 * while onTouchCancel clears the path unless "tvfo" is -1.
 */
package com.qq.e.dl.drawing;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.qq.e.dl.expression.ValueFactory;
import com.qq.e.dl.expression.ValueUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TouchTrail implements ChangeObserver {
	
	private final int type;
	private final Path path;
	private final Paint paint;
	private final int touchMode;

	private TouchTrail(int type, JSONObject o) {
		this.type = type;
		this.touchMode = o.optInt("tvfo", 0);
		path = new Path();
		paint = new Paint(); 
		paint.setStyle(Paint.Style.STROKE);
		JSONArray dasharray = o.optJSONArray("tvd");
		// A dashed stroke keeps the default caps and joins; a stroke without dashes uses round
		// caps and joins.
		if (dasharray != null && dasharray.length() > 0) {
			int size = dasharray.length();
			// DashPathEffect需要偶数个间隔
			if (size % 2 != 0) {
				size++;
			}
			float[] intervals = new float[size];
			
			for (int i = 0; i < intervals.length; i++) {
				intervals[i] = ValueFactory.createConstant(dasharray.opt(i)).getFloat(new JSONObject[0]);
			}
			
			paint.setPathEffect(new DashPathEffect(intervals, 0));
		} else {
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}
		Object strokeWidthValue = o.opt("tvs");
		if (strokeWidthValue != null) {
			float strokeWidth = ValueFactory.createConstant(strokeWidthValue).getFloat(new JSONObject[0]);
			paint.setStrokeWidth(strokeWidth);
		}
		String color = o.optString("tvc"); 
		if (!TextUtils.isEmpty(color)) {
			paint.setColor(ValueUtils.parseColor(ValueFactory.createConstant(color)));
		}
		
	}

	public static TouchTrail fromJson(JSONObject o) {
		int touchType = o.optInt("tvt", 0);
		// Returns null when "tvt" is 0 or missing, so callers have to check for null.
		return 0 == touchType ? null : new TouchTrail(touchType, o);
	}

	/**
	 * The trail draws nothing in the fill pass.
	 */
	@Override
	public void drawFill(Canvas canvas, int width, int height) {
		
	}

	@Override
	public void drawStroke(Canvas canvas, int width, int height) {
		if (type == 1) {
			canvas.drawPath(path, paint);
		}
	}
	/**
	 * Starts a new subpath without clearing the old one, so several strokes build up until a
	 * cancel resets the path.
	 */
	public void onTouchDown(View view, MotionEvent event) {
		if (type == 1) {
			path.moveTo(event.getX(), event.getY());
		}
	}
	
	public void onTouchMove(View view, MotionEvent event) {
		if (type == 1) {
			path.lineTo(event.getX(), event.getY());
			// Invalidating makes the view redraw, so drawStroke paints the new segment.
			view.invalidate();
		}
	}
	public void onTouchCancel(View view, MotionEvent event) {
		// touchMode为-1时保留已绘制的轨迹
		if (-1 != this.touchMode) {
			path.reset();
			view.invalidate();
		}
	}
}
