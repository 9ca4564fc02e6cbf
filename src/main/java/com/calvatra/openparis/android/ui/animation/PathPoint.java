/*
 * Plain holder for one path step. Both factories set the operation, and only curveTo fills in the
 * control points; a move's control fields stay 0.
 */
package com.calvatra.openparis.android.ui.animation;

/**
 * One step of an {@link AnimatorPath}: the point it ends at and, for a curve, its two control
 * points.
 */
public class PathPoint {

	public static final int MOVE = 0;
	public static final int CURVE = 1;

	public float mX, mY;
	public float mControl0X, mControl0Y;
	public float mControl1X, mControl1Y;
	public int mOperation;

	/**
	 * Private, so a point can be made only through moveTo or curveTo, which keep mOperation in
	 * step with the fields that are set.
	 */
	private PathPoint(int operation, float x, float y) {
		mOperation = operation;
		mX = x;
		mY = y;
	}

	public static PathPoint moveTo(float x, float y) {
		return new PathPoint(MOVE, x, y);
	}

	public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		PathPoint point = new PathPoint(CURVE, x, y);
		point.mControl0X = c0X;
		point.mControl0Y = c0Y;
		point.mControl1X = c1X;
		point.mControl1Y = c1Y;
		return point;
	}
}
