/*
 * Draws a vertical line at the canvas's horizontal center, with the center time's date and,
 * beneath it, the bold time label, both centered on that line. The constructor sets up the paints
 * and then stores the wider of the two measured labels in the static textWidthPx, which
 * TimeIntervalMarkers reads to fade its own labels around the center. Each draw takes its vertical
 * positions from MetricsHelper, so updateMetrics must already have run for the current view
 * height.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dortedex.lib.timeline.DateTimeUtil;
import com.dortedex.lib.timeline.TimeDefinition;

public class CenterMarker {
	private Paint backgroundPaint = new Paint();
	private Paint dateLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	private Paint timeLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	private Paint linePaint = new Paint();
	private MetricsHelper metricsHelper;
	private int halfCanvasWidth;
	/**
	 * Shared by every instance and overwritten by each constructor call; it holds
	 * Integer.MIN_VALUE until a CenterMarker has been built.
	 */
	public static int textWidthPx = Integer.MIN_VALUE;

	public CenterMarker(TimeDefinition timeDefinition, int textColor, int bgColor, int color, MetricsHelper metricsHelper, int halfCanvasWidth){
		this.metricsHelper = metricsHelper;
		this.halfCanvasWidth = halfCanvasWidth;
		setupPaints(textColor, bgColor, color);
		// Must follow setupPaints, because the measurement depends on the text size and bold
		// typeface set there.
		setupBackgroundWidth(timeDefinition);
	}

	public void draw(Canvas canvas, TimeDefinition timeDefinition){
		float y1 = metricsHelper.getContentTop();
		float y2 = metricsHelper.getChildContentBottom();
		float labelHeight = metricsHelper.TIME_LABEL_TEXT_HEIGHT;

		// The line starts at child content top, which MetricsHelper places two label heights plus
		// a margin down, so it begins below both labels: at density 2 the date baseline is 28, the
		// time baseline 56 and the line starts at 68.
		drawCenterLine(canvas, metricsHelper.getChildContentTop(), y2);
		drawDate(canvas, timeDefinition, y1, labelHeight);
		drawTime(canvas, timeDefinition, y1, labelHeight);
	}

	private void drawCenterLine(Canvas canvas, float y1, float y2) {
		canvas.drawLine(halfCanvasWidth, y1, halfCanvasWidth, y2, linePaint);
	}

	private void drawDate(Canvas canvas, TimeDefinition timeDefinition, float y1, float labelHeight) {
		canvas.drawText(DateTimeUtil.convertToDate(timeDefinition.getCenterTimeMillis()), halfCanvasWidth, y1 + labelHeight, dateLabelPaint);
	}

	private void drawTime(Canvas canvas, TimeDefinition timeDefinition, float y1, float labelHeight) {
		canvas.drawText(DateTimeUtil.convertToTime(timeDefinition.getCenterTimeMillis()), halfCanvasWidth, y1 + labelHeight + metricsHelper.TIME_LABEL_TEXT_HEIGHT, timeLabelPaint);
	}

	private void setupPaints(int textColor, int bgColor, int color) {
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(bgColor);

		dateLabelPaint.setTextAlign(Paint.Align.CENTER);
		dateLabelPaint.setTextSize(metricsHelper.TIME_LABEL_TEXT_SIZE);
		dateLabelPaint.setColor(textColor);

		timeLabelPaint.setTextAlign(Paint.Align.CENTER);
		timeLabelPaint.setTextSize(metricsHelper.TIME_LABEL_TEXT_SIZE);
		timeLabelPaint.setColor(textColor);
		timeLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);

		linePaint.setColor(color);
		linePaint.setStrokeWidth(4);
	}

	private void setupBackgroundWidth(TimeDefinition timeDefinition) {
		// Measures the strings for the center time at construction; the int casts drop fractional
		// pixels before the larger width is kept.
		textWidthPx = Math.max((int)timeLabelPaint.measureText(DateTimeUtil.convertToTime(timeDefinition.getCenterTimeMillis())), (int)dateLabelPaint.measureText(DateTimeUtil.convertToDate(timeDefinition.getCenterTimeMillis())));
	}
}
