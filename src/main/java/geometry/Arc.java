/*
 * Models a circular arc as a centre, radius, start angle and signed sweep, all angles in degrees.
 * getPoint turns an angle into a position on the circle; getPoints samples the arc from it.
 * projectPoint uses inSpan to decide whether a point's direction falls inside the swept range, and
 * falls back to the nearer end otherwise. distanceTo and getLength build on these results.
 */
package geometry;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Circle arc from startAngle over sweep degrees (counter clockwise when sweep is positive), in
 * stage units.
 */
public class Arc implements Shape {
	private final Vector2 center;
	private final float radius;
	private final float startAngle;
	private final float sweep;

	public Arc(Vector2 center, float radius, float startAngle, float sweep) {
		this.center = new Vector2(center);
		this.radius = radius;
		this.startAngle = startAngle;
		this.sweep = sweep;
	}

	public Vector2 getCenter() {
		return center;
	}

	public float getRadius() {
		return radius;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public float getSweep() {
		return sweep;
	}

	/**
	 * Rotates a radius-long vector from the +x axis by angle degrees, then offsets it by the
	 * centre.
	 */
	public Vector2 getPoint(float angle) {
		return new Vector2(radius, 0).rotate(angle).add(center);
	}

	/**
	 * Points along the arc, start and end included.
	 */
	public Vector2[] getPoints(int segments) {
		// Holds segments + 1 points; for example, segments 4 over a 90 degree sweep gives points
		// at start + 0, 22.5, 45, 67.5 and 90.
		Vector2[] points = new Vector2[segments + 1];
		for (int i = 0; i <= segments; i++)
			points[i] = getPoint(startAngle + sweep * i / segments);
		return points;
	}

	private boolean inSpan(float angle) {
		// Measures the angle from the start in the sweep's own direction, so a negative sweep is
		// checked clockwise.
		float delta = sweep >= 0 ? angle - startAngle : startAngle - angle;
		// Brings delta into [0, 360) even when % gives a negative value; for example, start 350,
		// sweep 30 and angle 10 give -340, then 20, which is inside.
		delta = ((delta % 360) + 360) % 360;
		return delta <= Math.abs(sweep);
	}

	/**
	 * Closest point of the arc; outside the span, the nearer end.
	 */
	public Vector2 projectPoint(Vector2 point) {
		// Uses a copy so the caller's point is left unchanged.
		Vector2 direction = point.cpy().sub(center);
		float angle = direction.angle();
		// A point at the centre has no direction, so it is sent to the nearer end, like a point
		// outside the span.
		if (direction.isZero() || !inSpan(angle)) {
			Vector2 start = getPoint(startAngle);
			Vector2 end = getPoint(startAngle + sweep);
			// On equal distances the start point wins.
			return start.dst2(point) <= end.dst2(point) ? start : end;
		}
		return getPoint(angle);
	}

	@Override
	public float distanceTo(Vector2 point) {
		return projectPoint(point).dst(point);
	}

	public float getLength() {
		// Converts the sweep to radians before multiplying; for example, radius 1000 and sweep -90
		// give about 1570.8.
		return Math.abs(sweep) * MathUtils.degreesToRadians * radius;
	}
}
