/*
 * Converts dp sizes to pixels with the device density and derives the vertical bands the timeline
 * draws into. Fixed sizes are set once in the constructor. The content band, the child band below
 * the labels and a golden sub-band centered inside it are recomputed by updateMetrics and stay
 * zero until its first call.
 */
package com.dortedex.lib.timeline.content;

public class MetricsHelper {
	private final float DENSITY;
	
	private final float GOLDEN_RATIO = 0.618034f;
	private final int SPACE_BOTTOM;
	private int contentBottom = 0;
	private int contentTop = 0;
	private int childContentTop = 0;
	private int childContentBottom = 0;
	private int goldenChildContentTop = 0;
	private int goldenChildContentBottom = 0;
	
	private int goldenChildContentHeight = 0;
	private final int MIN_CHILD_TOP;
	private final int MIN_CHILD_HEIGHT;
	
	public final int TIME_LABEL_TEXT_SIZE;
	public final int TIME_LABEL_TEXT_HEIGHT;
	public final int LABEL_TO_LINE_MARGIN;
	
	public final int MIN_PIXEL_MARKER_INTERVAL;
		
	public MetricsHelper(float devicePixelDensity, int spaceBottom){
		this.DENSITY = devicePixelDensity;
		this.SPACE_BOTTOM = spaceBottom;
		TIME_LABEL_TEXT_SIZE = dp(12);
		TIME_LABEL_TEXT_HEIGHT = dp(14);
		LABEL_TO_LINE_MARGIN = dp(6);
		// Leaves room for two stacked labels plus a margin: at density 2 this is 28 * 2 + 12 = 68.
		MIN_CHILD_TOP = TIME_LABEL_TEXT_HEIGHT * 2 + LABEL_TO_LINE_MARGIN;
		MIN_CHILD_HEIGHT = dp(10);
		MIN_PIXEL_MARKER_INTERVAL = dp(100);
	}

	public int dp(int value) {
		// Rounds to the nearest pixel, so density 1.5 and 12 give 18.
		return Math.round(DENSITY * value);
	}
	
	public int getContentTop() {
		return contentTop;
	}

	public int getContentBottom(){
		return contentBottom;
	}
	
	public int getChildContentTop() {
		return childContentTop;
	}

	public int getGoldenChildContentTop() {
		return goldenChildContentTop;
	}

	public int getChildContentBottom() {
		return childContentBottom;
	}

	public int getGoldenChildContentBottom() {
		return goldenChildContentBottom;
	}

	public int getGoldenChildContentHeight() {
		return goldenChildContentHeight;
	}
	
	public void updateMetrics(int viewHeight) {
		contentTop = 0;
		// The floor keeps the child band at least MIN_CHILD_HEIGHT tall, so contentBottom can
		// exceed a very short view height.
		contentBottom = Math.max(viewHeight - SPACE_BOTTOM, contentTop + MIN_CHILD_TOP + MIN_CHILD_HEIGHT);
		
		childContentTop = MIN_CHILD_TOP;
		childContentBottom = contentBottom;
		
		goldenChildContentHeight = Math.max(childContentBottom - childContentTop, MIN_CHILD_HEIGHT);
		// The golden band covers about 0.618 of the child height and is centered in it: for height
		// 100 it runs from 19 to 81 below childContentTop. In the next line,
		// goldenChildContentHeight / 2 is integer division.
		goldenChildContentTop = childContentTop + Math.round(goldenChildContentHeight * (1 - GOLDEN_RATIO) / 2);
		goldenChildContentBottom = childContentTop + Math.round(goldenChildContentHeight / 2 + goldenChildContentHeight * GOLDEN_RATIO / 2);
	}
}
