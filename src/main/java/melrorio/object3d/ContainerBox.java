package melrorio.object3d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Surface;
import dressing.mathutils.Vector4;

/**
 * The oriented bounding box of an object: its four vertical faces, each with an outward normal.
 * In the object's own frame the face (front) is on +depth, the right on +width.
 */
public class ContainerBox {
	private final WorldObject owner;
	private Surface face, back, left, right;

	public ContainerBox(WorldObject owner) {
		this.owner = owner;
	}

	public void update() {
		// Without a position, the box stands about the origin.
		Vector3 position = owner.getRealWorldPosition() == null ? new Vector3() : owner.getRealWorldPosition();
		Vector4 dimension = owner.getRealWorldDimension();
		float rotation = owner.getRotation();
		// Front and back sit half the depth from the centre and span the width. Left and right sit
		// half the width out and span the depth.
		face = makeSurface(position, dimension, new Vector2(0, 1).rotate(rotation), dimension.z / 2f, dimension.x / 2f);
		back = makeSurface(position, dimension, new Vector2(0, -1).rotate(rotation), dimension.z / 2f, dimension.x / 2f);
		right = makeSurface(position, dimension, new Vector2(1, 0).rotate(rotation), dimension.x / 2f, dimension.z / 2f);
		left = makeSurface(position, dimension, new Vector2(-1, 0).rotate(rotation), dimension.x / 2f, dimension.z / 2f);
	}

	/**
	 * A face at distance from the centre along the outward stage direction, halfLength on each
	 * side. Stage (x, y) is world (x, -z).
	 */
	private static Surface makeSurface(Vector3 position, Vector4 dimension, Vector2 stageNormal, float distance, float halfLength) {
		// Stage y maps to world -z.
		Vector3 normal = new Vector3(stageNormal.x, 0, -stageNormal.y);
		// Unrotated, the front normal is (0, 0, -1) and the axis is (-1, 0, 0), so the front runs
		// from x + w/2 to x - w/2.
		Vector3 axis = new Vector3(normal.z, 0, -normal.x);
		Vector3 center = position.cpy().mulAdd(normal, distance);
		Vector3 start = center.cpy().mulAdd(axis, -halfLength);
		Vector3 end = center.cpy().mulAdd(axis, halfLength);
		// Start takes the bottom and end the top, so the surface spans the full height.
		start.y = position.y - dimension.y / 2f;
		end.y = position.y + dimension.y / 2f;
		return new Surface(start, end);
	}

	/**
	 * Null until update() has run.
	 */
	public Surface getFace() {
		return face;
	}

	public Surface getBack() {
		return back;
	}

	public Surface getLeft() {
		return left;
	}

	public Surface getRight() {
		return right;
	}
}
