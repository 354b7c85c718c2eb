/*
 * These tests drive the editor's room view the way a user would: GdxHarness sends clicks, drags
 * and keys, and state is read back through EditorFixture.onRender so the checks run on the render
 * thread. Stage points become screen pixels through EditorFixture.screen before each click. Each
 * test starts with EditorFixture.open(). The checks cover shared singletons (PolygonDrawer,
 * QuotationSorter, RoomScreen) as well as the scene's objects and their actors. Outlines, worktop
 * cut-outs and dimension lines are compared with a 0.5 tolerance or after rounding, so small float
 * drift does not fail a test.
 */
package editor;

import static editor.EditorFixture.drag;
import static editor.EditorFixture.menu;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ScreenUtils;

import dressing.mathutils.Edge;
import dressing.model.ProjectManager;
import geometry.Polygon;
import geometry.PolygonDrawer;
import geometry.Shape;
import harness.GdxHarness;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.GeometryObject2D;
import melrorio.object3d.Object2D;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.quotation.Quotation;
import melrorio.quotation.QuotationSorter;
import melrorio.scenes.Scene;
import melrorio.screens.room.RoomController;
import melrorio.screens.room.RoomScreen;
import melrorio.screens.room.SurfaceSelector;
import melrorio.screens.wall.SurfaceScreen;
import melrorio.screens.wall.Wall2D;
import melrorio.shapes.FlecheSegment;
import melrorio.shapes.LineSegment;
import melrorio.ui.Note;

/**
 * Shapes, worktops and dimension lines in the room view: drawing and editing outlines,
 * sink cut-outs, quotations, debug overlays.
 */
class ShapesQuotationsTest {

	private static RoomController room() {
		return EditorFixture.room();
	}

	/** A left click where the stage point is seen. */
	private static void click(float x, float y) {
		// The fixture returns the screen pixel as an {x, y} pair, which is what GdxHarness.click
		// expects.
		int[] p = EditorFixture.screen(x, y);
		GdxHarness.click(p[0], p[1]);
	}

	private static List<WorldObject> sceneObjects() {
		// The scene list is copied on the render thread, so callers can compare it or call
		// removeAll on it without touching the live scene from the test thread.
		return EditorFixture.onRender(() -> new ArrayList<>(ProjectManager.getManager().getCurrentScene().getSceneObjects()));
	}

	private static boolean onStage(Actor actor) {
		// Array.contains with identity true matches the same actor instance, not an equal one.
		return EditorFixture.onRender(() -> room().getStage().getActors().contains(actor, true));
	}

	/**
	 * The expected array holds flat x, y pairs, so six floats mean three points. Points must match
	 * in order, each within 0.5 on both axes, and the failure message prints the actual list.
	 */
	private static void assertPoints(float[] expected, List<Vector2> points) {
		assertEquals(expected.length / 2, points.size(), points.toString());
		for (int i = 0; i < points.size(); i++)
			assertTrue(points.get(i).epsilonEquals(expected[2 * i], expected[2 * i + 1], 0.5f), points.toString());
	}

	/** The hole cut in the worktop: the vertices of its extrusion's polygons. */
	private static List<Vector2> hole(GeometryObject worktop) {
		// The vertices of every extrusion node are joined into one list, so an empty result means
		// the worktop has no cut. Each node is cast to Polygon.
		return EditorFixture.onRender(() -> {
			List<Vector2> vertices = new ArrayList<>();
			for (Shape node : worktop.getGeometry().getExtrusion().getNodes())
				vertices.addAll(((Polygon) node).getVertices());
			return vertices;
		});
	}

	private static List<Float> quotationLengths() {
		// One frame renders before the read, so the sorter's list reflects the input just sent.
		GdxHarness.frames(1);
		// Each length is rounded to a whole unit so it can be compared with exact floats: for
		// example, 649.7 becomes 650.
		return EditorFixture.onRender(() -> {
			List<Float> lengths = new ArrayList<>();
			for (Quotation quotation : QuotationSorter.getInstance().getQuotations())
				lengths.add((float) Math.round(quotation.getLength()));
			return lengths;
		});
	}

	@Test
	void drawShapeAddsAnOutlineOrALineOfWallsAndEscapeLeavesTheScene() {
		EditorFixture.open();
		List<WorldObject> before = sceneObjects();
		int surfaces = EditorFixture.onRender(() -> room().getWallsSurfaces().size());
		// The first click lands 3 and 4 units off the corner, yet the first vertex is expected at
		// 2500, 2000. Backspace then drops the fourth point at 1000, 1000, so Enter closes a
		// three-point outline.
		EditorFixture.control("Dessiner un contour", false);
		click(2503, 2004);
		click(3000, 2000);
		click(3000, 2600);
		click(1000, 1000);
		GdxHarness.key(Keys.BACKSPACE);
		GdxHarness.key(Keys.ENTER);
		List<WorldObject> added = sceneObjects();
		added.removeAll(before);
		assertEquals(1, added.size());
		GeometryObject shape = (GeometryObject) added.get(0);
		assertEquals(WorldObject.ObjectType.POLY, shape.getType());
		assertPoints(new float[] { 2500, 2000, 3000, 2000, 3000, 2600 }, EditorFixture.onRender(shape::getStageVertices));
		Object2D actor = EditorFixture.actor(shape);
		assertTrue(actor instanceof GeometryObject2D && onStage(actor));
		// the actor stands on the outline's bounds
		assertEquals(2500, actor.getX(), 0.5f);
		// The outline spans y 2000 to 2600, so the actor's height is 600.
		assertEquals(2000, actor.getY(), 0.5f);
		assertEquals(600, actor.getHeight(), 0.5f);
		assertFalse(onStage(PolygonDrawer.getInstance()));

		// from a wall view, the line of walls is drawn back in the room view
		menu(EditorFixture.object("Mur A"), "Vue du mur");
		// The side picker is reached at stage point 2000, 100. The pointer is moved there before
		// the click.
		int[] side = EditorFixture.screen(2000, 100);
		GdxHarness.mouseMoved(side[0], side[1]);
		GdxHarness.click(side[0], side[1]);
		assertTrue(EditorFixture.onRender(() -> Scene.game.getScreen()) instanceof SurfaceScreen);
		EditorFixture.control("Dessiner des murs", false);
		assertSame(RoomScreen.getInstance(), EditorFixture.onRender(() -> Scene.game.getScreen()));
		// Three clicks give two walls. Together with the outline drawn above, that makes three new
		// scene objects, four walls become six, and each wall adds four sides (8 in all).
		click(500, 1500);
		click(500, 2500);
		click(1500, 2500);
		GdxHarness.key(Keys.ENTER);
		assertEquals(before.size() + 3, sceneObjects().size());
		assertEquals(6, (int) EditorFixture.onRender(() -> room().getWalls().size()));
		assertEquals(surfaces + 8, (int) EditorFixture.onRender(() -> room().getWallsSurfaces().size()));

		EditorFixture.control("Dessiner un contour", false);
		click(500, 500);
		click(900, 500);
		click(900, 900);
		// Escape after three points adds nothing: the count stays at three above the start, and
		// the drawer is emptied and taken off the stage.
		GdxHarness.key(Keys.ESCAPE);
		assertEquals(before.size() + 3, sceneObjects().size());
		assertFalse(onStage(PolygonDrawer.getInstance()));
		assertTrue(PolygonDrawer.getInstance().getPoints().isEmpty());
		// the put away drawer lets Escape reach the wall side picker
		menu(EditorFixture.object("Mur A"), "Vue du mur");
		GdxHarness.key(Keys.ESCAPE);
		assertFalse(onStage(SurfaceSelector.getInstance()));
	}

	@Test
	void editDragsAHandleEnterAppliesAndEscapeRestores() {
		EditorFixture.open();
		Wall wall = (Wall) EditorFixture.object("Mur A");
		Object2D wallActor = EditorFixture.actor(wall);
		// Editing hides the wall's actor while the drawer holds its four corners, from 0, -100 to
		// 4000, 100.
		menu(wall, "Modifier");
		assertFalse(wallActor.isVisible());
		assertTrue(onStage(PolygonDrawer.getInstance()));
		assertPoints(new float[] { 0, -100, 4000, -100, 4000, 100, 0, 100 }, PolygonDrawer.getInstance().getPoints());
		// Dragging the corner at 4000, 100 to 4200, 400 moves the third vertex. The new outline
		// spans y -100 to 400, which is why the height checked below is 500.
		drag(4000, 100, 4200, 400);
		GdxHarness.key(Keys.ENTER);
		assertTrue(wallActor.isVisible());
		assertPoints(new float[] { 0, -100, 4000, -100, 4200, 400, 0, 100 }, EditorFixture.onRender(wall::getStageVertices));
		// OBJECT_CHANGED reached the room view: the actor and the wall sides follow
		assertEquals(500, wallActor.getHeight(), 0.5f);
		assertTrue(EditorFixture.onRender(() -> room().getWallsSurfaces().stream()
				.anyMatch(s -> s instanceof Edge && ((Edge) s).getV0().epsilonEquals(4200, 400, 0.5f))));

		// the arc wall has no outline points: it stays shown, the drawer holds none and is put away
		WorldObject arcWall = EditorFixture.object("Mur C");
		menu(arcWall, "Modifier");
		assertTrue(EditorFixture.actor(arcWall).isVisible());
		assertTrue(PolygonDrawer.getInstance().getPoints().isEmpty());
		assertFalse(onStage(PolygonDrawer.getInstance()));
		// Enter with an empty drawer must leave the arc wall's x dimension at 4058.7 once scaled
		// by 1000.
		GdxHarness.key(Keys.ENTER);
		assertEquals(4058.7f, arcWall.getRealWorldDimension().x * 1000, 0.5f);

		GeometryObject worktop = (GeometryObject) EditorFixture.object("Plan de travail");
		Object2D worktopActor = EditorFixture.actor(worktop);
		menu(worktop, "Modifier");
		assertFalse(worktopActor.isVisible());
		// The worktop's third corner moves from 3100, 700 to 3400, 900. Escape must bring back the
		// original rectangle and show the actor again.
		drag(3100, 700, 3400, 900);
		assertTrue(PolygonDrawer.getInstance().getPoints().get(2).epsilonEquals(3400, 900, 0.5f));
		GdxHarness.key(Keys.ESCAPE);
		assertTrue(worktopActor.isVisible());
		assertFalse(onStage(PolygonDrawer.getInstance()));
		assertPoints(new float[] { 100, 100, 3100, 100, 3100, 700, 100, 700 }, EditorFixture.onRender(worktop::getStageVertices));
	}

	@Test
	void theSinkCutsItsWorktopUntilDraggedOffIt() throws InterruptedException {
		EditorFixture.open();
		GdxHarness.frames(1);
		GeometryObject worktop = (GeometryObject) EditorFixture.object("Plan de travail");
		Object2D sink = EditorFixture.actor(EditorFixture.object("Évier"));
		// The cut is the sink's 600 x 450 footprint at x 1700 to 2300 and y 175 to 625.
		assertPoints(new float[] { 1700, 175, 2300, 175, 2300, 625, 1700, 625 }, hole(worktop));
		// a press within 250 ms of the actor's making counts as a second click
		Thread.sleep(300);
		// The sink is dragged 1000 units down, from y 560 to 1560. Its y then passes 700, the
		// worktop's far edge, and the cut must disappear.
		drag(2000, 560, 2000, 1560);
		GdxHarness.frames(1);
		assertTrue(sink.getY() > 700, "the sink left the worktop");
		assertTrue(hole(worktop).isEmpty());
	}

	@Test
	void outerDimensionLinesAndEveryWallSideWithTheToggle() {
		EditorFixture.open();
		// only the fridge draws its outer quotation: the longer of its 600 x 650
		assertEquals(List.of(650f), quotationLengths());
		menu(EditorFixture.object("Table"), "Afficher les cotes");
		List<Float> lengths = quotationLengths();
		for (float length : new float[] { 4000, 3000, 200, 900, 800, 650, 600 })
			assertTrue(lengths.contains(length), length + " in " + lengths);
		assertFalse(lengths.contains(450f), "the sink's shorter side");
		for (int i = 1; i < lengths.size(); i++)
			assertTrue(lengths.get(i - 1) >= lengths.get(i), "longest first: " + lengths);
		// each line once, though a wall's longer side is collected twice
		HashSet<String> lines = EditorFixture.onRender(() -> {
			HashSet<String> set = new HashSet<>();
			for (Quotation quotation : QuotationSorter.getInstance().getQuotations())
				set.add(Math.round(quotation.getStart().x) + "," + Math.round(quotation.getStart().y) + ","
						+ Math.round(quotation.getEnd().x) + "," + Math.round(quotation.getEnd().y));
			return set;
		});
		assertEquals(lengths.size(), lines.size());
		// The total is 18: 3 walls with 4 sides each, 2 ends of the arc wall, and 4 objects.
		assertEquals(4 * 3 + 2 + 4, lengths.size(), "3 straight walls' sides, the arc wall's ends, 4 modeled objects");
		// the length is written above the line under wall A, in blue, at a readable size
		int blue = EditorFixture.onRender(() -> {
			// Rendering inside the same task keeps the frame in the back buffer while it is read.
			// The stage point 2000, -250 lies below the middle of wall A, which spans x 0 to 4000.
			RoomScreen.getInstance().render(0);
			int[] middle = EditorFixture.screen(2000, -250);
			// Framebuffer rows count from the bottom, so the screen y (counted down from the top)
			// is flipped with the window height. The 40 x 14 box starts 4 pixels above the point
			// and is centred on it horizontally.
			byte[] rgba = ScreenUtils.getFrameBufferPixels(middle[0] - 20, Gdx.graphics.getHeight() - middle[1] + 4, 40, 14, false);
			int n = 0;
			for (int i = 0; i < rgba.length; i += 4)
				n += (rgba[i + 2] & 0xff) > 150 && (rgba[i] & 0xff) < 100 && (rgba[i + 1] & 0xff) < 100 ? 1 : 0;
			return n;
		});
		assertTrue(blue > 30, blue + " blue pixels");
	}

	@Test
	void debugOverlaysClearingAndTheWallListsFollowTheScene() {
		EditorFixture.open();
		try {
			// The finally block turns the overlay off even when an assertion fails, so the overlay
			// does not stay on.
			EditorFixture.control("Arêtes et points critiques", true);
			assertTrue(room().isDebugEdges());
			GdxHarness.frames(1);
			int actors = EditorFixture.onRender(() -> {
				int n = 0;
				for (Actor actor : room().getStage().getActors())
					n += actor instanceof Object2D ? 1 : 0;
				return n;
			});
			assertEquals(16, actors);
			// Each Object2D on the stage gives 4 edges and 8 critical points, so 16 actors give 64
			// and 128.
			assertEquals(4 * actors, (int) EditorFixture.onRender(() -> room().getEdges().size()));
			assertEquals(8 * actors, (int) EditorFixture.onRender(() -> room().getCriticalPoints().size()));
		} finally {
			EditorFixture.control("Arêtes et points critiques", false);
		}
		assertFalse(room().isDebugEdges());
		Wall wall = (Wall) EditorFixture.object("Mur A");
		Wall2D wall2D = (Wall2D) EditorFixture.actor(wall);
		assertSame(wall2D, EditorFixture.onRender(() -> room().getWall(wall.getGeometry())));
		assertEquals(1, (int) EditorFixture.onRender(() -> room().getGeometries().size()));
		// There are 16 sides for 4 walls. Deleting wall A leaves 3 walls and 12 sides, and the
		// room no longer maps its geometry to an actor.
		assertEquals(16, (int) EditorFixture.onRender(() -> room().getWallsSurfaces().size()));
		menu(wall, "Supprimer");
		assertEquals(3, (int) EditorFixture.onRender(() -> room().getWalls().size()));
		assertNull(EditorFixture.onRender(() -> room().getWall(wall.getGeometry())));
		assertEquals(12, (int) EditorFixture.onRender(() -> room().getWallsSurfaces().size()));

		boolean left = EditorFixture.onRender(() -> {
			// The scan stops at the first object actor, note or segment still on the stage after
			// clearActors.
			room().clearActors();
			for (Actor actor : room().getStage().getActors())
				if (actor instanceof Object2D || actor instanceof Note || actor instanceof LineSegment || actor instanceof FlecheSegment)
					return true;
			return false;
		});
		assertFalse(left);
	}

	@Test
	void containsTakesInsideAndRefusesStraddlingOrOutside() {
		EditorFixture.open();
		GeometryObject2D worktop = (GeometryObject2D) EditorFixture.actor(EditorFixture.object("Plan de travail"));
		Object2D sink = EditorFixture.actor(EditorFixture.object("Évier"));
		// The whole block runs as one render-thread task, so no frame renders between moving the
		// sink and checking it.
		GdxHarness.onRender(() -> {
			assertTrue(worktop.contains(sink));
			// At x 2900 the 600-wide sink reaches 3500, which is past the worktop's end at 3100.
			sink.setPosition(2900, 200);
			assertFalse(worktop.contains(sink), "straddling the end");
			sink.setPosition(1700, 1500);
			assertFalse(worktop.contains(sink), "outside");
			// an L outline: the notch is inside the bounds, not inside the outline
			List<Vector2> outline = List.of(new Vector2(100, 100), new Vector2(3100, 100), new Vector2(3100, 2000),
					new Vector2(2400, 2000), new Vector2(2400, 700), new Vector2(100, 700));
			// The L has a notch at x 100 to 2400, y 700 to 2000. That notch is inside the bounding
			// box but outside the outline. At x 2450 the sink spans 2450 to 3050 and y 1000 to
			// 1450, which fits in the leg (2400 to 3100, 700 to 2000).
			worktop.getGeometryObject().setOutline(outline, 0.96f, 0.04f);
			sink.setPosition(1700, 1000);
			assertFalse(worktop.contains(sink), "in the notch");
			sink.setPosition(2450, 1000);
			assertTrue(worktop.contains(sink), "in the L's leg");
		});
	}

	@Test
	void theCutFollowsTheMakerAndAWorktopKeepsOneCut() {
		EditorFixture.open();
		GeometryObject worktop = (GeometryObject) EditorFixture.object("Plan de travail");
		Object2D sink = EditorFixture.actor(EditorFixture.object("Évier"));
		GdxHarness.onRender(() -> {
			// After each move, resolveMarbleExtrusion recomputes the cut. At 500, 150 the cut is
			// 500 to 1100 by 150 to 600.
			sink.setPosition(500, 150);
			room().resolveMarbleExtrusion();
		});
		assertPoints(new float[] { 500, 150, 1100, 150, 1100, 600, 500, 600 }, hole(worktop));
		GdxHarness.onRender(() -> {
			sink.setPosition(2900, 150);
			room().resolveMarbleExtrusion();
		});
		assertTrue(hole(worktop).isEmpty(), "straddling: no cut");
		// a maker marked with a Boolean, beside the String-marked sink: one cut only
		WorldObject cabinet = EditorFixture.object("Haut 60");
		Object2D cabinetActor = EditorFixture.actor(cabinet);
		GdxHarness.onRender(() -> {
			// The property key is used here exactly as the room code reads it. With two makers
			// inside the worktop at once, the extrusion must still hold a single node.
			cabinet.getProperties().put("is_extrusin_maker", Boolean.TRUE);
			cabinetActor.setPosition(2300, 200);
			sink.setPosition(500, 150);
			room().resolveMarbleExtrusion();
		});
		assertEquals(1, (int) EditorFixture.onRender(() -> worktop.getGeometry().getExtrusion().getNodes().size()));
		GdxHarness.onRender(() -> {
			// Once the sink leaves, the cut moves to the cabinet at 2300 to 2900 by 200 to 550.
			sink.setPosition(500, 1500);
			room().resolveMarbleExtrusion();
		});
		assertPoints(new float[] { 2300, 200, 2900, 200, 2900, 550, 2300, 550 }, hole(worktop));
	}

	@Test
	void theLongerOfTheFirstTwoQuotationsIsDrawn() {
		EditorFixture.open();
		GdxHarness.onRender(() -> EditorFixture.object("Évier").setDrawOuterQuotation(true));
		// fridge 600 x 650: its second; sink 600 x 450: its first, along its front 150 below it
		assertEquals(List.of(650f, 600f), quotationLengths());
		Quotation sinkLine = EditorFixture.onRender(() -> QuotationSorter.getInstance().getQuotations().get(1));
		assertEquals(175 - 150, sinkLine.getStart().y, 0.5f);
		assertEquals(175 - 150, sinkLine.getEnd().y, 0.5f);
	}
}
