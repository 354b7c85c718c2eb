package geometry;

import com.badlogic.gdx.math.Vector2;

/**
 * A wall side or a node of a compound shape, in stage units.
 */
public interface Shape {
	/**
	 * Distance to the outline, in stage units. A point inside a Polygon still gets its distance to
	 * the nearest edge.
	 */
	float distanceTo(Vector2 point);
}
