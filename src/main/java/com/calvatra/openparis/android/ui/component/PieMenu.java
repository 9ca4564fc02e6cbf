/*
 * Draws a half-circle selection menu whose centre sits at the bottom-centre of the view. Children
 * are placed around the upper semicircle, a caller forwards touch moves to pick a sector, and
 * release reports that sector to a listener. Sizing flows from onMeasure, where the largest child
 * sets the ring thickness, through the radius helpers into onLayout and the highlight path.
 * currentPieMenuZone is the shared state: changePieMenuPosition writes it, and onDraw and
 * dispatchSelectedItem read it. The expected order is any number of onActionMove calls, then
 * onActionUp.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.ui.listener.OnSelectedPieMenuItemListener;
import com.googlecode.androidannotations.annotations.EView;

@EView
public class PieMenu extends RelativeLayout {

	/**
	 * Applies only when attributes are given and pieRadius is missing; a view built without
	 * attributes keeps radius at 0.
	 */
	private static final int DEFAULT_RADIUS = 200;

	/**
	 * Zones are sector indices from onActionMove; with three children, sectors 0, 1 and 2 are
	 * left, top and right, matching the layout order.
	 */
	public static final int LEFT_ZONE = 0;
	public static final int MIDDLE_ZONE = 1;
	public static final int RIGHT_ZONE = 2;
	public static final int NO_ZONE = -1;

	private Path path = new Path();
	private Paint paint;

	private int currentPieMenuZone = NO_ZONE;

	private OnSelectedPieMenuItemListener onSelectedPieMenuItemListener;
	private int radius;
	private int maxChildSize;
	/**
	 * Ring thickness between the inner pie radius and the outer highlight radius;
	 * getPieRadiusInPixel may shrink it to maxChildSize.
	 */
	private int highlightCircleSize;

	public PieMenu(Context context) {
		super(context);
		init(null);
	}

	public PieMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PieMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// ViewGroups skip onDraw by default; without this the dim overlay and highlight wedge
		// would never be drawn.
		setWillNotDraw(false);

		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.PieMenu);
			try {
				radius = typedArray.getDimensionPixelSize(R.styleable.PieMenu_pieRadius, DEFAULT_RADIUS);
				highlightCircleSize = typedArray
						.getDimensionPixelSize(R.styleable.PieMenu_pieRingSize, 0);

			} finally {
				typedArray.recycle();
			}
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// This stroke width also feeds the vertical offset in initHighlightCirclePath.
		paint.setStrokeWidth(3f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: children of 48x64 and 56x40 give maxChildSize 64, and the ring is raised to at
		// least 64 so the largest child fits in it.
		int maxSize = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			int childSize = Math.max(childView.getMeasuredWidth(),
					childView.getMeasuredHeight());
			maxSize = Math.max(maxSize, childSize);
		}
		maxChildSize = maxSize;
		if (highlightCircleSize < maxChildSize) {
			highlightCircleSize = maxChildSize;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// Child i is centred at angle (i + 0.5) * arc, halfway between the inner and outer
			// radii; with three children the centres are at 30, 90 and 150 degrees.
			int centerLeft = getChildLeftXPosition(i);
			int centerTop = getChildTopYPosition(i);
			int leftMargin = centerLeft - (childView.getMeasuredWidth() / 2);
			int topMargin = centerTop - (childView.getMeasuredHeight() / 2);
			childView.layout(leftMargin, topMargin, leftMargin
					+ childView.getMeasuredWidth(), topMargin
					+ childView.getMeasuredHeight());
		}
	}

	private int getChildLeftXPosition(int childIndex) {
		int startAngle = (int) (getArcAngle() * (childIndex + 1));
		double rout = getHighlightPieRadiusInPixel()
				* Math.cos(Math.toRadians(startAngle - getArcAngle() / 2d));
		double rin = getPieRadiusInPixel()
				* Math.cos(Math.toRadians(startAngle - getArcAngle() / 2d));
		// Subtracting the cosine puts angles under 90 degrees left of centre, so the index order
		// runs left to right.
		return getCenterX() - (int) ((rin + rout) / 2d);
	}

	private int getPieRadiusInPixel() {
		// Example: a 400x300 view, ring 80, largest child 64, radius 200 gives fitting 70; since
		// 200 > 70 and 80 != 64, the ring drops to 64 for good and 86 is returned.
		int fittingRadius = Math.min(getWidth(), getHeight()) / 2 - highlightCircleSize;
		if (radius > fittingRadius && highlightCircleSize != maxChildSize) {
			fittingRadius = Math.min(getWidth(), getHeight()) / 2 - maxChildSize;
			highlightCircleSize = maxChildSize;
		}
		return Math.min(radius, fittingRadius);
	}

	private int getHighlightPieRadiusInPixel() {
		return getPieRadiusInPixel() + highlightCircleSize;
	}

	private int getChildTopYPosition(int childIndex) {
		int startAngle = (int) (getArcAngle() * (childIndex + 1));
		double rout = getHighlightPieRadiusInPixel()
				* Math.sin(Math.toRadians(startAngle - getArcAngle() / 2d));
		double rin = getPieRadiusInPixel()
				* Math.sin(Math.toRadians(startAngle - getArcAngle() / 2d));
		// The y offset is measured up from the bottom edge, so the menu opens upward.
		return getHeight() - (int) ((rin + rout) / 2d);
	}

	private int getCenterX() {
		return getWidth() / 2;
	}

	private int getRightX() {
		return getWidth();
	}

	private int getBottomY() {
		return getHeight();
	}

	private void initHighlightCirclePath() {
		path.reset();
		RectF rectf = new RectF(getHighlightPieMenuPadding(), getBottomY()
				- getHighlightPieDiameter(),
				getRightX() - getHighlightPieMenuPadding(), getBottomY());
		int startCircle = getStartAngleFromCirclePosition();
		// Arc angles run clockwise from 3 o'clock, so 180 is 9 o'clock; with three children, zone
		// 2 starts at 300 and sweeps 60 degrees to the right-hand sector.
		path.addArc(rectf, startCircle, (float) getArcAngle());
		// Shifts the arc down by half its height plus the stroke width, bringing its circle centre
		// to the bottom edge so that the arc matches the circle used by onLayout.
		path.offset(0, paint.getStrokeWidth() + (rectf.bottom - rectf.top) / 2f);
		// Joining the arc end to the bottom centre and closing gives a filled wedge.
		path.lineTo(getCenterX(), getBottomY());
		path.close();
	}

	private int getHighlightPieMenuPadding() {
		return (getWidth() - getHighlightPieDiameter()) / 2;
	}

	private int getHighlightPieDiameter() {
		return getHighlightPieRadiusInPixel() * 2;
	}

	private double getArcAngle() {
		return Math.toDegrees(Math.PI) / getChildCount();
	}

	private int getStartAngleFromCirclePosition() {
		return (int) (Math.toDegrees(Math.PI) + getArcAngle()
				* currentPieMenuZone);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Dims everything behind the menu on each draw.
		canvas.drawARGB(210, 0, 0, 0);
		if (currentPieMenuZone != NO_ZONE) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.magenta));
			initHighlightCirclePath();
			canvas.drawPath(path, paint);
		}
	}

	public void onActionMove(MotionEvent event) {
		// Turns the touch into a vector from the bottom centre, with y pointing up.
		float cosBasePosition = event.getX() - getCenterX();
		float sinBasePosition = getHeight() - event.getY();
		double rad = Math.atan2(sinBasePosition, cosBasePosition);
		// 180 minus the angle counts from the left. Example with three children: a touch straight
		// above the centre gives 90 / 60 = 1, MIDDLE_ZONE; a touch below the bottom edge gives 3
		// or more, which dispatches nothing.
		int receivedCircleSector = (int) (Math.toDegrees(Math.PI - rad) / getArcAngle());
		changePieMenuPosition(receivedCircleSector);
	}

	public void changePieMenuPosition(int receivedCircleSector) {
		// Any int is stored; invalidate redraws the highlight.
		currentPieMenuZone = receivedCircleSector;
		invalidate();
	}

	public void onActionUp() {
		// Must come before the reset, which clears the zone that the switch reads.
		dispatchSelectedItem();
		changePieMenuPosition(NO_ZONE);
	}

	private void dispatchSelectedItem() {
		if (onSelectedPieMenuItemListener != null) {
			// Only sectors 0, 1 and 2 reach the listener.
			switch (currentPieMenuZone) {
			case LEFT_ZONE:
				onSelectedPieMenuItemListener.onBikeNavigationSelected();
				break;
			case MIDDLE_ZONE:
				onSelectedPieMenuItemListener.onViewSelected();
				break;
			case RIGHT_ZONE:
				onSelectedPieMenuItemListener.onWalkNavigationSelected();
				break;
			default:
				break;
			}
		}
	}

	public void setOnSelectedPieMenuItemListener(
			OnSelectedPieMenuItemListener onSelectedPieMenuItemListener) {
		this.onSelectedPieMenuItemListener = onSelectedPieMenuItemListener;
	}
}
