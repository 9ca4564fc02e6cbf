// Stand-in for the android-maps-extensions 2.x Marker.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.LatLng;

public interface Marker {

	Object getData();

	void setData(Object data);

	LatLng getPosition();

	/**
	 * Always false: the stand-in never clusters.
	 */
	boolean isCluster();

	boolean isVisible();

	void setVisible(boolean visible);

	void remove();
}
