package com.dortedex.lib.timeline;

public class TimelineMath {

	/**
	 * Where value lies between start and end: 0 at start, 1 at end, outside 0..1 beyond them.
	 */
	public static float interpolate(float value, float start, float end) {
		return (value - start) / (end - start);
	}

	public static float clamp(float value, int max, int min) {
		return Math.max(min, Math.min(max, value));
	}
}
