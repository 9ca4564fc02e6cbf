/*
 * Holds one route of a line: its name, a color string, a direction number and the list of map
 * points, filled from JSON by LineRouteDeserializer. equals and hashCode match routes by name,
 * color and direction, and compare the points as a set, so the two stay consistent in hash-based
 * collections.
 */
package com.calvatra.openparis.android.model;

import com.calvatra.openparis.android.serializer.LineRouteDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.List;

@JsonDeserialize(using = LineRouteDeserializer.class)
public class LineRoute {

	private String lineName;
	private String lineColor;
	private int direction;
	/**
	 * Held by reference: the constructor, getCoordinates and setCoordinates pass the list itself
	 * without copying it.
	 */
	private List<LatLng> coordinates;

	public LineRoute() {
		super();
	}

	public LineRoute(String lineName, String lineColor, int direction, List<LatLng> coordinates) {
		super();
		this.lineName = lineName;
		this.lineColor = lineColor;
		this.direction = direction;
		this.coordinates = coordinates;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getLineColor() {
		return lineColor;
	}

	public void setLineColor(String lineColor) {
		this.lineColor = lineColor;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public List<LatLng> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<LatLng> coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * Equal when name, color and direction match and both routes hold the same points; point order
	 * and repeats are ignored. The other route's name, color and coordinates must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null) {
			if (o == this) {
				result = true;
			} else {
				if (o instanceof LineRoute) {
					LineRoute lineRoute = (LineRoute) o;
					// The two containsAll calls give set equality based on LatLng.equals: [A, B]
					// matches [B, A, A], but [A, B] does not match [A]. This route's own
					// coordinates must be non-null too.
					result = (lineRoute.getLineName().equals(lineName)
								&& lineRoute.getLineColor().equals(lineColor)
								&& lineRoute.getDirection() == direction
								&& lineRoute.getCoordinates().containsAll(coordinates)
								&& coordinates.containsAll(lineRoute.getCoordinates()));
				}
			}
		}
		return result;
	}

	/**
	 * Uses the name, color and direction that equals compares. The points are left out, because
	 * equals ignores their order.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder b = new HashCodeBuilder();
		b.append(lineName);
		b.append(lineColor);
		b.append(direction);
		return b.toHashCode();
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("lineName=").append(lineName);
		sb.append(", ").append("lineColor=").append(lineColor);
		sb.append(", ").append("direction=").append(direction);
		sb.append(", ").append("coordinates=").append(coordinates);
		return sb.toString();
	}

}
