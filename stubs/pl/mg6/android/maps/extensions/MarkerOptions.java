// Stand-in for the android-maps-extensions 2.x MarkerOptions.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * Lacks the library's title, snippet, anchor and other setters.
 */
public class MarkerOptions {

	LatLng position;
	boolean visible = true;
	/**
	 * Null for the default icon.
	 */
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
