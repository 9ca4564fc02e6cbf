// Stand-in for the Google Maps Android API's CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			@Override
			public CameraPosition apply(CameraPosition camera) {
				return new CameraPosition(latLng, camera.zoom);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			public CameraPosition apply(CameraPosition camera) {
				// The zoom is used as given in this stub, unlike Google Maps, which keeps the
				// camera between the map's minimum and maximum zoom.
				return new CameraPosition(latLng, zoom);
			}
		};
	}

	/**
	 * Centres the bounds with the highest zoom that fits them in width x height pixels less the
	 * padding on each side.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		double x1 = Projection.x(bounds.southwest), x2 = Projection.x(bounds.northeast);
		double y1 = Projection.y(bounds.southwest), y2 = Projection.y(bounds.northeast);
		double scale = Math.min(Math.max(1, width - 2 * padding) / (x2 - x1),
				Math.max(1, height - 2 * padding) / (y1 - y2));
		float zoom = (float) (Math.log(scale / 256) / Math.log(2));
		return newLatLngZoom(Projection.latLng((x1 + x2) / 2, (y1 + y2) / 2),
				Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
	}

	public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
		return new CameraUpdate() {
			@Override
			public CameraPosition apply(CameraPosition camera) {
				return new CameraPosition(Projection.offset(camera, xPixel, yPixel), camera.zoom);
			}
		};
	}
}
