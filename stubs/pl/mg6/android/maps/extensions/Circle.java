// Stand-in for the android-maps-extensions 2.x Circle.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.LatLng;

public interface Circle {

	/**
	 * True when the point is at most the radius away, in metres along the earth.
	 */
	boolean contains(LatLng position);

	void remove();
}
