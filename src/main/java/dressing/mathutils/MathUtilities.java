package dressing.mathutils;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;

/**
 * 2D helpers; the arguments are always the point (x, y) then the segment (x0, y0, x1, y1).
 */
public class MathUtilities {

	/**
	 * Nearest point of the segment, clamped to its ends, as a new vector on each call.
	 */
	public static Vector2 getclosestPoint(float x, float y, float x0, float y0, float x1, float y1) {
		return Intersector.nearestSegmentPoint(x0, y0, x1, y1, x, y, new Vector2());
	}

	/**
	 * true when the point projects inside the segment.
	 */
	public static boolean iscontains(float x, float y, float x0, float y0, float x1, float y1) {
		float dx = x1 - x0, dy = y1 - y0;
		float len2 = dx * dx + dy * dy;
		// A zero-length segment contains no point.
		if (len2 == 0)
			return false;
		float t = ((x - x0) * dx + (y - y0) * dy) / len2;
		// E.g. for segment (0,0)-(10,0), x = 10 gives t = 1 and is inside; x = 11 gives t = 1.1
		// and is outside.
		return t >= 0 && t <= 1;
	}

	public static float lineToPointDistance(float x, float y, float x0, float y0, float x1, float y1) {
		return Intersector.distanceSegmentPoint(x0, y0, x1, y1, x, y);
	}
}
