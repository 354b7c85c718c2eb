package melrorio.object3d;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import geometry.CompoundShape;
import geometry.Polygon;

/**
 * An object made from an outline (a worktop, a wall). The geometry is kept in stage units about
 * the object's centre, unrotated.
 */
public class GeometryObject extends WorldObject {
	/**
	 * Final: setOutline refills this same shape, and its extrusion is kept.
	 */
	private final CompoundShape geometry = new CompoundShape();

	public GeometryObject(String name) {
		super(name);
		setType(ObjectType.POLY);
	}

	@Override
	public Object2D create2DObject() {
		return new GeometryObject2D(this);
	}

	public CompoundShape getGeometry() {
		return geometry;
	}

	/**
	 * Takes an outline in stage units: the object is centred on its bounds, from bottom to
	 * bottom + height (metres).
	 */
	public void setOutline(List<Vector2> stagePoints, float bottom, float height) {
		ArrayList<Vector2> vertices = new ArrayList<>();
		for (Vector2 point : stagePoints)
			vertices.add(point.cpy());
		Polygon polygon = new Polygon();
		polygon.setVertices(vertices);
		// All nodes give way to the one polygon.
		geometry.getNodes().clear();
		geometry.addNode(polygon);
		// Shifts the copied vertices, so the polygon holds coordinates about the centre.
		center(vertices, bottom, height);
	}

	/**
	 * Moves the given stage points about their bounds' centre and takes that centre and those
	 * bounds as the object's position and dimension.
	 */
	protected void center(List<Vector2> points, float bottom, float height) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (Vector2 point : points) {
			minX = Math.min(minX, point.x);
			minY = Math.min(minY, point.y);
			maxX = Math.max(maxX, point.x);
			maxY = Math.max(maxY, point.y);
		}
		// Points (0, 0) and (2000, 1000) give centre (1000, 500), size 2 m by 1 m, and position x
		// 1 m, z -0.5 m.
		Vector2 center = new Vector2((minX + maxX) / 2f, (minY + maxY) / 2f);
		for (Vector2 point : points)
			point.sub(center);
		getRealWorldDimension().set((maxX - minX) / 1000f, height, (maxY - minY) / 1000f, 0);
		setRealWorldPosition(new Vector3(center.x / 1000f, bottom + height / 2f, -center.y / 1000f));
		// The outline already has its final orientation, so the rotation is reset.
		setRotation(0);
	}

	/**
	 * The outline's vertices in stage units, where the object stands now.
	 */
	public ArrayList<Vector2> getStageVertices() {
		ArrayList<Vector2> vertices = new ArrayList<>();
		// Only a Polygon as first node is read; otherwise the list is empty.
		if (!geometry.getNodes().isEmpty() && geometry.getNodes().get(0) instanceof Polygon)
			for (Vector2 point : ((Polygon) geometry.getNodes().get(0)).getVertices())
				vertices.add(toStage(point));
		return vertices;
	}

	/**
	 * A point of the geometry in stage units, where the object stands now.
	 */
	public Vector2 toStage(Vector2 local) {
		Vector3 position = getRealWorldPosition();
		// Rotates, then moves to the position in stage units, always on a new vector.
		return local.cpy().rotate(getRotation()).add(position.x * 1000f, -position.z * 1000f);
	}
}
