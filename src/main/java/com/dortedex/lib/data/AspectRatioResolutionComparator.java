/*
 * Orders Resolution objects by how close their width-to-height ratio is to that of a fixed target,
 * so the closest resolution sorts first. When two ratios are exactly equal, the one whose pixel
 * count is nearer the target's comes first.
 */
package com.dortedex.lib.data;

import java.util.Comparator;

public class AspectRatioResolutionComparator implements Comparator<Resolution>{

	private static final int BEFORE = -1;
	private static final int EQUAL = 0;
	private static final int AFTER = 1;

	private final Resolution targetResolution;


	/**
	 * Simple constructor
	 * @param targetResolution Resolution to compare each {@link Resolution} with.
	 */
	public AspectRatioResolutionComparator(Resolution targetResolution) {
		this.targetResolution = targetResolution;
	}

	@Override
	public int compare(Resolution p1, Resolution p2) {
		float r1 = getAspectRatioFactor(p1);
		float r2 = getAspectRatioFactor(p2);
		if (r1 == r2) {
			int pd1 = pixelSizeDifference(p1);
			int pd2 = pixelSizeDifference(p2);
			if (pd1 < pd2) {
				return BEFORE;
			} else if (pd1 > pd2) {
				return AFTER;
			} else {
				return EQUAL;
			}
		} else if (r1 < r2) {
			return BEFORE;
		} else if (r1 > r2) {
			return AFTER;
		} else {
			return EQUAL;
		}
	}

	private float getAspectRatioFactor(Resolution resolution) {
		float targetRatio = targetResolution.getWidth() / (float) targetResolution.getHeight();
		float resolutionRatio = resolution.getWidth() / (float) resolution.getHeight();
		// Example: a 1920x1080 target (1.778) against 1280x720 (1.778) gives 0, and against
		// 640x480 (1.333) gives 1.778 / 1.333 - 1, about 0.333. A zero height yields an infinite
		// or NaN ratio.
		return Math.abs(targetRatio / resolutionRatio - 1);
	}


	private int pixelSizeDifference(Resolution resolution) {
		int a = targetResolution.getWidth() * targetResolution.getHeight();
		int b = resolution.getWidth() * resolution.getHeight();
		// Example: a 1920x1080 target has 2073600 pixels and 1280x720 has 921600, so the distance
		// is 1152000.
		return Math.abs(b - a);
	}

}
