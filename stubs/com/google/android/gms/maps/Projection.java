// Stand-in for the Google Maps Android API's Projection.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Maps points to view pixels by Web Mercator: the world is 256 * 2^zoom pixels wide and the
 * camera's target sits at the view's centre.
 */
public final class Projection {

	private final CameraPosition camera;
	private final int width;
	private final int height;

	public Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		double scale = worldSize(camera.zoom);
		return new Point((int) Math.round((x(location) - x(camera.target)) * scale + width / 2.0),
				(int) Math.round((y(location) - y(camera.target)) * scale + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		return offset(camera, point.x - width / 2.0, point.y - height / 2.0);
	}

	public VisibleRegion getVisibleRegion() {
		// This stub gives only the bounds, unlike Google Maps, whose visible region also gives its
		// four corner points; those differ from the bounds when the map is tilted.
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
				fromScreenLocation(new Point(width, 0))));
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	/**
	 * The point dx, dy pixels away from the camera's target.
	 */
	static LatLng offset(CameraPosition camera, double dx, double dy) {
		double scale = worldSize(camera.zoom);
		return latLng(x(camera.target) + dx / scale, y(camera.target) + dy / scale);
	}

	/**
	 * Mercator x, from 0 (180° W) to 1 (180° E).
	 */
	static double x(LatLng location) {
		return (location.longitude + 180) / 360;
	}

	/**
	 * Mercator y, growing southward; 0.5 at the equator.
	 */
	static double y(LatLng location) {
		double sin = Math.sin(Math.toRadians(location.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static LatLng latLng(double x, double y) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}
}
