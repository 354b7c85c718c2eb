package dressing.mathutils;

import java.util.ArrayList;

import com.badlogic.gdx.math.Vector2;

import geometry.Shape;

/**
 * Straight segment V0 -> V1 in stage units. The normal is the right-hand side of V0 -> V1: for a
 * wall side it points away from the wall, into the room.
 */
public class Edge implements Shape {
	private final Vector2 v0;
	private final Vector2 v1;
	private boolean selected;

	public Edge(Vector2 v0, Vector2 v1) {
		// Copies the points, so later changes to the caller's vectors do not move the edge.
		this.v0 = new Vector2(v0);
		this.v1 = new Vector2(v1);
	}

	/**
	 * Returns the edge's own vector: changing it moves the edge.
	 */
	public Vector2 getV0() {
		return v0;
	}

	public Vector2 getV1() {
		return v1;
	}

	public ArrayList<Vector2> getVertices() {
		ArrayList<Vector2> vertices = new ArrayList<>();
		vertices.add(v0);
		vertices.add(v1);
		return vertices;
	}

	public Vector2 getDirector() {
		return v1.cpy().sub(v0);
	}

	public Vector2 getMiddle() {
		return v0.cpy().add(v1).scl(0.5f);
	}

	/**
	 * E.g. V0 (0,0) and V1 (1,0) give director (1,0) and normal (0,-1).
	 */
	public Vector2 getNormal() {
		Vector2 director = getDirector().nor();
		return new Vector2(director.y, -director.x);
	}

	/**
	 * In degrees, counterclockwise from the x axis, in 0 to 360.
	 */
	public float getRotation() {
		return getDirector().angle();
	}

	public float getLength() {
		return v0.dst(v1);
	}

	/**
	 * Projects onto the whole line, not clamped to the segment. When V0 equals V1, t is 0/0 and
	 * the result is NaN.
	 */
	public Vector2 projectPoint(Vector2 point) {
		Vector2 director = getDirector();
		float t = point.cpy().sub(v0).dot(director) / director.len2();
		return v0.cpy().add(director.scl(t));
	}

	@Override
	public float distanceTo(Vector2 point) {
		// Distance to the segment, clamped at its ends, unlike projectPoint.
		return MathUtilities.lineToPointDistance(point.x, point.y, v0.x, v0.y, v1.x, v1.y);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
