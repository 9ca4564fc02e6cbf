/*
 * Computes positions between consecutive path steps for a nineoldandroids animator.
 */
package com.calvatra.openparis.android.ui.animation;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Position at fraction t between two path points. A curve follows the cubic Bézier given by the
 * end point's control points; a move jumps to its end.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

	@Override
	public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
		// A move has no curve, so every fraction yields its end point and the jump happens at the
		// start of the segment.
		if (endValue.mOperation != PathPoint.CURVE) {
			return endValue;
		}
		// These are the cubic weights, and they always sum to 1. For example, t = 0.5 gives a = d
		// = 0.125 and b = c = 0.375.
		float u = 1 - t;
		float a = u * u * u;
		float b = 3 * u * u * t;
		float c = 3 * u * t * t;
		float d = t * t * t;
		float x = a * startValue.mX + b * endValue.mControl0X + c * endValue.mControl1X + d * endValue.mX;
		float y = a * startValue.mY + b * endValue.mControl0Y + c * endValue.mControl1Y + d * endValue.mY;
		// A new point is built on each call, so the animated value never shares an object with the
		// path's own points.
		return PathPoint.moveTo(x, y);
	}
}
