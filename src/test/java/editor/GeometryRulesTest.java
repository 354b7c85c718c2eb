/*
 * Tests geometry helpers without a running app: interval intersection, projection onto edges and
 * arcs, surface coordinate transforms, the outward faces of an element's container box, and
 * Space3DFree reading an element's global parameters. Each test uses round numbers, so every
 * expected value can be worked out by hand.
 */
package editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Edge;
import dressing.mathutils.Surface;
import dressing.model.Intervale;
import dressing.model.Space3DFree;
import geometry.Arc;
import melrorio.object3d.ContainerBox;
import melrorio.object3d.KitchenElement;
import param.MechanicPublicParam;

/**
 * The geometric rules the views rest on.
 */
class GeometryRulesTest {

	@Test
	void intervaleOverlapTouchAndLength() {
		Intervale a = new Intervale(0, true, 2, true);
		// The intervals [0, 2] and [1.5, 4] share [1.5, 2], which has minimum 1.5 and length 0.5.
		Intervale overlap = a.getintersection(new Intervale(1.5, true, 4, true));
		assertEquals(1.5, overlap.getMininter());
		assertEquals(0.5, overlap.getlong(), 1e-9);
		assertFalse(overlap.isPoint());
		// Two closed ends meeting at 2 give a single-point intersection. Opening either end gives
		// null, and so does the disjoint interval [2.5, 3].
		assertTrue(a.getintersection(new Intervale(2, true, 3, true)).isPoint());
		assertNull(a.getintersection(new Intervale(2, false, 3, true)));
		assertNull(a.getintersection(new Intervale(2.5, true, 3, true)));
	}

	@Test
	void edgeProjectsMeasuresAndPointsItsNormalRight() {
		Edge edge = new Edge(new Vector2(0, 0), new Vector2(1000, 0));
		Vector2 projected = edge.projectPoint(new Vector2(300, 250));
		assertTrue(projected.epsilonEquals(300, 0, 1e-3f));
		// Changing the projected vector must leave the edge's v0 at zero, so projectPoint must not
		// hand back the edge's own vector.
		projected.add(1, 1);
		assertTrue(edge.getV0().isZero());
		assertEquals(250, edge.distanceTo(new Vector2(300, 250)), 1e-3f);
		// The point (1300, 400) lies past the end (1000, 0), so its distance is to that end:
		// sqrt(300² + 400²) = 500, not the 400 to the line.
		assertEquals(500, edge.distanceTo(new Vector2(1300, 400)), 1e-3f);
		// An edge running along +x has the normal (0, -1), on the right of its direction.
		assertTrue(edge.getNormal().epsilonEquals(0, -1, 1e-6f));
		assertEquals(90, new Edge(new Vector2(0, 0), new Vector2(0, 5)).getRotation(), 1e-3f);
	}

	@Test
	void arcProjectsOnItsSpanOrItsNearerEnd() {
		Arc arc = new Arc(new Vector2(0, 0), 1000, 0, 90);
		// A point at 45° inside the circle projects straight out onto the arc: 1000 · cos 45° ≈
		// 707.1 on each axis.
		assertTrue(arc.projectPoint(new Vector2(200, 200)).epsilonEquals(707.1f, 707.1f, 0.5f));
		assertEquals(500, arc.distanceTo(new Vector2(0, 1500)), 1e-2f);
		// The point (-100, -500) lies outside 0–90°, so it projects to the nearer end, (1000, 0).
		assertTrue(arc.projectPoint(new Vector2(-100, -500)).epsilonEquals(1000, 0, 1e-2f));
	}

	@Test
	void surfaceTransformsGoBothWays() {
		// This surface runs from x = 4 to x = 0 at z = -0.1 and rises to y = 2.5, giving length 4
		// and a normal facing -z.
		Surface surface = new Surface(new Vector3(4, 0, -0.1f), new Vector3(0, 2.5f, -0.1f));
		assertEquals(4, surface.getLength(), 1e-5f);
		assertTrue(surface.getNormal().epsilonEquals(0, 0, -1, 1e-6f));
		Vector3 world = new Vector3(3, 1.2f, -0.4f);
		Vector3 onSurface = surface.toSurfaceCoords(world.cpy());
		// World x = 3 is 1 along from the start at x = 4. The world z of -0.4 lies 0.3 past the
		// surface at -0.1 in the -z direction of the normal.
		assertTrue(onSurface.epsilonEquals(1, 1.2f, 0.3f, 1e-5f));
		assertTrue(surface.toWorldCoords(onSurface).epsilonEquals(world, 1e-5f));
		// The matrix form takes x and y in millimetres but z in metres: (1000, 1200, 0.3) maps
		// back to the same world point.
		assertTrue(new Vector3(1000, 1200, 0.3f).mul(surface.getSurfaceToWorldTransform()).epsilonEquals(world, 1e-5f));
	}

	@Test
	void containerBoxFacesPointOutward() {
		KitchenElement element = new KitchenElement("caisson");
		element.getRealWorldDimension().set(0.6f, 0.8f, 0.4f, 0);
		element.setRealWorldPosition(new Vector3(1, 0.4f, -1));
		element.setRotation(90);
		ContainerBox box = element.getContainerBox();
		box.update();
		// turned a quarter: the front looks toward -x, the right side toward -z
		assertTrue(box.getFace().getNormal().epsilonEquals(-1, 0, 0, 1e-5f));
		assertTrue(box.getBack().getNormal().epsilonEquals(1, 0, 0, 1e-5f));
		assertTrue(box.getRight().getNormal().epsilonEquals(0, 0, -1, 1e-5f));
		assertTrue(box.getLeft().getNormal().epsilonEquals(0, 0, 1, 1e-5f));
		// A face's y measures height from its base, so a point 0.8 up maps to 0.8, the element's
		// full height.
		assertEquals(0.8f, box.getFace().toSurfaceCoords(box.getFace().getStart().cpy().set(1, 0.8f, -1)).y, 1e-5f);
		// The element's centre lies 0.2 behind the face, half of the 0.4 depth.
		assertEquals(0.2f, -box.getFace().toSurfaceCoords(new Vector3(1, 0.4f, -1)).z, 1e-5f);
		assertEquals(0.6f, box.getFace().getLength(), 1e-5f);
	}

	@Test
	void space3DFreeUpdateTakesTheGlobalParameters() {
		KitchenElement element = new KitchenElement("angle");
		element.getRealWorldDimension().set(1, 1, 1, 0);
		element.getMechanicDesign().addPublicParam(new MechanicPublicParam("global.l", "900"));
		element.getMechanicDesign().addPublicParam(new MechanicPublicParam("global.largeur", "1200"));
		Space3DFree space = new Space3DFree(element, "BAS_COINS_L");
		element.setDesignObject(space);
		space.update();
		// "global.l" = 900 mm sets x to 0.9 m, and "global.largeur" = 1200 sets the fourth
		// component to 1.2; y and z stay at 1.
		assertTrue(element.getRealWorldDimension().epsilonEquals(new dressing.mathutils.Vector4(0.9f, 1, 1, 1.2f), 1e-6f));
	}
}
