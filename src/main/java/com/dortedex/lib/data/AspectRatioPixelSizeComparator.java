package com.dortedex.lib.data;

import java.util.Comparator;

/**
 * This is a comparator to compare Size objects. It compares the differences between a target aspect ratio and each of the two comparison objects' aspect ratios. The object with the smallest ratio difference will win the comparison and {@code -1} is returned for it. If the ratio differences are equal, the objects' pixel areas will be compared and {@code -1} is returned for the one whose area is closest to the target's.
 */
@Deprecated
public class AspectRatioPixelSizeComparator implements Comparator<Size>{

	private static final int BEFORE = -1;
	private static final int EQUAL = 0;
	private static final int AFTER = 1;

	private Size targetSize;


	/**
	 * Simple constructor
	 * @param targetSize is the target size to compare with.
	 */
	public AspectRatioPixelSizeComparator(final Size targetSize) {
		this.targetSize = targetSize;
	}

	@Override
	public int compare(Size size1, Size size2) {
		float r1 = getAspectRatioFactor(size1);
		float r2 = getAspectRatioFactor(size2);
		// Exact float equality, so only matching ratio factors fall through to the area tie-break.
		if (r1 == r2) {
			int pd1 = pixelSizeDifference(size1);
			int pd2 = pixelSizeDifference(size2);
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

	/**
	 * Relative ratio distance |targetRatio / sizeRatio - 1|. A 16:9 target against a 4:3 size
	 * gives 0.33. It is not symmetric: with a 1:1 target, a 2:1 size scores 0.5 but a 1:2 size
	 * scores 1.
	 */
	private float getAspectRatioFactor(Size size) {
		return Math.abs(targetSize.getWidth() / ((float)targetSize.getHeight()) / (size.getWidth()  / (float)size.getHeight()) - 1);
	}


	private int pixelSizeDifference(Size size) {
		int a = targetSize.getWidth() * targetSize.getHeight();
		return Math.abs(size.getWidth() * size.getHeight() - a);
	}

}
