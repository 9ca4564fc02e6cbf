// Stand-in for the android-maps-extensions 2.x map and its view.
package pl.mg6.android.maps.extensions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map and its view in one. Keeps the markers, polylines, circles (readable from any thread)
 * and the camera, and turns a tap into onMarkerClick or onMapClick and a long press into
 * onMapLongClick. Draws no tiles, only the lines and the marker icons; camera moves take effect at once.
 */
class MapView extends FrameLayout implements GoogleMap {

	/**
	 * Tap target of a marker without icon, in dp.
	 */
	private static final int DEFAULT_ICON_SIZE = 32;

	/**
	 * Any thread may read and change these lists in this stub, unlike Google Maps, which throws
	 * when the map is used off the main thread.
	 */
	private final List<MapMarker> markers = new CopyOnWriteArrayList<MapMarker>();
	private final List<MapPolyline> polylines = new CopyOnWriteArrayList<MapPolyline>();
	private final List<MapCircle> circles = new CopyOnWriteArrayList<MapCircle>();
	private final UiSettings uiSettings = new UiSettings();
	private final GestureDetector gestureDetector;
	private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;

	MapView(Context context) {
		super(context);
		setWillNotDraw(false);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Marker marker = markerAt(e.getX(), e.getY());
				if (marker != null) {
					if (markerClickListener != null) {
						// This stub ignores the listener's answer; in Google Maps, a false answer
						// lets the map centre on the marker and open its info window.
						markerClickListener.onMarkerClick(marker);
					}
				} else if (mapClickListener != null) {
					mapClickListener.onMapClick(latLngAt(e));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mapLongClickListener != null) {
					mapLongClickListener.onMapLongClick(latLngAt(e));
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Projection projection = getProjection();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (MapPolyline polyline : polylines) {
			paint.setColor(polyline.color);
			paint.setStrokeWidth(polyline.width);
			for (int i = 1; i < polyline.points.size(); i++) {
				Point from = projection.toScreenLocation(polyline.points.get(i - 1));
				Point to = projection.toScreenLocation(polyline.points.get(i));
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
		}
		for (MapMarker marker : markers) {
			// This stub does not draw a marker with no icon, though that marker can still be
			// tapped; Google Maps draws its default pin.
			if (marker.visible && marker.icon != null) {
				Bitmap bitmap = marker.icon.getBitmap();
				Point point = projection.toScreenLocation(marker.position);
				canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2, point.y - bitmap.getHeight(), null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private LatLng latLngAt(MotionEvent e) {
		return getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY()));
	}

	/**
	 * The last added visible marker whose icon, standing centred on its position, covers the pixel.
	 */
	private Marker markerAt(float x, float y) {
		Projection projection = getProjection();
		float defaultSize = DEFAULT_ICON_SIZE * getResources().getDisplayMetrics().density;
		List<MapMarker> all = new ArrayList<MapMarker>(markers);
		for (int i = all.size() - 1; i >= 0; i--) {
			MapMarker marker = all.get(i);
			Bitmap bitmap = marker.icon != null ? marker.icon.getBitmap() : null;
			float width = bitmap != null ? bitmap.getWidth() : defaultSize;
			float height = bitmap != null ? bitmap.getHeight() : defaultSize;
			Point point = projection.toScreenLocation(marker.position);
			if (marker.visible && Math.abs(x - point.x) <= width / 2 && y <= point.y && y >= point.y - height) {
				return marker;
			}
		}
		return null;
	}

	@Override
	public Circle addCircle(CircleOptions circleOptions) {
		MapCircle circle = new MapCircle(circleOptions);
		circles.add(circle);
		return circle;
	}

	@Override
	public Marker addMarker(MarkerOptions markerOptions) {
		MapMarker marker = new MapMarker(markerOptions);
		markers.add(marker);
		return marker;
	}

	@Override
	public Polyline addPolyline(PolylineOptions polylineOptions) {
		MapPolyline polyline = new MapPolyline(polylineOptions);
		polylines.add(polyline);
		return polyline;
	}

	@Override
	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	@Override
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 0, callback);
	}

	@Override
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// This stub ignores durationMs and runs onFinish inside this call, unlike Google Maps,
		// which animates over that time and calls onFinish, or onCancel, afterwards.
		camera = update.apply(camera);
		if (callback != null) {
			callback.onFinish();
		}
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	@Override
	public void clear() {
		markers.clear();
		polylines.clear();
		circles.clear();
	}

	@Override
	public CameraPosition getCameraPosition() {
		return camera;
	}

	@Override
	public List<Marker> getDisplayedMarkers() {
		List<Marker> displayed = new ArrayList<Marker>();
		for (MapMarker marker : markers) {
			if (marker.visible) {
				displayed.add(marker);
			}
		}
		return displayed;
	}

	@Override
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	@Override
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/**
	 * The last GPS fix, else the last network one.
	 */
	@Override
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public Projection getProjection() {
		return new Projection(camera, getWidth(), getHeight());
	}

	@Override
	public UiSettings getUiSettings() {
		return uiSettings;
	}

	@Override
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	@Override
	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	@Override
	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	@Override
	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	@Override
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	private class MapMarker implements Marker {

		private final LatLng position;
		private final BitmapDescriptor icon;
		private volatile boolean visible;
		private volatile Object data;

		MapMarker(MarkerOptions options) {
			position = options.position;
			icon = options.icon;
			visible = options.visible;
		}

		@Override
		public Object getData() {
			return data;
		}

		@Override
		public void setData(Object data) {
			this.data = data;
		}

		@Override
		public LatLng getPosition() {
			return position;
		}

		@Override
		public boolean isCluster() {
			return false;
		}

		@Override
		public boolean isVisible() {
			return visible;
		}

		@Override
		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		@Override
		public void remove() {
			markers.remove(this);
		}
	}

	private class MapPolyline implements Polyline {

		private final List<LatLng> points;
		private final float width;
		private final int color;
		private volatile Object data;

		MapPolyline(PolylineOptions options) {
			points = new ArrayList<LatLng>(options.points);
			width = options.width;
			color = options.color;
		}

		@Override
		public Object getData() {
			return data;
		}

		@Override
		public void setData(Object data) {
			this.data = data;
		}

		@Override
		public List<LatLng> getPoints() {
			return new ArrayList<LatLng>(points);
		}

		@Override
		public float getWidth() {
			return width;
		}

		@Override
		public int getColor() {
			return color;
		}

		@Override
		public void remove() {
			polylines.remove(this);
		}
	}

	private class MapCircle implements Circle {

		private final LatLng center;
		private final double radius;

		MapCircle(CircleOptions options) {
			center = options.center;
			radius = options.radius;
		}

		@Override
		public boolean contains(LatLng position) {
			float[] distance = new float[1];
			Location.distanceBetween(center.latitude, center.longitude, position.latitude, position.longitude,
					distance);
			return distance[0] <= radius;
		}

		@Override
		public void remove() {
			circles.remove(this);
		}
	}
}
