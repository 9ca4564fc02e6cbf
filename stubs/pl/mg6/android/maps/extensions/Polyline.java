// Stand-in for the android-maps-extensions 2.x Polyline.
package pl.mg6.android.maps.extensions;

import java.util.List;

import com.google.android.gms.maps.model.LatLng;

/**
 * Read-only here, unlike the library's Polyline.
 */
public interface Polyline {

	Object getData();

	void setData(Object data);

	List<LatLng> getPoints();

	float getWidth();

	int getColor();

	void remove();
}
