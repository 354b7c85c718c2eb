/*
 * Opens the example project through EditorFixture and checks the room view by reading its stage,
 * camera and scene inside onRender. The tests cover the actors counted by type, a copy of the
 * project whose table image is missing, camera panning and zoom with its clamp, zoom toward the
 * pointer, and the mapping between stage millimetres and world metres, where stage y stands for
 * world -z. Each test opens the project again, so the camera starts at position (2000, 1500) and
 * zoom 6.
 */
package editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;

import dressing.model.ProjectManager;
import harness.GdxHarness;
import melrorio.object3d.GeometryObject2D;
import melrorio.object3d.Object2D;
import melrorio.object3d.Plinth;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.screens.room.RoomScreen;
import melrorio.screens.wall.Wall2D;
import melrorio.shapes.FlecheSegment;
import melrorio.shapes.LineSegment;
import melrorio.ui.Note;

/**
 * The editor started on a project: the room view, its camera, and stage and world in step.
 */
class RoomViewTest {

	@Test
	void roomViewShowsTheExampleProject() {
		EditorFixture.open();
		// Three frames are run before counting, so that the stage's actors are in place.
		GdxHarness.frames(3);
		int[] counts = EditorFixture.onRender(() -> {
			// Each slot is a separate instanceof test, so one actor can count in several slots;
			// only slot 1 leaves out walls.
			int[] c = new int[7];
			for (Actor actor : EditorFixture.room().getStage().getActors()) {
				c[0] += actor instanceof Wall2D ? 1 : 0;
				c[1] += actor instanceof GeometryObject2D && !(actor instanceof Wall2D) ? 1 : 0;
				c[2] += actor instanceof Plinth ? 1 : 0;
				c[3] += actor instanceof Object2D ? 1 : 0;
				c[4] += actor instanceof Note ? 1 : 0;
				c[5] += actor instanceof LineSegment ? 1 : 0;
				c[6] += actor instanceof FlecheSegment ? 1 : 0;
			}
			return c;
		});
		// 4 walls, 1 worktop, 1 plinth, 16 objects in all; the room view's note, measure, arrow only
		assertEquals(4, counts[0]);
		assertEquals(1, counts[1]);
		assertEquals(1, counts[2]);
		assertEquals(16, counts[3]);
		assertEquals(1, counts[4]);
		assertEquals(1, counts[5]);
		assertEquals(1, counts[6]);
		assertTrue(EditorFixture.onRender(() -> Scene.game.getScreen() == RoomScreen.getInstance()));
		assertTrue(EditorFixture.onRender(() -> EditorFixture.room().getWallsSurfaces().stream().anyMatch(s -> s instanceof geometry.Arc)));
	}

	@Test
	void anObjectWhoseImageCannotBeLoadedIsDroppedFromTheScene() throws Exception {
		// A copy of the example whose table image path points to a file that is not there, written
		// beside the example and deleted in finally.
		String project = new String(Files.readAllBytes(EditorFixture.EXAMPLE.toPath()), "UTF-8").replace("images/table.png", "images/absente.png");
		File file = new File(EditorFixture.EXAMPLE.getAbsoluteFile().getParentFile(), "sans-image.json");
		Files.write(file.toPath(), project.getBytes("UTF-8"));
		try {
			EditorFixture.open(file);
			assertFalse(EditorFixture.onRender(() -> ProjectManager.getManager().getCurrentScene().getSceneObjects().stream()
					.anyMatch(o -> o.getName().equals("Table"))));
			// With the table dropped, the scene's object count less four is eleven.
			assertEquals(11, EditorFixture.onRender(() -> ProjectManager.getManager().getCurrentScene().getSceneObjects().size() - 4));
		} finally {
			file.delete();
		}
	}

	@Test
	void cameraPansInCentimetreStepsAndZoomsWithinTheClamp() {
		EditorFixture.open();
		OrthographicCamera camera = EditorFixture.onRender(() -> (OrthographicCamera) EditorFixture.room().getStage().getCamera());
		// right drag over an empty place: 3 px at zoom 6 is 18 units, snapped to 20
		GdxHarness.drag(Input.Buttons.RIGHT, 700, 100, 697, 100, 1);
		assertEquals(2020, camera.position.x, 1e-3f);
		assertEquals(1500, camera.position.y, 1e-3f);
		GdxHarness.scrolled(400, 300, 1);
		// One wheel step multiplies the zoom by 1.1: 6 becomes 6.6.
		assertEquals(6 * 1.1f, camera.zoom, 1e-4f);
		GdxHarness.keyDown(Input.Keys.MINUS);
		GdxHarness.keyUp(Input.Keys.MINUS);
		assertTrue(camera.zoom <= 6.0001f, "- zooms in");
		EditorFixture.onRender(() -> {
			// From 199, one step out would give 218.9, and the zoom is clamped to 200.
			camera.zoom = 199;
			EditorFixture.room().zommInOut(1);
			return null;
		});
		assertEquals(200, camera.zoom, 1e-3f);
		// Holding D for three frames moves the camera right past the 2020 it reached by the drag.
		GdxHarness.input().hold(Input.Keys.D);
		GdxHarness.frames(3);
		GdxHarness.input().release(Input.Keys.D);
		assertTrue(camera.position.x > 2020);
	}

	@Test
	void zoomTowardThePointerMovesTheCameraTowardIt() {
		EditorFixture.open();
		OrthographicCamera camera = EditorFixture.onRender(() -> (OrthographicCamera) EditorFixture.room().getStage().getCamera());
		// The pointer at window (700, 100) lies right of the centre (400, 300) and above it, since
		// window y runs downward. Zooming in to 6 / 1.1 therefore moves the camera past 2000 in x
		// and past 1500 in y.
		GdxHarness.mouseMoved(700, 100);
		EditorFixture.onRender(() -> {
			EditorFixture.room().zommInOutAtCursor(-1);
			return null;
		});
		assertEquals(6 / 1.1f, camera.zoom, 1e-4f);
		assertTrue(camera.position.x > 2000 && camera.position.y > 1500, camera.position.toString());
	}

	@Test
	void stageAndWorldStayInStep() {
		EditorFixture.open();
		WorldObject table = EditorFixture.object("Table");
		Object2D actor = EditorFixture.actor(table);
		EditorFixture.onRender(() -> {
			// After reloadActors the stage centre is (1500, 2000), from x * 1000 and -z * 1000,
			// with the 0.8 m table 800 wide and turned 30 degrees.
			table.setRealWorldPosition(new Vector3(1.5f, 0.36f, -2.0f));
			table.setRotation(30);
			EditorFixture.room().reloadActors();
			return null;
		});
		assertTrue(actor.getAbsoluteOrigin().epsilonEquals(1500, 2000, 1e-2f));
		assertEquals(800, actor.getWidth(), 1e-3f);
		assertEquals(30, actor.getRotation(), 1e-4f);
		EditorFixture.onRender(() -> {
			// Moving the actor by (-500, 250) and writing it back gives x 1.0 and z -2.25, with
			// the height kept at 0.36.
			actor.moveBy(-500, 250);
			EditorFixture.room().resizeStage();
			EditorFixture.room().updateActorsRealWorldPosition();
			return null;
		});
		assertTrue(table.getRealWorldPosition().epsilonEquals(1.0f, 0.36f, -2.25f, 1e-4f), table.getRealWorldPosition().toString());
		// toRealWorldCoordinate takes the stage point with the height in its third component and
		// returns the same world position.
		Vector3 world = EditorFixture.onRender(() -> EditorFixture.room().toRealWorldCoordinate(new Vector3(1000, 2250, 0.36f)));
		assertTrue(world.epsilonEquals(table.getRealWorldPosition(), 1e-4f));
		EditorFixture.onRender(() -> {
			// A width of 1.2 m, passed on through updateObject, gives an actor 1200 wide whose
			// centre stays in place.
			table.getRealWorldDimension().x = 1.2f;
			EditorFixture.room().updateObject(table);
			return null;
		});
		assertEquals(1200, actor.getWidth(), 1e-3f);
		assertTrue(actor.getAbsoluteOrigin().epsilonEquals(new Vector2(1000, 2250), 1e-2f));
		// An object that is not in the scene has no actor.
		assertNull(EditorFixture.actor(new WorldObject("absent")));
	}
}
