// Stand-in for the android-maps-extensions 2.x CircleOptions.
package pl.mg6.android.maps.extensions;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

/**
 * Lacks the library's fill colour, z-index and visibility setters.
 */
public class CircleOptions {

	LatLng center;
	/**
	 * In metres.
	 */
	double radius;
	int strokeColor = Color.BLACK;
	float strokeWidth = 10;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
