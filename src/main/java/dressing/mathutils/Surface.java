package dressing.mathutils;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import melrorio.object3d.Wall;

/**
 * A vertical face in world space (metres, Y up), from start (on the floor) to end (at the top).
 * Surface coordinates: x along the face from start to end, y up from start, z along the outward
 * normal.
 */
public class Surface {
	private final Vector3 start;
	private final Vector3 end;
	private final Vector3 axisX;
	private final Vector3 normal;
	private Wall wall;

	public Surface(Vector3 start, Vector3 end) {
		this.start = new Vector3(start);
		this.end = new Vector3(end);
		// The axis is taken flat in X-Z, so the height between start and end never tilts the face.
		// If start and end share x and z, the axis and the normal are zero.
		axisX = new Vector3(end.x - start.x, 0, end.z - start.z).nor();
		// axisX × Y: e.g. axisX (1,0,0) gives normal (0,0,1).
		normal = axisX.cpy().crs(Vector3.Y);
	}

	public Vector3 getStart() {
		return start;
	}

	public Vector3 getEnd() {
		return end;
	}

	public Vector3 getNormal() {
		return normal;
	}

	public float getLength() {
		return Vector3.len(end.x - start.x, 0, end.z - start.z);
	}

	/**
	 * Rotation about world Y that an object standing against the face and looking out of it takes.
	 */
	public float getyRotation() {
		// atan2 lies in -180..180, so the angle lies in 0..360, and % maps 360 to 0. E.g. axisX
		// (1,0,0) gives 180; axisX (0,0,1) gives 90.
		float angle = (float) Math.toDegrees(Math.atan2(-axisX.z, axisX.x)) + 180f;
		return angle % 360;
	}

	/**
	 * From the wall view's stage (x and y in mm, z the offset from the face in metres) to the world.
	 */
	public Matrix4 getSurfaceToWorldTransform() {
		// Column-major columns: axisX/1000 and Y/1000 take stage mm to metres; the normal column
		// leaves z in metres; the last column puts the origin at start.
		return new Matrix4(new float[] { axisX.x / 1000f, axisX.y / 1000f, axisX.z / 1000f, 0, 0, 1 / 1000f, 0, 0, normal.x,
				normal.y, normal.z, 0, start.x, start.y, start.z, 1 });
	}

	public Vector3 toSurfaceCoords(Vector3 world) {
		Vector3 d = world.cpy().sub(start);
		// Overwrites and returns the given vector. Here y is the height above start.
		return world.set(d.dot(axisX), d.y, d.dot(normal));
	}

	public Vector3 toWorldCoords(Vector3 surfaceCoords) {
		// Also overwrites its argument. The scale by 1000 undoes the matrix's 1/1000, so surface
		// (1, 2, 0) maps to start + axisX + 2 up.
		return surfaceCoords.scl(1000f, 1000f, 1f).mul(getSurfaceToWorldTransform());
	}

	public Wall getWall() {
		return wall;
	}

	public void setWall(Wall wall) {
		this.wall = wall;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Surface))
			return false;
		Surface other = (Surface) obj;
		// Ends within 1 mm of each other count as equal.
		return start.epsilonEquals(other.start, 0.001f) && end.epsilonEquals(other.end, 0.001f);
	}

	@Override
	public int hashCode() {
		// Uses start x and z only, rounded to cm. E.g. start (1.234, 0, 2) gives 123*31 + 200.
		return Math.round(start.x * 100) * 31 + Math.round(start.z * 100);
	}
}
