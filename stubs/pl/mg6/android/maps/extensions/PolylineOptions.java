// Stand-in for the android-maps-extensions 2.x PolylineOptions.
package pl.mg6.android.maps.extensions;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

/**
 * Lacks the library's single-point add, geodesic, visibility and z-index options.
 */
public class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	float width = 10;
	int color = Color.BLACK;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
