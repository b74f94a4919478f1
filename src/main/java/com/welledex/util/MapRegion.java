package com.welledex.util;

public class MapRegion {

	private double[] coordinates;

	/**
	 * Coordinates alternate lat, lng with one vertex per pair, and the polygon closes from the
	 * last vertex back to the first. The array is kept, not copied. An empty array passes this
	 * check but makes containsPoint throw.
	 */
	public MapRegion(final double[] coordinates) {
		if (coordinates.length % 2 != 0)
			throw new IllegalArgumentException("The coordinates array must contain an even number of elements.");
		this.coordinates = coordinates;
	}

	public boolean containsPoint(final double lat, final double lng) {
		boolean intersectionFound = false;

		// Let's find out if a ray coming from our point heading toward lat=inf intersects this polygon an odd number of times
		final int numberOfCoordinates = coordinates.length;
		// Starting from the last vertex makes the first edge the closing edge.
		double lastCoordinateLat = coordinates[numberOfCoordinates - 2];
		double lastCoordinateLong = coordinates[numberOfCoordinates - 1];

		for (int i = 0; i < numberOfCoordinates; i+=2) {

			final double currentCoordinateLat = coordinates[i];
			final double currentCoordinateLong = coordinates[i + 1];

			double startLong = lastCoordinateLong;
			double endLong = currentCoordinateLong;
			double changeInLong = endLong - startLong;

			// An edge spanning more than 180 degrees crosses the antimeridian
			if (Math.abs(changeInLong) > 180) {
				// Both ends are shifted into the test point's half of the globe, e.g. an edge from
				// 170 to -170 becomes 170 to 190 when lng is positive.
				if (lng > 0) {
					// If we're doing a positive intersection, make sure no longitude is less than 0;
					while (startLong < 0)
						startLong += 360;
					while (endLong < 0)
						endLong += 360;
				} else {
					// If we're doing a negative intersection, make sure no longitude is greater than 0;
					while (startLong > 0)
						startLong -= 360;
					while (endLong > 0)
						endLong -= 360;
				}
				changeInLong = endLong - startLong;
			}

			// The half-open test puts a vertex lying exactly on lng on the west side of it, so
			// an edge counts only when it has one end on each side. Edges of constant longitude
			// never pass, so the division below is never by zero.
			if ((startLong <= lng && endLong > lng) || (startLong > lng && endLong <= lng)) {

				final double gradient = (currentCoordinateLat - lastCoordinateLat) / changeInLong;

				double intersectLat = lastCoordinateLat + ((lng - startLong) * gradient);
				if (intersectLat > lat) {
					// It's an intersection
					intersectionFound = !intersectionFound;
				}
			}

			lastCoordinateLat = currentCoordinateLat;
			lastCoordinateLong = currentCoordinateLong;
		}

		return intersectionFound;
	}

}
