package com.dortedex.lib.data;

import java.util.Comparator;

/**
 * <p> This is a comparator to compare StreamProfile objects with a specified aspect ratio and optionally a fps. The main criterion will be to get as close as possible to the aspect ratio of the target (without cropping, so use larger ratios), and then get as close to the FPS of the target framrate as possible, if an FPS is specified.</p>
 * <p>To only compare for aspect ratio, use {@link #StreamProfileComparator(int, int)}, where the two arguments are the target aspect ratio.</p>
 * <p>To match also fps as close as possible, use {@link #StreamProfileComparator(int, int, int)}, where the two first arguments are the target aspect ratio, and the third is the target FPS.</p>
 * <p>The final closeness is calculated by multiplying the process aspect ratio closeness and the FPS ditto, where the FPS is multiplied with {@code 0.1}.</p>
 */
public class StreamProfileComparator implements Comparator<StreamProfile> {

	private static final int BEFORE = -1;
	private static final int EQUAL = 0;
	private static final int AFTER = 1;
        private static final float FPS_FACTOR_MULTIPLIER = 0.1f;

	/**
	 * -1 means no framerate target; the two-argument constructor keeps it.
	 */
	private int targetFps = -1;
	private int targetWidth;
	private int targetHeight;


	/**
	 * Simple constructor
	 * @param targetWidth width of resolution to target, aspect ratio will be extracted.
	 * @param targetHeight height of resolution to target, aspect ratio will be extracted.
	 */
	public StreamProfileComparator(int targetWidth, int targetHeight) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
	}


	/**
	 * Simple constructor
	 * @param targetWidth width of resolution to target, aspect ratio will be extracted.
	 * @param targetHeight height of resolution to target, aspect ratio will be extracted.
	 * @param targetFps framerate to target.
	 */
	public StreamProfileComparator(int targetWidth, int targetHeight, int targetFps) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.targetFps = targetFps;
	}


	@Override
	public int compare(StreamProfile p1, StreamProfile p2) {
		float m1 = getMetric(p1);
		float m2 = getMetric(p2);
		// Only a positive target applies the framerate factor. A target of 0 gets neither this
		// factor nor the framerate tie-break below.
		if (targetFps > 0) {
			m1 *= getFpsFactor(p1);
			m2 *= getFpsFactor(p2);
		}

		if (m1 < m2) {
			return BEFORE;
		} else if (m1 > m2) {
			return AFTER;
		} else {
			// Without a framerate target, equal metrics put the higher framerate first.
			if (targetFps < 0) {
				if (p1.getFramerate() > p2.getFramerate()) {
					return BEFORE;
				} else if (p1.getFramerate() < p2.getFramerate()) {
					return AFTER;
				} else {
					return  EQUAL;
				}
			}
			return EQUAL;
		}
	}


	/**
	 * s is the scale that fits the profile inside the target, and a is the share of the target
	 * area the scaled profile covers. For a 1920x1080 target, a 1280x720 profile gives s = 1.5, a
	 * = 1 and a metric of 1.25. A 1920x1080 profile scores 1. Lower sorts first.
	 */
	private float getMetric(StreamProfile profile) {
		float rw = (float) profile.getResolutionWidth();
		float rh = (float) profile.getResolutionHeight();
		float s = Math.min((float)targetWidth / rw, (float)targetHeight / rh);
		float a = (rw * s * s * rh) / (targetWidth * targetHeight);
		return transformToPositive(s) * transformToPositive(a);
	}


	private float getFpsFactor(StreamProfile profile) {
		// With a target of 30, a 25 fps profile gives 1.7 and a 30 fps profile gives 0.2.
		return transformToPositive(Math.abs(profile.getFramerate() - targetFps)) * FPS_FACTOR_MULTIPLIER;
	}


	/**
	 * Maps v to (v - 1)^2 + 1, which is smallest (1) at v = 1 and never below 1.
	 */
	private float transformToPositive(float v) {
		return (float) (Math.pow(v - 1, 2) + 1);
	}

}
