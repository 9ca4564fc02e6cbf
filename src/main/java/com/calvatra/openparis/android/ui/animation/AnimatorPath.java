/*
 * Collects path steps in call order. Each curve starts wherever the step before it ended, so the
 * first step fixes the starting position.
 */
package com.calvatra.openparis.android.ui.animation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A path made of moves and cubic curves. Its points are the values of an animator that uses
 * {@link PathEvaluator}.
 */
public class AnimatorPath {

	private final ArrayList<PathPoint> points = new ArrayList<PathPoint>();

	public void moveTo(float x, float y) {
		points.add(PathPoint.moveTo(x, y));
	}

	/**
	 * Cubic Bézier curve from the previous point to (x, y).
	 */
	public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		points.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
	}

	/**
	 * Returns the live list, not a copy, so steps added later show up in it.
	 */
	public Collection<PathPoint> getPoints() {
		return points;
	}
}
