/*
 * Holds a closed outline as a mutable list of vertices and answers point-inside and distance
 * questions about it.
 */
package geometry;

import java.util.ArrayList;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import dressing.mathutils.MathUtilities;

/**
 * A closed outline, in stage units.
 */
public class Polygon implements Shape {
	private ArrayList<Vector2> vertices = new ArrayList<>();

	public ArrayList<Vector2> getVertices() {
		return vertices;
	}

	public void setVertices(ArrayList<Vector2> vertices) {
		this.vertices = vertices;
	}

	public boolean contains(Vector2 point) {
		// Copies the vertices into a libGDX Array on every call before testing.
		return Intersector.isPointInPolygon(new Array<>(vertices.toArray(new Vector2[0])), point);
	}

	@Override
	public float distanceTo(Vector2 point) {
		float distance = Float.MAX_VALUE;
		// Walks every edge, including the closing edge from the last vertex back to the first; an
		// empty outline yields Float.MAX_VALUE.
		for (int i = 0; i < vertices.size(); i++) {
			Vector2 a = vertices.get(i);
			Vector2 b = vertices.get((i + 1) % vertices.size());
			distance = Math.min(distance, MathUtilities.lineToPointDistance(point.x, point.y, a.x, a.y, b.x, b.y));
		}
		return distance;
	}
}
