package melrorio.object3d;

import java.util.ArrayList;

import com.badlogic.gdx.math.Vector2;

import dressing.mathutils.Edge;
import dressing.model.ProjectManager;
import geometry.Arc;
import geometry.Shape;
import melrorio.assets.Material;
import melrorio.screens.wall.Wall2D;

/**
 * A wall along a line of the floor plan, straight or bent into an arc (sagitta, the arc's rise
 * at its middle, in stage units).
 */
public class Wall extends GeometryObject {
	private Material material;

	public Wall(String name) {
		super(name);
		// Walls are fixed in the plan and are not moved like furnishings.
		setMoveable(false);
	}

	@Override
	public Object2D create2DObject() {
		return new Wall2D(this);
	}

	/**
	 * Builds the wall from p0 to p1 (stage units): a straight wall is one outline, an arc wall is
	 * its outer and inner arcs and its two ends.
	 */
	public void setLine(Vector2 p0, Vector2 p1, float thickness, float height, float sagitta) {
		Vector2 director = p1.cpy().sub(p0).nor();
		// This is the perpendicular to the left of p0→p1, half the thickness long.
		Vector2 left = new Vector2(-director.y, director.x).scl(thickness / 2f);
		if (sagitta == 0) {
			ArrayList<Vector2> outline = new ArrayList<>();
			// Right side from p0 to p1, then back along the left: counter clockwise.
			outline.add(p0.cpy().sub(left));
			outline.add(p1.cpy().sub(left));
			outline.add(p1.cpy().add(left));
			outline.add(p0.cpy().add(left));
			setOutline(outline, 0, height);
			return;
		}
		float chord = p0.dst(p1);
		// The radius follows from chord c and sagitta s as (c²/4 + s²)/(2s). Example: c 4000, s
		// 500 gives 4250. A negative sagitta gives a negative radius.
		float radius = (chord * chord / 4f + sagitta * sagitta) / (2f * sagitta);
		// The centre lies on the chord's perpendicular bisector, r - s from the midpoint. Example:
		// 3750. A negative sagitta puts it on the other side.
		Vector2 center = p0.cpy().add(p1).scl(0.5f).add(left.cpy().nor().scl(radius - sagitta));
		float start = p0.cpy().sub(center).angle();
		float sweep = p1.cpy().sub(center).angle() - start;
		// Keeps the sweep within ±180°, so the arc goes the short way from p0 to p1.
		if (sweep > 180)
			sweep -= 360;
		else if (sweep < -180)
			sweep += 360;
		// abs is needed because a negative sagitta yields a negative radius. The two arcs lie half
		// the thickness either side.
		Arc outer = new Arc(center, Math.abs(radius) + thickness / 2f, start, sweep);
		Arc inner = new Arc(center, Math.abs(radius) - thickness / 2f, start, sweep);
		ArrayList<Vector2> points = new ArrayList<>();
		for (Vector2 point : outer.getPoints(16))
			points.add(point);
		for (Vector2 point : inner.getPoints(16))
			points.add(point);
		// center() shifts the points. Taking the same shift from the first point moves the arc
		// centre into local coordinates.
		Vector2 first = points.get(0).cpy();
		center(points, 0, height);
		Vector2 localCenter = center.cpy().sub(first).add(points.get(0));
		outer = new Arc(localCenter, outer.getRadius(), start, sweep);
		inner = new Arc(localCenter, inner.getRadius(), start, sweep);
		// The outline points are replaced by the exact arcs and two end edges.
		getGeometry().getNodes().clear();
		getGeometry().addNode(outer);
		getGeometry().addNode(inner);
		// The end edges run inner to outer at the start, and outer to inner at the end.
		getGeometry().addNode(new Edge(inner.getPoint(start), outer.getPoint(start)));
		getGeometry().addNode(new Edge(outer.getPoint(start + sweep), inner.getPoint(start + sweep)));
	}

	/**
	 * The sides of the wall in stage units, where it stands now: edges whose normal points out of
	 * the wall, and arcs.
	 */
	public ArrayList<Shape> getSides() {
		ArrayList<Shape> sides = new ArrayList<>();
		for (Shape node : getGeometry().getNodes()) {
			if (node instanceof Arc) {
				Arc arc = (Arc) node;
				// Only the start angle turns with the wall; the radius and sweep stay the same.
				sides.add(new Arc(toStage(arc.getCenter()), arc.getRadius(), arc.getStartAngle() + getRotation(), arc.getSweep()));
			} else if (node instanceof Edge) {
				sides.add(new Edge(toStage(((Edge) node).getV0()), toStage(((Edge) node).getV1())));
			}
		}
		// The outline's sides follow the geometry nodes, each from one corner to the next, closing
		// on the first.
		ArrayList<Vector2> vertices = getStageVertices();
		for (int i = 0; i < vertices.size(); i++)
			sides.add(new Edge(vertices.get(i), vertices.get((i + 1) % vertices.size())));
		return sides;
	}

	public Material getMaterial() {
		if (material == null)
			return ProjectManager.getManager().getCurrentScene().getPreferences().getWallMtl();
		return material;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}
}
